/* Stand-in for the ByteDance AppLog SDK (com.bytedance.applog), not served on Maven Central: only the members this app calls. */
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/** Auto-tracking hooks the app calls from its click handlers; the stand-in records nothing. */
public final class Tracker {

    private Tracker() {
    }

    public static void onClick(View view) {
    }

    public static void onClick(DialogInterface dialog, int which) {
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }
}
