package com.lanvivel.smartcollectcall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import standin.AppServer;
import standin.FcmServer;

/**
 * The host's part in tests and the start: a phone with a dialer and an SMS app, the permissions the
 * user grants, the stand-in servers, and Google Play services delivering push messages.
 */
public class Device {
    public static final String DIALER = "com.example.dialer";
    public static final String SMS_APP = "com.example.sms";

    /**
     * A new process: the app's static state as a fresh start leaves it (Robolectric keeps the
     * app's classes loaded from test to test).
     */
    public static void newProcess() throws Exception {
        L.FileDB = new com.lanvivel.smartcollectcall.lib.Lanvivel2FileDB();
        java.lang.reflect.Field smsManager = com.lanvivel.smartcollectcall.Application.class.getDeclaredField("mSmsManager");
        smsManager.setAccessible(true);
        smsManager.set(null, null);
        com.lanvivel.smartcollectcall.Application.mOutgoingFlag = false;
        com.lanvivel.smartcollectcall.Application.mOutgoingNumber = "";
        com.lanvivel.smartcollectcall.Application.mOutgoingReplyFlag = false;
        com.lanvivel.smartcollectcall.Application.mNormalCallStartFlag = false;
        com.lanvivel.smartcollectcall.Application.mSelectedNumber = "";
        FireBaseSession.mIsLoaded = false;
        FireBaseSession.mToToken = "";
        FireBaseSession.mDialogID = 0;
        FireBaseSession.mMaxDialogID = 0;
        MyCallState.clear();
        TabCallActivity.mNewStatus = 0;
        IncomingActivity.mRunFlag = false;
        MainActivity.mExternalActivity = null;
    }

    /**
     * A phone: an app that places tel: calls and a default SMS app.
     */
    public static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = DIALER;
        info.activityInfo.name = DIALER + ".Call";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = DIALER;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:")), info);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
    }

    /**
     * A phone whose user granted what the main screen asks for: the runtime permissions, drawing
     * over other apps and notification access.
     */
    public static void grantedPhone() {
        phone();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationManagerService.class).flattenToString());
    }

    /**
     * The broadcast of an incoming SMS, as the phone's radio delivers it: one GSM SMS-DELIVER PDU
     * with a UCS-2 body (70 characters at most).
     */
    public static Intent smsReceived(String from, String body) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2)
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00});
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent intent = new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /**
     * Runs the main looper until the condition holds, for at most 5 s of real time (network
     * replies come on other threads).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Points the app at the stand-in app server.
     */
    public static void useServer(AppServer server) {
        L.Pref.putString(RuntimeEnvironment.getApplication(), Networking.prefServerUrl,
                "http://127.0.0.1:" + server.port() + "/request.php");
    }

    /**
     * Points the app at the stand-in FCM server, which issues it a token as Play services would:
     * the app's messaging service gets it as a new token.
     */
    public static String useFcm(FcmServer fcm) {
        L.Pref.putString(RuntimeEnvironment.getApplication(), FireBase.prefFcmUrl, "http://127.0.0.1:" + fcm.port() + "/fcm/send");
        String token = newToken(fcm);
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN);
        intent.putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        Robolectric.buildService(FireBaseMessagingService.class, intent).create().startCommand(0, 1);
        return token;
    }

    public static String newToken(FcmServer fcm) {
        return http("POST", "http://127.0.0.1:" + fcm.port() + "/token", null);
    }

    /**
     * Play services' part: hands the token's queued messages to the app's messaging service, as
     * the data of each message; returns their data.
     */
    public static JSONArray deliver(FcmServer fcm, String token) throws Exception {
        JSONArray messages = received(fcm, token);
        for (int i = 0; i < messages.length(); i++) {
            Intent intent = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
            JSONObject data = messages.getJSONObject(i);
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, data.getString(key));
            }
            Robolectric.buildService(FireBaseMessagingService.class, intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }

    /**
     * The data of the messages queued for the token, waiting until at least one is there; another
     * phone reads its own messages this way.
     */
    public static JSONArray received(FcmServer fcm, String token) throws Exception {
        JSONArray data = new JSONArray();
        waitFor(() -> {
            try {
                JSONArray messages = new JSONArray(http("GET", "http://127.0.0.1:" + fcm.port() + "/messages?token=" + token, null));
                for (int i = 0; i < messages.length(); i++)
                    data.put(messages.getJSONObject(i).getJSONObject("data"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return data.length() > 0;
        });
        return data;
    }

    /**
     * Another phone sends the app a push message through the stand-in FCM server.
     */
    public static void push(FcmServer fcm, String to, JSONObject data) throws Exception {
        http("POST", "http://127.0.0.1:" + fcm.port() + "/fcm/send", new JSONObject().put("to", to).put("data", data).toString());
    }

    /**
     * Another phone's request to the app server: d is command, id, password and value. Returns the
     * reply's fields, such as "Success,token".
     */
    public static String request(AppServer server, String command, String id, String pwd, String value) {
        String d = String.join("\r", "D", command, id, pwd, value);
        return http("POST", "http://127.0.0.1:" + server.port() + "/request.php",
                "v=1&d=" + Uri.encode(d) + "&vc=" + AppServer.verifyCode(id)).replaceAll("<[^>]*>", "").substring(2);
    }

    static String http(String method, String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
