/*
 * Checks the rules directly, each test building only what it needs instead of a screen. These are
 * the call-log database through DBHandler, SMS parsing through Application.doSmsParsing, the
 * Networking reply split and verify code, ControlEditText input types, Lanvivel2Flash's timed
 * flash modes and FireBase sending. replyTo() is the one shared helper: it puts a local HTTP
 * server behind the server URL setting for a single Networking round trip.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.lanvivel.smartcollectcall.lib.Lanvivel2Flash;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import standin.FcmServer;

/**
 * The rules the jobs rest on: the call log's order and reservation, SMS keyword parsing, the
 * server's reply form and verify code, input field setup, the flash's blink, and sending without
 * a session.
 */
public class RulesTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void callLogIsNewestFirstAndFindsTheReservation() {
        DBHandler db = DBHandler.open(context);
        // An empty log gives the empty string, not null, as its reservation.
        assertEquals("", db.getReservationCalllog());
        // The rows go in out of time order: the second is 120 seconds after the first and the
        // third 60 seconds after it. Newest first therefore lists the numbers 2, 3, 1.
        db.insertCalllog(new Date(1000000000000L), "1", "a", "", "O", Application.STR_OK);
        db.insertCalllog(new Date(1000000120000L), "2", "b", "", "r!", Application.STR_NOK);
        db.insertCalllog(new Date(1000000060000L), "3", "c", "", "I", Application.STR_OK);

        Cursor c = db.selectAllCalllog();
        String numbers = "";
        while (c.moveToNext())
            numbers += c.getString(c.getColumnIndex("phone_number"));
        c.close();
        assertEquals("231", numbers);

        String reservation = db.getReservationCalllog();
        // The reservation is the timestamp of the only row inserted with "r!", formatted as
        // yyyy-MM-dd HH:mm:ss. Deleting by that same string must remove it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(1000000120000L)), reservation);
        db.deleteCalllog(reservation);
        assertEquals("", db.getReservationCalllog());
        db.close();
    }

    @Test
    public void smsKeywordIsFoundDespiteCaseSpacesAndPunctuation() {
        String keyword = Application.SMS_KEYWORD_DEF_FOR_SEND;
        // A "#" after the keyword is followed by two digits, which come back as the second and
        // third fields. A doubled "!" gives "!" and an empty third field. Case, brackets, hyphens,
        // commas and a line break do not stop the match.
        assertArrayEquals(new String[] {keyword, "1", "2"}, Application.doSmsParsing("give me a call please!#12", keyword, true));
        assertArrayEquals(new String[] {keyword, "!", ""}, Application.doSmsParsing("(Give)-me a call,\nplease!!", keyword, true));
        // With the last argument true, text before the keyword makes the match fail with three
        // empty fields. With false, the same body still matches.
        assertArrayEquals(new String[] {"", "", ""}, Application.doSmsParsing("Hey, give me a call, please!", keyword, true));
        assertArrayEquals(new String[] {keyword, "", ""}, Application.doSmsParsing("Hey, give me a call, please!", keyword, false));
    }

    private String[] replyTo(String body) throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress() to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        L.Pref.putString(context, Networking.prefServerUrl, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // A one-element array lets the anonymous callback hand its result back, since a local
        // variable it captures must be effectively final.
        String[][] result = new String[1][];
        new Networking(context) {
            @Override
            public void onResultNetworking(String[] resultArray) {
                result[0] = resultArray;
            }
        }.start(Str.register, "", "token", "RulesTest");
        // The reply arrives on another thread, so this blocks until the callback fills the slot,
        // and only then is the server stopped.
        Device.waitFor(() -> result[0] != null);
        server.stop(0);
        return result[0];
    }

    @Test
    public void replyFieldsFollowItsSecondCharacter() throws Exception {
        // A body with no second character gives Error with an empty field, and the token stays
        // unsaved. A body whose second character is ";" splits into the fields after "x", and only
        // then is the token passed to start() stored.
        assertArrayEquals(new String[] {"Error", ""}, replyTo("x"));
        assertEquals("", L.Pref.getString(context, Str.firebaseToken, ""));
        assertArrayEquals(new String[] {"Success", "abc"}, replyTo("x;Success;abc"));
        assertEquals("token", L.Pref.getString(context, Str.firebaseToken, ""));
    }

    @Test
    public void verifyCodeIsAThirdOfTheIdsByteSum() throws Exception {
        Networking networking = new Networking(context) {
            @Override
            public void onResultNetworking(String[] resultArray) {
            }
        };
        Method verifyCode = Networking.class.getDeclaredMethod("getVerifyCode", String.class);
        verifyCode.setAccessible(true);
        // The letters a to d have byte values 97 to 100, which sum to 394, and 394 / 3 truncates
        // to 131. An empty ID sums to 0.
        assertEquals("131", verifyCode.invoke(networking, "abcd"));
        assertEquals("0", verifyCode.invoke(networking, ""));
    }

    @Test
    public void editTextSetupKeepsNothingFromTheFieldBefore() {
        ControlEditText control = new ControlEditText(context);
        EditText phone = new EditText(context);
        EditText id = new EditText(context);
        control.set(phone, C.INPUT_TYPE_PHONE);
        control.set(id, C.INPUT_TYPE_ID);
        // Phone input must come out as exactly TYPE_CLASS_NUMBER with no flags. The ID field is
        // checked only through TYPE_MASK_CLASS, which leaves its flags free.
        assertEquals(InputType.TYPE_CLASS_NUMBER, phone.getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT, id.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void flashIsLitOnlyInTheOnPartOfEachPeriod() throws Exception {
        Lanvivel2Flash flash = new Lanvivel2Flash(1, 4, 1);
        flash.start();
        // mCamera is private, so it is read by reflection at each sample.
        Field camera = Lanvivel2Flash.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        String[] modes = new String[4];
        // Four samples taken 500 ms apart cover two seconds, and only the first may read torch.
        for (int tick = 0; tick < 4; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            modes[tick] = ((Camera) camera.get(flash)).getParameters().getFlashMode();
        }
        flash.stop();
        assertArrayEquals(new String[] {Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_OFF}, modes);
    }

    @Test
    public void sendNextWithoutAPeerSendsNothing() throws Exception {
        FcmServer fcm = new FcmServer(0);
        String token = Device.useFcm(fcm);
        // send_next runs before any exchange, so there is no peer. The first message the token
        // then receives must be the PING, which shows the REL was never sent.
        new FireBase(context).send_next(Str.REL);
        new FireBase(context).send_first(Str.PING, token, "", "", "", 0);
        assertEquals(Str.PING, Device.received(fcm, token).getJSONObject(0).getString(Str.command));
        fcm.stop();
    }
}
