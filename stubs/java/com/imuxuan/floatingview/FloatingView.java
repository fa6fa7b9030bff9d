/* Stand-in for the FloatingView library (com.imuxuan.floatingview), not served on Maven Central: only the members this app calls. */
package com.imuxuan.floatingview;

/**
 * The in-app floating view manager. The app never adds a view through it (its float window comes
 * from its own service), so there is never one to take away and remove() changes nothing.
 */
public final class FloatingView {

    private static final FloatingView INSTANCE = new FloatingView();

    private FloatingView() {
    }

    public static FloatingView get() {
        return INSTANCE;
    }

    public FloatingView remove() {
        return this;
    }
}
