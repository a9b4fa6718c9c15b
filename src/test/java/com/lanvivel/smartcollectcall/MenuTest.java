/*
 * Tests the others tab and the screens it leads to, reading each started intent through next().
 * Grid positions 0 and 1 open settings and about. The buttons open the store page, an SMS to tell
 * a friend, and the other-apps screen. Settings shows the alert volume in its title and keeps it
 * current on change. The other-apps screen appears when the main screen closes until its
 * don't-show-again button is pressed.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/**
 * The others tab and what it opens: settings, about, the store, tell a friend, other apps.
 */
public class MenuTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes the next start recorded on the application's shadow; it returns null when none is
     * left, which the last test uses to show nothing opened.
     */
    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void othersMenuOpensItsScreens() {
        Device.phone();
        OthersActivity activity = Robolectric.buildActivity(OthersActivity.class).setup().get();
        AbsListView grid = activity.findViewById(R.id.othersGridView);

        // No row view is passed; the clicks rely only on positions 0 and 1.
        grid.performItemClick(null, 0, 0);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        grid.performItemClick(null, 1, 0);
        Intent about = next();
        // The about screen is built from the intent the grid started.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 0.5.5", ((TextView) aboutActivity.findViewById(R.id.aboutTextViewVersion)).getText().toString());

        activity.findViewById(R.id.othersButtonGoToAppStore).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lanvivel.smartcollectcall", next().getDataString());

        activity.findViewById(R.id.othersButtonTellFriendSMS).performClick();
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("com.lanvivel.smartcollectcall"));

        // With no default SMS app set, the same button shows notification_service_not_available.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        activity.findViewById(R.id.othersButtonTellFriendSMS).performClick();
        assertEquals(context.getString(R.string.notification_service_not_available), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.othersButtonSeeOtherApps).performClick();
        assertEquals(SelfAdsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsTitleTheAlertVolumeWithItsCurrentEntry() {
        // A stored "30" shows as (30%) in the title. The change listener, called directly with
        // "100", must update the title to match.
        L.Pref.putString(context, context.getString(R.string.pref_alert_min_volume), "30");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference volume = activity.findPreference(context.getString(R.string.pref_alert_min_volume));
        assertEquals("Alert minimum volume (30%)", volume.getTitle().toString());

        volume.getOnPreferenceChangeListener().onPreferenceChange(volume, "100");
        assertEquals("Alert minimum volume (100%)", volume.getTitle().toString());
        // The ringtone summary is only checked to start with a quote mark.
        assertTrue(activity.findPreference(context.getString(R.string.pref_ringtone)).getSummary().toString().startsWith("'"));
    }

    @Test
    public void otherAppsShowUntilDontShowAgainAlsoWhenTheMainScreenCloses() {
        Device.phone();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Finishing and then pausing the main screen is expected to start SelfAdsActivity.
        main.get().finish();
        main.pause();
        Intent intent = next();
        assertEquals(SelfAdsActivity.class.getName(), intent.getComponent().getClassName());

        SelfAdsActivity ads = Robolectric.buildActivity(SelfAdsActivity.class, intent).setup().get();
        AbsListView list = ads.findViewById(R.id.selfAdsListView);
        // Two apps are listed; clicking position 0 opens its store page.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.lanvivel.missedcallalert", next().getDataString());

        ads.findViewById(R.id.selfAdsButtonDoNotShowAgain).performClick();
        assertTrue(ads.isFinishing());
        // After don't-show-again, checkAndStart called with true and false must start nothing.
        SelfAdsActivity.checkAndStart(context, true, false);
        assertNull(next());
    }
}
