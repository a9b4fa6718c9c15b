/*
 * Tests MainActivity start-up under three device set-ups made before the activity is built:
 * Device.phone(), Device.grantedPhone(), and no Device call at all. It checks the four tabs, the
 * help line, the values stored on first start, the permission and not-supported dialogs, and the
 * registration screen until registeredFlag is set. It also checks that the calllog command selects
 * tab 1 whether it arrives by newIntent or in the starting intent.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void firstStartShowsFourTabsAndAsksForPermissions() {
        Device.phone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabHost tabHost = activity.getTabHost();
        assertEquals(4, tabHost.getTabWidget().getChildCount());
        assertTrue(activity.getLocalActivityManager().getActivity("0") instanceof TabCallActivity);
        // The help line shows the current tab's status text followed by a period.
        assertEquals(activity.getString(R.string.status_bar_call) + ".",
                ((TextView) activity.findViewById(R.id.mainTextViewHelp)).getText().toString());

        // First start stores the check flag, version code 55 and a default alert minimum volume of
        // "50".
        assertTrue(L.FileDB.getBoolean(activity, Str.phoneCheckFlag, false));
        assertEquals(55, L.Pref.getInt(activity, Str.appVersionCode, -1));
        assertEquals("50", L.Pref.getString(activity, activity.getString(R.string.pref_alert_min_volume), ""));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.popup_permission_required_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void grantedPermissionsLeadToRegistrationUntilRegistered() {
        Device.grantedPhone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With permissions granted and no registeredFlag, start-up opens TabRegisterActivity. Once
        // the flag is true, a second MainActivity starts nothing.
        assertEquals(TabRegisterActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        L.Pref.putBoolean(activity, Str.registeredFlag, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void phoneWithoutCallsOrSmsIsNotSupported() {
        // With no Device set-up before building, the test expects popup_capability_not_supported
        // as the dialog message.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.popup_capability_not_supported), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void callLogCommandSelectsTheHistoryTab() {
        Device.phone();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the calllog command to the running activity, which must switch to tab
        // 1 and update the help line.
        main.newIntent(new Intent().putExtra(Str.command, Str.calllog));
        assertEquals(1, main.get().getTabHost().getCurrentTab());
        assertEquals(main.get().getString(R.string.status_bar_calllog) + ".",
                ((TextView) main.get().findViewById(R.id.mainTextViewHelp)).getText().toString());

        // The same command in the launching intent also opens on tab 1.
        Intent started = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(Str.command, Str.calllog);
        assertEquals(1, Robolectric.buildActivity(MainActivity.class, started).setup().get().getTabHost().getCurrentTab());
    }
}
