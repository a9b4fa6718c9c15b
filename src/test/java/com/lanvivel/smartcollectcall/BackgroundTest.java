/*
 * Each test drives the app's receivers, services and activities directly through their lifecycle
 * calls, or through Robolectric controllers. It then reads what they scheduled or started from
 * Robolectric shadows: alarms, started services, started activities and wake locks. The network
 * tests point the app at a local AppServer and FcmServer and poll with Device.waitFor until the
 * app's replies arrive.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.lanvivel.smartcollectcall.lib.Lanvivel2Alarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import standin.AppServer;
import standin.FcmServer;

/**
 * What runs without a screen: the robot alarm, the ping, token refresh, the notification listener,
 * and the main screen closing itself after a normal call.
 */
public class BackgroundTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    /**
     * Matches scheduled alarms by the class name of the component in each PendingIntent's saved
     * intent. It returns the first match, or null when no alarm targets that receiver.
     */
    private PendingIntent alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                return alarm.operation;
        }
        return null;
    }

    @Test
    public void bootRearmsTheFifteenMinuteAlarm() {
        // The boot broadcast is delivered by calling onReceive directly, not through the system.
        new RobotBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(RobotBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // 900000 ms is 15 minutes. The 5000 ms delta covers the time between scheduling the alarm
        // and reading the clock here.
        assertEquals(900000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
        // Boot only arms the alarm. No service may be started yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void anAlarmThatFiredCanBeSetAgain() throws Exception {
        Lanvivel2Alarm alarm = new Lanvivel2Alarm(context, AlarmReceiver.class, "BackgroundTest");
        assertEquals(1, alarm.set(1000));
        // Sending the PendingIntent fires it as the alarm would. The following checks show that
        // firing clears the alarm's set state, so set succeeds a second time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        assertFalse(alarm.isSet());
        assertEquals(1, alarm.set(1000));
    }

    @Test
    public void withTheScreenOffTheAlarmRunsThePingAndTheSmartManager() throws Exception {
        AppServer server = new AppServer(0);
        FcmServer fcm = new FcmServer(0);
        Device.useServer(server);
        String myToken = Device.useFcm(fcm);
        // useFcm already started a robot service (see the token test below). Clearing here makes
        // sure the service read at the next check comes from the alarm.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The server still holds oldToken while the prefs hold myToken with no pending update. So
        // the final request proves that the background cycle reported myToken.
        Device.request(server, "register", "me", "pw", "oldToken");
        L.Pref.putString(context, Str.registeredMyID, "me");
        L.Pref.putString(context, Str.registeredMyPwd, "pw");
        L.Pref.putBoolean(context, Str.registeredFlag, true);
        L.Pref.putString(context, Str.firebaseToken, myToken);
        L.Pref.putString(context, Str.firebaseTokenNew, "");
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        new RobotBroadcastReceiver().onReceive(context, new Intent("Deowave2Alarm"));
        Intent robot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RobotService.class.getName(), robot.getComponent().getClassName());
        assertEquals(SmartManagerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(alarmFor(RobotBroadcastReceiver.class));

        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(RobotService.class, robot).create().startCommand(0, 1);
        Intent ping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NetworkingPingService.class.getName(), ping.getComponent().getClassName());
        ServiceController<NetworkingPingService> service = Robolectric.buildService(NetworkingPingService.class, ping).create();
        // The ping service holds a wake lock for as long as it lives. Destroying it must release
        // the lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The ping went out as a push to the phone's own token. Delivering that token's queue
        // feeds it back to the app, which writes "PING" to the trace.
        Device.deliver(fcm, myToken);
        assertTrue(L.Trace.get(context).contains("PING"));
        // The server learns the token from network threads, so the check is polled rather than
        // asserted once.
        Device.waitFor(() -> Device.request(server, "call", "me", "pw", "me").equals("Success," + myToken));

        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        server.stop();
        fcm.stop();
    }

    @Test
    public void aNewTokenIsSentWithUpdateAndPromotedOnSuccess() throws Exception {
        AppServer server = new AppServer(0);
        FcmServer fcm = new FcmServer(0);
        Device.useServer(server);
        // The server starts with oldToken, and the new token from useFcm is kept only as
        // firebaseTokenNew until an update succeeds.
        Device.request(server, "register", "me", "pw", "oldToken");
        L.Pref.putString(context, Str.registeredMyID, "me");
        L.Pref.putString(context, Str.registeredMyPwd, "pw");
        L.Pref.putBoolean(context, Str.registeredFlag, true);
        L.Pref.putString(context, Str.firebaseToken, "oldToken");

        String newToken = Device.useFcm(fcm);
        assertEquals(newToken, L.Pref.getString(context, Str.firebaseTokenNew, ""));
        Intent robot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Creating the robot service sends the pending token. Success clears firebaseTokenNew and
        // moves the value into firebaseToken.
        Robolectric.buildService(RobotService.class, robot).create();

        Device.waitFor(() -> L.Pref.getString(context, Str.firebaseTokenNew, "").isEmpty());
        assertEquals(newToken, L.Pref.getString(context, Str.firebaseToken, ""));
        assertEquals("Success," + newToken, Device.request(server, "call", "me", "pw", "me"));
        server.stop();
        fcm.stop();
    }

    @Test
    public void removedSmsAppNotificationsAreRecorded() {
        Device.phone();
        NotificationManagerService service = Robolectric.buildService(NotificationManagerService.class).create().get();
        Notification notification = new Notification.Builder(context, "c").setContentTitle("Bob").build();

        service.onNotificationRemoved(new StatusBarNotification(Device.DIALER, Device.DIALER, 1, null, 1, 1, 0,
                notification, Process.myUserHandle(), 0));
        // A removed notification from the dialer leaves the removal time unset.
        assertEquals(0, L.Pref.getLong(context, C.prefXmsNotificationRemovedTime, 0));

        service.onNotificationRemoved(new StatusBarNotification(Device.SMS_APP, Device.SMS_APP, 1, null, 1, 1, 0,
                notification, Process.myUserHandle(), 0));
        // A notification removed by the default SMS app records the current time, within 5 s.
        assertEquals(System.currentTimeMillis(), L.Pref.getLong(context, C.prefXmsNotificationRemovedTime, 0), 5000);
    }

    @Test
    public void mainScreenClosesItselfAfterANormalCall() throws Exception {
        Device.phone();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The flag is set before pause because pausing with a normal call started is what arms
        // MainActivityAlarmReceiver.
        Application.mNormalCallStartFlag = true;
        main.pause();

        PendingIntent alarm = alarmFor(MainActivityAlarmReceiver.class);
        alarm.send();
        // Runs the main-looper work that the fired receiver queued, so the finish intent has been
        // started by the time it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent finish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Str.finish, finish.getStringExtra(Str.command));
        // Delivering the intent with command finish to the running activity makes it finish
        // itself.
        main.newIntent(finish);
        assertTrue(main.get().isFinishing());
    }
}
