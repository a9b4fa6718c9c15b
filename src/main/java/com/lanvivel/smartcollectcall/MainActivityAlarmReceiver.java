/*
 * On its broadcast, it calls Application.startMainActivity with the finish command, the same
 * command MainActivity.onNewIntent uses to close itself, then aborts the ordered broadcast.
 */
package com.lanvivel.smartcollectcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MainActivityAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(MainActivityAlarmReceiver.class.getSimpleName(), "onReceiver() ...");
        Application.startMainActivity(context, Str.finish, false);
        abortBroadcast();
    }
}
