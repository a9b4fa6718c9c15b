/*
 * Runs a repeating tick from one Runnable that reposts itself on a Handler bound to the main
 * looper, so each processingMessage call happens on the main thread. start() schedules the first
 * run one interval later. Each run raises the tick, reports it, and then either ends at count or
 * schedules the next run. pause() and resume() remove and repost the same Runnable and keep the
 * tick count. stop() clears the running state so that no later run reschedules itself.
 */
package com.lanvivel.smartcollectcall.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A tick timer on the main looper. Each interval processingMessage gets the tick number (1, 2, ...)
 * in msg.what; after the last of count ticks it gets -1 when sendEnd is set. A count of 0 ticks
 * until stop().
 */
public abstract class Lanvivel2Timer2 {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mIntervalMilliSec = 0;
    private int mCount = 0;
    private boolean mSendEnd = false;
    private int mTick = 0;
    private boolean mRunning = false;
    private boolean mPaused = false;

    public abstract void processingMessage(Message msg);

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // With count 3, the runs report 1, 2 and 3, and then -1 when sendEnd is set.
            mTick++;
            send(mTick);
            if (mCount > 0 && mTick >= mCount) {
                mRunning = false;
                if (mSendEnd)
                    send(-1);
            } else if (mRunning) {
                // mRunning is checked again because processingMessage may have called stop()
                // during this tick. removeCallbacks cannot cancel the run that is already
                // executing.
                mHandler.postDelayed(this, mIntervalMilliSec);
            }
        }
    };

    private void send(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        processingMessage(msg);
    }

    /**
     * @return false when already running
     */
    public boolean start(int intervalMilliSec, int count, boolean sendEnd) {
        // A second start while running keeps the old interval, count and tick.
        if (mRunning)
            return false;
        mIntervalMilliSec = intervalMilliSec;
        mCount = count;
        mSendEnd = sendEnd;
        mTick = 0;
        mRunning = true;
        mPaused = false;
        mHandler.postDelayed(mRunnable, mIntervalMilliSec);
        return true;
    }

    public void pause() {
        if (!mRunning || mPaused)
            return;
        mPaused = true;
        mHandler.removeCallbacks(mRunnable);
    }

    public void resume() {
        if (!mRunning || !mPaused)
            return;
        mPaused = false;
        // Resuming waits a full interval, not the rest of the interval that pause cut short.
        mHandler.postDelayed(mRunnable, mIntervalMilliSec);
    }

    public void stop() {
        mRunning = false;
        mPaused = false;
        mHandler.removeCallbacks(mRunnable);
    }
}
