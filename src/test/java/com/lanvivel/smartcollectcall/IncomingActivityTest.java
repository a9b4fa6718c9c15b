/*
 * Tests the called side of app collect calls, where requests arrive as JSON push messages through
 * a local FcmServer. setUp starts the server, stores this device's token as the app's own, creates
 * a second token for the caller and installs the caller as a contact; tearDown stops the server.
 * push() delivers a message and returns the activity it started, and ring() builds
 * IncomingActivity from that intent. aliceGets() reads the command that came back to the caller,
 * so the ACM and REL replies can be checked beside volumes, call-log rows, notifications and
 * timeouts.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.FcmServer;

/**
 * The called phone: app collect calls that come as push messages from "alice".
 */
public class IncomingActivityTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FcmServer fcm;
    private String myToken;
    private String aliceToken;

    @Before
    public void setUp() throws Exception {
        fcm = new FcmServer(0);
        Device.grantedPhone();
        Contacts.install(new String[] {"1", "01055550000", "Alice"});
        myToken = Device.useFcm(fcm);
        // The token push() sends to is stored as the app's own token.
        L.Pref.putString(context, Str.firebaseToken, myToken);
        aliceToken = Device.newToken(fcm);
    }

    @After
    public void tearDown() {
        fcm.stop();
    }

    /**
     * Builds an IAM request from the caller ID with callback number, reply token, dialogID as a
     * decimal string and a 50% ring volume request. The tests pass a time in milliseconds as
     * dialogID, and the delay on screen comes from it.
     */
    private JSONObject iam(String fromCallback, String fromToken, long dialogID) throws Exception {
        return new JSONObject().put(Str.command, Str.IAM).put(Str.fromID, "alice").put(Str.fromCallback, fromCallback)
                .put(Str.fromToken, fromToken).put(Str.dialogID, String.valueOf(dialogID))
                .put(Str.requestRingerVolumePercent, "50");
    }

    /** Delivers a push message and returns the activity intent it started, or null. */
    private Intent push(JSONObject data) throws Exception {
        Device.push(fcm, myToken, data);
        Device.deliver(fcm, myToken);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A collect call from alice, sent 70 s ago, ringing on the screen. */
    private ActivityController<IncomingActivity> ring(long dialogID) throws Exception {
        Intent intent = push(iam("01055550000", aliceToken, dialogID));
        assertEquals(IncomingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle to resumed, so the ring screen is showing when the test
        // continues.
        return Robolectric.buildActivity(IncomingActivity.class, intent).setup();
    }

    private String aliceGets() throws Exception {
        return Device.received(fcm, aliceToken).getJSONObject(0).getString(Str.command);
    }

    private Cursor calllog() {
        Cursor c = DBHandler.open(context).selectAllCalllog();
        c.moveToFirst();
        return c;
    }

    @Test
    public void collectCallRingsLouderAndSlideAnswerCallsTheCallerBack() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Ring at 0 and alarm at 1 are below the 50% minimum set next. The test expects the alarm
        // stream at its maximum while ringing and back at 1 after answering.
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        L.Pref.putString(context, context.getString(R.string.pref_alert_min_volume), "50");

        // A dialogID 70000 ms in the past is shown as Delay 01min 10sec.
        IncomingActivity activity = ring(System.currentTimeMillis() - 70000).get();
        assertEquals("01055550000", ((TextView) activity.findViewById(R.id.incomingTextViewCallerNumber)).getText().toString());
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.incomingTextViewCallerName)).getText().toString());
        assertEquals("Delay 01min 10sec", ((TextView) activity.findViewById(R.id.incomingTextViewDelayTime)).getText().toString());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // Showing the ring screen sends ACM back to the caller's token.
        assertEquals(Str.ACM, aliceGets());

        View slide = activity.findViewById(R.id.incomingRelativeLayoutSlide);
        // The swipe is a down at x 0, a short move to 20, then a move to 2000, far past the
        // slide's width, which is expected to answer.
        long now = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2000, 10, 0));

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01055550000", call.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Cursor c = calllog();
        assertEquals("I", c.getString(c.getColumnIndex("call_direction")));
        assertEquals(Application.STR_OK, c.getString(c.getColumnIndex("call_state")));
    }

    @Test
    public void backRejectsWithRelDisconnect() throws Exception {
        IncomingActivity activity = ring(System.currentTimeMillis()).get();
        assertEquals(Str.ACM, aliceGets());
        // Back is fed straight to onKeyDown as a key-down, and the caller then receives
        // REL_DISCONNECT.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Str.REL_DISCONNECT, aliceGets());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unansweredCallTimesOutAsMissedCollectCall() throws Exception {
        IncomingActivity activity = ring(System.currentTimeMillis()).get();
        assertEquals(Str.ACM, aliceGets());
        // Advances the looper clock one second past RINGING_TIME, read as seconds, so any delayed
        // work due within the ringing time has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Application.RINGING_TIME + 1));

        assertTrue(activity.isFinishing());
        assertEquals(Str.REL_NORMAL, aliceGets());
        Cursor c = calllog();
        // The missed call is logged with the contact name followed by the caller ID in
        // parentheses, and with STR_NOK.
        assertEquals("Alice(alice)", c.getString(c.getColumnIndex("display_name")));
        assertEquals(Application.STR_NOK, c.getString(c.getColumnIndex("call_state")));

        // The missed-call notification opens the call log tab, which clears it.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the missed-call notification; its content intent carries the calllog command.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Str.calllog, open.getStringExtra(Str.command));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Tab index 1 holds CalllogActivity under the tag "1".
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(main.getLocalActivityManager().getActivity("1") instanceof CalllogActivity);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void callerHangingUpClosesTheScreen() throws Exception {
        long dialogID = System.currentTimeMillis();
        ActivityController<IncomingActivity> controller = ring(dialogID);
        // A REL with the same dialogID starts an intent, and passing it to the running screen
        // through newIntent finishes that screen.
        Intent rel = push(new JSONObject().put(Str.command, Str.REL).put(Str.dialogID, String.valueOf(dialogID)));
        controller.newIntent(rel);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void oldRepeatedAndSecondCallsDoNotRingAgain() throws Exception {
        long dialogID = System.currentTimeMillis();
        ActivityController<IncomingActivity> controller = ring(dialogID);
        assertEquals(Str.ACM, aliceGets());

        // The same dialogID again, or an older one, starts no screen.
        assertNull(push(iam("01055550000", aliceToken, dialogID)));
        assertNull(push(iam("01055550000", aliceToken, dialogID - 1000)));

        // A call from another number while one is ringing gets REL_BUSY and a STR_NOK log row. Its
        // intent, delivered to the ringing screen, does not finish that screen.
        String carolToken = Device.newToken(fcm);
        Intent second = push(iam("01077770000", carolToken, dialogID + 1000));
        assertEquals(Str.REL_BUSY, Device.received(fcm, carolToken).getJSONObject(0).getString(Str.command));
        controller.newIntent(second);
        assertFalse(controller.get().isFinishing());
        Cursor c = calllog();
        assertEquals("01077770000", c.getString(c.getColumnIndex("phone_number")));
        assertEquals(Application.STR_NOK, c.getString(c.getColumnIndex("call_state")));
    }

    @Test
    public void releaseWithoutRingingScreenStartsNothing() throws Exception {
        // A REL whose dialogID matches no ringing screen starts nothing.
        assertNull(push(new JSONObject().put(Str.command, Str.REL).put(Str.dialogID, "123")));
    }
}
