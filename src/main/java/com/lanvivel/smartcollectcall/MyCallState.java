/*
 * Holds the current call's state in static fields shared across the process: direction (1 from
 * setSend, 2 from setReceive), the last called id and ringer volume percentages. Each setter first
 * resets every field through clear.
 */
package com.lanvivel.smartcollectcall;

public class MyCallState {
    public static int mDirection = 0;

    public static String mLastCalledID = "";

    public static int mLastCalledVersionCode = 0;


    public static int mLastCalledNormalReleaseCount = 0;


    public static int mRequestRingerVolumePercent = 0;

    public static int mResponseRingerVolumePercent = 0;


    public static void clear() {
        mDirection = 0;

        mLastCalledID = "";

        mLastCalledVersionCode = 0;


        mLastCalledNormalReleaseCount = 0;


        mRequestRingerVolumePercent = 0;

        mResponseRingerVolumePercent = 0;
    }

    /**
     * Returns false and changes nothing when selectedID matches the last id, ignoring case.
     * setReceive clears that id, so sending to the same id after a receive succeeds. A null
     * selectedID throws NullPointerException.
     */
    public static boolean setSend(String selectedID) {
        if (selectedID.equalsIgnoreCase(mLastCalledID)) {
            return false;
        }

        clear();

        mDirection = 1;
        mLastCalledID = selectedID;

        return true;
    }

    public static void setReceive(int ringerVolumePercent) {
        clear();
        mDirection = 2;
        mRequestRingerVolumePercent = ringerVolumePercent;
    }
}
