// Stand-in for the Parse push service: the default callback is logged, no network.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PushService {
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        Log.i(Parse.TAG, "default push callback " + cls.getName());
    }
}
