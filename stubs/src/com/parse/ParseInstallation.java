// Stand-in for the Parse installation: keeps its fields and logs them on save, no network.
package com.parse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {
    private static ParseInstallation current;
    private final Map<String, Object> fields = new HashMap<String, Object>();

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            current = new ParseInstallation();
        }
        return current;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    /**
     * Never throws here, whereas the SDK's save throws when saving fails.
     */
    public void save() throws ParseException {
        Log.i(Parse.TAG, "installation saved " + fields);
    }
}
