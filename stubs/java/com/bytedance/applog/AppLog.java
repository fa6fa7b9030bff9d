/* Stand-in for the ByteDance AppLog SDK (com.bytedance.applog), not served on Maven Central: only the members this app calls. */
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the init config and the events reported, in memory; nothing is sent. EVENTS holds every
 * event in the order reported, for tests to read.
 */
public final class AppLog {

    /** One reported event: its name and its parameters (null when none were given). */
    public static final class Event {
        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private static volatile InitConfig config;
    private static volatile boolean enableLog;

    private AppLog() {
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static void onEventV3(String event, JSONObject params) {
        // Nothing is uploaded, unlike the real SDK; EVENTS grows for the life of the process.
        EVENTS.add(new Event(event, params));
    }
}
