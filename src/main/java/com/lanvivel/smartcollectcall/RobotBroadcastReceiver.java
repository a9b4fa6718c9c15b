/*
 * For boot and power-plug broadcasts it only reschedules the alarm. For any other action arriving
 * while the screen is off, it starts networking through RobotService when
 * NetworkingPingService.check allows it, then runs SmartManagerActivity.checkAndStart. A null
 * intent or action returns without rescheduling.
 */
package com.lanvivel.smartcollectcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RobotBroadcastReceiver extends BroadcastReceiver {
    private String TAG = "RobotBroadcastReceiver";

    public RobotBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        L.Trace.add(context, TAG, "onReceive(): action="+action);
        if (action != null) {
            // Actions are compared case-insensitively.
            if (action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")
                || action.equalsIgnoreCase("android.intent.action.ACTION_POWER_CONNECTED")
                || action.equalsIgnoreCase("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                // Boot and power events only reset the alarm
            } else if (!L.Sys.isScreenOn(context)) {
                if (NetworkingPingService.check(context)) {
                    RobotService.control(context, Str.NetworkingService, null, null);
                }
                SmartManagerActivity.checkAndStart(context);
            }
        } else {
            Log.e(TAG, "onReceive(): action=" + action);
            return;
        }
        // Reached for every non-null action, so the alarm is re-armed after each handled
        // broadcast.
        L.resetAlarm(context, TAG);
    }
}
