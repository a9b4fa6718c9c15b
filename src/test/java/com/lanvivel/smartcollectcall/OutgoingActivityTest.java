/*
 * Drives the outgoing request screen under Robolectric, opened in every test with a callee number,
 * the display name Bob and option 1. Each test moves time forward on the main looper with tick()
 * so the screen's timers fire. It then reads the newest call-log row through lastCallState() to
 * see how the request ended: the countdown ran out, the callee called back, or the user cancelled.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The outgoing SMS-request screen, as the dialpad opens it when the outgoing window is on.
 */
public class OutgoingActivityTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private OutgoingActivity activity;

    @Before
    public void setUp() {
        Device.grantedPhone();
        Intent intent = new Intent(context, OutgoingActivity.class);
        intent.putExtra(Str.calledNumber, "0101234567");
        intent.putExtra(Str.displayName, "Bob");
        intent.putExtra(Str.option, 1);
        activity = Robolectric.buildActivity(OutgoingActivity.class, intent).setup().get();
    }

    /**
     * Runs every main-looper task due within the given seconds, so countdowns and delayed posts
     * fire without real waiting.
     */
    private void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads call_state from the first row of selectAllCalllog. RulesTest shows that rows come
     * newest first, so this is the row the screen just wrote.
     */
    private String lastCallState() {
        Cursor c = DBHandler.open(context).selectAllCalllog();
        c.moveToFirst();
        return c.getString(c.getColumnIndex("call_state"));
    }

    @Test
    public void requestIsSentAndCountsDownWithTheRingbackTone() {
        assertEquals("Give me a call, please!!", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());

        // One second in, the display reads 00:59, so the countdown starts from one minute.
        tick(1);
        assertEquals("00:59", ((TextView) activity.findViewById(R.id.outgoingTextViewTime)).getText().toString());
        activity.findViewById(R.id.outgoingImageButtonSpeaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        // Running the whole RINGBACK_TIME lets the countdown expire. The screen must then close on
        // its own, log the request as STR_NOK and clear mOutgoingFlag.
        tick(Application.RINGBACK_TIME);
        assertTrue(activity.isFinishing());
        assertEquals(Application.STR_NOK, lastCallState());
        assertFalse(Application.mOutgoingFlag);
    }

    @Test
    public void calleeCallingBackIsAnsweredAutomatically() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing comes from the same number the request went to. The test expects a
        // MEDIA_BUTTON broadcast to be the last one sent, and the request to be logged as STR_OK.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0101234567");
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("android.intent.action.MEDIA_BUTTON", broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(activity.isFinishing());
        assertEquals(Application.STR_OK, lastCallState());
    }

    @Test
    public void cancelAndDontShowAgainClose() {
        activity.findViewById(R.id.outgoingImageButtonCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Application.STR_NOK, lastCallState());

        // The pref is set back to true before setUp() opens a fresh screen, so the check-box click
        // can be seen turning it off.
        L.Pref.putBoolean(context, context.getString(R.string.pref_outgoing_showwindow), true);
        setUp();
        activity.findViewById(R.id.outgoingCheckBoxNoMoreDisplay).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(L.Pref.getBoolean(context, context.getString(R.string.pref_outgoing_showwindow), true));
    }
}
