/*
 * Runs the app's start-up and hosts the four tabs: call, history, phonebook and others. onCreate
 * loads the FireBaseSession, stops missed-call notices and the reminder alarm, runs one-time phone
 * checks and version-based preference updates, records SMS availability, builds the tabs and then
 * starts MainPermission. Permission results lead through initializeLastTime to
 * checkRegisteredFlag, which either resends the token through Networking or opens registration.
 * onNewIntent switches tabs or closes on command, and onPause and onResume arm and disarm a
 * main-activity alarm around normal calls. Every closing path goes through startFinishOnlyOnce,
 * which mFinishFlag guards.
 */
package com.lanvivel.smartcollectcall;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
    /**
     * Tag taken from L.Util for this instance. It is used in log lines and passed to L.resetAlarm
     * and FireBaseSession.clear.
     */
    private String TAG = L.Util.getTag(this);
    /**
     * Field initializers run top to bottom, so mContext is already set when mNetworking below is
     * constructed with it.
     */
    private Context mContext = this;
    /**
     * Non-null from onCreate until startFinishOnlyOnce. Because it is static, it holds the last
     * created instance.
     */
    public static TabActivity mExternalActivity = null;
    private TabActivity mActivity = this;

    private TabHost mTabHost = null;
    /**
     * Turns true once in startFinishOnlyOnce and never resets. Afterwards onResume skips the ad
     * resume, and neither lifecycle method handles the normal-call alarm.
     */
    private boolean mFinishFlag = false;

    public MyAdView mAdView = new MyAdView() {
        @Override
        public void onMyAdOpended() {
        }
    };

    /**
     * Runs after all runtime permissions are granted, or after a true result from the overlay
     * permission screen. When the overlay check fails, nothing more happens here. When only the
     * notification permission is missing, it is requested instead of checking registration.
     */
    private void initializeLastTime() {
        // Starting MissedCallTopView (Checking permission and create the view)
        if (MissedCallTopView.checkPermission(mActivity) ) {

            // Starting NotificationManagerService (Checking permission and start the service)
            if (NotificationManagerService.checkPermission(mContext)) {
                checkRegisteredFlag();
            } else
                NotificationManagerService.startPermission(mActivity);
        }
    }

    /**
     * A registered user gets the stored token resent with the update command, and an empty token
     * sends nothing; an unregistered user is sent to TabRegisterActivity. Both initializeLastTime
     * and onResume can reach this, so the update may go out more than once per launch.
     */
    private void checkRegisteredFlag() {
        boolean registeredFlag = L.Pref.getBoolean(mContext, Str.registeredFlag, false);

        if (registeredFlag) {
            String firebaseToken = L.Pref.getString(mContext, Str.firebaseToken, "");
            if (!firebaseToken.isEmpty()) {
                Log.e(TAG, "onStartJob(): send a new token to server");
                mNetworking.start(Str.update, "", firebaseToken, TAG);
            }
        } else
            L.Util.startActivity(mContext, TabRegisterActivity.class, null, null, null);
    }

    /**
     * Permissions already granted continue straight on. After a request, any denial shows a long
     * centered toast, and the start-up chain stops there.
     */
    private MainPermission mMainPermission = new MainPermission(this) {
        @Override
        public void onResultMainPermission(int eventID, int requestID, boolean grantedAllPermission) {
            if (eventID == MainPermission.PERMISSION_ALREADY_GRANTED) {
                initializeLastTime();
            } else if (eventID == MainPermission.PERMISSION_REQUEST_RESULT) {
                if (grantedAllPermission == false) {
                    L.Toast.show(mContext, getString(R.string.toast_permission_all_allowed), Toast.LENGTH_LONG, Gravity.CENTER);
                } else {
                    initializeLastTime();
                }
            }
        }
    };

    /**
     * Results are ignored, so from this activity's view the token update in checkRegisteredFlag is
     * fire-and-forget.
     */
    private Networking mNetworking = new Networking(mContext) {
        @Override
        public void onResultNetworking(String[] result) {

        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Commands map to the tab indexes built in onCreate: dialpad 0, calllog 1, contact 2.
        // finish closes the activity, and a null or unknown command does nothing.
        String command = intent.getStringExtra(Str.command);
        Log.d(TAG, "onNewIntent(): command=" + command);

        if (command == null)
            return;

        if (command.equals(Str.dialpad))
            mTabHost.setCurrentTab(0);
        else if (command.equals(Str.contact))
            mTabHost.setCurrentTab(2);
        else if (command.equals(Str.calllog)) {
            // Opening the history tab dismisses the missed-call notification and the reminder
            // alarm, as onCreate does.
            Application.stopMissedCallNotification(mContext, 0, 0, true);
            Application.stopSmartReminderAlarm(mContext);

            mTabHost.setCurrentTab(1);
        } else if (command.equals(Str.finish))
            startFinishOnlyOnce();
    }

    /**
     * The debug panel is hidden outside debug mode, but both buttons are wired either way. One
     * shows the L.Trace text in a dialog; the other resets the trace.
     */
    private void setDebugMode() {
        LinearLayout linearLayoutDebug = (LinearLayout) findViewById(R.id.mainLinearLayoutDebug);
        if (Application.isDebugMode(mActivity) == false )
            linearLayoutDebug.setVisibility(View.GONE);

        Button button = (Button) findViewById(R.id.mainButtonOne);
        button.setText("View");
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setTitle("Trace");
                alertDialog.setMessage(L.Trace.get(mActivity));

                alertDialog.setPositiveButton(getString(R.string.btn_ok), null);
                alertDialog.show();

            }
        });

        Button button2 = (Button) findViewById(R.id.mainButtonTwo);
        button2.setText("Clear");
        button2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.Trace.init(mActivity, TAG, "Clear");
            }
        });
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate() ...");
        mExternalActivity = this;
        // Reads preferences only on the first call in this process; clear() a few lines below then
        // drops the current dialog ID.
        FireBaseSession.load(mContext);

        Application.stopMissedCallNotification(mContext, 0, 0, true);
        Application.stopSmartReminderAlarm(mContext);

        setContentView(R.layout.activity_main);
        setDebugMode();

        L.resetAlarm(mContext, TAG);
        FireBaseSession.clear(TAG);

        // 폰 기능 점검
        if (L.FileDB.getBoolean(mContext, Str.phoneCheckFlag, false) == false) {
            // The flag is written before the checks, so this block runs at most once per stored
            // data, even if a later step throws.
            L.FileDB.putBoolean(mContext, Str.phoneCheckFlag, true);        // checkPhoneFlag

            // Only this first-run block writes phoneIsAvailableCALL, and checkPhoneConfig in
            // onResume relies on it.
            boolean isCallAvailable = L.Phone.isAviliableCALL(mContext);
            L.FileDB.putBoolean(mContext, Str.phoneIsAvailableCALL, isCallAvailable);
            L.FileDB.initString(mContext, Str.realCallState, Str.idle);

            // With readAgain false, the defaults from R.xml.prefs are applied only if they were
            // never applied before, so earlier values are kept.
            PreferenceManager.setDefaultValues(mContext, R.xml.prefs, false);
        }

        // 새로운 버전으로 업데이트 했음을 확인
        int oldVersionCode = L.Pref.getInt(mContext, Str.appVersionCode, -1);
        int newVersionCode = L.App.getVersionCode(mContext);
        Log.e(TAG, "onCreate(): oldVersionCode=" + oldVersionCode + ", newVersionCode=" + newVersionCode);
        // -1 means no version was ever stored, as on a fresh install. Example: an update from 35
        // to 50 copies usermessageserviceflag and leaves receivedMsgBoxPopUp alone. From 45, only
        // receivedMsgBoxPopUp is written. From -1, both run, since -1 is below 36.
        if (oldVersionCode != newVersionCode) {
            L.Pref.putInt(mContext, Str.appVersionCode, newVersionCode);

            // usermessageserviceflag -> usermessageflag
            if (oldVersionCode < 36) {
                boolean usermessageserviceflag = L.Pref.getBoolean(mContext, "usermessageserviceflag", false);
                L.Pref.putBoolean(mContext, getString(R.string.pref_usermessageflag), usermessageserviceflag);
            }

            // Fresh install or update from version 43 or later: reset receivedMsgBoxPopUp
            if (oldVersionCode == -1 || oldVersionCode >= 43) {
                Log.d(TAG, "onCreate(): oldVersionCode=" + oldVersionCode + " (set the receivedMsgBoxPopUp to true)");
                L.Pref.putBoolean(mContext, Str.receivedMsgBoxPopUp, false);
            }
        }
        Log.d(TAG, "onCreate(): receivedMsgBoxPopUp=" + L.Pref.getBoolean(mContext, Str.receivedMsgBoxPopUp, false));

        // SKT 단말기 여부 확인
        L.Dialer.initialize(mContext, getString(R.string.pref_sktflag));

        // SMS 송수신 가능 여부 확인
        String smsPackageName = L.Sms.isAviliableSMS(mContext);
        // An empty package name from isAviliableSMS marks SMS as unavailable. Unlike the call
        // flag, this one is rewritten on every onCreate.
        if (smsPackageName.equals(""))
            L.FileDB.putBoolean(mContext, Str.phoneIsAvailableSMS, false);
        else
            L.FileDB.putBoolean(mContext, Str.phoneIsAvailableSMS, true);


        // Example: SMS package S and own package P give "S/P/". With no SMS package, the list
        // starts with "/".
        String usePackage = smsPackageName + "/" + getPackageName() + "/";
        L.FileDB.putString(mContext, Str.appUsePackageList, usePackage);
        Log.e(TAG, "onCreate(): appUsePackageList=" + usePackage);


        mAdView.create(mActivity, R.id.mainFrameLayoutAdView);


        // Without an intent or command the start tab is 0; only the calllog command starts at 1.
        int tabIndex = 0;
        String startTabName = null;
        Intent intent = getIntent();
        if (intent != null) {
            startTabName = intent.getStringExtra(Str.command);
            // An intent without a command is treated as the dialpad command, which keeps tab 0.
            if (startTabName == null) {
                startTabName = Str.dialpad;
            }
        }

        if (startTabName != null) {
            if (startTabName.equals(Str.calllog))
                tabIndex = 1;
        }

        // Tab ids "0" to "3" follow the tab order, because the change listener parses the id back
        // into the index it passes to setHelp.
        mTabHost = getTabHost();
        Resources resources = getResources();
        Intent intentOne = new Intent(this, TabCallActivity.class);
        TabHost.TabSpec tabSpecOne = mTabHost.newTabSpec("0").setIndicator(getString(R.string.tab_call), resources.getDrawable(R.drawable.ic_tab_phone_selected)).setContent(intentOne);
        mTabHost.addTab(tabSpecOne);

        Intent intentTwo = new Intent(this, CalllogActivity.class);
        TabHost.TabSpec tabSpecTwo = mTabHost.newTabSpec("1").setIndicator(getString(R.string.tab_history), resources.getDrawable(R.drawable.ic_tab_calllog_selected)).setContent(intentTwo);
        mTabHost.addTab(tabSpecTwo);

        Intent intentThree = new Intent(this, TabContactActivity.class);
        TabHost.TabSpec tabSpecThree = mTabHost.newTabSpec("2").setIndicator(getString(R.string.tab_phonebook), resources.getDrawable(R.drawable.ic_tab_phonebook_selected)).setContent(intentThree);
        mTabHost.addTab(tabSpecThree);

        Intent intentFour = new Intent(this, OthersActivity.class);
        TabHost.TabSpec tabSpecFour = mTabHost.newTabSpec("3").setIndicator(getString(R.string.tab_others), resources.getDrawable(R.drawable.ic_menu_settings_selected)).setContent(intentFour);
        mTabHost.addTab(tabSpecFour);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int selectedTab = Integer.parseInt(tabId);
                setHelp(selectedTab);
            }
        });

        // The listener is attached after the tabs are added and may not fire for a tab that is
        // already current, so setHelp is called directly for the start tab.
        mTabHost.setCurrentTab(tabIndex);
        setHelp(tabIndex);
        for (int index = 0; index < mTabHost.getTabWidget().getChildCount(); index++) {
            mTabHost.getTabWidget().getChildAt(index).setBackgroundResource(R.drawable.selector_tab);
        }

        // Permission checks start last, once the tab UI exists; their callback drives
        // initializeLastTime.
        mMainPermission.start(MainPermission.REQUEST_ID_DEFAULT);
    }

    /**
     * Index 4 shares the text of index 3. Any other index gives an empty message, which
     * setHelpText still renders as an italic period.
     */
    private void setHelp(int selectedItem) {
        String helpMessage = "";
        switch (selectedItem) {
            case 0:
                helpMessage = getString(R.string.status_bar_call);
                break;
            case 1:
                helpMessage = getString(R.string.status_bar_calllog);
                break;
            case 2:
                helpMessage = getString(R.string.status_bar_contacts);
                break;
            case 3:
            case 4:
                helpMessage = getString(R.string.status_bar_others);
                break;
            default:
                helpMessage = "";
        }
        setHelpText(helpMessage);
    }

    /**
     * The message is parsed as HTML, so markup in the string resources takes effect, and a period
     * is always appended.
     */
    public void setHelpText(String message) {
        TextView textView = (TextView)findViewById(R.id.mainTextViewHelp);
        textView.setText(Html.fromHtml("<i>" + message + ".</i>"));
    }

    /**
     * Returns false only when the call and SMS flags stored by onCreate are both false; in that
     * case it also opens the not-supported dialog.
     */
    private boolean checkPhoneConfig() {
        boolean checkConfig = false;
        boolean isCallAvailable = L.FileDB.getBoolean(mContext, Str.phoneIsAvailableCALL, false);
        boolean isSMSAvailable = L.FileDB.getBoolean(mContext, Str.phoneIsAvailableSMS, false);

        if (isCallAvailable == false && isSMSAvailable == false) {
            showDialogNotSupported();
        } else
            checkConfig = true;

        return checkConfig;
    }

    /**
     * The dialog is not cancelable, so the only way out is Close, which finishes the activity.
     */
    private void showDialogNotSupported() {
        AlertDialog.Builder alertDialog = Application.AlertDialog(mContext);
        alertDialog.setTitle(R.string.popup_title_alert);
        alertDialog.setIcon(R.drawable.bg_alert);
        alertDialog.setMessage(R.string.popup_capability_not_supported);
        alertDialog.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startFinishOnlyOnce();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Back starts the finish sequence, and the key is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        Log.e(TAG, "keyCode=" + keyCode + " event=" + event);
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            startFinishOnlyOnce();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On stores true and Off stores false under the pref_sktflag key. Dismissing the dialog
     * without a button leaves the stored value as it was.
     */
    private void showDialogSKTT(int titleId, int messageId) {
        new AlertDialog.Builder(mContext)
                .setTitle(titleId)
                .setIcon(R.drawable.ic_btn_help_no_trim)
                .setMessage(messageId)
                .setPositiveButton(R.string.btn_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        L.Pref.putBoolean(mContext, getString(R.string.pref_sktflag), true);
                    }
                })
                .setNegativeButton(R.string.btn_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        L.Pref.putBoolean(mContext, getString(R.string.pref_sktflag), false);
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume() ...");

        // On an unsupported phone the rest is skipped, so ads, the normal-call alarm and
        // registration are left alone while the not-supported dialog is up.
        if (checkPhoneConfig() == false) {
            Log.e(TAG, "onResume(): checkPhoneFlag is false");
            return;
        }

        if (mFinishFlag == false)
            mAdView.resume();

        // Detect starting normal call
        if (Application.mNormalCallStartFlag && mFinishFlag == false) {
            Log.e(TAG, "onResume(): Detect starting normal call & stop finish");

            // onPause armed the main-activity alarm when a normal call started. Returning first
            // clears the flag and stops that alarm.
            Application.mNormalCallStartFlag = false;
            // Stop any main activity alarm
            Application.stopMainActivityAlarm(mContext);
        }

        // Gives the registration check a second path besides initializeLastTime, taken on every
        // resume.
        if (NotificationManagerService.onResumeCheckPermission(mActivity)) {
            checkRegisteredFlag();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded without filtering; MainPermission reports its outcome through
        // onResultMainPermission above.
        mMainPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause() ...");

        mAdView.pause();

        // Detect starting normal call
        if (Application.mNormalCallStartFlag && mFinishFlag == false) {
            Log.e(TAG, "onPause(): Detect starting normal call");
            // Debug mode waits 60000 ms and normal mode 90000 ms; onResume stops the alarm if the
            // activity returns first.
            if (Application.isDebugMode(mContext) == true)
                Application.startMainActivityAlarm(mContext, 60 * 1000);
            else
                Application.startMainActivityAlarm(mContext, 90 * 1000);
        }

        // SelfAdsActivity is checked only on a real finish, not on an ordinary pause.
        if (isFinishing()) {
            SelfAdsActivity.checkAndStart(mContext, true, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() ...");
        // Usually does nothing, because back, the finish command or the dialog already ran it;
        // otherwise it still clears the dialog ID before the save below.
        startFinishOnlyOnce();

        mAdView.destroy();
        // Runs after startFinishOnlyOnce, so the dialog ID cleared there is what gets stored,
        // unless set() ran since.
        FireBaseSession.save(mContext);
    }

    /**
     * The guard runs the sequence once, although back, the finish command, the not-supported
     * dialog and onDestroy can all call it. The tab listener is removed so that teardown does not
     * update the help text.
     */
    private void startFinishOnlyOnce() {
        if (mFinishFlag)
            return;
        else
            mFinishFlag = true;

        Log.e(TAG, "startFinishOnlyOnce() ...");

        mExternalActivity = null;
        mTabHost.setOnTabChangedListener(null);

        Application.stopMainActivityAlarm(mContext);
        FireBaseSession.clear(TAG);
        MainActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the draw-over-other-apps permission request
        if (requestCode == MissedCallTopView.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            // Only the overlay request code is handled. When MissedCallTopView.onActivityResult
            // returns true, initializeLastTime runs again and then checks the notification
            // permission.
            if (MissedCallTopView.onActivityResult(mActivity, requestCode, resultCode, data))
                initializeLastTime();
        }
    }
}
