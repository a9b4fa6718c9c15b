package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsFourTabsAndAsksForPermissions() {
        Device.phone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabHost tabHost = activity.getTabHost();
        assertEquals(4, tabHost.getTabWidget().getChildCount());
        assertTrue(activity.getLocalActivityManager().getActivity("0") instanceof TabCallActivity);
        assertEquals(activity.getString(R.string.status_bar_call) + ".",
                ((TextView) activity.findViewById(R.id.mainTextViewHelp)).getText().toString());

        assertTrue(L.FileDB.getBoolean(activity, Str.phoneCheckFlag, false));
        assertEquals(55, L.Pref.getInt(activity, Str.appVersionCode, -1));
        assertEquals("50", L.Pref.getString(activity, activity.getString(R.string.pref_alert_min_volume), ""));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.popup_permission_required_title), shadowOf(dialog).getTitle().toString());
    }
}
