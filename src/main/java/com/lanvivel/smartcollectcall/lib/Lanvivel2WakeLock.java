/*
 * Keeps at most one wake lock. acquire() creates it from the constructor's level and tag and
 * acquires it. A repeated acquire does nothing until release() drops it.
 */
package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.os.PowerManager;

public class Lanvivel2WakeLock {
    private int mLevel;
    private String mTag;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * @param level a PowerManager wake lock level, e.g. 1 for PARTIAL_WAKE_LOCK
     */
    public Lanvivel2WakeLock(int level, String tag) {
        mLevel = level;
        mTag = tag;
    }

    public void acquire(Context ctx) {
        if (mWakeLock != null)
            return;
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mLevel, mTag);
        mWakeLock.acquire();
    }

    public void release(Context ctx) {
        if (mWakeLock == null)
            return;
        // isHeld is checked first because releasing a wake lock that is no longer held throws a
        // RuntimeException.
        if (mWakeLock.isHeld())
            mWakeLock.release();
        mWakeLock = null;
    }
}
