/*
 * Schedules, cancels and checks a single wake-up broadcast aimed at the class given to the
 * constructor. The AlarmManager and an Intent whose action is TAG are built lazily on first use.
 * Each public method then rebuilds the same broadcast PendingIntent with request code 0, so set,
 * cancel and isSet all refer to one alarm. isSet asks the system whether that PendingIntent exists
 * without creating it, and set and cancel use that answer to skip duplicate work.
 */
package com.lanvivel.smartcollectcall.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Lanvivel2Alarm {
    private String TAG          = "Deowave2Alarm";

    private String mCallerTAG    = "";
    private Context mContext    = null;
    private Class<?> mClass     = null;
    private AlarmManager mAlarmManager = null;
    private Intent mIntent      = null;

    //생성자
    public Lanvivel2Alarm(Context context, Class<?> cls, String pTag) {
        mContext  	= context;
        mClass    	= cls;
        mCallerTAG 	= pTag+">";
    }

    private void internal_initialize() {
        // Guarded by the null check so the manager and Intent are built once and later calls reuse
        // the same Intent.
        if( mAlarmManager==null ) {
            mAlarmManager 	= (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            mIntent       	= new Intent(mContext, mClass);    
            // The action takes part in PendingIntent matching, so it must stay identical between
            // set, cancel and isSet.
            mIntent.setAction(TAG);
        }
    }
    
    /**
     * 알람 설정
     * @param millis 현재시각으로부터의 지연시간(ms)
     * @return 1(설정함)/0(이미 설정되어 있음)
     */
    public int set(long millis) {
        internal_initialize();

        // An existing alarm is left untouched, so a second set with a different delay does not
        // reschedule it.
        if(isSet()) {
            Log.e(TAG,mCallerTAG+"set(): already set");
            return 0;
        }

        Log.e(TAG,mCallerTAG+"set(): millis="+millis);

        // One-shot: once the alarm has fired the PendingIntent is gone, so isSet() is false again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
        // Trigger time is wall-clock now plus the delay, e.g. millis=60000 fires about one minute
        // later, waking the device and allowed while idle.
        mAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+millis, pendingIntent);

        return 1;
    }

    /**
     * 알람 취소
     */
    public void cancel() {
        internal_initialize();
        if(!isSet()) {
            Log.e(TAG,mCallerTAG+"cancel(): already canceled");
            return;
        }

        Log.e(TAG,mCallerTAG+"cancel() ...");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
        mAlarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself makes isSet report false afterwards; the
        // AlarmManager cancel alone would leave the token existing.
        pendingIntent.cancel();
    }

    /**
     * 알람설정여부 체크
     * @return true(설정되어 있음)/false
     */
    public boolean isSet() {
        internal_initialize();
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating one, which is the "not
        // set" signal.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent!=null;
    }
}
