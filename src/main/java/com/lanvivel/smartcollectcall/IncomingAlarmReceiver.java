/*
 * On each broadcast it reads the stored missed-call sender and reminder count from L.FileDB and
 * reopens IncomingActivity at the reminder run level with them. When no sender is stored, nothing
 * is shown.
 */
package com.lanvivel.smartcollectcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IncomingAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String sender = L.FileDB.getString(context, Str.missedCallSender, null);
        int reminderCount = L.FileDB.getInt(context, Str.missedCallReminderCount, 0);
        Log.e("IncomingAlarmReceiver", "onReceiver(): sender=" + sender + ", reminderCount=" + reminderCount);

        if (sender != null) {
            IncomingActivity.start(context, Str.IAM, Application.INCOMING_RUN_LEVEL_REMINDER, sender, "", reminderCount, 0);
        }

        // Stops an ordered broadcast from reaching lower-priority receivers, whether or not a
        // sender was found.
        abortBroadcast();
    }
}
