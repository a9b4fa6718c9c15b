/*
 * Detects whether the dialer package named by the constant is installed, and stores the result in
 * default SharedPreferences for later choice of dialer and call packages. initialize runs its
 * detection once, guarded by a stored flag, and writes the enabled state under the caller's key.
 * It also raises an in-memory first-run flag that firstFlag consumes. Both getDefault methods
 * return "" until initialize has run. getDefaultDialerPackageName re-queries the installed apps on
 * each call and clears the stored enabled value when the dialer is gone.
 */
package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

public class Lanvivel2Dialer {
    final String TAG = "Deowave2Dialer";
    final String SKT_T_DIALER_PACKAGE_NAME = "com.skt.prod.dialer";
    final String SKT_T_PHONE_PACKAGE_NAME = "com.skt.prod.phone";
    final String pref_dialer_initialized_flag = "pref_dialer_initialized_flag";
    /**
     * Held only in memory: true only on the instance whose initialize did the first detection and
     * found the dialer, so a new instance after restart reports false.
     */
    private boolean mFirstFlag = false;

    /**
     * 생성자
     */
    public Lanvivel2Dialer() {
    }

    /**
     * 설치되어있는 국내 전화앱을 알아 전화앱에 적용한다. (dialer 와 phone 둘다 이용)
     * @param context
     * @param pref_name
     */
    public void initialize(Context context, String pref_name) {
        // The done flag is written before detection, so detection happens at most once across
        // restarts, even if later calls pass a different pref_name.
        if( getBoolean(context,pref_dialer_initialized_flag,false) ) {
            return;
        }
        putBoolean(context,pref_dialer_initialized_flag,true);

        boolean bEnabled = SKTTDialerFalg(context);
        putBoolean(context,pref_name,bEnabled);
        if( bEnabled ) {
            mFirstFlag = true;
        }
    }

    /**
     * 전화앱 이름중 국내앱 연동여부 판단
     * @param context
     * @param pref_name
     * @return
     */
    public String getDefaultDialerPackageName(Context context, String pref_name) {
        // Before initialize has stored its flag there is no decision to use, so an empty name is
        // returned.
        boolean bInited = getBoolean(context,pref_dialer_initialized_flag,false);
        if( !bInited ) {
            return "";
        }
        
        boolean bEnabled = getBoolean(context,pref_name,false);
        String calls = getDialerPackageNames(context);
        String packageName = "";

        // A substring test on the joined list. When the dialer is present and enabled it is
        // chosen; otherwise the first handler wins, e.g. "a.dial;b.dial" gives "a.dial".
        if( calls.contains(SKT_T_DIALER_PACKAGE_NAME) ) {   // 개설정된 국내전화앱이 있는 경우
            if( bEnabled ) {
                packageName = SKT_T_DIALER_PACKAGE_NAME;
            } else {
                packageName = calls.split(";")[0];
            }
        } else {
            // The dialer is no longer installed, so the stored enabled value is reset; this is
            // what stops getDefaultCallPackageName from returning the phone package.
            if( bEnabled ) {
                putBoolean(context,pref_name,false);
            }
        }

        return packageName;
    }

    /**
     * 전화앱 이름중 skt 국내앱 연동여부 판단
     * @param context
     * @return
     */
    public boolean SKTTDialerFalg(Context context){
        // Same substring test as getDefaultDialerPackageName; an empty list gives false.
        String calls = getDialerPackageNames(context);
        boolean result = false;
        if( calls.contains(SKT_T_DIALER_PACKAGE_NAME) ) {
            result = true;
        }

        Log.e(TAG,"SKTTDialerFalg(): result="+result);
        return result;
    }

    /**
     * 해당 Dialer 가 처름 설치되었는지 여부 리턴(초기화시, true 로 셋팅됨)
     * @return
     */
    public boolean firstFlag() {
        // Read-and-clear: returns true at most once after the initialize that raised it.
        boolean varFlag = mFirstFlag;
        mFirstFlag = false;
        return varFlag;
    }

    /**
     * 전화용 Activity PackageName 리턴
     * @param context
     * @param pref_name
     * @return
     */
    public String getDefaultCallPackageName(Context context, String pref_name) {
        boolean bInited = getBoolean(context,pref_dialer_initialized_flag,false);
        if( !bInited ) {
            return "";
        }

        // Queries no installed apps; relies only on the stored value, which
        // getDefaultDialerPackageName clears when the dialer disappears.
        boolean bEnabled = getBoolean(context,pref_name,false);
        if( bEnabled ) {
            return SKT_T_PHONE_PACKAGE_NAME;
        }

        return "";
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * CALL_BUTTON 을 처리하는 앱들의 PackageName 을 ";" 로 연결하여 리턴
     */
    private String getDialerPackageNames(Context context) {
        Intent intent = new Intent();
        // Every activity handling the call button contributes its package, so a package with two
        // such activities appears twice in the result.
        intent.setAction(Intent.ACTION_CALL_BUTTON);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        String calls = "";
        for (int i = 0; i < list.size(); i++) {
            String packageName = list.get(i).activityInfo.applicationInfo.packageName;
            Log.d(TAG,"getDialerPackageNames(): packageName="+packageName);
            // The first package is added without a separator, e.g. packages A and B give "A;B"; no
            // handlers give "".
            if( calls.equals("") ) {
                 calls = packageName;
            } else {
                calls += ";" + packageName;
            }
        }

        return calls;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * sharedPreferences(저장용) 메소드 String
     * @param ctx
     * @param key
     * @param def
     * @return
     */
    private String getString(Context ctx, String key, String def) {
        // Uses the default preferences file, the same store the boolean helpers and the stored
        // flags use.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString(key, def);
    }

    private void putString(Context ctx, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is readable as soon as this returns.
        editor.commit();
    }

    /**
     * boolean
     * @param ctx
     * @param key
     * @param def
     * @return
     */
    private boolean getBoolean(Context ctx, String key, boolean def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(key, def);
    }

    private void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }    
}
