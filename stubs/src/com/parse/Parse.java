// Stand-in for the Parse SDK (Parse push is a server that commands devices): set-up is logged, no network.
package com.parse;

import android.content.Context;
import android.util.Log;

public class Parse {
    static final String TAG = "Parse";

    public static void initialize(Context context, String applicationId, String clientKey) {
        Log.i(TAG, "initialize " + applicationId);
    }
}
