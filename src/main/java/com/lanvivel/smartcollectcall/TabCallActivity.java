/*
 * Runs the outgoing-call screen as a state machine whose current state is held in mState. Every
 * event, whether a button press, a network reply, a polled status, a watchdog tick or a
 * phone-state change, goes through stateMain to the handler for the current state, and only
 * moveState changes the state. A call starts in the idle state. It sends a request over
 * Networking, and the reply's token triggers the first Firebase message. After that, a
 * once-a-second poll of the static mNewStatus turns remote statuses into actions. onDestroy stops
 * the poll, the watchdog and the phone listener exactly once.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Locale;

//
// TabCallActivity : 전화걸기 탭
//
// 상태(mState) : 0 대기, 1 발신 준비, 2 발신 중, 3 통화, 4 종료
//
public class TabCallActivity extends Activity {
    private final String TAG = "TabCallActivity";	// 로그용 TAG. 클래스 명칭과 동일하게 set. 이슈추적 용이.
    private final int REPEAT_NUM_DURING_START_CALL  = 4;
    private final int REPEAT_INTERVAL_IN_SEC        = 5;

    /**
     * Field initializers run after the Activity constructor, so `this` already exists here.
     * FireBase, DialogSelectID and Networking receive this reference before onCreate runs.
     */
    private Context mContext = this;

    // Layout Variables
    private TextView mTextViewCalledID = null;
    private TextView mTextViewMyPhoneNumber = null;
    private TextView mTextViewMyID = null;
    private TextView mTextViewCalledName = null;
    private TextView mTextViewStatus = null;
    private TextView mTextViewTime = null;
    private ImageButton mImageButtonCall = null;
    private ImageButton mImageButtonEmergencyCall = null;

    // Resources
    private long mTimeout = 0;
    final long MAX_TIMEOUT = 60;    // 60초

    /**
     * There are two separate Handlers so that removeCallbacksAndMessages(null) on one cancels only
     * its own loop. Both are created while the activity is constructed, so their runnables run on
     * that thread's Looper.
     */
    private Handler mWatchDog = new Handler();
    private Handler mMonitorNewStatus = new Handler();

    // call state
    private int mState = C.OUT_STATE_IDLE;
    /**
     * Set by the first startFinishOnlyOnce, so later calls return at once.
     */
    private boolean mFinishFlag = false;

    /**
     * Static, so it can be set without a reference to this activity. The poll reads it once a
     * second and then resets it to C.STATUS_IDLE. If two statuses are written within one second,
     * only the last one is dispatched.
     */
    public static int mNewStatus;
    /**
     * When true, the next onResume reloads the called ID and name from preferences and then clears
     * this flag.
     */
    public static boolean mRefreshOnResume = false;

    // FIREBASE
    private FireBase mFireBase = new FireBase(mContext);

    // TelephonyManager : PhoneCallListener
    private TelephonyManager mTelephonyManager = null;
    /**
     * A RINGING or OFFHOOK state from the phone sends ACTION_REQ_STOP_CALL. Only stateStartCall
     * handles that action; in other states it is only logged.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        // 전화 발신 및 착신에 대한 상태의 변화시 작동하는 함수
        @Override
        public void onCallStateChanged(int stateListen, String incomingNumber) {
            Log.d(TAG, "PhoneStateListener(): stateListen=" + stateListen + ", incomingNumber=" + incomingNumber);
            if (stateListen == TelephonyManager.CALL_STATE_RINGING
                    || stateListen == TelephonyManager.CALL_STATE_OFFHOOK) {
                stateMain(C.ACTION_REQ_STOP_CALL, null);
            }
        }

    };

    // Dialog : SelectID
    private DialogSelectID mSelectID = new DialogSelectID(mContext) {
        @Override
        public void onSelectedDialogSelectID(String name, String id) {
            // The choice is shown and also saved as the last called ID and name. checkStartCall
            // and onResume can then restore them.
            mTextViewCalledName.setText(name);
            mTextViewCalledID.setText(id);
            L.Pref.putString(mContext, Str.lastCalledID, id);
            L.Pref.putString(mContext, Str.lastCalledName, name);
        }
    };

    // Networking
    private Networking mNetworking = new Networking(mContext) {
        @Override
        public void onResultNetworking(String[] strings) {
            Log.d(TAG, "onResultNetworking(): params=" + strings);

            // Success needs at least two elements with the first equal to Str.Success, ignoring
            // case. Element [1] is the callee token that stateParepareCall reads.
            if (strings.length >= 2 && strings[0].equalsIgnoreCase(Str.Success)) {
                // 성공 : [1] 수신측 토큰
                stateMain(C.ACTION_REQ_START_CALL, strings);
            }
            else { // Fail
                // The reason is element [1] if present, otherwise element [0]. For example,
                // {"fail", "x"} gives "x" and {"fail"} gives "fail".
                String reason = strings[0];
                if (strings.length >= 2)
                    reason = strings[1];
                L.Toast.show(mContext, Networking.getReasonString(mContext, reason),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
                stateMain(C.ACTION_REQ_PREPARE_FAIL, new String[] {reason});
            }
        }
    };

    /**
     * Checks in a fixed order: registration, own Firebase token, network, called ID, callback
     * number. The first check that fails shows a toast and returns false.
     */
    private boolean checkStartCall() {
        if (!L.Pref.getBoolean(mContext, Str.registeredFlag, false)) {
            L.Toast.show(mContext, getString(R.string.toast_my_id_unregistered),
                    Toast.LENGTH_SHORT, Gravity.CENTER);
            return false;
        }
        else if (L.Pref.getString(mContext, Str.firebaseToken, "").equalsIgnoreCase("")) {
            L.Toast.show(mContext, getString(R.string.toast_firebase_token_empty),
                    Toast.LENGTH_SHORT, Gravity.CENTER);
            return false;
        }
        else if (!L.Sys.isOnline(mContext)) {
            L.Toast.show(mContext, getString(R.string.reason_network_fail),
                    Toast.LENGTH_SHORT, Gravity.CENTER);
            return false;
        }
        else if (mTextViewCalledID.length() < 1) {
            // An empty called ID is refilled from the last saved ID and name, but the method still
            // returns false, so the user must press again. The toast appears only if the ID is
            // still empty after the refill.
            mTextViewCalledID.setText(L.Pref.getString(mContext, Str.lastCalledID, ""));
            mTextViewCalledName.setText(L.Pref.getString(mContext, Str.lastCalledName, ""));
            if (mTextViewCalledID.length() < 1) {
                L.Toast.show(mContext, getString(R.string.screen_called_id_required),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
            }
            return false;
        }
        else if (mTextViewMyPhoneNumber.length() < 1) {
            L.Toast.show(mContext, getString(R.string.screen_callback_number_required),
                    Toast.LENGTH_SHORT, Gravity.CENTER);
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the session that onDestroy saves with FireBaseSession.save.
        FireBaseSession.load(mContext);

        setContentView(R.layout.activity_tab_call);

        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        mTextViewCalledName = (TextView) findViewById(R.id.callTextViewCalledName);
        mTextViewCalledID = (TextView) findViewById(R.id.callTextViewCalledID);
        mTextViewMyPhoneNumber = (TextView) findViewById(R.id.callTextViewMyPhoneNumber);
        mTextViewMyID = (TextView) findViewById(R.id.callTextViewMyID);
        mTextViewStatus = (TextView) findViewById(R.id.callTextViewStatus);
        mTextViewTime = (TextView) findViewById(R.id.callTextViewTime);

        mImageButtonCall = (ImageButton) findViewById(R.id.callImageButtonCall);
        mImageButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preconditions are checked only when idle. In any other state the same button
                // sends the stop action instead.
                if (mState == C.OUT_STATE_IDLE && !checkStartCall())
                    return;

                if (mState == C.OUT_STATE_IDLE) {
                    // A plain call requests no ringer-volume change. The emergency button sets 50
                    // or 100 through its dialog.
                    MyCallState.mRequestRingerVolumePercent = 0;
                    MyCallState.setSend(mTextViewCalledID.getText().toString());
                    stateMain(C.ACTION_REQ_PREPARE_CALL, null);
                }
                else {
                    stateMain(C.ACTION_REQ_STOP_CALL, null);
                }
            }
        });

        mImageButtonEmergencyCall = (ImageButton) findViewById(R.id.callImageButtonEmercencyCall);
        mImageButtonEmergencyCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == C.OUT_STATE_IDLE && !checkStartCall())
                    return;

                if (mState == C.OUT_STATE_IDLE) {
                    MyCallState.mRequestRingerVolumePercent = 0;
                    // Unlike the plain call button, this one starts the call only after a volume
                    // item is picked, through the dialog's handler.
                    showDialogSelectCalledPhoneRingerVolume();
                }
                else {
                    stateMain(C.ACTION_REQ_STOP_CALL, null);
                }
            }
        });

        ImageButton imageButtonCalledID = (ImageButton) findViewById(R.id.callImageButtonCalledID);
        imageButtonCalledID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHOW Input Dialog
                new DialogInput(mContext){
                    @Override
                    public void onClickInputDialog(String id) {
                        // Empty input is ignored. The name is cleared because a typed ID no longer
                        // matches a saved contact name.
                        if (!id.equalsIgnoreCase("")) {
                            mTextViewCalledID.setText(id);
                            mTextViewCalledName.setText("");
                            L.Pref.putString(mContext, Str.lastCalledID, id);
                            L.Pref.putString(mContext, Str.lastCalledName, "");
                        }
                    }
                }.start(getString(R.string.screen_called_id),
                        mTextViewCalledID.getText().toString(), null, InputType.TYPE_CLASS_NUMBER);
            }
        });

        // SET BUTTON : 상대방 ID 선택(연락처)
        ImageButton imageButtonMyContactID = (ImageButton) findViewById(R.id.callImageButtonCalledIDList);
        imageButtonMyContactID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result of 0 is treated as no contacts to choose from.
                int result = mSelectID.show();
                if (result == 0) {
                    L.Toast.show(mContext, getString(R.string.toast_no_data_for_contact), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        });

        // SET BUTTON : 내 전화번호
        ImageButton imageButtonMyPhoneNumber = (ImageButton) findViewById(R.id.callImageButtonMyPhoneNumber);
        imageButtonMyPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHOW Input Dialog : 전화번호
                new DialogInput(mContext){
                    @Override
                    public void onClickInputDialog(String phoneNumber) {
                        if (!phoneNumber.equalsIgnoreCase("")) {
                            mTextViewMyPhoneNumber.setText(phoneNumber);
                            // Saved under lastMyPhoneNumber, which
                            // updateMyIDAndPhoneNumberOnScreen reloads on every resume.
                            L.Pref.putString(mContext, Str.lastMyPhoneNumber, phoneNumber);
                        }
                    }
                }.start(getString(R.string.screen_callback_number),
                        mTextViewMyPhoneNumber.getText().toString(),
                        getString(R.string.screen_callback_number_tip), C.INPUT_TYPE_PHONE);
            }
        });

        // This must run after the findViewById calls because moveState touches the status, time
        // and call-button views. Passing false resets the normal-release count to 0.
        moveState(C.OUT_STATE_IDLE, false);
        startPhoneStateListen();
        startMonitorNewStatus();
    }

    /**
     * Item 0 requests 50 percent and item 1 requests 100 percent; other items keep the 0 set by
     * the caller. Any pick then fires ACTION_REQ_PREPARE_CALL.
     */
    private void showDialogSelectCalledPhoneRingerVolume() {
        Application.AlertDialog(mContext)
                .setTitle(getString(R.string.popup_called_party_ringer_volume))
                .setItems(R.array.ringer_volume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                MyCallState.mRequestRingerVolumePercent = 50;
                                break;
                            case 1:
                                MyCallState.mRequestRingerVolumePercent = 100;
                                break;
                            default:
                                break;
                        }
                        stateMain(C.ACTION_REQ_PREPARE_CALL, null);
                    }
                })
                .show();
                // This runs right after show() returns, before any item is picked, so it logs the
                // value in effect before the choice.
                Log.e(TAG, "showDialogSelectCalledPhoneRingerVolume()" +
                        ": mRequestRingerVolumePercent=" + MyCallState.mRequestRingerVolumePercent);
    }

    /**
     * Polls mNewStatus every 1000 ms. Each received status maps to the action of the same name.
     * For example, C.STATUS_RCV_REL_NORMAL while in the start-call state becomes
     * ACTION_RCV_REL_NORMAL, which returns to idle and increments the normal-release count.
     */
    private void startMonitorNewStatus() {
        mMonitorNewStatus.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (mNewStatus) {
                    case C.STATUS_RCV_RINGBACK:
                        stateMain(C.ACTION_RCV_RINGBACK, null);
                        break;
                    case C.STATUS_RCV_REL_BUSY:
                        stateMain(C.ACTION_RCV_REL_BUSY, null);
                        break;
                    case C.STATUS_RCV_REL_DISCONNECT:
                        stateMain(C.ACTION_RCV_REL_DISCONNECT, null);
                        break;
                    case C.STATUS_RCV_REL_NORMAL:
                        stateMain(C.ACTION_RCV_REL_NORMAL, null);
                        break;
                    default:
                        break;
                }
                mNewStatus = C.STATUS_IDLE;
                // The runnable reposts itself only after it runs, so the loop continues until
                // stopMonitorNewStatus removes the pending post.
                mMonitorNewStatus.postDelayed(this,1000);
            }
        },1000);
    }

    /**
     * Removing every pending message on this handler ends the poll loop, because no copy is left
     * to repost itself.
     */
    private void stopMonitorNewStatus() {
        // remove callbacks
        mMonitorNewStatus.removeCallbacksAndMessages(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // ID 설정 나의 ID, registered면 내부의 ID값, unregistered면 resource의 메시지 확인
        updateMyIDAndPhoneNumberOnScreen();

        if (mRefreshOnResume) {
            mTextViewCalledID.setText(L.Pref.getString(mContext, Str.lastCalledID, ""));
            mTextViewCalledName.setText(L.Pref.getString(mContext, Str.lastCalledName, ""));
            mRefreshOnResume = false;
        }
    }

    /**
     * Shows the stored ID, or the unregistered text when none is stored. The callback number
     * defaults to empty, which checkStartCall rejects.
     */
    private void updateMyIDAndPhoneNumberOnScreen() {
        // 나의 ID. 내 아이디 (이름 아님)
        String id = L.Pref.getString(mContext, Str.registeredMyID,
                getString(R.string.screen_my_id_unregistered));
        mTextViewMyID.setText(id);

        // 나의 전화번호
        mTextViewMyPhoneNumber.setText(L.Pref.getString(mContext, Str.lastMyPhoneNumber, ""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs before FireBaseSession.save, so no timer or listener can change the
        // session after it is saved.
        startFinishOnlyOnce();
        FireBaseSession.save(mContext);
    }

    /**
     * Stops the status poll, the watchdog and the phone listener. The flag makes repeated calls do
     * nothing.
     */
    private void startFinishOnlyOnce() {
        if (mFinishFlag)
            return;
        mFinishFlag = true;
        stopMonitorNewStatus();
        stopWatchDog();
        stopPhoneStateListen();
    }

    /**
     * Resets the tick counter and shows one dot for 0. Each tick either stops the call, reposts
     * itself, or fires the timeout. At the timeout it does not repost, so the loop ends by itself.
     */
    private void startWatchDog() {
        mTimeout = 0;
        updateTimeoutOnScreen(mTimeout);
        mWatchDog.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While IncomingActivity.mRunFlag is set, the outgoing call is stopped and the
                // loop ends without a repost.
                if (IncomingActivity.mRunFlag) {
                    stateMain(C.ACTION_REQ_STOP_CALL, null);
                    return;
                }
                if (mTimeout < MAX_TIMEOUT) {
                    mTimeout++;
                    updateTimeoutOnScreen(mTimeout);
                    // After the 60th increment, mTimeout equals MAX_TIMEOUT, so ACTION_REQ_TIMEOUT
                    // is sent instead of another post.
                    if (mTimeout < MAX_TIMEOUT)
                        mWatchDog.postDelayed(this, 1000);
                    else // Time Out
                        stateMain(C.ACTION_REQ_TIMEOUT, null);
                }
            }
        }, 1000);
    }

    private void stopWatchDog() {
        // remove callbacks
        mWatchDog.removeCallbacksAndMessages(null);
    }

    //-- WatchDog Timer 
    private void updateTimeoutOnScreen(long timeoutInSeconds) {
        // The tick count modulo 5 picks one to five dots. For example, 7 gives 2, which shows
        // "...", and 5 wraps back to ".".
        String[] strarray = { ".", "..", "...", "....", "....."};
        long remainder = timeoutInSeconds % 5;
        mTextViewTime.setText(strarray[(int) remainder]);
    }

    //-- Phone State 
    //
    // 전화를 걸었을 때 (발신) 및 업무를 시작할 때 사용
    //
    private void startPhoneStateListen() {
        Log.d(TAG, "startPhoneStateListen() ....");
        // Registers the shared listener instance; stopPhoneStateListen unregisters that same
        // instance.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    //
    // 전화를 받았을 때 (착신) 및 업무를 종료할때 사용
    //
    private void stopPhoneStateListen() {
        Log.d(TAG, "stopPhoneStateListen() ....");
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    //-- Call Manager 
    //
    // moveState : boolean normalRelease ( true : 정상 종료 횟수 증가, false : 정상 종료 횟수 초기화 )
    //
    // 목적 : 상태 값을 바꾸고 버튼 상태를 변경한다.
    //
    private void moveState(int newState, boolean normalRelease) {
        // Going to idle hides the status and timer and clears the Firebase session for this TAG.
        // normalRelease true increments mLastCalledNormalReleaseCount and false resets it, so the
        // count holds consecutive normal endings. The call button is gray and disabled while
        // preparing, red and enabled as a hang-up while calling, and green otherwise.
        int oldState = mState;
        mState = newState;
        Log.e(TAG, "moveState(): oldState=" + oldState + ", newState=" + mState);

        if (mState == C.OUT_STATE_IDLE) {
            mTextViewStatus.setVisibility(View.INVISIBLE);
            mTextViewTime.setVisibility(View.INVISIBLE);

            FireBaseSession.clear(TAG);

            if (normalRelease) {
                MyCallState.mLastCalledNormalReleaseCount++;
            } else {
                MyCallState.mLastCalledNormalReleaseCount = 0;
            }

        } else {
            mTextViewStatus.setVisibility(View.VISIBLE);
            mTextViewTime.setVisibility(View.VISIBLE);
        }

        switch (mState) {
            case C.OUT_STATE_PREPARE_CALL:
                mImageButtonCall.setImageResource(R.drawable.ic_btn_hookoff_gray);
                mImageButtonCall.setEnabled(false);
                break;
            case C.OUT_STATE_START_CALL:
                mImageButtonCall.setImageResource(R.drawable.ic_btn_hookon_red);
                mImageButtonCall.setEnabled(true); // RELEASE
                break;
            default:
                mImageButtonCall.setImageResource(R.drawable.ic_btn_hookoff_green);
                mImageButtonCall.setEnabled(true);
                break;
        }

    }

    private void stateMain(int action, String[] strings) {
        // Dispatches on the current state, and each handler decides any transition. The
        // communicate and stop-call handlers only log, and an unknown state is ignored.
        switch (mState) {
            case C.OUT_STATE_IDLE:
                stateIdle(action, strings);
                break;
            case C.OUT_STATE_PREPARE_CALL:
                stateParepareCall(action, strings);
                break;
            case C.OUT_STATE_START_CALL:
                stateStartCall(action, strings);
                break;
            case C.OUT_STATE_COMMUNICATE:
                stateCommunicate(action, strings);
                break;
            case C.OUT_STATE_STOP_CALL:
                stateStopCall(action, strings);
                break;
            default:
                break;
        }
    }

    private void stateIdle(int action, String[] strings) {
        // Only ACTION_REQ_PREPARE_CALL is handled. Any other action leaves msg empty, which clears
        // the status text.
        String msg = "";

        switch (action) {
            case C.ACTION_REQ_PREPARE_CALL:
                // Networking : 발신 요청
                String calledID = mTextViewCalledID.getText().toString();
                String calledName = mTextViewCalledName.getText().toString();
                String phoneNumber = mTextViewMyPhoneNumber.getText().toString();

                // The reply arrives later in onResultNetworking, which sends a start or fail
                // action back through stateMain.
                mNetworking.start(Str.call, calledID, "", TAG);

                // Database : 콜로그에 항목추가
                DBHandler dbHandler = DBHandler.open(mContext);
                // Logs the attempt as an outgoing ("O") entry before any reply, so failed attempts
                // are logged too.
                dbHandler.insertCalllog(new Date(), phoneNumber,
                        Application.mergeDisplayName(calledName, calledID), "", "O", Application.STR_OK);
                dbHandler.close();

                msg = getString(R.string.screen_status_req_prepare_call);
                // The watchdog starts here and keeps running into the start-call state, so one
                // 60-tick limit covers both waiting phases.
                startWatchDog();
                moveState(C.OUT_STATE_PREPARE_CALL, false);
                break;
            default:
                Log.e(TAG, "stateIdle(): unknown action=" + action);

        }

        mTextViewStatus.setText(msg);

    }

    private void stateParepareCall(int action, String[] strings) {
        String msg = "";

        switch (action) {
            case C.ACTION_REQ_PREPARE_FAIL:
                stopWatchDog();
                moveState(C.OUT_STATE_IDLE, false);
                break;

            case C.ACTION_REQ_START_CALL:
                // onResultNetworking sends this action only when the array has at least two
                // elements, so index 1 is present.
                String calledIDToken = strings[1];
                String myID = mTextViewMyID.getText().toString();
                String myPhoneNumber = mTextViewMyPhoneNumber.getText().toString();

                Log.d(TAG, "stateParepareCall(): toToken=" + calledIDToken);

                // 콜시작
                mFireBase.send_first(Str.IAM,
                        calledIDToken,
                        myID,
                        myPhoneNumber,
                        L.Pref.getString(mContext, Str.firebaseToken, ""),
                        (System.currentTimeMillis()));

                // The status format is filled with the fixed values 1 and 0.
                msg = String.format(getString(R.string.screen_status_req_start_call),
                        1L, 0L);
                moveState(C.OUT_STATE_START_CALL, false);
                break;
            default:
                Log.e(TAG, "stateParepareCall(): unknown action=" + action);
        }

        mTextViewStatus.setText(msg);
    }

    private void stateStartCall(int action, String[] strings) {
        String msg = "";

        switch (action) {
            // 통화시작(start)
            case C.ACTION_RCV_RINGBACK:
                Log.e(TAG, "stateStartCall(): mLastCalledVersionCode=" + MyCallState.mLastCalledVersionCode
                        + ", mResponseRingerVolumePercent=" + MyCallState.mResponseRingerVolumePercent);
                msg = getString(R.string.screen_status_rcv_ringback);
                // 통화 시작하면 ResponseRingerVolumePercent가 값이 있다
                if (MyCallState.mLastCalledVersionCode > 0 && MyCallState.mResponseRingerVolumePercent > 0) {
                    msg += String.format(Locale.ENGLISH, " (%d%% UP)", MyCallState.mResponseRingerVolumePercent);
                }

                // 광고표시
                if (MainActivity.mExternalActivity != null) {
                    ((MainActivity)MainActivity.mExternalActivity).mAdView.show();
                }

                break;
            // 수신자가 비지 Signal
            case C.ACTION_RCV_REL_BUSY:
                L.Toast.show(mContext, getString(R.string.screen_status_rcv_rel_busy), Toast.LENGTH_SHORT, Gravity.CENTER);
                stopWatchDog();
                moveState(C.OUT_STATE_IDLE, false);
                break;
            // The watchdog sends this action only after it has stopped reposting, so no
            // stopWatchDog call is needed here.
            case C.ACTION_REQ_TIMEOUT: // no response from called-party
                L.Toast.show(mContext, getString(R.string.screen_status_req_timeout), Toast.LENGTH_SHORT, Gravity.CENTER);
                moveState(C.OUT_STATE_IDLE, false);
                break;
            // 비정상 연결 끊김
            case C.ACTION_RCV_REL_DISCONNECT:
                L.Toast.show(mContext, getString(R.string.screen_status_rcv_rel_disconnect), Toast.LENGTH_SHORT, Gravity.CENTER);
                stopWatchDog();
                moveState(C.OUT_STATE_IDLE, false);
                break;
            // 정상 연결 끊김
            case C.ACTION_RCV_REL_NORMAL:
                L.Toast.show(mContext, getString(R.string.screen_status_rcv_rel_normal), Toast.LENGTH_SHORT, Gravity.CENTER);
                stopWatchDog();
                moveState(C.OUT_STATE_IDLE, true);
                break;
            // 사용종료
            case C.ACTION_REQ_STOP_CALL:
                // A user stop sends REL over Firebase before going idle. The remote release cases
                // that follow send nothing.
                mFireBase.send_next(Str.REL);
                L.Toast.show(mContext, getString(R.string.screen_status_req_stop_call), Toast.LENGTH_SHORT, Gravity.CENTER);
                stopWatchDog();
                moveState(C.OUT_STATE_IDLE, false);
                break;
            default:
                Log.e(TAG, "stateStartCall(): unknown action=" + action);
        }

        mTextViewStatus.setText(msg);
    }

    private void stateCommunicate(int action, String[] strings) {
        switch (action) {
            default:
                Log.e(TAG, "stateCommunicate(): unknown action=" + action);

        }
    }

    private void stateStopCall(int action, String[] strings) { // Yet, ignore this
        switch (action) {
            default:
                Log.e(TAG, "stateStopCall(): unknown action=" + action);
        }
    }


}
