// Stand-in for Parse push channels: each subscription change is logged, no network.
package com.parse;

import android.util.Log;

public class ParsePush {
    public static void subscribeInBackground(String channel) {
        Log.i(Parse.TAG, "subscribe " + channel);
    }

    public static void unsubscribeInBackground(String channel) {
        Log.i(Parse.TAG, "unsubscribe " + channel);
    }
}
