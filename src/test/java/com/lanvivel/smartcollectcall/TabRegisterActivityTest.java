/*
 * Registers IDs through TabRegisterActivity against an AppServer on a free port, with "tokenA"
 * stored as the new pending token. register() builds a fresh screen, fills in the ID and password
 * and presses register. Each test then waits for what the screen shows or stores: success, a
 * refused ID or empty field, or a network failure.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

public class TabRegisterActivityTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppServer(0);
        Device.useServer(server);
        L.Pref.putString(context, Str.firebaseTokenNew, "tokenA");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TabRegisterActivity register(String id, String pwd) {
        TabRegisterActivity activity = Robolectric.buildActivity(TabRegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.registerEditTextID)).setText(id);
        ((EditText) activity.findViewById(R.id.registerEditTextPwd)).setText(pwd);
        activity.findViewById(R.id.registerButtonRegister).performClick();
        return activity;
    }

    @Test
    public void newIdRegistersWithThePendingToken() {
        TabRegisterActivity activity = register("alice", "pw");
        // Success shows as the screen finishing. The pending token must then be stored as the
        // registered token and must have reached the server, which returns it for a call to alice.
        Device.waitFor(activity::isFinishing);

        assertTrue(L.Pref.getBoolean(context, Str.registeredFlag, false));
        assertEquals("alice", L.Pref.getString(context, Str.registeredMyID, ""));
        assertEquals("tokenA", L.Pref.getString(context, Str.firebaseToken, ""));
        assertEquals("Success,tokenA", Device.request(server, "call", "alice", "pw", "alice"));
    }

    @Test
    public void takenIdAndEmptyFieldsAreRefused() {
        // alice is registered directly on the server with another password and token, so the
        // screen's attempt finds the ID taken.
        Device.request(server, "register", "alice", "other", "tokenB");

        // An empty password is refused at once with a toast, so no waiting is needed.
        register("alice", "");
        assertEquals(context.getString(R.string.toast_empty_fields), ShadowToast.getTextOfLatestToast());

        TabRegisterActivity activity = register("alice", "pw");
        String reason = context.getString(R.string.reason_already_registered);
        Device.waitFor(() -> reason.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(L.Pref.getBoolean(context, Str.registeredFlag, false));
    }

    @Test
    public void withoutServerTheNetworkFailureShows() {
        // Stopping the server first makes the request fail to connect.
        server.stop();
        register("alice", "pw");
        String reason = context.getString(R.string.reason_network_fail);
        Device.waitFor(() -> reason.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(L.Pref.getBoolean(context, Str.registeredFlag, false));
    }
}
