/*
 * Drives the dialpad tab under Robolectric. setUp grants phone access, installs one contact, sets
 * the SMS flag and builds Tab1Activity, then types that contact's ten-digit number on the keypad,
 * so each test starts with a number and a name on screen. Each test presses one start button and
 * answers the dialog it opens through dialog() and yes(). It then checks what left the device (SMS
 * text, started intents, scheduled alarms) and the row written to the call log.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The SMS dialpad: requests now or at a time, normal calls, and the favorites-only rule.
 */
public class DialpadTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt by setUp for every test, with the number already typed.
     */
    private Tab1Activity activity;

    @Before
    public void setUp() {
        Device.grantedPhone();
        Contacts.install(new String[] {"1", "0101234567", "Bob"});
        L.FileDB.putBoolean(context, Str.phoneIsAvailableSMS, true);
        // setup() runs the lifecycle through resume, so the keypad views exist before the digit
        // clicks below.
        activity = Robolectric.buildActivity(Tab1Activity.class).setup().get();
        // The keypad's buttons carry their index as id: "1".."9", "*", "0", "#".
        for (char digit : "0101234567".toCharArray())
            activity.findViewById("123456789*0#".indexOf(digit)).performClick();
    }

    /**
     * Idles the main looper first so that a dialog shown through posted work exists, then returns
     * the latest dialog Robolectric recorded, or null if none was shown.
     */
    private AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles again after the click so that sending, logging or activity starts posted by the click
     * have run before the asserts.
     */
    private void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves to the first row so callers can read columns at once; with an empty log moveToFirst
     * returns false and the getString calls that follow fail.
     */
    private Cursor calllog() {
        Cursor c = DBHandler.open(context).selectAllCalllog();
        c.moveToFirst();
        return c;
    }

    private String lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
    }

    @Test
    public void requestWith50PercentUpIsSentBySmsAndLogged() {
        // Typing the number alone is expected to fill in the installed contact's name.
        assertEquals("0101234567", ((TextView) activity.findViewById(R.id.textViewCalledNumber)).getText().toString());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.textViewDisplay)).getText().toString());

        activity.findViewById(R.id.imageButtonStart).performClick();
        AlertDialog dialog = dialog();
        ((CheckBox) dialog.findViewById(R.id.dialogWithOptionCheckBoxOption)).setChecked(true);
        // With the option box ticked and the 50%-up choice made, the test expects the SMS text to
        // end in #1.
        dialog.findViewById(R.id.dialogWithOptionRadioButton1Time50Up).performClick();
        yes(dialog);

        assertEquals("0101234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Give me a call, please!#1", lastSms());
        Cursor c = calllog();
        // This request is logged with direction O. The other tests expect G for a normal call, and
        // r! then R for a reservation.
        assertEquals("O", c.getString(c.getColumnIndex("call_direction")));
        assertEquals("Bob", c.getString(c.getColumnIndex("display_name")));
    }

    @Test
    public void withTheOutgoingWindowTheRequestGoesThroughItsScreen() {
        // With the show-window preference on, the request is expected to open OutgoingActivity
        // with number, name and option. The option is 0 because no option was ticked, and the
        // default of -1 makes a missing extra fail instead of reading as 0.
        L.Pref.putBoolean(context, context.getString(R.string.pref_outgoing_showwindow), true);
        activity.findViewById(R.id.imageButtonStart).performClick();
        yes(dialog());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OutgoingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0101234567", intent.getStringExtra(Str.calledNumber));
        assertEquals("Bob", intent.getStringExtra(Str.displayName));
        assertEquals(0, intent.getIntExtra(Str.option, -1));
    }

    @Test
    public void reservationIsSentByItsAlarmAndLoggedAsSent() throws Exception {
        activity.findViewById(R.id.imageButtonStartTimer).performClick();
        AlertDialog dialog = dialog();
        // Hour and minute of now plus 20 minutes; the picker holds no seconds, and the toast below
        // expects exactly 20 minute(s).
        Calendar in20 = Calendar.getInstance();
        in20.add(Calendar.MINUTE, 20);
        TimePicker picker = dialog.findViewById(R.id.dialogSetTimeTimePicker);
        picker.setHour(in20.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(in20.get(Calendar.MINUTE));
        // The option box is ticked here; the expected log direction r! and the sent text both end
        // in an extra !.
        dialog.findViewById(R.id.dialogSetTimeCheckBoxOption).performClick();
        yes(dialog);

        assertEquals("Start a collect call after 20 minute(s)", ShadowToast.getTextOfLatestToast());
        Cursor c = calllog();
        // Before the alarm fires, the reservation is logged as r!, and an activity is started
        // carrying the calllog command.
        assertEquals("r!", c.getString(c.getColumnIndex("call_direction")));
        assertEquals(Str.calllog, shadowOf(activity).getNextStartedActivity().getStringExtra(Str.command));

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Robolectric does not fire alarms by itself, so the test takes the next alarm's pending
        // intent, checks that it targets AlarmReceiver, and sends it by hand.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Give me a call, please!!", lastSms());
        // The count of 1 shows that the sent reservation changed the r! row to R instead of adding
        // a second row.
        c = calllog();
        assertEquals("R", c.getString(c.getColumnIndex("call_direction")));
        assertEquals(1, c.getCount());
    }

    @Test
    public void normalCallIsPlacedAndLogged() {
        activity.findViewById(R.id.imageButtonStartNorm).performClick();
        yes(dialog());

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0101234567", call.getDataString());
        // A null package means the call intent is not tied to any one dialer app.
        assertNull(call.getPackage());
        assertTrue(Application.mNormalCallStartFlag);
        Cursor c = calllog();
        assertEquals("G", c.getString(c.getColumnIndex("call_direction")));
    }

    @Test
    public void favoritesOnlyAsksToAddTheNumberFirst() {
        // With the favorites-only preference on, the first prompt is the restricted-to-favorites
        // message. Confirming it stores the number once, and then the normal start prompt follows.
        L.Pref.putBoolean(context, "outgoinginfavoriteslist", true);
        activity.findViewById(R.id.imageButtonStart).performClick();
        AlertDialog dialog = dialog();
        assertEquals(context.getString(R.string.popup_outgoing_restricted_to_favorites),
                ((TextView) dialog.findViewById(R.id.dialogWithOptionTextViewMessage)).getText().toString());
        yes(dialog);

        DBHandler db = DBHandler.open(context);
        assertEquals(1, db.favoritesList.count("0101234567"));
        db.close();
        assertEquals(context.getString(R.string.popup_start_collect_call),
                ((TextView) dialog().findViewById(R.id.dialogWithOptionTextViewMessage)).getText().toString());
    }

    @Test
    public void tooShortNumberIsRefusedAndTipsOpen() {
        // A long press on reset clears the number, and the click on id 0 types the digit 1, which
        // is too short for a request.
        activity.findViewById(R.id.imageButtonReset).performLongClick();
        activity.findViewById(0).performClick();
        activity.findViewById(R.id.imageButtonStart).performClick();
        assertEquals(context.getString(R.string.toast_input_number_too_short), ShadowToast.getTextOfLatestToast());

        // The tip button is expected to open TipActivity.
        activity.findViewById(R.id.tab1ButtonTip).performClick();
        assertEquals(TipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
