/* Stand-in for the app-virtualisation engine's native-library helper (com.app.lib.helper.compat.NativeLibraryHelperCompat), a host program not served on Maven Central: only the members this app calls. */
package com.app.lib.helper.compat;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibraryHelperCompat {

    /**
     * The ABIs an APK ships native libraries for, read from its "lib/&lt;abi&gt;/*.so" entries:
     * empty for a pure-Java APK, null when the file can't be read.
     */
    public static Set<String> getABIsFromApk(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apkPath)) {
            Set<String> abis = new HashSet<>();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String[] parts = entries.nextElement().getName().split("/");
                if (parts.length == 3 && parts[0].equals("lib") && parts[2].endsWith(".so")) {
                    abis.add(parts[1]);
                }
            }
            return abis;
        } catch (Exception e) {
            return null;
        }
    }
}
