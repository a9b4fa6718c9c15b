package com.lanvivel.smartcollectcall.lib;

import android.os.Handler;
import android.os.Message;

/**
 * Sends a Handler the tick number (1 .. count) each interval, then -1 at the end when sendEnd is
 * set.
 */
public class Lanvivel2Timer {
    private Handler mHandler = null;

    private final Lanvivel2Timer2 mTimer = new Lanvivel2Timer2() {
        @Override
        public void processingMessage(Message msg) {
            if (mHandler != null)
                mHandler.sendEmptyMessage(msg.what);
        }
    };

    public boolean start(Handler handler, int intervalMilliSec, int count, boolean sendEnd) {
        mHandler = handler;
        return mTimer.start(intervalMilliSec, count, sendEnd);
    }

    public void stop() {
        mTimer.stop();
    }
}
