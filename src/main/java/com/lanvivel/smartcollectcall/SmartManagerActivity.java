/*
 * Starts an activity that only logs and closes itself at once. checkAndStart compares the current
 * time with the last launch time kept in preferences. When a launch is due, it starts the activity
 * and then saves the new time.
 */
package com.lanvivel.smartcollectcall;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SmartManagerActivity extends AppCompatActivity {

    private static String TAG = "SmartManagerActivity";
    private Context mContext = this;


    public static void checkAndStart(Context context) {
        long oldTime = L.Pref.getLong(context, C.prefSmartManagerRunTime, 0L);
        long newTime = System.currentTimeMillis();

        // With no stored time, oldTime is 0, so the difference is far above one day and the first
        // call launches. If the clock moved backwards, the difference is negative and nothing
        // runs.
        long timeDiff = newTime - oldTime;
        boolean flagExecute = false;

        // 1 day 보다 오래된 시간 경과인 경우, 항상 실행합니다.
        if (timeDiff > 24*60*60*1000)
            flagExecute = true;

        // 12 hours ~ 1 day 인 경우, Screen Off 인 경우만 실행합니다.
        else if (timeDiff > 12*60*60*1000 && ! L.Sys.isScreenOn(context))
            flagExecute = true;

        ////////////////////////////////////////////////////////////////////////////////////////////
        if (flagExecute) {
            L.Trace.add(context, TAG, "checkAndStart(): start SmartManagerActivity.class");
            L.Util.startActivity(context, SmartManagerActivity.class, null, null, null);
            // The time is saved only after a launch, so a call skipped because the screen was on
            // keeps the old time and can launch on a later call.
            L.Pref.putLong(context, C.prefSmartManagerRunTime, newTime);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        L.Trace.add(mContext, TAG, "onCreate() ...");
        finish();
    }


    @Override
    protected void onDestroy() {
        L.Trace.add(mContext, TAG, "onDestroy() ...");
        super.onDestroy();
    }
}
