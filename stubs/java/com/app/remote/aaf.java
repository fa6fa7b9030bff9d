/* Stand-in for the app-virtualisation engine's install result (com.app.remote.aaf, InstallResult in the engine), a host program not served on Maven Central: only the members this app calls. */
package com.app.remote;

/**
 * What an install into the engine answered: success, or the reason it failed.
 */
public class aaf {

    public final boolean isSuccess;
    public final String packageName;
    public final String error;

    public aaf(boolean isSuccess, String packageName, String error) {
        this.isSuccess = isSuccess;
        this.packageName = packageName;
        this.error = error;
    }
}
