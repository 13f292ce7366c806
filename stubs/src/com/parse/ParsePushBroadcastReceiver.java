// Stand-in for the Parse push receiver: an intent with action "com.parse.push.intent.OPEN" goes to onPushOpen.
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only opens are handled; the SDK also handles receive and delete actions.
        if (ACTION_PUSH_OPEN.equals(intent.getAction())) {
            onPushOpen(context, intent);
        }
    }

    protected void onPushOpen(Context context, Intent intent) {
    }

    protected int getSmallIconId(Context context, Intent intent) {
        return 0;
    }
}
