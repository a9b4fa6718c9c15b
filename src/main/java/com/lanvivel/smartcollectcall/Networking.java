/*
 * Sends one command at a time to a server and hands the parsed reply to a subclass. start() checks
 * the busy flag and the registered flag, then builds a delimited message from the stored id and
 * password plus either a token or a destination number. It also derives a check code from the id
 * and launches the background task request. That task posts the message and turns the reply, or
 * the failure, into a string array. It saves the token after a successful register or update,
 * calls onResultNetworking on the main thread and only then clears the busy flag. getReasonString
 * maps reply codes to localized text.
 */
package com.lanvivel.smartcollectcall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class Networking {
    private String TAG = "Networking";
    final String DEFAULT_VALUE = "";
    final String MY_VERSION = "1";
    /**
     * Setting that points requests at another server; the default is the app's own.
     */
    static final String prefServerUrl = "prefServerUrl";
    private Context mContext = null;
    /**
     * Busy flag, set in start() and cleared only at the end of onPostExecute, so one instance runs
     * one request at a time.
     */
    private boolean mRunFlag = false;
    private String mCommand = DEFAULT_VALUE;
    private String mData = DEFAULT_VALUE;
    private String mToken = DEFAULT_VALUE; // Firebase token
    private String mVerifyCode =DEFAULT_VALUE;
    private String mReqCode = null;
    private String mPackageName = null;

    public Networking(Context context) {
        this.mContext = context;
    }

    /**
     * Failure code used as the second result element when no usable reply arrives; only the catch
     * blocks in doInBackground set it.
     */
    private String mResultNullReason = DEFAULT_VALUE;

    /**
     * call request
     * @param commandString
     * @param destMobileNumber
     * @return true:success, false:fail
     */
    public boolean start(String commandString, String destMobileNumber, String token, String reqCode) {
        // A second call before the reply arrives is refused with false. This includes calls made
        // from inside onResultNetworking, because the flag is cleared only after that callback
        // returns.
        if (mRunFlag) {
            Log.e(TAG, "start(): already started .................");
            return false;
        }

        // Every command except register needs the registered flag saved in preferences, so
        // register is the only command allowed before registration.
        if (commandString.equalsIgnoreCase(Str.register) == false) {
            if (L.Pref.getBoolean(mContext, Str.registeredFlag, false) == false) {
                Log.e(TAG, "start(): not registered (command=" + commandString + ")");
                return false;
            }
        }

        mRunFlag = true;
        this.mReqCode = reqCode;
        this.mCommand = commandString;
        this.mData = DEFAULT_VALUE;

        String userID = L.Pref.getString(mContext, Str.registeredMyID, "");
        String userPwd = L.Pref.getString(mContext, Str.registeredMyPwd, "");
        this.mToken = token;
        mVerifyCode = getVerifyCode(userID);

        // Register and update send the same fields with the token last, while call puts the
        // destination number there instead. Any other command leaves mData empty, yet the request
        // is still sent.
        if (this.mCommand.equalsIgnoreCase(Str.register)) {
            mData = C.MSG_HEADER + C.MSG_DELIMITER + this.mCommand + C.MSG_DELIMITER + userID + C.MSG_DELIMITER + userPwd
                    + C.MSG_DELIMITER + this.mToken;
        }
        else if (this.mCommand.equalsIgnoreCase(Str.update)) {
            mData = C.MSG_HEADER + C.MSG_DELIMITER + this.mCommand + C.MSG_DELIMITER + userID + C.MSG_DELIMITER + userPwd
                    + C.MSG_DELIMITER + this.mToken;
        }
        else if (this.mCommand.equalsIgnoreCase(Str.call)) {
            mData = C.MSG_HEADER + C.MSG_DELIMITER + this.mCommand + C.MSG_DELIMITER + userID + C.MSG_DELIMITER + userPwd
                    + C.MSG_DELIMITER + destMobileNumber;
        }
        // mData holds the password, so only the command is logged
        Log.d(TAG, "start(): v=" + MY_VERSION + ", command=" + mCommand);
        new request().execute();
        return true;
    }

    // a third of the sum of the low bytes of the user id's characters
    private String getVerifyCode(String userId) {
        int idLength = userId.length();
        int sum = 0;

        for (int i = 0; i < idLength; i++) {
            char userIdChar = userId.charAt(i);
            sum += (userIdChar & 0x00ff);
        }
        // Integer division drops the remainder: for id "AB", 65 + 66 = 131, and 131 / 3 gives
        // "43". An empty id gives "0".
        return String.valueOf(sum / 3);
    }

    /**
     * AsyncTask runs doInBackground off the main thread and the other two callbacks on it; the
     * task reads the outer instance's fields that start() set.
     */
    private class request extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute() ....................");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.e(TAG, "doInBackground(): MY_VERSION=" + MY_VERSION
                    + ", mCommand=" + mCommand + ", mVerifyCode=" + mVerifyCode);
            try {
                // The server address comes from the prefServerUrl preference, with a built-in
                // address as fallback. Fields v, d and vc carry the version, the message and the
                // check code, and the request gives up after 3000 ms. The result is the body's own
                // text, without the text of nested elements.
                Document doc = Jsoup.connect(L.Pref.getString(mContext, prefServerUrl, "https://api.example/smart/collect/call/request.php"))
                        .data("v", MY_VERSION)
                        .data("d", mData)
                        .data("vc", mVerifyCode)
                        .timeout(3000)
                        .post();
                return doc.body().ownText();
            } catch (IOException err) {
                Log.e(TAG, "doInBackground(): err=" + err.toString());
                mResultNullReason = "NetworkFail";
            } catch (NullPointerException err) {
                Log.e(TAG, "doInBackground(): err=" + err.toString());
                mResultNullReason = "Error";
            } catch (ExceptionInInitializerError err) {
                Log.e(TAG, "doInBackground(): err=" + err.toString());
                mResultNullReason = "Error";
            } catch (java.lang.NoClassDefFoundError err) {
                Log.e(TAG, "doInBackground(): err=" + err.toString());
                mResultNullReason = "Error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            Log.d(TAG, "onPostExecute() ...................." + resultString);
            String[] resultArray;
            if (resultString != null && resultString.length() >= 2) {
                // the second character of the reply is the field separator
                String separator = resultString.substring(1, 2);
                // The first character is skipped and the rest is split: "1,Success,OK" gives
                // separator "," and the array {"Success", "OK"}. A two-character reply leaves an
                // empty string to split, giving {""}.
                resultArray = resultString.substring(2).split(separator);
            }
            else {
                // A null or one-character reply reaches the subclass as the pair {Error, failure
                // code}.
                resultArray = new String[] { Str.Error, mResultNullReason };
            }

            /** For Firebase
             * 회원가입/수정 성공시에
             * 등록된 token을 확인용으로 저장해 놓는다
             */
            if (resultArray[0].equalsIgnoreCase(Str.Success)) {
                // The sent token is saved only when the command was register or update and the
                // token is non-empty.
                if (mCommand.equalsIgnoreCase(Str.register) || mCommand.equalsIgnoreCase(Str.update)) {
                    if (mToken != null && !mToken.equalsIgnoreCase("")) {
                        Log.d(TAG, "onPostExecute(): write new token=" + mToken);
                        L.Pref.putString(mContext, Str.firebaseToken, mToken);
                    }
                }
            }

            onResultNetworking(resultArray);

            mRunFlag = false;
            super.onPostExecute(resultString);
        }
    }

    public abstract void onResultNetworking(String[] resultArray);

    /**
     * Matches case-insensitively against fixed reply codes, including the NetworkFail and Error
     * codes set locally by doInBackground. Any other code returns an empty string.
     */
    public static String getReasonString(Context context, String resultString) {
        if (resultString.equalsIgnoreCase("NetworkFail"))           resultString = context.getString(R.string.reason_network_fail);
        else if (resultString.equalsIgnoreCase("UpdateTokenFail"))  resultString = context.getString(R.string.reason_update_token_fail);
        else if (resultString.equalsIgnoreCase("RegisterFail"))     resultString = context.getString(R.string.reason_register_fail);
        else if (resultString.equalsIgnoreCase("UpdateFail"))       resultString = context.getString(R.string.reason_update_fail);
        else if (resultString.equalsIgnoreCase("UnknownCallingParty")) resultString = context.getString(R.string.reason_unknown_calling_party);
        else if (resultString.equalsIgnoreCase("UnknownCalledParty"))   resultString = context.getString(R.string.reason_unknown_called_party);
        else if (resultString.equalsIgnoreCase("UnknownCommand"))   resultString = context.getString(R.string.reason_unknown_command);
        else if (resultString.equalsIgnoreCase("AlreadyRegistered"))resultString = context.getString(R.string.reason_already_registered);
        else if (resultString.equalsIgnoreCase("Registered"))       resultString = context.getString(R.string.reason_registered);
        else if (resultString.equalsIgnoreCase("ServerError"))      resultString = context.getString(R.string.reason_server_error);
        else if (resultString.equalsIgnoreCase("Error"))            resultString = context.getString(R.string.reason_error);
        else if (resultString.equalsIgnoreCase("Success"))          resultString = context.getString(R.string.reason_success);
        else if (resultString.equalsIgnoreCase("UpdateYourApp"))    resultString = context.getString(R.string.reason_update_your_app);
        else resultString = "";
        return resultString;
    }
}
