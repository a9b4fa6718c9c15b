/*
 * Handles the data messages of push collect calls and stores new push tokens. Each message loads
 * the saved session, reads its fields, acts on the command and saves the session back. IAM opens a
 * call when the phone is free, while the replies ACM, REL and the REL_ kinds count only when their
 * dialog ID matches the session's. They then set TabCallActivity's next status or tell the ringing
 * screen the call was released.
 */
package com.lanvivel.smartcollectcall;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages of app collect calls, and new push tokens.
 */
public class FireBaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "1#FireBaseMessagingService";

    /**
     * The token is kept as pending; RobotService sends it with update and promotes it on Success.
     */
    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "onNewToken() ...");
        L.Pref.putString(this, Str.firebaseTokenNew, token);
        RobotService.control(this, Str.NetworkingService, null, "onNewToken");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FireBaseSession.load(this);
        Map<String, String> data = remoteMessage.getData();
        String command = data.get(Str.command);
        String fromID = data.get(Str.fromID);
        String fromCallback = data.get(Str.fromCallback);
        String fromToken = data.get(Str.fromToken);
        // A missing or non-numeric dialogID becomes 0 through toLong, and 0 never counts as the
        // current dialog below.
        long dialogID = toLong(data.get(Str.dialogID));
        Log.e(TAG, "onMessageReceived(): command=" + command + ", dialogID=" + dialogID);
        if (command == null)
            return;

        // Replies count only for the dialog in progress.
        boolean currentDialog = dialogID != 0 && dialogID == FireBaseSession.getDialogID();

        if (command.equals(Str.IAM)) {
            // An IAM whose ID is not above FireBaseSession.getMaxDialogID() is dropped without any
            // reply; e.g. with a maximum of 1500, IAM 1000 or 1500 is ignored.
            if (dialogID <= FireBaseSession.getMaxDialogID()) {
                Log.e(TAG, "onMessageReceived(): old IAM dropped");
            } else if (!L.Sys.isPhoneIdle(this) || IncomingActivity.mRunFlag) {
                // Busy: the sender gets REL_BUSY and the current session stays. A ringing screen
                // records the second caller as a missed collect call.
                new FireBase(this).send(Str.REL_BUSY, fromToken, dialogID);
                if (IncomingActivity.mRunFlag)
                    IncomingActivity.start(this, Str.IAM, Application.INCOMING_RUN_LEVEL_FIRST, fromCallback, fromID, 0, 0);
            } else {
                // The caller's token fills both the peer slot and the from-token slot of the
                // session, so later send_next calls reach this caller under this dialog ID.
                FireBaseSession.set(fromToken, fromID, fromCallback, fromToken, dialogID);
                MyCallState.setReceive((int) toLong(data.get(Str.requestRingerVolumePercent)));
                // The last argument is the current time in milliseconds minus dialogID.
                IncomingActivity.start(this, Str.IAM, Application.INCOMING_RUN_LEVEL_FIRST, fromCallback, fromID, 0,
                        System.currentTimeMillis() - dialogID);
            }
        } else if (command.equals(Str.REL)) {
            if (currentDialog && IncomingActivity.mRunFlag)
                IncomingActivity.start(this, Str.REL, Application.INCOMING_RUN_LEVEL_FIRST, fromCallback, fromID, 0, 0);
        } else if (command.equals(Str.ACM)) {
            if (currentDialog) {
                // Missing fields become 0 here too, since toLong maps null and bad numbers to 0.
                MyCallState.mLastCalledVersionCode = (int) toLong(data.get(Str.versionCode));
                MyCallState.mResponseRingerVolumePercent = (int) toLong(data.get(Str.responseRingerVolumePercent));
                TabCallActivity.mNewStatus = C.STATUS_RCV_RINGBACK;
            }
        } else if (command.equals(Str.REL_BUSY)) {
            if (currentDialog)
                TabCallActivity.mNewStatus = C.STATUS_RCV_REL_BUSY;
        } else if (command.equals(Str.REL_DISCONNECT)) {
            if (currentDialog)
                TabCallActivity.mNewStatus = C.STATUS_RCV_REL_DISCONNECT;
        } else if (command.equals(Str.REL_NORMAL)) {
            if (currentDialog)
                TabCallActivity.mNewStatus = C.STATUS_RCV_REL_NORMAL;
        } else if (command.equals(Str.PING)) {
            L.Trace.add(this, TAG, "onMessageReceived(): PING");
        }

        // Persists whatever the branches changed; the early return on a null command skips this,
        // leaving the stored session untouched.
        FireBaseSession.save(this);
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as for text like "12a", so both
     * give 0.
     */
    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
