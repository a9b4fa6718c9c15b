/*
 * Shows a full-screen incoming collect-call screen over the lock screen and rings or vibrates
 * based on the ringer mode and preferences. The user answers by sliding right, which calls the
 * caller back, or rejects by sliding left, pressing back, leaving the screen, or picking an SMS
 * reject message. A repeating timer makes a label blink and checks phone state on each tick; its
 * expiry or any user action reaches startFinishOnlyOnce. That method tears everything down once
 * per instance, then either writes the call log and sends a release notice (first run level) or
 * reschedules or clears the reminder (reminder run level). The static mRunFlag and mStartDate are
 * shared between start() and the running screen.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivel.smartcollectcall.lib.Lanvivel2Ringtone;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Timer;
import com.lanvivel.smartcollectcall.lib.Lanvivel2UserLeaveHint;
import com.lanvivel.smartcollectcall.lib.Lanvivel2Vibrator;

import java.util.Date;

public class IncomingActivity extends Activity {
	/**
	 * True from onCreate until startFinishOnlyOnce runs; start() reads it to decide whether to
	 * reset mStartDate.
	 */
	public static boolean mRunFlag = false;
	
	private final String TAG = "IncomingActivity";
	
	/**
	 * Reasons passed to startFinishOnlyOnce that select its follow-up branch; MY_REASON_NONE
	 * matches none, so only teardown and, at first run level, the call-log insert happen.
	 */
	private final int MY_REASON_NONE = 0;
	private final int MY_REASON_USER_ACTION = 1;
	private final int MY_REASON_TIMER_EXPIRED = 2;
	private final int MY_REASON_STOP_BY_ERROR = 3;
	
	private Context mContext = this;
	/**
	 * Stays STR_NOK until the answer slide completes and sets STR_OK; it controls the reject toast
	 * and notice and is stored as the call-log result.
	 */
	private String mLastCallState = Application.STR_NOK;
	
	private Lanvivel2UserLeaveHint mUserLeaveHint = new Lanvivel2UserLeaveHint();
	private Lanvivel2Timer mTimer = new Lanvivel2Timer();
	private Lanvivel2Ringtone mRingtone = new Lanvivel2Ringtone();
	private Lanvivel2Vibrator mVibrator = new Lanvivel2Vibrator();
	
	private TextView mTextViewCallingNumber = null;
	private TextView mTextViewDisplayName = null;
	private TextView mTextViewMessage = null;
	private String mCallingNumber = "";
	private String mFromID = "";
	private int mReminderCount = 0;
	/**
	 * Holds the reminderCount extra only when it equals one of the two IGNORE_SILENT_MODE values;
	 * in that case mReminderCount stays 0.
	 */
	private int mIgnoreSilentMode = 0;
	private String mDisplayName = "";
	private ImageView mImageViewAnswer = null;
	private ImageView mImageViewCancel = null;

	private RelativeLayout mRelativeLayoutSlide = null;
	/**
	 * Slide state: mStep is 0 before a direction is chosen, 1 while dragging, and 2 once answer or
	 * reject has fired; mDistance is the drag length that triggers it.
	 */
	private float mStartX = 0;
	private int mStep = 0;
	private boolean mSelectAnswerFlag = false;
	private int mDistance = 0;
	private boolean mImageViewPositionInitFlag = false;
	private int mImageViewAnswerMargin = 0;
	private int mImageViewCancelMargin = 0;
	
	/**
	 * Set once by startFinishOnlyOnce; blocks a second teardown and makes the slide listener
	 * ignore further touches.
	 */
	private boolean mFinishFlag = false;
	private static Date mStartDate;
	
	private FireBase mFireBase = new FireBase(mContext);
	
	private int mRunLevel = Application.INCOMING_RUN_LEVEL_FIRST;
	
	/**
	 * SMS reject texts; the dialog shows one array by locale, and the tapped index selects the
	 * message sent.
	 */
	private String[] mRejectMessageKor = {
		"지금 전화를 받을 수 없습니다. 나중에 연락주세요.",
		"운전 중이니 나중에 전화하겠습니다.",
		"회의 중이니 나중에 전화하겠습니다.",
		"수업 중이니, 나중에 전화하겠습니다.",
	};
	private String[] mRejectMessageDef = {
		"Sorry, I am busy. Please call back later.",
		"I'm driving. I'll call you later.",
		"I'm in a meeting. I'll call you later.",
		"I'm in class now. I'll call you later.",
	};

	/**
	 * Packs the call data into extras, with the number under the fromCallback key. Because of
	 * SINGLE_TOP, a start while this screen is on top goes to onNewIntent instead of creating a
	 * second screen.
	 */
	static void start(Context context, String command,
		int runLevel, String callingNumber, String fromID, int reminderCount, long delayTime) {
		Intent intent = new Intent(context, IncomingActivity.class);
		
		intent.putExtra(Str.command, command);
		intent.putExtra(Str.runLevel, runLevel);
		intent.putExtra(Str.fromCallback, callingNumber);
		intent.putExtra(Str.fromID, fromID);
		intent.putExtra(Str.reminderCount, reminderCount);
		intent.putExtra(Str.delayTime, delayTime);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		
		// Static and set only when no screen is ringing, so a start that goes to an existing screen
		// keeps the running call's start time. The call log uses it as the call's start time.
		if (!mRunFlag)
			mStartDate = new Date();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("IncomingACtivity", "onNewIntent");
		
		String command = intent.getExtras().getString(Str.command);
		// A REL command ends the ringing screen with no reason-specific follow-up.
		if (command != null && command.equalsIgnoreCase(Str.REL)) {
			startFinishOnlyOnce(MY_REASON_NONE);
			return;
		}

		String fromID = intent.getExtras().getString(Str.fromID);
		String incomingNumber = intent.getExtras().getString(Str.fromCallback);
		if (incomingNumber == null)
			return;
		
		String displayName = L.PhoneLookup.getNameBest(mContext, incomingNumber);

		// A different number arriving while this call rings is recorded as a missed collect call;
		// a repeat of the ringing number is ignored.
		if (!incomingNumber.equals(mCallingNumber)) {
			Application.addMissedCollectCall(mContext, incomingNumber, displayName, fromID);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the screen as running and clears any pending smart-reminder alarm, since this
        // screen now handles the alert.
        mRunFlag = true;
        FireBaseSession.load(mContext);
        Log.d("IncomingACtivity", "onCreate");
        Application.mIncomingFlag = true;
        Application.stopSmartReminderAlarm(mContext);
		
        // Lets the screen appear over the lock screen, wake the display and keep it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_incoming);

        mRingtone.create(mContext);
        mVibrator.create(mContext);
        
        mTextViewCallingNumber = (TextView) findViewById(R.id.incomingTextViewCallerNumber);
        mTextViewDisplayName = (TextView) findViewById(R.id.incomingTextViewCallerName);
        mTextViewMessage = (TextView) findViewById(R.id.incomingTextViewMessage);
        
        mImageViewAnswer = (ImageView) findViewById(R.id.imageViewIncomingAnswer);
        mImageViewCancel = (ImageView) findViewById(R.id.imageViewIncomingCancel);
        mImageViewAnswer.bringToFront();
        mImageViewCancel.bringToFront();
        
        mRelativeLayoutSlide = (RelativeLayout) findViewById(R.id.incomingRelativeLayoutSlide);
        mRelativeLayoutSlide.setOnTouchListener(mOnTouchListenerSlide);

        Intent intent = getIntent();
        int reminderCount = intent.getIntExtra(Str.reminderCount, 0);
        // Values up to MISSED_CALL_ALERT_MAX_COUNT are a reminder countdown; larger values are
        // kept only if they match one of the two silent-mode sentinels, and any other larger value
        // is dropped.
        if(reminderCount > Application.MISSED_CALL_ALERT_MAX_COUNT) {
            if (reminderCount == Application.IGNORE_SILENT_MODE_BY_50_UP) {
                mIgnoreSilentMode = reminderCount;
            } else if (reminderCount == Application.IGNORE_SILENT_MODE_BY_100_UP) {
                mIgnoreSilentMode = reminderCount;
            }
        } else {
            mReminderCount = reminderCount;
        }
        mCallingNumber = intent.getExtras().getString(Str.fromCallback);
        mFromID = intent.getExtras().getString(Str.fromID);
        mRunLevel = intent.getIntExtra(Str.runLevel, Application.INCOMING_RUN_LEVEL_FIRST);
        long delayTime = intent.getLongExtra(Str.delayTime, 0L);
        displayDelayTimeOnScreen(delayTime);
        Application.mIncomingNumber = mCallingNumber;

        TextView textViewReject = (TextView) findViewById(R.id.incomingTextViewReject);
        textViewReject.setVisibility(View.INVISIBLE);

        TextView textViewReminder = (TextView) findViewById(R.id.incomingTextViewReminder);
        textViewReminder.setVisibility(View.INVISIBLE);
        // With SMS available, the reject label opens the message dialog; otherwise it is removed
        // from layout, and the reminder label appears only at reminder run level.
        if (L.FileDB.getBoolean(mContext, Str.phoneIsAvailableSMS, false)) {
            controlRejectAndReminderTextView(textViewReject, textViewReminder);
        } else {
            textViewReject.setVisibility(View.GONE);
            if (mRunLevel == Application.INCOMING_RUN_LEVEL_REMINDER) {
                textViewReminder.setText(getSmartRingText());
                textViewReminder.setVisibility(View.VISIBLE);
            }
        }
        
    	mTextViewCallingNumber.setText(mCallingNumber);
        String displayName = L.PhoneLookup.getNameBest(mContext, mCallingNumber);
        mDisplayName = displayName;
        mTextViewDisplayName.setText(displayName);
        
    	ImageView incomingImageView = (ImageView) findViewById(R.id.incomingImageView);

        L.Util.adjustImageViewToDefaultDisplay(this, incomingImageView, 1.0F, 1.0F);

        // Newer platforms use the full-size display photo URI, older ones the thumbnail; with no
        // photo, a centered placeholder icon is shown.
        long contactId = L.PhoneLookup.getContactId(mContext, mCallingNumber);
        Uri photoUri;
        if (L.Sys.isIceCreamSandwich14Later(mContext)) {
            photoUri = L.PhoneLookup.getDisplayPhotoUri(mContext, contactId);
        } else {
            photoUri = L.PhoneLookup.getPhotoUri(mContext, contactId);
        }

        if (photoUri == null) {
            incomingImageView.setScaleType(ImageView.ScaleType.CENTER);
            incomingImageView.setImageResource(R.drawable.ic_person_11);
        } else {
            incomingImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            incomingImageView.setImageURI(photoUri);
        }
        
		// Debug mode uses 30 in place of RINGING_TIME, shortening how long the screen rings before
		// the timer reports expiry to mHandler.
		if (Application.isDebugMode(mContext)) {
			mTimer.start(mHandler, 1000, 30, true);
		} else {
			mTimer.start(mHandler, 1000, Application.RINGING_TIME, true);
		}

	    boolean[] normalFlags = {false, false, false};
        if (mReminderCount > 0) {
            // smart reminder 에서 발생된 전화의 진동/벨소리 패턴
            normalFlags[0] = true;
            normalFlags[1] = true;
        } else {
            // 최초 전화의 진동/벨소리 패턴
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = am.getRingerMode();

            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                normalFlags[0] = true;
            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                normalFlags[1] = true;
            }

            if (mIgnoreSilentMode > 0) {
                // 무음모드라도 이 부분 실행하게...
                if (mIgnoreSilentMode == Application.IGNORE_SILENT_MODE_BY_50_UP) {
                } else if (mIgnoreSilentMode ==  Application.IGNORE_SILENT_MODE_BY_100_UP) {
                }
                normalFlags[0] = true;
                normalFlags[1] = true;
            }
        }
		
		// Minimum-volume preference stored as a string; the default "0" means no minimum. A
		// non-numeric value would make Integer.valueOf throw.
		int minPercent = Integer.valueOf(L.Pref.getString(mContext, getString(R.string.pref_alert_min_volume), "0"));
		String newRingtoneUriString = L.Pref.getString(mContext, getString(R.string.pref_ringtone), "");
		Log.e(TAG, "onCreate(): minPercent=" + minPercent + ", newRingtoneUriString=" + newRingtoneUriString);

		boolean vibration_flag = L.Pref.getBoolean(mContext, getString(R.string.pref_vibration_flag), false);
		Log.e(TAG, "onCreate(): vibrationFlag=" + vibration_flag);

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int state = am.getRingerMode();
		int incPercent = MyCallState.mRequestRingerVolumePercent;
		Log.e(TAG, "onCreate(): incPercent=" + incPercent);

		// Reset to 0 and set to incPercent only where the ringtone actually plays, so it tells the
		// caller side whether rising volume was applied.
		MyCallState.mResponseRingerVolumePercent = 0;
        // Silent and vibrate modes ring only when a minimum or increasing volume is set. Vibrate
        // mode always vibrates, silent only with the vibration preference. Normal and any other
        // mode always ring.
        switch (state) {
            case AudioManager.RINGER_MODE_SILENT:
                /*
			         *
			         *	무음 : 최소 볼륨 또는 증가 볼륨이 지정된 경우에만 벨소리
			         *
			         */

                if (minPercent > 0 || incPercent > 0) {
                    mRingtone.play(minPercent, incPercent, 100, newRingtoneUriString, true);
                    MyCallState.mResponseRingerVolumePercent = incPercent;
                }

					/*
					 * 진동 : vibrationFlag 에 따라
					 */

                if (vibration_flag) {
                    mVibrator.play(1);
                }
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
					/*
					 *
					 * 진동 : 
					 * 	최소 볼륨 또는 증가 볼륨이 지정된 경우에만 벨소리
					 * 	
					 * 	진동
					 *
					 */

                if (minPercent > 0 || incPercent > 0) {
                    mRingtone.play(minPercent, incPercent, 100, newRingtoneUriString, true);
                    MyCallState.mResponseRingerVolumePercent = incPercent;
                }
                mVibrator.play(1);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
			default:
					/*
					 * 벨소리 - 무조건.
					 * */
                mRingtone.play(minPercent, incPercent, 100, newRingtoneUriString, true);
                MyCallState.mResponseRingerVolumePercent = incPercent;

					/*
					 * 진동 : vibrationFlag 에 따라
					 */

                if (vibration_flag) {
                    mVibrator.play(1);
                }
                break;
        }

        if (vibration_flag) {
            mVibrator.play(1);
        }

		Log.e(TAG, "onCreate(): mResponseRingerVolumePercent=" + MyCallState.mResponseRingerVolumePercent);

        // Sends ACM once ringing and vibration have been set up.
        mFireBase.send_next(Str.ACM);
    }

    /**
     * Leaves the label blank for delays under one minute. Example: 125000 ms gives secs 125, mins
     * 2 and secs 5, shown as "Delay 02min 05sec".
     */
    private void displayDelayTimeOnScreen(long delayTime) {
        TextView incomingTextViewDelayTime = (TextView) findViewById(R.id.incomingTextViewDelayTime);
        if (delayTime < 60000) {
            incomingTextViewDelayTime.setText("");
        } else {
            long secs = (delayTime / 1000);
            long mins = secs / 60;
            secs = secs % 60;

            String s;
            if (L.Util.localeEqualsKorea(mContext)) {
                s = "지연 %02d분 %02d초";
            } else {
                s = "Delay %02dmin %02dsec";
            }
            incomingTextViewDelayTime.setText(String.format(s, mins, secs));
        }
    }

    /**
     * Tapping reject opens a list dialog; choosing a message texts it to mCallingNumber and
     * finishes as a user action. At reminder run level, the reminder label replaces the reject
     * label.
     */
    private void controlRejectAndReminderTextView(TextView textViewReject, TextView textViewReminder) {
        textViewReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] rejectMessage;
                if (L.Util.localeEqualsKorea(mContext)) {
                    rejectMessage = mRejectMessageKor;
                } else {
                    rejectMessage = mRejectMessageDef;
                }

                final String[] finalRejectMessage = rejectMessage;

                Application.AlertDialog(mContext)
                        .setTitle(getString(R.string.popup_title_reject_message))
                        .setIcon(R.drawable.ic_btn_message_line)
                        .setItems(rejectMessage, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Application.sendSmsRejectMessage(mContext, mCallingNumber, finalRejectMessage[id]);
                                startFinishOnlyOnce(MY_REASON_USER_ACTION);
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).show();
            }
        });
        if (mRunLevel == Application.INCOMING_RUN_LEVEL_REMINDER) {
            textViewReminder.setText(getSmartRingText());
            textViewReminder.setVisibility(View.VISIBLE);
            textViewReject.setVisibility(View.GONE);
        }
    }

    private String getSmartRingText() {
        // Counts reminders upward from the remaining count. If MISSED_CALL_ALERT_MAX_COUNT were 3,
        // a count of 3 shows "(1/3)" and a count of 1 shows "(3/3)".
        int reminderVerse = Application.MISSED_CALL_ALERT_MAX_COUNT - mReminderCount + 1;
        return getString(R.string.screen_powerful_ringing) + " (" + reminderVerse + "/"
                + Application.MISSED_CALL_ALERT_MAX_COUNT + ")";
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "keyCode=" + keyCode + " event=" + event);
		// Volume down only silences ring and vibration and leaves the screen up; back counts as a
		// user reject. Both keys still go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mRingtone.stop();
			mVibrator.stop();
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			startFinishOnlyOnce(MY_REASON_USER_ACTION);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Captures the icons' layout margins on the first touch only, so each drag offsets from the
	 * original margin instead of adding up.
	 */
	private void initImageViewLayout() {
		if (mImageViewPositionInitFlag == false) {
			mImageViewPositionInitFlag = true;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageViewAnswer.getLayoutParams();
			mImageViewAnswerMargin = layoutParams.leftMargin;
			
			layoutParams = (RelativeLayout.LayoutParams) mImageViewCancel.getLayoutParams();
			mImageViewCancelMargin = layoutParams.rightMargin;
		}
	}
	
	private void changeImageViewAnswerLayout(int distance) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageViewAnswer.getLayoutParams();
		layoutParams.leftMargin = mImageViewAnswerMargin + distance;
		mImageViewAnswer.setLayoutParams(layoutParams);
	}

	private void changeImageViewCancelLayout(int distance) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageViewCancel.getLayoutParams();
		layoutParams.rightMargin = mImageViewCancelMargin + distance;
		mImageViewCancel.setLayoutParams(layoutParams);
	}
	
	private Notification.Builder getIncomingNotificationBuilder() {
		
    	int resId = R.string.notification_first_incoming;
    	
    	if (mRunLevel == Application.INCOMING_RUN_LEVEL_REMINDER) {
    		resId = R.string.notification_powerful_ringing;
    	}

    	Intent intent = new Intent();
    	PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		return new Notification.Builder(mContext)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setPriority(Notification.PRIORITY_HIGH)
		.setContentTitle(getString(R.string.screen_incoming_collect_call))
		.setContentIntent(contentIntent)
        .setContentText(getString(resId));
	}
	
	/**
	 * Ticks alternate the label on and off to make it blink. A tick that finds the phone no longer
	 * idle finishes as a user action, since another call is active.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// -1: 타이머 만료, -2: 타이머 중지, 그 외: 매 틱
			if (msg.what == -1) {
				Log.e(TAG, "handleMessage(): timer expired !!!");
				startFinishOnlyOnce(MY_REASON_TIMER_EXPIRED);
			} else if (msg.what == -2) {
				Log.e(TAG, "handleMessage(): timer stopped !!!");
				startFinishOnlyOnce(MY_REASON_STOP_BY_ERROR);
			} else {
				if (msg.what % 2 > 0) {
					mTextViewMessage.setText(R.string.screen_incoming_collect_call);
				} else {
					mTextViewMessage.setText("");
				}
				
				if (!L.Sys.isPhoneIdle(mContext)) {
					startFinishOnlyOnce(MY_REASON_USER_ACTION);
				}
			}
		}
	};
	
	View.OnTouchListener mOnTouchListenerSlide = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (mFinishFlag)
				return true;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "onTouchEvent(): ACTION_DOWN");
				initImageViewLayout();
				mStartX = event.getX();
				// Trigger distance is two thirds of the gap between the answer icon's right edge
				// and the cancel icon's left edge; a 300 px gap gives 200 px.
				mDistance = (((mImageViewCancel.getLeft() - mImageViewAnswer.getRight()) * 2) / 3);
				mStep = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				Log.d(TAG, "onTouchEvent(): ACTION_MOVE");
				int distance = (int) (event.getX() - mStartX);

				Log.e(TAG, "step=" + mStep + ", distance=" + distance);
				// The first move beyond 10 px either way fixes the direction for the rest of the
				// gesture: right means answer, left means reject.
				if (mStep == 0) {
					if (distance > 10) {
						mSelectAnswerFlag = true;
						mStep++;
					} else if (distance < -10) {
						mSelectAnswerFlag = false;
						mStep++;
					}
				} else if (mStep == 1) {
					if (mSelectAnswerFlag) {
						// Clamped so dragging back past the start point never moves the icon
						// inside its original margin.
						if (distance < 0) distance = 0;
						
						// Past the threshold: marks the call answered, sets step 2 so the release
						// does not snap the icons back, calls the caller through the preferred
						// dialer, then finishes.
						if (distance > mDistance) {
							L.Toast.show(mContext,
									getString(R.string.toast_start_call_to_caller),
									Toast.LENGTH_LONG, Gravity.CENTER);
							
							mLastCallState = Application.STR_OK;
							mStep++;

							String preferCallApp = L.Dialer.getDefaultCallPackageName(mContext, getString(R.string.pref_sktflag));
							L.Phone.startCall(mContext, mCallingNumber, preferCallApp);
							
							startFinishOnlyOnce(MY_REASON_USER_ACTION);
						} else {
							changeImageViewAnswerLayout(distance);
						}
					} else {
						// Mirror of the answer path: the leftward distance is clamped at 0 and
						// negated to widen the cancel icon's right margin.
						if (distance > 0) distance = 0;
						
						if (distance < -mDistance) {
							mStep++;
							
							startFinishOnlyOnce(MY_REASON_USER_ACTION);
						} else {
							changeImageViewCancelLayout(-distance);
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "onTouchEvent(): ACTION_UP");
				// Releasing before an action fired returns both icons to their saved margins.
				if (mStep < 2) {
					changeImageViewAnswerLayout(0);
					changeImageViewCancelLayout(0);
				}
				break;
			}

			return true;
		}
		
	};
	
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.d(TAG, "onUserLeaveHint() ...");
		
		// Recorded here and checked in onPause, so leaving via the home key counts as rejecting
		// the call.
		mUserLeaveHint.push();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume() ...");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause() ...");
		
		String realCallState = L.FileDB.getString(mContext, Str.realCallState, Str.idle);
		// Finishes when the user left via home or the stored real call state shows a call in
		// progress.
		if (mUserLeaveHint.pop() || !realCallState.equals(Str.idle)) {
			startFinishOnlyOnce(MY_REASON_USER_ACTION);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy() ...");
		// If nothing finished the screen earlier, destruction is treated as a stop by error, which
		// at first run level sends REL_NORMAL and writes the call log.
		startFinishOnlyOnce(MY_REASON_STOP_BY_ERROR);
		FireBaseSession.save(mContext);
	}
	
	/**
	 * Guarded by mFinishFlag so the timer, ringtone and vibrator are stopped and destroyed, and
	 * notices sent, only once per instance.
	 */
	private void startFinishOnlyOnce(int reason) {
		if (mFinishFlag == true)
			return;

		mFinishFlag = true;
		mRunFlag = false;

		Log.e(TAG, "startFinishOnlyOnce() ...");
		
		mTimer.stop();
		mRingtone.stop();
		mVibrator.stop();
		
		mRingtone.destroy();
		mVibrator.destroy();
		
		if (mRunLevel == Application.INCOMING_RUN_LEVEL_FIRST) {
			if (reason == MY_REASON_USER_ACTION) {
				// The reject toast and REL_DISCONNECT are sent only if the call was not answered
				// by sliding.
				if (mLastCallState.equals(Application.STR_NOK)) {
					L.Toast.show(mContext,
							getString(R.string.toast_reject_collect_call),
							Toast.LENGTH_LONG, Gravity.CENTER);
					mFireBase.send_next(Str.REL_DISCONNECT);
				}
			} else if (reason == MY_REASON_TIMER_EXPIRED) {
				// On unanswered expiry, a pending reminder count adds the missed-call notification
				// and schedules the next smart-reminder alarm after MISSED_CALL_ALERT_INTERVAL
				// seconds, converted to milliseconds.
				if (mReminderCount > 0) {
					Application.startMissedCallNotification(mContext, 1, 1, true);
					Application.startSmartReminderAlarm(mContext, Application.MISSED_CALL_ALERT_INTERVAL * 1000, mCallingNumber, mReminderCount);
				} else {
					Application.startMissedCallNotification(mContext, 1, 0, true);
				}
				mFireBase.send_next(Str.REL_NORMAL);
			} else if (reason == MY_REASON_STOP_BY_ERROR) {
				mFireBase.send_next(Str.REL_NORMAL);
			}

			// Every first-level finish is logged as an incoming call, using the shared start time
			// and the name merged with the sender ID.
			DBHandler db = DBHandler.open(mContext);
			db.insertCalllog(mStartDate, mCallingNumber,
				Application.mergeDisplayName(mDisplayName, mFromID), "", "I", mLastCallState);
			db.close();
		} else {
			if (reason == MY_REASON_USER_ACTION) {
				if (mLastCallState.equals(Application.STR_NOK)) {
					L.Toast.show(mContext,
						getString(R.string.toast_reject_collect_call),
						Toast.LENGTH_LONG, Gravity.CENTER);
				}

				// Any user action at reminder level clears the missed-call notification, ending
				// the reminder sequence.
				Application.stopMissedCallNotification(mContext, -1, -1, true);
			} else if (reason == MY_REASON_TIMER_EXPIRED) {
				// Each unanswered reminder uses up one count. Example: 2 becomes 1 and schedules
				// another alarm, while 1 becomes 0 and clears the notification.
				--mReminderCount;

				if (mReminderCount > 0) {
					Application.startSmartReminderAlarm(mContext, Application.MISSED_CALL_ALERT_INTERVAL * 1000, mCallingNumber, mReminderCount);
				} else {
					Application.stopMissedCallNotification(mContext, 0, -1, true);
				}
			}
		}
		
		// Clears the global incoming state before the activity closes.
		Application.mIncomingFlag = false;
		Application.mIncomingNumber = "";
		finish();
	}
}
