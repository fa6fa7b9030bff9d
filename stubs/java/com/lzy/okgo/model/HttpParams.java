/* Stand-in for the OkGo 3.x HTTP library (com.lzy.okgo), not served on Maven Central: only the members this app calls. */
package com.lzy.okgo.model;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form fields and files of a request, in the order they were put; a key put again is replaced. */
public class HttpParams {

    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            fields.put(key, value);
        }
    }

    public void put(String key, int value) {
        if (key != null) {
            fields.put(key, String.valueOf(value));
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            files.put(key, file);
        }
    }

    public Map<String, String> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    public Map<String, File> getFiles() {
        return Collections.unmodifiableMap(files);
    }
}
