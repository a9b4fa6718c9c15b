package com.lanvivel.smartcollectcall;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends push messages through Firebase Cloud Messaging's HTTP form, {"to": token, "data": {...}},
 * off the main thread. The send address is a setting (prefFcmUrl) whose default is FCM's own.
 */
public class FireBase {
    private static final String TAG = "FireBase";
    static final String prefFcmUrl = "prefFcmUrl";
    static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";
    static final String FCM_SERVER_KEY = "key=FCM_SERVER_KEY";

    private Context mContext;

    public FireBase(Context context) {
        mContext = context;
    }

    /**
     * Opens a new session with the peer and sends it the first message.
     */
    public void send_first(String command, String toToken, String fromID, String fromCallback, String fromToken, long dialogID) {
        FireBaseSession.set(toToken, fromID, fromCallback, fromToken, dialogID);
        send(command, toToken, dialogID);
    }

    /**
     * Sends to the session's peer; nothing when the session has none.
     */
    public void send_next(String command) {
        if (FireBaseSession.mToToken == null || FireBaseSession.mToToken.isEmpty()) {
            Log.e(TAG, "send_next(): no peer for command=" + command);
            return;
        }
        send(command, FireBaseSession.mToToken, FireBaseSession.getDialogID());
    }

    /**
     * Sends command for dialogID to toToken, with the session's ID and callback and my own token,
     * leaving the session as it is.
     */
    void send(String command, String toToken, long dialogID) {
        final String body;
        try {
            JSONObject data = new JSONObject()
                    .put(Str.command, command)
                    .put(Str.fromID, FireBaseSession.mFromID)
                    .put(Str.fromCallback, FireBaseSession.mFromCallback)
                    .put(Str.fromToken, L.Pref.getString(mContext, Str.firebaseToken, ""))
                    .put(Str.dialogID, String.valueOf(dialogID))
                    .put(Str.versionCode, String.valueOf(BuildConfig.VERSION_CODE))
                    .put(Str.requestRingerVolumePercent, String.valueOf(MyCallState.mRequestRingerVolumePercent))
                    .put(Str.responseRingerVolumePercent, String.valueOf(MyCallState.mResponseRingerVolumePercent));
            body = new JSONObject().put("to", toToken).put("data", data).toString();
        } catch (JSONException e) {
            Log.e(TAG, "send(): " + e);
            return;
        }
        final String url = L.Pref.getString(mContext, prefFcmUrl, FCM_URL);
        Log.d(TAG, "send(): command=" + command + ", dialogID=" + dialogID);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", FCM_SERVER_KEY);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    Log.d(TAG, "send(): responseCode=" + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "send(): " + e);
                }
            }
        }).start();
    }
}
