/*
 * Answers yes-or-no questions about the device by getting a system service from the given Context
 * and asking it about network connectivity, call state, screen interactivity, sensor presence or
 * the running API level.
 */
package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

public class Lanvivel2Sys {
    public Lanvivel2Sys() {
    }

    public boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so the null check
        // turns that case into false instead of a NullPointerException.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when no call is ringing or in progress on this phone.
     */
    public boolean isPhoneIdle(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    public boolean isScreenOn(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    public boolean isSensorAvailable(Context ctx, int sensorType) {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of the requested type.
        return sm.getDefaultSensor(sensorType) != null;
    }

    public boolean isIceCreamSandwich14Later(Context ctx) {
        // The answer comes only from SDK_INT: ICE_CREAM_SANDWICH is API level 14.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
