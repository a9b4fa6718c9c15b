/*
 * Keeps one process-wide messaging session in static fields: peer tokens, sender ID, callback, and
 * the current and highest dialog IDs. load() fills them once from L.Pref, set() replaces them and
 * raises the maximum, clear() zeroes only the dialog ID, and save() writes all six back.
 * MainActivity loads in onCreate and saves in onDestroy.
 */
package com.lanvivel.smartcollectcall;

import android.content.Context;
import android.util.Log;

public class FireBaseSession {
    final static String TAG = "1#FireBaseSession";
    public static String mToToken;
    public static String mFromID;
    public static String mFromCallback;
    public static String mFromToken;
    /**
     * Zero means no current dialog: clear() sets it, and load() defaults to it when nothing is
     * stored.
     */
    public static long mDialogID;
    /**
     * Only set() raises it; nothing here lowers it except load() replacing it with the stored
     * value.
     */
    public static long mMaxDialogID;

    static final String PrefSessionToToken      = "PrefSessionToToken";         // mToToken
    static final String PrefSessionFromID       = "PrefSessionFromID";          // mFromID
    static final String PrefSessionFromCallback = "PrefSessionFromCallback";    // mFromCallback
    static final String PrefSessionFromToken    = "PrefSessionFromToken";       // mFromToken
    static final String PrefSessionDialogID     = "PrefSessionDialogID";        // mDialogID
    static final String PrefMaxDialogID = "PrefMaxDialogID";            // mMaxDialogID

    /**
     * Static, so the flag lasts for the whole process. A second load() keeps the in-memory values
     * even if the preferences changed since.
     */
    public static boolean mIsLoaded = false;

    public static void save(Context context) {
        Log.e(TAG, "save(): start ...");
        L.Pref.putString(context, PrefSessionToToken, mToToken);
        L.Pref.putString(context, PrefSessionFromID, mFromID);
        L.Pref.putString(context, PrefSessionFromCallback, mFromCallback);
        L.Pref.putString(context, PrefSessionFromToken, mFromToken);
        L.Pref.putLong(context, PrefSessionDialogID, mDialogID);

        L.Pref.putLong(context, PrefMaxDialogID, mMaxDialogID);
    }

    public static void load(Context context) {
        if (mIsLoaded) {
            Log.e(TAG, "load(): already loaded ...");
            return;
        } else
            mIsLoaded = true;

        Log.e(TAG, "load(): start ...");
        mToToken = L.Pref.getString(context, PrefSessionToToken, "");
        mFromID = L.Pref.getString(context, PrefSessionFromID, "");
        mFromCallback = L.Pref.getString(context, PrefSessionFromCallback, "");
        mFromToken = L.Pref.getString(context, PrefSessionFromToken, "");
        mDialogID = L.Pref.getLong(context, PrefSessionDialogID, 0);

        mMaxDialogID = L.Pref.getLong(context, PrefMaxDialogID, 0);
    }

    /**
     * Example: with mMaxDialogID 5, set(..., 3) leaves it at 5 and set(..., 7) raises it to 7.
     * Arguments are stored exactly as given, null included.
     */
    public static void set(String toToken, String fromID, String fromCallback, String fromToken, long dialogID) {
        mToToken = toToken;
        mFromID = fromID;
        mFromCallback = fromCallback;
        mFromToken = fromToken;
        mDialogID = dialogID;

        if (mDialogID > mMaxDialogID)
            mMaxDialogID = mDialogID;
    }

    /**
     * Tokens, sender and callback stay in place, so a later save() still persists them, together
     * with dialog ID 0.
     */
    public static void clear(String message) {
        mDialogID = 0;
        Log.e(TAG, message + ":clear() ...");
    }

    public static long getDialogID() {
        return mDialogID;
    }

    public static long getMaxDialogID() {
        return mMaxDialogID;
    }
}
