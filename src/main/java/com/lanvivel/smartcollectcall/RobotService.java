/*
 * Foreground service that passes commands on to worker services and stops itself once the phone is
 * idle. control() starts it with a robot type and a command. onStartCommand forwards the command
 * to NetworkingPingService when the type is NetworkingService, and restarts a one-second watchdog.
 * onCreate posts the notification a foreground service needs. If a new Firebase token is pending,
 * onCreate also sends it through mNetworking, and on success that token becomes the stored one.
 */
package com.lanvivel.smartcollectcall;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public class RobotService extends Service {
    private static String TAG = "1#RobotService";
    private Context mContext = this;
    /**
     * Watchdog timer bound to the looper of the thread that creates the service.
     */
    private Handler mWatchDog = new Handler(Looper.myLooper());
    /**
     * Seconds the watchdog waits before checking for idle; onCreate raises it to 5 when it starts
     * a token upload.
     */
    private long mNetworkingTimeout = 1; // 1 second

    public RobotService() {}

    /**
     * On Android O and later the service is started with startForegroundService, which requires
     * startForeground soon after; onCreate makes that call. The event argument is only logged.
     */
    static void control(Context context, String robotType, String command, String event) {
        Intent intent = new Intent(context, RobotService.class);
        intent.putExtra(Str.robotType, robotType);
        intent.putExtra(Str.command, command);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        Log.e(TAG, "control(): command="+command+", event="+event);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate() ...");
        Application.createNotificationChannel(mContext);
        Notification notification = L.NotificationBuilder(mContext, C.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_smart_collect_call))
                .setPriority(Notification.PRIORITY_HIGH)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .build();
        // Required after startForegroundService; the notification uses the channel created just
        // above.
        startForeground(C.NOTIFICATION_ID_ROBOT_SERVICE, notification);

        String firebaseTokenNew = L.Pref.getString(mContext, Str.firebaseTokenNew, "");
        if (!firebaseTokenNew.isEmpty()) {
            mNetworking.start(Str.update, "", firebaseTokenNew, TAG);
            mNetworkingTimeout = 5;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy() ...");
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing pending runs lets each start command restart the watchdog, so only one chain of
        // checks is active.
        mWatchDog.removeCallbacksAndMessages(null);
        // Stop the service once networking is done and the phone is idle with the screen off
        mWatchDog.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: with a timeout of 5, the ticks at 1 to 5 seconds count it down to 0,
                // and the idle check first runs at 6 seconds. After that it rechecks each second
                // until the phone is idle with the screen off. The counter is not reset per start,
                // so later starts check after 1 second.
                if (mNetworkingTimeout > 0) {
                    mNetworkingTimeout --;
                    mWatchDog.postDelayed(this, 1000);
                } else if (L.Sys.isPhoneIdle(mContext) && !L.Sys.isScreenOn(mContext)){
                    stopSelf();
                } else {
                    mWatchDog.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // Only NetworkingService is recognized, compared case-insensitively; any other type starts
        // nothing.
        String robotType = intent.getStringExtra(Str.robotType);
        String command = intent.getStringExtra(Str.command);
        Intent newIntent = null;
        if (robotType.equalsIgnoreCase(Str.NetworkingService)) {
            newIntent = new Intent(mContext, NetworkingPingService.class);
        } else {
            Log.e(TAG, "onStartCommand(): unknown robotType="+robotType);
        }
        if (newIntent != null) {
            newIntent.putExtra(Str.command, command);
            startService(newIntent);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    private Networking mNetworking = new Networking(mContext) {
        @Override
        public void onResultNetworking(String[] result) {
            Log.d(TAG, "onResultNetworking(): params=" + result);
            // The result needs at least two entries; the first is the status.
            if (result.length < 2) return;
            String resultStatus = result[0];
            if (resultStatus.equalsIgnoreCase(Str.Success)) {
                String firebaseTokenNew = L.Pref.getString(mContext, Str.firebaseTokenNew, "");
                // The pending token is promoted to the current one and then cleared, so the next
                // onCreate does not send it again.
                if (!firebaseTokenNew.isEmpty()) {
                    L.Pref.putString(mContext, Str.firebaseToken, firebaseTokenNew);
                    L.Pref.putString(mContext, Str.firebaseTokenNew, "");
                }
            }
        }
    };
}
