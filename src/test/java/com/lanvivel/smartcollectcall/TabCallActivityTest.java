/*
 * Runs TabCallActivity as the caller "me" against an AppServer and an FcmServer on free ports,
 * with "bob" registered on the same server under his own token. Tests enter the called ID and
 * callback number through input() and pick(), then press call. They read bob's first message from
 * the FcmServer and answer as bob with bobAnswers(), which pushes a reply to the caller's token.
 * status() returns the status line, or the empty string when it is hidden, so an empty status
 * means the screen went back to idle.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.AppServer;
import standin.FcmServer;

/**
 * The caller's phone: app collect calls from the call tab, against the stand-in servers, with
 * "bob" answering from another phone.
 */
public class TabCallActivityTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;
    private FcmServer fcm;
    private String myToken;
    private String bobToken;
    private TabCallActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives each server a free port for every test, and tearDown() stops both.
        server = new AppServer(0);
        fcm = new FcmServer(0);
        Device.grantedPhone();
        Device.useServer(server);
        myToken = Device.useFcm(fcm);
        // "me" is registered on the server, and the same ID, password, token and registered flag
        // are stored locally. All of this happens before the activity is built, so it starts as a
        // registered phone.
        Device.request(server, "register", "me", "pw", myToken);
        L.Pref.putString(context, Str.registeredMyID, "me");
        L.Pref.putString(context, Str.registeredMyPwd, "pw");
        L.Pref.putString(context, Str.firebaseToken, myToken);
        L.Pref.putBoolean(context, Str.registeredFlag, true);
        bobToken = Device.newToken(fcm);
        Device.request(server, "register", "bob", "pw2", bobToken);

        activity = Robolectric.buildActivity(TabCallActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        fcm.stop();
    }

    /**
     * Opens the input dialog behind a button, types into its field and confirms. tick(0) then runs
     * whatever the confirm posted to the main looper.
     */
    private void input(int buttonId, String text) {
        activity.findViewById(buttonId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialogInputEditText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tick(0);
    }

    private void pick(int item) {
        // Running the due tasks first lets the list dialog appear before its item is clicked.
        tick(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private String status() {
        TextView status = activity.findViewById(R.id.callTextViewStatus);
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    private void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Calls "bob" and returns the IAM that reaches bob's phone. */
    private JSONObject callBob() throws Exception {
        input(R.id.callImageButtonCalledID, "bob");
        input(R.id.callImageButtonMyPhoneNumber, "01011112222");
        activity.findViewById(R.id.callImageButtonCall).performClick();
        return Device.received(fcm, bobToken).getJSONObject(0);
    }

    private void bobAnswers(String command, JSONObject iam, String responsePercent) throws Exception {
        // The reply carries the dialogID from bob's IAM so the caller matches it to the current
        // call, together with a fixed versionCode and the ringer percent. deliver() hands it to
        // the app, and the one-second tick lets it be handled.
        Device.push(fcm, myToken, new JSONObject().put(Str.command, command).put(Str.dialogID, iam.getString(Str.dialogID))
                .put(Str.versionCode, "55").put(Str.responseRingerVolumePercent, responsePercent));
        Device.deliver(fcm, myToken);
        tick(1);
    }

    @Test
    public void emergencyCallToPickedIdRingsBackLouderAndHangUpSendsRel() throws Exception {
        DBHandler db = DBHandler.open(context);
        db.contact.insert("bob", "Bob");
        db.close();
        activity.findViewById(R.id.callImageButtonCalledIDList).performClick();
        pick(0);
        assertEquals("bob", ((TextView) activity.findViewById(R.id.callTextViewCalledID)).getText().toString());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.callTextViewCalledName)).getText().toString());

        input(R.id.callImageButtonMyPhoneNumber, "01011112222");
        activity.findViewById(R.id.callImageButtonEmercencyCall).performClick();
        // The first option of the emergency menu asks for a 50 percent ringer raise. The IAM must
        // carry that along with the caller's ID, callback number and token.
        pick(0);
        JSONObject iam = Device.received(fcm, bobToken).getJSONObject(0);
        assertEquals(Str.IAM, iam.getString(Str.command));
        assertEquals("me", iam.getString(Str.fromID));
        assertEquals("01011112222", iam.getString(Str.fromCallback));
        assertEquals(myToken, iam.getString(Str.fromToken));
        assertEquals("50", iam.getString(Str.requestRingerVolumePercent));

        bobAnswers(Str.ACM, iam, "50");
        // An ACM carrying 50 percent must show the ringback status with the raise appended.
        assertEquals(context.getString(R.string.screen_status_rcv_ringback) + " (50% UP)", status());

        // With no active network reported, pressing call again must still deliver REL to bob and
        // return the screen to idle.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.callImageButtonCall).performClick();
        assertEquals(Str.REL, Device.received(fcm, bobToken).getJSONObject(0).getString(Str.command));
        assertEquals("", status());
    }

    @Test
    public void releasesFromTheCalledPartyEndTheCall() throws Exception {
        String[][] releases = {
                {Str.REL_BUSY, context.getString(R.string.screen_status_rcv_rel_busy)},
                {Str.REL_DISCONNECT, context.getString(R.string.screen_status_rcv_rel_disconnect)},
                {Str.REL_NORMAL, context.getString(R.string.screen_status_rcv_rel_normal)}};
        // All three calls use the same activity, so each release must leave it idle for the next
        // callBob().
        for (String[] release : releases) {
            JSONObject iam = callBob();
            bobAnswers(release[0], iam, "0");
            assertEquals(release[1], ShadowToast.getTextOfLatestToast());
            assertEquals("", status());
        }
    }

    @Test
    public void unansweredCallTimesOutAfterOneMinute() throws Exception {
        callBob();
        // The status turns to Calling only once the server replies, hence the wait. From there, 59
        // seconds keeps it calling, and two more (61 in all) end it with the timeout toast.
        Device.waitFor(() -> status().startsWith("Calling"));
        tick(59);
        assertTrue(status().startsWith("Calling"));
        tick(2);
        assertEquals(context.getString(R.string.screen_status_req_timeout), ShadowToast.getTextOfLatestToast());
        assertEquals("", status());
    }

    @Test
    public void unknownCalledIdShowsItsReasonAndReturnsToIdle() throws Exception {
        // "nobody" was never registered, so the call is refused. The screen must show that reason,
        // hide the status and enable the call button again.
        input(R.id.callImageButtonCalledID, "nobody");
        input(R.id.callImageButtonMyPhoneNumber, "01011112222");
        activity.findViewById(R.id.callImageButtonCall).performClick();
        String reason = context.getString(R.string.reason_unknown_called_party);
        Device.waitFor(() -> reason.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", status());
        assertTrue(activity.findViewById(R.id.callImageButtonCall).isEnabled());
    }

    @Test
    public void unregisteredPhoneCannotCall() {
        // With the registered flag cleared, the refusal toast is checked at once, with no waiting.
        L.Pref.putBoolean(context, Str.registeredFlag, false);
        activity.findViewById(R.id.callImageButtonCall).performClick();
        assertEquals(context.getString(R.string.toast_my_id_unregistered), ShadowToast.getTextOfLatestToast());
    }
}
