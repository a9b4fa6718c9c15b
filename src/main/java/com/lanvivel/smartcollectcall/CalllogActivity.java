/*
 * Shows the stored call log as a searchable list. getCallLog copies up to MAX_CALL_LOG rows from
 * DBHandler into parallel arrays, and getMatchList rebuilds mIndex so that each list position maps
 * to a row whose name or number contains the search text. The inner adapter reports mMatchCount
 * rows and reads every field through mIndex, so mTotalCount, mMatchCount and mIndex must change
 * together before the list is redrawn. onResume reloads the log and shows every row, typing
 * refilters it, a tap either hands the entry to the dial pad or offers a normal call, and a long
 * press offers deletion, which reloads and refilters.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

////////////////////////////////////////////////////////////////////////////////////////////////////
// CalllogActivity                                                                                //
////////////////////////////////////////////////////////////////////////////////////////////////////
public class CalllogActivity extends Activity {

  /**
   * Holds the activity as a Context so the anonymous listeners below can pass it without naming
   * the outer instance.
   */
  private Context mThis = this;

  /**
   * Capacity of every parallel array below; getCallLog clamps the loaded row count to it.
   */
  private int MAX_CALL_LOG = Application.MAX_CALL_LOG;

  private EditText mEditTextSearch = null;
  private ListView mListView = null;

  private InputMethodManager  mImm = null;
  /**
   * Cleared in onPause, so only the first click after creation uses the toggle call and later
   * clicks use showSoftInput.
   */
  private boolean             mImmFirstFlag = true; // InputMethodManagerに関して、1回目の表示と2回目以降の表示を区別する。

  private NewArrayAdapter mAdapter = null;

  /**
   * Parallel arrays: slot i of each holds one call-log row as read by getCallLog, and only the
   * first mTotalCount slots hold current data.
   */
  private String  mDisplayName[] = new String[MAX_CALL_LOG];
  private String  mPhoneNumber[] = new String[MAX_CALL_LOG];
  private String  mShowMessage[] = new String[MAX_CALL_LOG];
  private String  mInsertTime[] = new String[MAX_CALL_LOG];
  private String  mCallDirection[] = new String[MAX_CALL_LOG];
  private String  mCallState[] = new String[MAX_CALL_LOG];
  private Uri     mPhotoUri[] = new Uri[MAX_CALL_LOG];
  private boolean mPhotoUriFlag[] = new boolean[MAX_CALL_LOG];
  /**
   * Maps list position to row slot; only the first mMatchCount entries are meaningful. After
   * getCallLog it is the identity, e.g. 0, 1, 2, and after a search for text found only in rows 1
   * and 4 it starts 1, 4.
   */
  private int     mIndex[] = new int[MAX_CALL_LOG];

  /**
   * Rows loaded by getCallLog, versus rows currently listed, which is what the adapter's getCount
   * returns.
   */
  private int     mTotalCount = 0;
  private int     mMatchCount = 0;

  /**
   * Search text used for the last filtering; getMatchList compares against it to skip work when
   * the text has not changed.
   */
  private String  mLastString = "";


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // Callbacks                                                                                    //
  //////////////////////////////////////////////////////////////////////////////////////////////////

  // ┌─────────────────────────────────┐
  // │ onCreate                        │
  // └─────────────────────────────────┘
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_calllog);
    mEditTextSearch = (EditText)findViewById(R.id.calllogEditTextSearch);
    mListView = (ListView)findViewById(R.id.calllogListView);

    mImm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

    // Seeding with the current text means the first afterTextChanged filters only if the text
    // really differs.
    mLastString = mEditTextSearch.getText().toString();


    // ┌─────────────────────────────────┐
    // │ Listener                        │
    // └─────────────────────────────────┘

    // ┌─────────────────────────────────┐
    // │ EditText.TextwatchListener      │
    // └─────────────────────────────────┘
    mEditTextSearch.addTextChangedListener(new TextWatcher(){
      // 文字列入力された後に実行される。
      public void afterTextChanged(Editable s) {
        int nCount;

        // The list is disabled while mIndex is rebuilt, so a click cannot read it mid-update.
        mListView.setEnabled(false);
        nCount = getMatchList();
        // -1 means the text equals mLastString, and the list is left as it is. Otherwise the
        // adapter is detached and reattached so the ListView rebuilds with the new count.
        if(nCount > -1) {
          mListView.setAdapter(null);
          mMatchCount = nCount;
          mListView.setAdapter(mAdapter);
        }
        mListView.setEnabled(true);
      }

      // 文字列が入力される直前に実行される。
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // afterTextChanged()より前、且つbeforeTextChangedより後に実行される。
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });


    // ┌─────────────────────────────────┐
    // │ EditText.FocusChangeListener    │
    // └─────────────────────────────────┘
    mEditTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean hasFocus) {
        // Hides the soft keyboard whenever the search field loses focus.
        if(!hasFocus) mImm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
      }
    });


    // ┌─────────────────────────────────┐
    // │ EditText.ClickListener          │
    // └─────────────────────────────────┘
    mEditTextSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mImmFirstFlag) {
          mImm.toggleSoftInputFromWindow(mEditTextSearch.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 1);
        }else{
          mImm.showSoftInput(mEditTextSearch, InputMethodManager.SHOW_FORCED);
        }
      }
    });

    // ┌─────────────────────────────────┐
    // │ ListView.ClickListener          │
    // └─────────────────────────────────┘
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("CalllogActivity", "ListView.onItemClick() ...");

        // The list position is translated through mIndex to the row slot. A null result from
        // unmergeDisplayName ends the tap with no action; otherwise element 0 is stored as the
        // name and element 1 as the ID.
        String [] strArry = Application.unmergeDisplayName(mDisplayName[mIndex[position]]);
        if(strArry == null) return;

        // Outgoingの場合、Dial Padに名前・IDを設定する。
        if(mCallDirection[mIndex[position]].equals("O")) {
          // Stores the name and ID under the last-called keys and sets
          // TabCallActivity.mRefreshOnResume before opening the main activity with Str.dialpad.
          L.Pref.putString(mThis, Str.lastCalledName,    strArry[0]);
          L.Pref.putString(mThis, Str.lastCalledID, strArry[1]);
          TabCallActivity.mRefreshOnResume = true;
          Application.startMainActivity(mThis, Str.dialpad, false);

        // Incoming(Answer/Missed)・通常発信の場合、通常電話発信のみ可能にする。
        }else if(mCallDirection[mIndex[position]].equals("I") || mCallDirection[mIndex[position]].equals("G")) {
          // Rows with any other direction code, such as "r", "r!" or "R", do nothing on a plain
          // tap.
          showCallNowDialog(mPhoneNumber[mIndex[position]], mDisplayName[mIndex[position]]);
        }
      }
    });

    // ┌─────────────────────────────────┐
    // │ ListView.LongClickListener      │
    // └─────────────────────────────────┘
    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("CalllogActivity", "ListView.onItemLongClick() ...");

        // The insert time is the key that deleteCalllog later receives to remove this row.
        String selectedTime  = mInsertTime[mIndex[position]];
        String menuName      = mDisplayName[mIndex[position]];

        showMenuDialog(selectedTime, menuName);

        return(true); // true:onItemClick()を実行しない。false:onItemClick()も実行する。
      }
    });


    // ┌─────────────────────────────────┐
    // │ ListView.create                 │
    // └─────────────────────────────────┘
    mAdapter = new NewArrayAdapter(this);
    // The list starts disabled and empty, with mMatchCount still 0; onResume loads the rows and
    // enables it.
    mListView.setEnabled(false);
    mListView.setAdapter(mAdapter);
  }


  // ┌─────────────────────────────────┐
  // │ start normal call dialog        │
  // └─────────────────────────────────┘
  private void showCallNowDialog(final String phoneNumber, final String displayName) {
    // Asks for confirmation with the number as the message; Yes dials through startNormalCall, and
    // No has no listener, so it only dismisses.
    AlertDialog.Builder  dialog;

    dialog = new AlertDialog.Builder(mThis);
    dialog.setTitle(R.string.popup_call_now);
    dialog.setMessage(phoneNumber);
    dialog.setPositiveButton(R.string.dw_btn_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        startNormalCall(phoneNumber, displayName); // ボタンがクリックされた時の処理
      }
    });
    dialog.setNegativeButton(R.string.dw_btn_no, null);
    dialog.show();
  }


  // ┌─────────────────────────────────┐
  // │ normal call                     │
  // └─────────────────────────────────┘
  private void startNormalCall(String phoneNumber, String displayName) {
    String  callPackageName;

    // The dialer package is chosen from the pref_sktflag setting and handed to L.Phone.startCall
    // with the number; displayName is not used here.
    callPackageName = L.Dialer.getDefaultCallPackageName(mThis, getString(R.string.pref_sktflag));
    L.Phone.startCall(mThis, phoneNumber, callPackageName);
  }


  // ┌─────────────────────────────────┐
  // │ MenuDialog                      │
  // └─────────────────────────────────┘
  private void showMenuDialog(final String selectedTime, String menuName) {
    // The menu has a single item, so index 0 in the click handler is the delete choice.
    String[]  strArry = new String[1];
    AlertDialog.Builder  dialog;

    strArry[0] = getString(R.string.popup_delete);
    dialog = Application.AlertDialog(mThis)
        .setTitle(menuName)
        .setItems(strArry, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if(which==0) {
              DBHandler dbHandler;
              String strTemp1;
              String strTemp2;
              boolean bTemp;

              dbHandler = DBHandler.open(mThis);
              // The reservation list is read before and after the delete. Non-empty before and
              // empty after means this row was the last reservation, so the alarm is stopped; e.g.
              // a non-empty string then "" triggers it, while "" then "" does not.
              strTemp1 = dbHandler.getReservationCalllog();
              if(!strTemp1.equals("")) bTemp = true;
              else                     bTemp = false;
              dbHandler.deleteCalllog(selectedTime);
              strTemp2 = dbHandler.getReservationCalllog();

              // 一旦予約リストが０件でない場合、且つ現在予約リストが０件
              if((bTemp == true) && (strTemp2.equals("")==true)) {
                Application.stopAlarm(mThis);
                L.Toast.show(mThis, getString(R.string.toast_cancel_collect_call_reservation), Toast.LENGTH_LONG, Gravity.CENTER);
              }
              dbHandler.close();

              // 一覧を再表示
              mTotalCount = getCallLog();
              // The search text stays, so the reloaded rows are matched against it again.
              mLastString = "";
              mMatchCount = getMatchList();
              // With empty search text, getMatchList sees "" equal to the cleared mLastString and
              // returns -1, so every reloaded row is shown through the identity mIndex.
              if(mMatchCount < 0) mMatchCount = mTotalCount;
              // The adapter redraws using the new mMatchCount.
              mAdapter.notifyDataSetChanged();
            }
          }
        });
    dialog.show();
  }


  // ┌─────────────────────────────────┐
  // │ onResume                        │
  // └─────────────────────────────────┘
  @Override
  public void onResume() {
    super.onResume();
    Log.d("CalllogActivity", "onResume");

    // Reloaded on every return to the screen. mIndex comes back as the identity and every loaded
    // row is listed; mLastString is not changed here.
    mTotalCount = getCallLog();
    mMatchCount = mTotalCount;

    // When the flag is set, resetting the adapter moves the list back to its first row. The flag
    // is cleared so this happens once per request.
    if(Application.mCallLogTopFlag == true) {
      Application.mCallLogTopFlag = false;
      mListView.setAdapter(mAdapter);
    }
    mAdapter.notifyDataSetChanged();

    mListView.setEnabled(true);
  }


  // ┌─────────────────────────────────┐
  // │ onPause                         │
  // └─────────────────────────────────┘
  @Override
  public void onPause() {
    Log.d("CalllogActivity", "onPause");

    // From now on a click on the search field uses showSoftInput instead of the toggle.
    mImmFirstFlag = false;
    mListView.setEnabled(false);

    super.onPause();
  }


  // ┌─────────────────────────────────┐
  // │ onDestroy                       │
  // └─────────────────────────────────┘
  @Override
  public void onDestroy() {
    // Detaches the adapter before the activity is torn down.
    mListView.setAdapter(null);
    super.onDestroy();
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // 文字列分析                                                                                   //
  //////////////////////////////////////////////////////////////////////////////////////////////////

  // ┌─────────────────────────────────┐
  // │ getMatchList                    │
  // └─────────────────────────────────┘
  // マッチする電話番号・名前を抽出する。
  // 抽出されたデータのインデックスをmIndex[]に作成し直す。
  private int getMatchList() {
    // Returns -1 when the text is unchanged, otherwise the number of matches, and overwrites only
    // that many leading mIndex entries. Matching is a case-sensitive substring test on name or
    // number, and empty text matches every row. Example: rows ("Ann", "0901") and ("Bob", "0802")
    // with text "08" give mIndex[0]=1 and a count of 1.
    String strNew;
    int i;
    int nCount = 0;

    strNew = mEditTextSearch.getText().toString();

    // 文字列に変化がない場合
    if(mLastString.equals(strNew)) {
      return -1;
    }

    mLastString = strNew;
    Log.d("CalllogActivity", "Word changed to " + mLastString);

    for(i=0; i<mTotalCount; i++) {
      if(mDisplayName[i].contains(strNew) || mPhoneNumber[i].contains(strNew)) {
        mIndex[nCount] = i;
        nCount++;
      }
    }

    return nCount;
  }


  // ┌─────────────────────────────────┐
  // │ getCallLog                      │
  // └─────────────────────────────────┘
  private int getCallLog() {
    // Opens and closes its own DBHandler on each call. It returns 0 when the cursor is null,
    // otherwise the cursor's row count clamped to MAX_CALL_LOG, keeping rows in the cursor's
    // order.
    DBHandler  dbHandler;
    Cursor dbCursor;
    int i;
    int nCount = 0;

    dbHandler = DBHandler.open(this);
    dbCursor = dbHandler.selectAllCalllog();
    if(dbCursor!=null) {
      // The cursor must be on the first row before the loop reads; each pass reads the current row
      // and then advances.
      dbCursor.moveToFirst();
      nCount = dbCursor.getCount();
      if(nCount>MAX_CALL_LOG) nCount = MAX_CALL_LOG;

      for(i=0; i<nCount; i++) {
        mPhoneNumber[i]     = dbCursor.getString(dbCursor.getColumnIndex( "phone_number" ));
        mDisplayName[i]     = dbCursor.getString(dbCursor.getColumnIndex( "display_name" ));
        mShowMessage[i]     = dbCursor.getString(dbCursor.getColumnIndex( "show_message" ));
        mInsertTime[i]      = dbCursor.getString(dbCursor.getColumnIndex( "insert_time" ));
        mCallDirection[i]   = dbCursor.getString(dbCursor.getColumnIndex( "call_direction" ));
        mCallState[i] = dbCursor.getString(dbCursor.getColumnIndex( "call_state" ));

        mPhotoUriFlag[i] = false;
        // Resets the mapping to the identity, so every loaded row is listable until the next
        // search.
        mIndex[i] = i;

        dbCursor.moveToNext();
      }
      dbCursor.close();
    }
    dbHandler.close();

    return nCount;
  }



  //////////////////////////////////////////////////////////////////////////////////////////////////
  // Adapter Class                                                                                //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  class NewArrayAdapter extends ArrayAdapter {
    /**
     * Used only for its layout inflater.
     */
    Activity context;

    NewArrayAdapter(Activity context) {
      // The array passed to the superclass is not what drives the list: getCount returns
      // mMatchCount and getView reads the arrays through mIndex.
      super(context, R.layout.activity_calllog_list_row, mDisplayName);
      this.context = context;
    }

    @Override
    public int getCount(){
      return mMatchCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Row views are recycled, so each view below is set on every call; for example the date
      // header's visibility is set in both branches.
      View item = convertView;

      LayoutInflater inflater = context.getLayoutInflater();
      if (item == null) {
        item = inflater.inflate(R.layout.activity_calllog_list_row, null);
      }

      // ┌─────────────────────────────────┐
      // │ Names                           │
      // └─────────────────────────────────┘
      TextView textView;
      textView = (TextView) item.findViewById(R.id.calllogTextViewDisplayName);
      textView.setText(mDisplayName[mIndex[position]]);
      textView = (TextView) item.findViewById(R.id.calllogTextViewPhoneNumber);
      textView.setText(mPhoneNumber[mIndex[position]]);


      // ┌─────────────────────────────────┐
      // │ InsertTime                      │
      // └─────────────────────────────────┘
      int     nAfterCount;
      String  strTempArry[];
      String  strTempArry2[];

      // The display form is split on spaces. Token 0 is shown as the date header and tokens 1 and
      // 2 together as the time, so the string needs at least three tokens.
      strTempArry = Application.dbDateToDisplay(mThis, mInsertTime[mIndex[position]]).split(" ");
      // The date header is shown on the first row and wherever the date differs from the row
      // above. Two rows on the same day show it only on the first of them.
      if(position != 0) {
        strTempArry2 = Application.dbDateToDisplay(mThis, mInsertTime[mIndex[position-1]]).split(" ");
        if(strTempArry[0].equals(strTempArry2[0])) nAfterCount = 0;
        else                                    nAfterCount = 1;
      } else {
        nAfterCount = 1;
      }
      TextView textViewTo = (TextView) item.findViewById(R.id.outgoingTextViewTo);
      if(nAfterCount == 0) {
        textViewTo.setVisibility(View.GONE);
      } else {
        textViewTo.setText(strTempArry[0]);
        // The empty listener makes the header clickable, so a tap on it is taken here and does
        // nothing.
        textViewTo.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          }
        });
        textViewTo.setVisibility(View.VISIBLE);
      }

      TextView textView2 = (TextView) item.findViewById(R.id.calllogTextViewInsertTime2);
      textView2.setText(strTempArry[1] + " " + strTempArry[2]);
      textView2.setTextColor(Color.WHITE); // 白になるように、デザインで指定した色を再度設定。

      // ┌─────────────────────────────────┐
      // │ Picture                         │
      // └─────────────────────────────────┘
      ImageView imageView;
      imageView = (ImageView) item.findViewById(R.id.calllogImageViewPicture);
      imageView.setImageResource(R.drawable.ic_btn_hookoff_gray);

      // ┌─────────────────────────────────┐
      // │ CallDirection                   │
      // └─────────────────────────────────┘
      ImageView imageView2;
      imageView2 = (ImageView) item.findViewById(R.id.calllogImageViewDirection);
      // Direction codes select the icon. "I" also checks the state against Application.STR_OK, and
      // "r" or "r!" turn the time yellow, which is why the white colour is set again above for
      // every row.
      if(mCallDirection[mIndex[position]].equals("O")) {
        imageView2.setImageResource(R.drawable.bg_outgoing2);
      }
      else if(mCallDirection[mIndex[position]].equals("I")) {
        if(mCallState[mIndex[position]].equals(Application.STR_OK)) {
          imageView2.setImageResource(R.drawable.bg_incoming2);
        } else {
          imageView2.setImageResource(R.drawable.bg_incoming_fail2);
        }
      }

      else if(mCallDirection[mIndex[position]].equals("r") ||
              mCallDirection[mIndex[position]].equals("r!")) {
        imageView2.setImageResource(R.drawable.bg_timer3);
        textView2.setTextColor(Color.parseColor("#F9C832"));
      }

      // [SKT]
      else if(mCallDirection[mIndex[position]].equals("R")) {
        imageView2.setImageResource(R.drawable.bg_outgoing_reserv2);
      }
      else if(mCallDirection[mIndex[position]].equals("G")) {
        imageView2.setImageResource(R.drawable.bg_outgoing_norm2);
      }

      return item;
    }

  }
}
