/*
 * Registers the ID and password typed here. The button checks the fields, picks the push token,
 * saves ID and password to preferences and starts a register request. The Networking callback
 * marks the app registered and closes the screen on Success, or otherwise shows the reason.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Registers my ID and password with the app server, with the push token that calls reach me on.
 */
public class TabRegisterActivity extends Activity {
    private final String TAG = "TabRegisterActivity";
    private Context mContext = this;

    private EditText mEditTextID = null;
    private EditText mEditTextPwd = null;

    /**
     * This initializer runs after mContext's, so the Networking gets the activity rather than
     * null.
     */
    private Networking mNetworking = new Networking(mContext) {
        @Override
        public void onResultNetworking(String[] result) {
            // Success is matched regardless of case; any other first element is handled as a
            // failure.
            if (result[0].equalsIgnoreCase(Str.Success)) {
                L.Pref.putBoolean(mContext, Str.registeredFlag, true);
                L.Toast.show(mContext, Networking.getReasonString(mContext, Str.Success), Toast.LENGTH_SHORT, Gravity.CENTER);
                finish();
            } else {
                // A failure result with two or more elements shows the text for its second
                // element; a single-element result shows the text for its first.
                String reason = (result.length >= 2) ? result[1] : result[0];
                L.Toast.show(mContext, Networking.getReasonString(mContext, reason), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_register);

        mEditTextID = (EditText) findViewById(R.id.registerEditTextID);
        mEditTextPwd = (EditText) findViewById(R.id.registerEditTextPwd);
        new ControlEditText(mContext).set(mEditTextID, C.INPUT_TYPE_ID);
        new ControlEditText(mContext).set(mEditTextPwd, C.INPUT_TYPE_PWD);
        // The last registered ID is prefilled, but the password field starts empty.
        mEditTextID.setText(L.Pref.getString(mContext, Str.registeredMyID, ""));

        Button button = (Button) findViewById(R.id.registerButtonRegister);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = mEditTextID.getText().toString();
                String pwd = mEditTextPwd.getText().toString();
                if (id.isEmpty() || pwd.isEmpty()) {
                    L.Toast.show(mContext, getString(R.string.toast_empty_fields), Toast.LENGTH_SHORT, Gravity.CENTER);
                    return;
                }

                // A pending new token goes out first, since the current one is being replaced.
                String token = L.Pref.getString(mContext, Str.firebaseTokenNew, "");
                if (token.isEmpty())
                    token = L.Pref.getString(mContext, Str.firebaseToken, "");
                // With neither the pending nor the current token saved, no request is sent, since
                // there is no token to register.
                if (token.isEmpty()) {
                    L.Toast.show(mContext, getString(R.string.toast_firebase_token_empty), Toast.LENGTH_SHORT, Gravity.CENTER);
                    return;
                }

                // ID and password are stored before the request starts, so they stay saved even if
                // registration then fails.
                L.Pref.putString(mContext, Str.registeredMyID, id);
                L.Pref.putString(mContext, Str.registeredMyPwd, pwd);
                mNetworking.start(Str.register, "", token, TAG);
            }
        });
    }
}
