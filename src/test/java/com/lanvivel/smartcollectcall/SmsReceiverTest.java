/*
 * Feeds SMS broadcasts to the app, with phone access granted and the SMS availability flag set.
 * sms() returns the intent of the activity each message starts. Request bodies open
 * IncomingActivity with a reminder count taken from their suffix, and other bodies open nothing.
 * The exception is an OutgoingActivity request to that sender that is still pending: then the body
 * is shown by RejectMessageActivity. Later tests build the started screen themselves and drive it,
 * rejecting with a message or following the alarm-driven reminder rings.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Collect call requests and replies that come by SMS.
 */
public class SmsReceiverTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.grantedPhone();
        L.FileDB.putBoolean(context, Str.phoneIsAvailableSMS, true);
    }

    /** Delivers an SMS and returns the activity intent it started, or null. */
    private Intent sms(String from, String body) {
        context.sendBroadcast(Device.smsReceived(from, body));
        // Idling the main looper lets the receiver run and start its activity before the queue is
        // read. getNextStartedActivity also removes that intent, so each call sees only its own
        // message's start.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void requestsOpenTheIncomingScreenWithTheirOption() {
        // Each pair is a body and the reminder count the receiver must put on the intent. A plain
        // request gives 0, "!!" gives the missed-call alert maximum, and "#1" or "#2" give the
        // silent-mode overrides. The Korean body also gives 0.
        String[][] requests = {
                {"Give me a call, please!", "0"},
                {"give me a call please!!", String.valueOf(Application.MISSED_CALL_ALERT_MAX_COUNT)},
                {"Give me a call, please!#1", String.valueOf(Application.IGNORE_SILENT_MODE_BY_50_UP)},
                {"Give me a call, please!#2", String.valueOf(Application.IGNORE_SILENT_MODE_BY_100_UP)},
                {"전화 좀 해주세요!", "0"}};
        for (String[] request : requests) {
            Intent intent = sms("01055550000", request[0]);
            assertEquals(IncomingActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("01055550000", intent.getStringExtra(Str.fromCallback));
            assertEquals(Integer.parseInt(request[1]), intent.getIntExtra(Str.reminderCount, -1));
        }
        // A body without the phrase, or with text before it, starts no activity.
        assertNull(sms("01055550000", "See you at noon"));
        assertNull(sms("01055550000", "Hi! Give me a call, please!"));
    }

    @Test
    public void rejectingWithAMessageAnswersTheSenderBySms() {
        Intent intent = sms("01055550000", "Give me a call, please!");
        IncomingActivity activity = Robolectric.buildActivity(IncomingActivity.class, intent).setup().get();
        activity.findViewById(R.id.incomingTextViewReject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the reject dialog must text the driving reply to the sender and close the
        // screen.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("01055550000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("I'm driving. I'll call you later.", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReplyToAPendingRequestClosesItsScreenAndShowsTheReply() {
        Intent request = new Intent(context, OutgoingActivity.class);
        request.putExtra(Str.calledNumber, "01055550000");
        request.putExtra(Str.displayName, "Alice");
        // The outgoing screen is opened first, so that a later SMS from its number counts as a
        // reply to a pending request.
        OutgoingActivity outgoing = Robolectric.buildActivity(OutgoingActivity.class, request).setup().get();

        Intent reply = sms("01055550000", "In a meeting, later");
        assertEquals(RejectMessageActivity.class.getName(), reply.getComponent().getClassName());
        ActivityController<RejectMessageActivity> shown = Robolectric.buildActivity(RejectMessageActivity.class, reply).setup();
        assertEquals("In a meeting, later", ((TextView) shown.get().findViewById(R.id.rejectMessageTextViewContent)).getText().toString());
        // Passing the next reply through newIntent must replace the text on the screen already
        // shown.
        shown.newIntent(sms("01055550000", "Driving"));
        assertEquals("Driving", ((TextView) shown.get().findViewById(R.id.rejectMessageTextViewContent)).getText().toString());

        // The outgoing screen is closed only after a one-second tick.
        tick(1);
        assertTrue(outgoing.isFinishing());
    }

    @Test
    public void unansweredPowerfulRingingRingsAgainCountingDown() throws Exception {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = sms("01055550000", "Give me a call, please!!");
        ActivityController<IncomingActivity> ringing = Robolectric.buildActivity(IncomingActivity.class, intent).setup();

        // Each pass lets a ring run out (RINGING_TIME plus one second) and fires the scheduled
        // IncomingAlarmReceiver alarm by hand. It then opens the reminder that alarm starts, whose
        // text must end with that pass's verse.
        for (String verse : new String[] {"(1/2)", "(2/2)"}) {
            tick(Application.RINGING_TIME + 1);
            assertTrue(ringing.get().isFinishing());
            // Destroying the finished screen before firing the alarm keeps only one
            // IncomingActivity alive.
            ringing.destroy();
            PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
            assertEquals(IncomingAlarmReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
            alarm.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent reminder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Application.INCOMING_RUN_LEVEL_REMINDER, reminder.getIntExtra(Str.runLevel, -1));
            ringing = Robolectric.buildActivity(IncomingActivity.class, reminder).setup();
            assertTrue(((TextView) ringing.get().findViewById(R.id.incomingTextViewReminder)).getText().toString().endsWith(verse));
        }
        // Once the second reminder rings out, no further alarm may be scheduled.
        tick(Application.RINGING_TIME + 1);
        assertTrue(ringing.get().isFinishing());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
