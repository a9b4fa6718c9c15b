/*
 * Dial-pad screen that builds a phone number from twelve keypad buttons, shows the matching
 * contact name, and lets the user pick a canned message before starting a collect-call request by
 * SMS, a normal call through the default dialer, or a timed request. The keypad, the reset button
 * and onResume all rewrite mCalledNumber and refresh mDisplayName through
 * getDisplayNameAndUpdateTextView, and each start path reads those two fields. Each start button
 * first runs checkCalledNumber, and the two collect-call paths may detour through the favorites
 * dialog before reaching showDialogStartCollectCall or showDialogSetTime. Direct sends, normal
 * calls and reservations are written to the call log through a DBHandler opened and closed around
 * each use.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Tab1Activity extends Activity {
	final String TAG = "Tab1Activity";

	/**
	 * Activity reference used by the anonymous listeners and helper calls that need a Context.
	 */
	private Context mThis = this;

	private SharedPreferences mPrefs = null;

	private Button mButtonMessage = null;
	
	private EditText mEditTextShowMessage = null;

	/**
	 * Number being entered; the keypad only appends up to PHONENUMBER_MAX_LENGTH, while onResume,
	 * reset and checkCalledNumber replace it wholesale.
	 */
	private String mCalledNumber = "";

	/**
	 * Contact name last returned for mCalledNumber; passed on to the outgoing screen, the call
	 * log, the alarm and the favorites list.
	 */
	private String mDisplayName = "";

	/**
	 * Same order as mButtonTextList, so position i in this array is the button that types the
	 * character at position i in the other.
	 */
	private int [] mButtonIDList = {
			R.id.imageButton11, R.id.imageButton12, R.id.imageButton13,
			R.id.imageButton14, R.id.imageButton15, R.id.imageButton16,
			R.id.imageButton17, R.id.imageButton18, R.id.imageButton19,
			R.id.imageButton20, R.id.imageButton21, R.id.imageButton22
	};

	private String [] mButtonTextList = {
			"1", "2", "3",
			"4", "5", "6",
			"7", "8", "9",
			"*", "0", "#"
	};
	
	/**
	 * Canned messages; index 0 is the default restored on start, on a long reset press, and when
	 * onResume receives a number without a message.
	 */
	private String [] mMessageList = {
		"전화 좀 해 주세요 !",
		"엄마 전화 좀 해 주세요 !",
		"아빠 전화 좀 해 주세요 !",
		"친구야 전화 좀 해줘 !"
	};
	
	// 전화번호 입력에 대해서 전화번호부를 찾아서 이름을 TextView에 보여주고,
	// 찾은 이름을 반환한다.
	private String getDisplayNameAndUpdateTextView(String calledNumber)
	{
		// Called after every change to the number, including a change to empty, so both labels
		// always match mCalledNumber; the name comes from the contacts lookup helper.
		TextView textViewCalledNumber = (TextView)findViewById(R.id.textViewCalledNumber);
		TextView textViewDisplay = (TextView)findViewById(R.id.textViewDisplay);
		
		// 전화번호 저장
		textViewCalledNumber.setText(calledNumber);
		
		// 이름표시
		String displayName = L.PhoneLookup.getNameBest(mThis, calledNumber);
		textViewDisplay.setText(displayName);

		textViewCalledNumber.setVisibility(View.INVISIBLE);
		textViewCalledNumber.setVisibility(View.VISIBLE);
		
		return displayName;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab1);
        
		//SharedPreferences 얻어오기
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mThis);

		mButtonMessage = (Button)findViewById(R.id.tab1ButtonMessage);
		mEditTextShowMessage = (EditText)findViewById(R.id.tab1EditTextMessage);

		// The message box starts with the first canned message.
		mEditTextShowMessage.setText(mMessageList[0]);

        // 번호 버튼 이벤트 처리 IMAGE BUTTON
        // IMAGE 버튼 번호를 BUTTON TEXT에 추가한다. 타이틀 조회를 수행한다.
        for (int i=0; i<mButtonIDList.length; i++)
        {
        	// Replacing each button's resource ID with its array index lets one listener body read
        	// the index from v.getId(); after this loop the buttons can no longer be found by
        	// their R.id values.
        	final Button button = (Button)findViewById(mButtonIDList[i]);
        	
        	// index 넘기기 위해서 일부러 i로 다시 ID를 부여한다.
        	button.setId(i);
        	
        	button.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
					L.Util.touchVibration(mThis);
        			
        			// ID는 클릭된 버튼의 index와 일치한다.
        			int index = v.getId();

        			// Presses past the maximum length are ignored for the number but still
        			// vibrate, and each accepted digit triggers a fresh name lookup.
        			if (mCalledNumber.length() < Application.PHONENUMBER_MAX_LENGTH) {
        				mCalledNumber = mCalledNumber.concat(mButtonTextList[index]);
        				mDisplayName = getDisplayNameAndUpdateTextView(mCalledNumber);
        			}
        		}
        	});
        }

		mButtonMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Choosing an item copies that message into the editable field, where the user can
				// still change it.
				Application.AlertDialog(mThis)
					.setTitle(R.string.popup_title_select_message)
					.setItems(mMessageList, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mEditTextShowMessage.setText(mMessageList[which]);
						}})
					.show();
			}
		});
        
        // 리셋 버튼이벤트, 한번 짧게 누르면 한글자를 지운다. 길게 누르면 전부 지운다.
        ImageButton imageButtonReset = (ImageButton)findViewById(R.id.imageButtonReset);
        
        
        imageButtonReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                L.Util.touchVibration(mThis);
                        
                // Backspace: length 5 gives index 4 and keeps the first four characters; length 1
                // and length 0 both end with index 0 and clear the number, so pressing on an empty
                // field is harmless.
                int index = mCalledNumber.length();
                if (index>0) {index--;}
                
                // TO 이름 초기화
                if (index==0) {
                    mCalledNumber = "";
                } else {
                    mCalledNumber = mCalledNumber.substring(0, index);
                }
                
                mDisplayName = getDisplayNameAndUpdateTextView(mCalledNumber);
            }
        });

        imageButtonReset.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v)
            {
				// A long press clears the number and restores the default message in one step.
				L.Util.touchVibration(mThis);

                // TO 이름 초기화
                mCalledNumber = "";
                
                mDisplayName = getDisplayNameAndUpdateTextView(mCalledNumber);

        		mEditTextShowMessage.setText(mMessageList[0]);
                
                // In debug mode the long press also opens IncomingActivity with the test number,
                // choosing the label and count argument by isNewFeature.
                if (Application.isDebugMode(mThis)) {
					if (!Application.isNewFeature())
					{
						IncomingActivity.start(mThis, Str.IAM, Application.INCOMING_RUN_LEVEL_FIRST, Application.TEST_PHONE_NUMBER, "TestNew", Application.MISSED_CALL_ALERT_MAX_COUNT, 0L);
					}
					else
					{
						IncomingActivity.start(mThis, Str.IAM, Application.INCOMING_RUN_LEVEL_FIRST, Application.TEST_PHONE_NUMBER, "Test", 0, 0L);
					}
                }

                // Returning false leaves the long press unconsumed, so the ordinary click listener
                // may also run on release; with the number already empty it stays empty.
                return false;
            }
        });

        // 타이머버튼이벤트
        ImageButton imageButtonStartTimer = (ImageButton)findViewById(R.id.imageButtonStartTimer);
        
        imageButtonStartTimer.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) 
        	{
				L.Util.touchVibration(mThis);

				// checkCalledNumber may load the last number and return false, so the first press
				// on an empty field only recalls that number and a second press proceeds.
				if (checkCalledNumber(mCalledNumber) == false)
				{
					return;
				}

				int last = 0;

				// Counts favorites rows matching the number; the handler is closed before any
				// dialog opens.
				DBHandler dbHandler = DBHandler.open(mThis);
				{
					// 즐겨찾기 리스트에서 발신번호가 존재하는가 확인
					last = dbHandler.favoritesList.count(mCalledNumber);
				}
				dbHandler.close();

				// When the preference limits outgoing requests to favorites and the number is
				// absent, the favorites dialog runs first with postAction 2, so adding the number
				// continues to the time picker.
				if (mPrefs.getBoolean("outgoinginfavoriteslist", false)==true && last < 1)
				{
					// 즐겨찾기에 없는 번호이면 즐겨찾기에 추가해서 조작해야하는 상황
					showDialogOutgoingRestrictedToFavorites(2);
				}
				else
				{
					showDialogSetTime();
				}
			}
		});

        // START NORM BUTTON
        ImageButton imageButtonStartNorm = (ImageButton)findViewById(R.id.imageButtonStartNorm);
        
        imageButtonStartNorm.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
				L.Util.touchVibration(mThis);

				if (checkCalledNumber(mCalledNumber) == false)
				{
					return;
				}

				 // 명령을 수행
				if (L.FileDB.getInt(mThis, "showDialogNormalCallNoMoreDiaplay", 0)==0)
				 {
					 showDialogStartNormalCall();
				 }
				 else
				 {
					 // 일반콜 시작
					 L.Toast.show(mThis, getString(R.string.toast_start_normal_call), Toast.LENGTH_LONG, Gravity.CENTER);
					 startNormalCall();
				 }
			}
		});
        
        // Read once when the screen is created; both the crossed-out image and the click guard use
        // this captured value, so a change takes effect only when the activity is created again.
        final boolean phoneIsAvailableSMS = L.FileDB.getBoolean(mThis, Str.phoneIsAvailableSMS, false);
        
        ImageButton imageButtonStart = (ImageButton)findViewById(R.id.imageButtonStart);
        if (phoneIsAvailableSMS==false)
        {
        	imageButtonStart.setImageResource(R.drawable.ic_btn_hookoff_x);
        }

        // START BUTTON
        imageButtonStart.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
				L.Util.touchVibration(mThis);

				// Without SMS support the collect-call button only shows a toast and stops before
				// any number check.
				if (phoneIsAvailableSMS==false)
				{
					L.Toast.show(mThis, getString(R.string.toast_outgoing_collect_call_not_available), Toast.LENGTH_SHORT, Gravity.CENTER);
					return;
				}

				if (checkCalledNumber(mCalledNumber) == false)
				{
					return;
				}

				int last = 0;

				DBHandler dbHandler = DBHandler.open(mThis);
				{
					// 즐겨찾기 리스트에서 발신번호가 존재하는가 확인
					last = dbHandler.favoritesList.count(mCalledNumber);
				}
				dbHandler.close();

				// Same favorites restriction as the timer button, but postAction 1 continues to
				// the collect-call options after adding.
				if (mPrefs.getBoolean("outgoinginfavoriteslist", false)==true && last < 1)
				{
					// 즐겨찾기에 없는 번호이면 즐겨찾기에 추가해서 조작해야하는 상황
					showDialogOutgoingRestrictedToFavorites(1);
				}
				else
				{
					showDialogStartCollectCall();
				}
			}
		});

		// TIP BUTTON
		Button buttonTip = (Button)findViewById(R.id.tab1ButtonTip);
        
		buttonTip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// 팁 화면을 실행한다.
				L.Util.startActivity(mThis, TipActivity.class, null, null, null);
            }
        });
     }
   
	// 착신자에게 메시지를 보내는 액션
	private void startOutgoingCall(int option) {
    	// With the outgoing-window preference on, OutgoingActivity receives the number, name,
    	// ringing option and message text; otherwise the SMS is sent here, a toast is shown and a
    	// call-log row of type O with STR_OK is written.
    	if (mPrefs.getBoolean(getString(R.string.pref_outgoing_showwindow), false))
    	{
			// 발신상황 보여주기
			Intent intent = new Intent(mThis, OutgoingActivity.class);

			intent.putExtra(Str.calledNumber, mCalledNumber);
			intent.putExtra(Str.displayName, mDisplayName);
			intent.putExtra(Str.option, option);
			intent.putExtra("showMessage", mEditTextShowMessage.getText().toString());

			startActivity(intent);
    	}
    	else
    	{
    		Application.sendSmsMessage(mThis, mCalledNumber, option);
    		
    		// 토스트 메시지
    		L.Toast.show(mThis, getString(R.string.toast_request_collect_call), Toast.LENGTH_LONG, Gravity.CENTER);

    		// 발신정보 DB 추가 
			DBHandler dbHandler = DBHandler.open(mThis);

			{
				Date now = new Date();

				dbHandler.insertCalllog(now, mCalledNumber, mDisplayName, "", "O", Application.STR_OK);
			}

			dbHandler.close();    		
    	}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// 전화번호 수신
		if (!Application.mSelectedNumber.equals(""))
		{
			// 번호 설정
			mCalledNumber = Application.mSelectedNumber;
			Application.mSelectedNumber = "";
			
			// 화면 갱신
			mDisplayName = getDisplayNameAndUpdateTextView(mCalledNumber);
			
			// 메시지 처리
			if (!Application.mSelectedMessage.equals(""))
			{
				mEditTextShowMessage.setText(Application.mSelectedMessage);
				Application.mSelectedMessage = "";
			}
			else
			{
				mEditTextShowMessage.setText(mMessageList[0]);
			}
		}
	}
	
	// 타이머 스타트 팝업처리
	public void showDialogSetTime()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout contentView = (LinearLayout)inflater.inflate(R.layout.dialog_set_time, null);

		final TimePicker reservedTimePicker = (TimePicker)contentView.findViewById(R.id.dialogSetTimeTimePicker);
		final CheckBox checkBoxOption = (CheckBox)contentView.findViewById(R.id.dialogSetTimeCheckBoxOption);
		final TextView textViewExplanation = (TextView)contentView.findViewById(R.id.dialogSetTimeTextViewExplanation);

		AlertDialog.Builder dialog = Application.AlertDialog(mThis);
	
		dialog.setTitle(R.string.popup_title_reservation);
        dialog.setView(contentView);
        dialog.setPositiveButton(getString(R.string.btn_yes) ,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 현재시간
				Calendar calendar = Calendar.getInstance();
				int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
				int nowMinute = calendar.get(Calendar.MINUTE);
				// Times are compared as minutes since midnight, so 14:30 becomes 870.
				int nowTime = (60 * nowHour) + nowMinute;

				// 지정시간
				int reservationHour = reservedTimePicker.getCurrentHour();
				int reservationMinute = reservedTimePicker.getCurrentMinute();
				int reservationTime = (60 * reservationHour) + reservationMinute;

				calendar.set(Calendar.HOUR_OF_DAY, reservationHour);
				calendar.set(Calendar.MINUTE, reservationMinute);
				calendar.set(Calendar.SECOND, 0);

				// Example: now 23:50 (1430) and target 00:10 (10) give -1420, so the date moves to
				// tomorrow and the delay becomes -1420 + 1440 = 20 minutes.
				int deltaTime = reservationTime - nowTime;
				if (deltaTime < 0)
				{
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					deltaTime = deltaTime + (60*24);
				}
				else if (deltaTime < 1)
				{
					// 최소 1분 후 처리를 위해
					calendar.add(Calendar.MINUTE, 1);
					deltaTime = 1;
				}

				String option = "r";
				int optionInt = 0;
				// The ticked powerful-ringing box turns the log type from r into r! and the alarm
				// option from 0 into 1.
				if (checkBoxOption.isChecked()) {optionInt = 1; option = "r!";}
				
				// 콜로그 추가
				DBHandler dbHandler = DBHandler.open(mThis);

				// 기존예약건은 '제거'를 한다.
				{
					// Only one reservation is kept: any existing reservation row is deleted before
					// the new one is inserted with STR_NOK status, unlike the STR_OK used by
					// immediate calls.
					String reservedLogTime = dbHandler.getReservationCalllog();
					
					if (reservedLogTime.equals("") == false)
					{
						dbHandler.deleteCalllog(reservedLogTime);
					}
				}

				dbHandler.insertCalllog(calendar.getTime(), mCalledNumber, mDisplayName, "", option, Application.STR_NOK);
				
				dbHandler.close();

				// Example: a delay of 85 minutes gives 1 hour and 25 minutes, shown with both
				// parts; below 60 only the minutes are shown.
				int hour = deltaTime / 60;
				int minute = deltaTime % 60;
				
				// 토스트 메시지
				String toastMessage = "";
				
				if (L.Util.localeEqualsKorea(mThis))
				{
					if (hour > 0)
						toastMessage = String.format(Locale.KOREA, "%02d 시간 %02d 분 후에 콜렉트콜을 요청합니다", hour, minute);
					else
						toastMessage = String.format(Locale.KOREA, "%02d 분 후에 콜렉트콜을 요청합니다", minute);
				}
				else
				{
					if (hour > 0)
						toastMessage = String.format(Locale.ENGLISH, "Start a collect call after %02d hour(s) %02d minute(s)", hour, minute);
					else
						toastMessage = String.format(Locale.ENGLISH, "Start a collect call after %02d minute(s)", minute);
				}

				// 토스트 메시지
				L.Toast.show(mThis, toastMessage, Toast.LENGTH_LONG, Gravity.CENTER);

				// The alarm delay is the minute difference in milliseconds, so 20 minutes gives
				// 1,200,000; the main screen then opens on the call log.
				Application.startAlarm(mThis, ((hour * 60) + minute) * 60 * 1000, mCalledNumber, mDisplayName, optionInt);
				
				// 메인 화면을 실행한다.
				Application.startMainActivity(mThis, Str.calllog, true);
			}
		});

		dialog.setNegativeButton(getString(R.string.btn_no), null);
		
		// 체크박스 이벤트, 풀다운 메뉴 작성
		checkBoxOption.setText(R.string.screen_powerful_ringing);
		checkBoxOption.setChecked(false);
		
		// The explanation shows only while the box is ticked; it is hidden and the box cleared
		// each time the dialog is built.
		checkBoxOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBoxOption.isChecked())
				{
					textViewExplanation.setVisibility(View.VISIBLE);
				}
				else
				{
					textViewExplanation.setVisibility(View.INVISIBLE);
				}
			}});
		
		textViewExplanation.setVisibility(View.INVISIBLE);
		
		dialog.show();
	}
	
	private void showDialogPowerfulRingingHelp()
	{
		// Builds three bold titles with small descriptions, one for each radio choice in
		// showDialogStartCollectCall, and renders them as HTML in a plain message dialog.
		String contents = String.format(Locale.ENGLISH, 
				"<b>%s</b><br><small>%s</small><br><br><b>%s</b><br><small>%s</small><br><br><b>%s</b><br><small>%s</small><br><br>",
				getString(R.string.screen_powerful_ringing_3time_stepwise),
				getString(R.string.screen_powerful_ringing_3time_stepwise_desc),
				getString(R.string.screen_powerful_ringing_1time_50up),
				getString(R.string.screen_powerful_ringing_1time_50up_desc),
				getString(R.string.screen_powerful_ringing_1time_100up),
				getString(R.string.screen_powerful_ringing_1time_100up_desc)
		);
		
		AlertDialog.Builder alertDialog = Application.AlertDialog(mThis);
		alertDialog.setMessage(Html.fromHtml(contents));
		alertDialog.setPositiveButton(getString(R.string.btn_ok), null);
		
		alertDialog.show();
	}
	
	public void showDialogStartCollectCall()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout contentView = (LinearLayout)inflater.inflate(R.layout.dialog_with_option, null);
		
		TextView textViewMessage = (TextView)contentView.findViewById(R.id.dialogWithOptionTextViewMessage);
		final CheckBox checkBoxOption = (CheckBox)contentView.findViewById(R.id.dialogWithOptionCheckBoxOption);
		final RadioGroup radioGroup = (RadioGroup)contentView.findViewById(R.id.dialogWithOptionRadioGroup);
		final RadioButton radioButton3TimesStepwise = (RadioButton)contentView.findViewById(R.id.dialogWithOptionRadioButton3TimesStepwise);
		final RadioButton radioButton1Time50Up = (RadioButton)contentView.findViewById(R.id.dialogWithOptionRadioButton1Time50Up);
		final RadioButton radioButton1Time100Up = (RadioButton)contentView.findViewById(R.id.dialogWithOptionRadioButton1Time100Up);
		final ImageView imageViewHelp = (ImageView)contentView.findViewById(R.id.dialogWithOptionImageViewHelp);

		textViewMessage.setText(getString(R.string.popup_start_collect_call));
		
		checkBoxOption.setText(R.string.screen_powerful_ringing);
		checkBoxOption.setChecked(false);

		// The radio group and help icon appear only while powerful ringing is ticked; both start
		// GONE, so an unticked dialog shows just the message and box.
		checkBoxOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					radioGroup.setVisibility(View.VISIBLE);
					imageViewHelp.setVisibility(View.VISIBLE);
				}
				else 
				{
					radioGroup.setVisibility(View.GONE);
					imageViewHelp.setVisibility(View.GONE);
				}
			}});
		
		radioGroup.setVisibility(View.GONE);
		imageViewHelp.setVisibility(View.GONE);

		imageViewHelp.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				showDialogPowerfulRingingHelp();
			}});
		
		AlertDialog.Builder dialog = Application.AlertDialog(mThis);

		dialog.setView(contentView);
	
		dialog.setPositiveButton(getString(R.string.btn_yes) ,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 확인 버튼 OnClick
				int option = 0;
				
				if (checkBoxOption.isChecked())
				{
					option = 1;
					
					if (radioButton1Time50Up.isChecked()) {option = 2;}
					else if (radioButton1Time100Up.isChecked()) {option = 3;}
				}

				// 착신자에게 최종 전달 하기 위한 작업
				startOutgoingCall(option);
			}
		});

		dialog.setNegativeButton(getString(R.string.btn_no), null);
		
		dialog.show();
	}

	// 일반콜로 시작하는 팝업
	public void showDialogStartNormalCall()
	{
		LayoutInflater calNormalCallInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Reuses the option layout, turning its checkbox into a don't-show-again box and hiding
		// the radio group and help icon.
		LinearLayout startNormCallView = (LinearLayout)calNormalCallInflater.inflate(R.layout.dialog_with_option, null);

		TextView textViewMessage = (TextView)startNormCallView.findViewById(R.id.dialogWithOptionTextViewMessage);

		// Normal CallCheckBox
		final CheckBox normCallCheckBoxOption = (CheckBox)startNormCallView.findViewById(R.id.dialogWithOptionCheckBoxOption);
		final RadioGroup normCallRadioGroup = (RadioGroup)startNormCallView.findViewById(R.id.dialogWithOptionRadioGroup);
		final ImageView normalHelpView = (ImageView)startNormCallView.findViewById(R.id.dialogWithOptionImageViewHelp);
		
		// custom_dialog text
		textViewMessage.setText(getString(R.string.popup_start_normal_call));
		
		// option title
		normCallCheckBoxOption.setText(R.string.popup_no_more_display);
		normCallCheckBoxOption.setChecked(false);

		normCallRadioGroup.setVisibility(View.GONE);
		normalHelpView.setVisibility(View.GONE);

		AlertDialog.Builder alert_normal = Application.AlertDialog(mThis);
		alert_normal.setView(startNormCallView);

		// 이벤트 설정
		alert_normal.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface alert_normal, int which) {
				// 확인 버튼 클릭
				if (normCallCheckBoxOption.isChecked()) {
					// The flag is written only on Yes with the box ticked; after that the
					// normal-call button skips this dialog for good.
					L.FileDB.putInt(mThis, "showDialogNormalCallNoMoreDiaplay", 1);
				}

				startNormalCall();
			}
		});
		
		alert_normal.setNegativeButton(getString(R.string.btn_no), null);
		alert_normal.show();
	}

	// 착신전화번호로 일반전화 발신
	private void startNormalCall() {
		// 일반전화 발신 시작으면 기록
		Application.mNormalCallStartFlag = true;
		
		// 기본 전화 앱 패키지명
		String packageName = L.Dialer.getDefaultCallPackageName(mThis, getString(R.string.pref_sktflag));

		// 발신통화를 요청한다.
		L.Phone.startCall(mThis, mCalledNumber, packageName);

		// 발신정보 DB 추가 
		DBHandler dbHandler = DBHandler.open(mThis);

		{
			Date now = new Date();

			// Normal calls are logged with type G and STR_OK as soon as the call is requested,
			// without waiting for its outcome.
			dbHandler.insertCalllog(now, mCalledNumber, mDisplayName, "", "G", Application.STR_OK);
		}

		dbHandler.close();
	}
	
	// 즐겨찾기에 없는 번호일 때 즐겨찾기 추가 팝업을 띄우고, 추가 후 postAction에 따라 다음 동작을 진행
	private void showDialogOutgoingRestrictedToFavorites(final int postAction)
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout contentView = (LinearLayout)inflater.inflate(R.layout.dialog_with_option, null);

		TextView textViewMessage = (TextView)contentView.findViewById(R.id.dialogWithOptionTextViewMessage);
		final CheckBox checkBoxOption = (CheckBox)contentView.findViewById(R.id.dialogWithOptionCheckBoxOption);
		final RadioGroup radioGroup = (RadioGroup)contentView.findViewById(R.id.dialogWithOptionRadioGroup);
		final ImageView imageViewHelp = (ImageView)contentView.findViewById(R.id.dialogWithOptionImageViewHelp);

		textViewMessage.setText(R.string.popup_outgoing_restricted_to_favorites);

		// The checkbox, radio group and help icon are all hidden, leaving only the message and the
		// Add and No buttons.
		checkBoxOption.setVisibility(View.GONE);
		radioGroup.setVisibility(View.GONE);
		imageViewHelp.setVisibility(View.GONE);
		
		AlertDialog.Builder dialog = Application.AlertDialog(mThis);
		
		dialog.setView(contentView);
	
		dialog.setPositiveButton(getString(R.string.btn_add) ,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 확인버튼 클릭
				DBHandler dbHandler = DBHandler.open(mThis);
				// The current number and name are saved to favorites before the follow-up;
				// choosing No adds nothing and ends the flow.
				dbHandler.favoritesList.insertUpdate(mCalledNumber, mDisplayName, "");
				dbHandler.close();
				
				// Callers in this class pass 1 for a collect call or 2 for a reservation; any
				// other value only adds the favorite and shows a toast.
				switch (postAction)
				{
				case 1:
					// 즐겨찾기 추가 후 콜렉트콜을 하기 위해서 옵션을 진행
					showDialogStartCollectCall();
					break;
					
				case 2:
					// 즐겨찾기 추가 후 예약을 하기 위해서 시간 진행
					showDialogSetTime();
					break;
					
				default:
					// 즐겨찾기만 추가하고 종료
					L.Toast.show(mThis, getString(R.string.toast_add_to_favorites_completed), Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				}
			}
		});

		dialog.setNegativeButton(getString(R.string.btn_no), null);
		
		dialog.show();
	}

	private boolean checkCalledNumber(String calledNumber)
	{
		// An empty number with a saved last number fills the field and returns false, so the user
		// sees the number before confirming; with nothing saved the length check below decides.
		if (calledNumber.equals("")) {
			// 마지막 발신번호
			String number = L.FileDB.getString(mThis, Str.lastNumber, null);
			if (number!=null) {
				mCalledNumber = number;
				mDisplayName = getDisplayNameAndUpdateTextView(number);
				return (false);
			}
		}

		// Numbers shorter than PHONENUMBER_MIN_LENGTH stop the action with a toast and are not
		// saved.
		if (calledNumber.length() < Application.PHONENUMBER_MIN_LENGTH)
		{
			L.Toast.show(mThis, getString(R.string.toast_input_number_too_short), Toast.LENGTH_SHORT, Gravity.CENTER);
			return (false);
		}

		// 마지막 발신번호
		L.FileDB.putString(mThis, Str.lastNumber, calledNumber);

		return true;
	}

}
