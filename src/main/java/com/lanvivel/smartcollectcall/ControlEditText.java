/*
 * Configures an EditText for one of three input kinds. Every field gets a length cap of
 * mEditTextLength characters. ID fields also drop any inserted text that is not plain letters and
 * digits and show a toast. Phone fields get a numeric input type, and ID and password fields get a
 * private IME option.
 */
package com.lanvivel.smartcollectcall;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlEditText {
  final String TAG = "ControlEditText";

  private Context     mContext = null;

  private int         mEditTextLength = 20;
  private int         mEditTextInputType   = InputType.TYPE_NULL;
  private String      mEditTextImeType     =  "";

  // ┌─────────────────────────────────┐
  // │ コンストラクタ                                                    │
  // └─────────────────────────────────┘
  public ControlEditText(final Context context) {
    mContext = context;
  }


  // ┌─────────────────────────────────┐
  // │ セット　メソッド                                                  │
  // └─────────────────────────────────┘
  public void set(EditText editText, int inputType) {
    // Both settings are reset on every call so values from a previous field do not carry over.
    mEditTextInputType = InputType.TYPE_NULL;
    mEditTextImeType = "";
    switch(inputType) {
      case C.INPUT_TYPE_ID:
        mEditTextImeType = "defaultInputmode=english";
        break;
      case C.INPUT_TYPE_PWD:
        mEditTextImeType = "defaultInputmode=english";
        break;
      case C.INPUT_TYPE_PHONE:
        mEditTextInputType = InputType.TYPE_CLASS_NUMBER;
        break;
    }
    editText.setFilters(new InputFilter[] {
       new InputFilter.LengthFilter(mEditTextLength),
       new InputFilter() {
         @Override
         public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
           // Returning "" drops the whole inserted chunk and null accepts it unchanged; pasting
           // "ab-1" into an ID field inserts nothing.
           if(inputType == C.INPUT_TYPE_ID) {
             final Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
             final Matcher matcher = pattern.matcher(source);
             if (!matcher.matches()) {
               L.Toast.show(mContext, mContext.getString(R.string.notification_only_letters_numbers), Toast.LENGTH_SHORT, Gravity.CENTER);
               return "";
             }
           }
           return null;
         }
       }
     });

     // TYPE_NULL here means the field's existing input type is left untouched.
     if(mEditTextInputType != InputType.TYPE_NULL) {
       editText.setInputType(mEditTextInputType);
     }

     if(!mEditTextImeType.equalsIgnoreCase("")) {
       editText.setPrivateImeOptions(mEditTextImeType);
     }
  }

}
