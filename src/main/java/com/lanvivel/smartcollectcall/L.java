/*
 * Gathers the app's helper objects as static fields, so any class reaches them as L.Pref, L.FileDB
 * and so on. It adds two helpers: a notification builder that picks the constructor the running
 * API level supports, and a reset of the RobotBroadcastReceiver alarm.
 */
package com.lanvivel.smartcollectcall;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.lanvivel.smartcollectcall.lib.Lanvivel2Alarm;
import com.lanvivel.smartcollectcall.lib.Lanvivel2App;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Dialer;
import com.lanvivel.smartcollectcall.lib.Lanvivel2FileDB;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Phone;
import com.lanvivel.smartcollectcall.lib.Lanvivel2PhoneLookup;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Pref;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Sms;
import com.lanvivel.smartcollectcall.lib.Lanvivel2String;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Sys;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Toast;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Trace;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Util;

public class L {
    /**
     * Each helper is built once, when L is first used, and every caller shares it afterwards.
     */
    public static Lanvivel2Util Util = new Lanvivel2Util();
    public static Lanvivel2Pref Pref = new Lanvivel2Pref();
    public static Lanvivel2Sys Sys = new Lanvivel2Sys();
    public static Lanvivel2App App = new Lanvivel2App();
    public static Lanvivel2Phone Phone = new Lanvivel2Phone();
    static public Lanvivel2Dialer Dialer = new Lanvivel2Dialer();
    public static Lanvivel2PhoneLookup PhoneLookup = new Lanvivel2PhoneLookup();
    public static Lanvivel2FileDB FileDB = new Lanvivel2FileDB();
    public static Lanvivel2String String2 = new Lanvivel2String();
    public static Lanvivel2Sms Sms = new Lanvivel2Sms();

    public static Lanvivel2Trace Trace = new Lanvivel2Trace();
    public static Lanvivel2Toast Toast = new Lanvivel2Toast();


    /**
     * Android O and later require a notification channel, so channel is passed there; on older
     * releases it is ignored.
     */
    public static Notification.Builder NotificationBuilder(final Context context, final String channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, channel);
        } else {
            return new Notification.Builder(context);
        }
    }


    public static void resetAlarm(final Context context, final String TAG) {
        // Cancels before setting, so the alarm for RobotBroadcastReceiver under this TAG is
        // scheduled afresh at 900000 ms (15 × 60 × 1000). MainActivity calls this in every
        // onCreate.
        Lanvivel2Alarm lanvivel2RobotAlarm = new Lanvivel2Alarm(context, RobotBroadcastReceiver.class, TAG);
        lanvivel2RobotAlarm.cancel();
        // 15 minutes
        lanvivel2RobotAlarm.set(900000L);
    }
}
