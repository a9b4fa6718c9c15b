/*
 * Runs the outgoing collect-call request screen. On create it sends the request SMS through
 * Application.sendSmsMessage, plays a ringback tone and starts a one-second countdown whose ticks
 * arrive in mHandler. The screen ends in startFinishOnlyOnce, which is reached from the timer, a
 * reply flag seen on a tick, the cancel button, the back key, the "no more display" checkbox, a
 * ringing call, leaving the app or onDestroy. Static Application fields are set on create and
 * reset on finish, and the proximity sensor hides the layout and replays the tone with speaker off
 * while covered.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivel.smartcollectcall.lib.Lanvivel2Ringbacktone;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Timer;
import com.lanvivel.smartcollectcall.lib.Lanvivel2UserLeaveHint;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class OutgoingActivity extends Activity
{
    private String TAG = L.Util.getTag(this);
    private Context mThis = this;
    private SharedPreferences mPrefs = null;
    /**
     * Stays STR_NOK unless a ringing call comes from mCalledNumber; the value is stored in the
     * call log row when the screen finishes.
     */
    private String mLastCallState = Application.STR_NOK; // Application.STR_OK or Application.STR_NOK

    // Controls covered/opened to act like sensor
    private LinearLayout mOutgoingLinearLayout = null;
    
    private TextView mTextViewCalledNumber = null;
    private TextView mTextViewDisplayName  = null;
    private TextView mTextViewMessage      = null;
    private TextView mTextViewTime         = null;

    private String mCalledNumber  = "";
    private String mDisplayName   = "";
    private String mShowMessage   = "";
    private int    mOption        = 0;
    
    private Lanvivel2UserLeaveHint mUserLeaveHint = new Lanvivel2UserLeaveHint();

    private Lanvivel2Timer mTimer = null;
    private Lanvivel2Ringbacktone mRingbacktone = null;

    private TelephonyManager mTelephonyManager = null;
    private PhoneStateListener mPhoneStateListener = null;

    private ImageButton mImageButtonSpeaker = null;
    private boolean     mSpeakerFlag = true; // true: on, false: off by default
    /**
     * Set once by startFinishOnlyOnce and never cleared; after that the sensor and speaker
     * handlers no longer restart the ringback tone.
     */
    private boolean     mFinishFlag = false; // true: called already, false: not yet called
    
    private boolean mProximitySensorFlag = false;
    private SensorManager mSensorManager = null;
    
    private AdView mAdView = null;
    private boolean mAdClicked = false;

    /**
     * Registered in onResume and unregistered in onPause, and only when mProximitySensorFlag found
     * a proximity sensor.
     */
    SensorEventListener mSensorListener = new SensorEventListener()
    {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
        
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            Log.e(TAG, "SensorEventListener(): event=" + event);
            float[] values = event.values;
            
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
            {
                float currentValue = values[0];
                Log.e(TAG, "SensorEventListener(): currentValue=" + currentValue);
                
                // Any reading below 1 counts as covered, e.g. 0.0 is closed and 5.0 is opened;
                // covered replays the tone with false in place of mSpeakerFlag.
                if (currentValue < 1) // CLOSED
                {
                    if (mFinishFlag == false)
                    {
                        mOutgoingLinearLayout.setVisibility(View.INVISIBLE);
                        if (mFinishFlag == false)
                        {
                            // The current tone is stopped before it is replayed with the new
                            // speaker setting.
                            mRingbacktone.stop(mThis);
                            mRingbacktone.play(mThis, false);
                        }
                    }
                }
                else                  // OPENED
                {
                    // The layout is made visible even after finishing, but the tone is resumed
                    // only while mFinishFlag is false.
                    mOutgoingLinearLayout.setVisibility(View.VISIBLE);
                    if (mFinishFlag == false)
                    {
                        mRingbacktone.stop(mThis);
                        mRingbacktone.play(mThis, mSpeakerFlag);
                    }
                }
            }
        }
    };

    /**
     * Receives the timer's messages: -1 when it expires, -2 when it is stopped, otherwise the tick
     * count 1, 2, ... used for the remaining-time display.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == -1) // timer expired
            {
                Log.e(TAG, "handleMessage(): timer expired !!!");
                startFinishOnlyOnce();
            }
            else if (msg.what == -2) // timer stopped
            {
                Log.e(TAG, "handleMessage(): timer stopped !!!");
                startFinishOnlyOnce();
            }
            else // msg.what: count up(1,2,..)
            {
                // Remaining seconds shown as mm:ss; if RINGBACK_TIME were 60 and msg.what 15,
                // leftover is 45 and the text reads 00:45.
                int leftover = Application.RINGBACK_TIME - msg.what;
                mTextViewTime.setText(String.format("%02d:%02d", leftover / 60, leftover % 60));
                
                // The reply flag is polled once per tick; it is cleared before finishing so the
                // toast cannot show twice.
                if (Application.mOutgoingReplyFlag == true)
                {
                    Application.mOutgoingReplyFlag = false;

                    L.Toast.show(mThis, getString(R.string.toast_message_received), Toast.LENGTH_LONG, Gravity.CENTER);
                    startFinishOnlyOnce();
                }
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Marks an outgoing request as in progress for other code reading Application;
        // startFinishOnlyOnce clears it.
        Application.mOutgoingFlag = true;

        // Keeps the display on for the whole countdown.
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_outgoing);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mThis);
        
        // Initialized sensors
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // Decides whether onResume and onPause register and unregister the proximity listener at
        // all.
        mProximitySensorFlag = L.Sys.isSensorAvailable(mThis, Sensor.TYPE_PROXIMITY);

        mTimer = new Lanvivel2Timer();
        mRingbacktone = new Lanvivel2Ringbacktone(R.raw.ringback_tone_2);

        mOutgoingLinearLayout = (LinearLayout) findViewById(R.id.outgoingLinearLayout);

        // Read data passed by the intent
        Intent intent = getIntent();
        // The intent must carry extras with both calledNumber and displayName; a missing bundle or
        // string makes these lines throw a NullPointerException.
        mCalledNumber = intent.getExtras().getString(Str.calledNumber).toString(); // ex. 01012345678
        mDisplayName  = intent.getExtras().getString(Str.displayName).toString();  // ex. Gildong Hong
        mShowMessage  = getString(R.string.screen_outgoing_collect_call);
        // Defaults to 0 when absent and is passed unchanged to sendSmsMessage.
        mOption       = intent.getExtras().getInt(Str.option, 0);
        
        // Shared reply state is reset before the SMS goes out, so a reply left from an earlier
        // request is not taken for this one.
        Application.mOutgoingReplyFlag = false;
        Application.mOutgoingNumber = mCalledNumber; // Save outgoing destination number for checking replied SMS.
        Application.mOutgoingReply = ""; // Reset outgoing reply message. 

        mTextViewCalledNumber = (TextView) findViewById(R.id.outgoingTextViewCalleeNumber);
        mTextViewDisplayName = (TextView) findViewById(R.id.outgoingTextViewCalleeName);
        mTextViewMessage = (TextView) findViewById(R.id.outgoingTextViewMessage);
        mTextViewTime = (TextView) findViewById(R.id.outgoingTextViewTime);

        mTextViewCalledNumber.setText(mCalledNumber); // Phone number
        mTextViewDisplayName.setText(mDisplayName);   // Display name
        mTextViewMessage.setText(mShowMessage);       // Message

        // Fit the image view to the default display.
        ImageView iv = (ImageView) findViewById(R.id.outgoingImageView);
        L.Util.adjustImageViewToDefaultDisplay(this, iv, 1, 1);

        // Display Contact Image.
        long contactId = L.PhoneLookup.getContactId(mThis, mCalledNumber);
        Uri uri;
        // On Ice Cream Sandwich or later the display-photo URI is used, otherwise the older photo
        // URI.
        if (L.Sys.isIceCreamSandwich14Later(mThis))
            uri = L.PhoneLookup.getDisplayPhotoUri(mThis, contactId);
        else
            uri = L.PhoneLookup.getPhotoUri(mThis, contactId);
        // With no contact photo a placeholder is centred; a real photo is cropped to fill the
        // view.
        if (uri == null)
        {
            iv.setScaleType(ScaleType.CENTER);
            iv.setImageResource(R.drawable.ic_person_11);
        }
        else
        {
            iv.setScaleType(ScaleType.CENTER_CROP);
            iv.setImageURI(uri);
        }
        
        final CheckBox checkBoxNoMoreDisplay = (CheckBox) findViewById(R.id.outgoingCheckBoxNoMoreDisplay);
            checkBoxNoMoreDisplay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only checking the box acts; unchecking does nothing. The preference is
                    // written with commit, which completes before the screen finishes.
                    if (checkBoxNoMoreDisplay.isChecked())
                    {
                        SharedPreferences.Editor prefsEditor = mPrefs.edit();
                        prefsEditor.putBoolean(getString(R.string.pref_outgoing_showwindow), false);
                        prefsEditor.commit();
                        
                        L.Toast.show(mThis, getString(R.string.toast_change_it_back_it_settings), Toast.LENGTH_LONG, Gravity.CENTER);

                        startFinishOnlyOnce();
                    }
                }
            });

        mImageButtonSpeaker = (ImageButton) findViewById(R.id.outgoingImageButtonSpeaker);
            mImageButtonSpeaker.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggles the speaker setting, swaps the icon to match and restarts the tone
                    // with the new setting while the screen is not finished.
                    mSpeakerFlag = !mSpeakerFlag;
                    
                    if (mSpeakerFlag == true)
                        mImageButtonSpeaker.setImageResource(R.drawable.ic_btn_speaker);
                    else
                        mImageButtonSpeaker.setImageResource(R.drawable.ic_btn_speaker_x);

                    if (mFinishFlag == false)
                    {
                        mRingbacktone.stop(mThis);
                        mRingbacktone.play(mThis, mSpeakerFlag);
                    }
                }
            });
    
        ImageButton btn1 = (ImageButton) findViewById(R.id.outgoingImageButtonCancel);
        btn1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startFinishOnlyOnce();
            }
        });
    
        // Activate this to handle call status.
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only RINGING changes anything; IDLE and OFFHOOK are just logged.
        mPhoneStateListener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                switch (state)
                {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d(TAG, "CALL_STATE_IDLE");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.d(TAG, "CALL_STATE_OFFHOOK");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.d(TAG, "CALL_STATE_RINGING");
                        
                        // Plain string equality, so the same number in another format, such as
                        // 01012345678 against 010-1234-5678, counts as another call.
                        if (mCalledNumber.equals(incomingNumber))
                        {
                            L.Toast.show(mThis, getString(R.string.toast_collect_call_connected), Toast.LENGTH_LONG, Gravity.CENTER);
                            mLastCallState = Application.STR_OK;
                            
                            callAnswer(); // Automatically answer
                        }
                        else
                            L.Toast.show(mThis, getString(R.string.toast_another_call_received), Toast.LENGTH_LONG, Gravity.CENTER);
                        
                        // Any ringing call ends the screen, whether or not it came from the called
                        // number.
                        startFinishOnlyOnce();
                        break;
                    default:
                        break;
                }
            }
        };

        // Start activating Listen
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        // The call-state listener is registered before the request SMS is sent, so a ring arriving
        // right after the send is seen.
        Application.sendSmsMessage(mThis, mCalledNumber, mOption);

        L.Toast.show(mThis, getString(R.string.toast_request_collect_call), Toast.LENGTH_LONG, Gravity.CENTER);
        
        // Activate timer
        mRingbacktone.play(mThis, mSpeakerFlag);
        // After the tone starts, the timer ticks every 1000 ms up to RINGBACK_TIME, posting each
        // count and the end messages to mHandler.
        mTimer.start(mHandler, 1*1000, Application.RINGBACK_TIME, true);
    }
    
    /**
     * Shows the received message in a dialog whose only OK button finishes the screen.
     */
    private void showRejectMessageDialog(String receivedMessage)
    {
        Application.AlertDialog(mThis)
            .setTitle(getString(R.string.popup_title_received_message))
            .setIcon(R.drawable.ic_btn_message_line)
            .setMessage(receivedMessage)
            .setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startFinishOnlyOnce();
                }
            })
            .show();
    }
    
    // Answer the ringing call by simulating a headset hook press and release.
    private void callAnswer()
    {
        try
        {
            // Key down and key up go out as two ordered MEDIA_BUTTON broadcasts, each in its own
            // try, so a failure sending the first still lets the second be sent.
            Intent headSetAnswerCall =  new Intent("android.intent.action.MEDIA_BUTTON");
            KeyEvent headSetkey      =  new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
            headSetAnswerCall.putExtra("android.intent.extra.KEY_EVENT", headSetkey);
            mThis.sendOrderedBroadcast(headSetAnswerCall, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            Intent headSetAnswerCall =  new Intent("android.intent.action.MEDIA_BUTTON");
            KeyEvent headSetkey      =  new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            headSetAnswerCall.putExtra("android.intent.extra.KEY_EVENT", headSetkey);
            mThis.sendOrderedBroadcast(headSetAnswerCall, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        Log.d(TAG, "onUserLeaveHint() ...");
        
        // Records that the user is leaving; onPause pops this to tell leaving from other pauses.
        mUserLeaveHint.push();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.e(TAG, "keyCode=" + keyCode + " event=" + event);

        // Back finishes the screen, and super's result is still returned so the default back
        // handling also runs.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
            startFinishOnlyOnce();
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.e(TAG, "onResume(): registerListener");
        
        // The ad is resumed only while the screen is not finished.
        if ((mAdView != null) && (mFinishFlag == false))
            mAdView.resume();
        
        if (mProximitySensorFlag)
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause()
    {
        Log.e(TAG, "onPause(): unregisterListener");

        if (mAdView != null)
            mAdView.pause();

        if (mProximitySensorFlag)
            mSensorManager.unregisterListener(mSensorListener);

        // True only when onUserLeaveHint pushed just before this pause, so the delayed finish runs
        // only when the user leaves the screen.
        if (mUserLeaveHint.pop())
        {
            // Finish with 1 second delay unless an ad was clicked.
            Log.e(TAG, "onPuase(): call startFinish()");

            // The finish runs one second later; if mAdClicked is set by then it is cleared and the
            // screen stays.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mAdClicked == true)
                    {
                        mAdClicked = false;
                    }
                    else
                    {
                        startFinishOnlyOnce();
                    }
                }
            }, 1000);
        }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy() ...");
        // Ensures the call log row and shared reset still happen when the activity is destroyed by
        // any other path; the guard makes a second call harmless.
        startFinishOnlyOnce();
        super.onDestroy();
    }

    /**
     * Single exit path that logs the attempt, releases listeners, timer and tone, and resets
     * shared state.
     */
    private void startFinishOnlyOnce()
    {
        if (mFinishFlag == true)
            return;
        // The flag is set before any other step, so re-entry from the handler, the delayed
        // runnable or onDestroy returns at once.
        mFinishFlag = true;
        
        Log.e(TAG, "startFinishOnlyOnce() ...");
        
        // Stop activating Listen
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        
        // If stopping the timer posts its -2 message, the handler's call to this method returns at
        // the flag check.
        mTimer.stop();

        mRingbacktone.stop(mThis); // Stop ringback tone
        
        // Write calling history
        DBHandler db = DBHandler.open(mThis);
        // One row is written per screen with the current time, number, name, message, the code "O"
        // and mLastCallState.
        db.insertCalllog(new Date(), mCalledNumber, mDisplayName, mShowMessage, "O", mLastCallState);
        db.close();
        
        // Clears every shared outgoing field set in onCreate so later SMS or call handling sees no
        // request in progress.
        Application.mOutgoingFlag = false;
        Application.mOutgoingReplyFlag = false;
        Application.mOutgoingNumber = "";
        Application.mOutgoingReply = "";

        // finish leads to onDestroy, whose call back into this method stops at the flag.
        finish();
    }
}
