/*
 * Runs a short background pass that keeps the device awake and, at most once per 12 hours, sends
 * an update request and a ping carrying the stored push token, then stops. All the work happens in
 * onCreate. It takes a partial wake lock, arms a 60-second watchdog that stops the service, sends
 * the ping when due and records the run time. onDestroy releases the lock, cancels the watchdog
 * and saves the session.
 */
package com.lanvivel.smartcollectcall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.lanvivel.smartcollectcall.lib.Lanvivel2WakeLock;

public class NetworkingPingService extends Service {
	private static final String TAG = "1#" + "NetworkingService";
	private final int MAX_ALIVE_TIME = 60 * 1000;
	private Context mContext = this;
	private Boolean mFinishFlag = false;
	private Networking mNetworking;
	private FireBase mFirebase;
	private Handler mWatchDog = new Handler(Looper.myLooper());
	private Lanvivel2WakeLock mWakeLock = new Lanvivel2WakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	
	public NetworkingPingService() {
		mNetworking = new Networking(mContext) {
			@Override
			public void onResultNetworking(String[] resultArray) {
			}
		};
		mFirebase = new FireBase(mContext);
	}

	/**
	 * 86400000 : 24시간
	 * 43200000 : 12시간
	 *
	 * @param context
	 * @return true if more than 12 hours passed since the last run, false otherwise
	 */
	public static boolean check(Context context) {
		// Returns true once more than 43,200,000 ms (12 hours) have passed since the time onCreate
		// last stored. With no stored time, the elapsed value is the whole clock value, so it
		// returns true.
		long currentTime = System.currentTimeMillis();
		long prefTime = L.Pref.getLong(context, C.prefNetworkingServiceRunTime, 0);
		long compareTime = currentTime - prefTime;

		if (compareTime > 86400000) {
			return true;
		}
		else if (compareTime > 43200000) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate() ...");
		FireBaseSession.load(mContext);
        mWakeLock.acquire(mContext);
        
		// watchdog
	    mWatchDog.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "mWatchDog() timeout");
                startFinishOnlyOnce();
			}
		}, MAX_ALIVE_TIME);
		
		startPing();

		long currentTime = System.currentTimeMillis();
		L.Pref.putLong(mContext, C.prefNetworkingServiceRunTime, currentTime);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWakeLock.release(mContext);
		if (mWatchDog != null) {
			mWatchDog.removeCallbacksAndMessages(null);
		}
		FireBaseSession.save(mContext);
	}

    /**
     * stopSelf is requested at most once per instance, whether the watchdog or another path gets
     * there first.
     */
    private void startFinishOnlyOnce() {
        if (mFinishFlag) return;
        mFinishFlag = true;
        stopSelf();
    }

	private void startPing() {
		long currentTime = System.currentTimeMillis();
        long prevTime = L.Pref.getLong(mContext, Str.networkingJobServiceLastTime, 0);
        boolean fExpired = false;
        long diff = (currentTime - prevTime);
        // Integer division by 43,200,000 ms: 11 h 59 min elapsed gives 0 and no ping, while 12 h
        // gives 1.
        diff /= (1000 * 60 * 60 * 12);
        if (diff >= 1) { // at least 12 hours
            fExpired = true;
        }

		String token = L.Pref.getString(mContext, Str.firebaseToken, "");
        // Without a saved token nothing is sent and the last-ping time is left unchanged, so the
        // next run tries again. The boolean from start() is ignored, and the anonymous callback
        // does nothing with the reply.
        if (!token.isEmpty() && fExpired) {
            L.Trace.add(mContext, TAG, "startPing(): prefToken=" + token);
            mNetworking.start(Str.update, "", token, TAG);
			mFirebase.send_first(Str.PING, token, "", "", "", 0);
            L.Pref.putLong(mContext, Str.networkingJobServiceLastTime, currentTime);
        }
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system will not recreate the service if it is killed. Further start requests add no
		// work, because onCreate has already done it.
		return START_NOT_STICKY;
	}
}
