package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.os.Vibrator;

public class Lanvivel2Vibrator {
    /**
     * Wait 0 ms, vibrate 1 s, pause 1 s.
     */
    private final long[] PATTERN = {0, 1000, 1000};
    private Vibrator mVibrator = null;

    public void create(Context ctx) {
        mVibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * @param repeat index in the pattern to repeat from, or -1 to vibrate once; 1 repeats the
     *               vibrate-and-pause until stop()
     */
    public void play(int repeat) {
        if (mVibrator != null)
            mVibrator.vibrate(PATTERN, repeat);
    }

    public void stop() {
        if (mVibrator != null)
            mVibrator.cancel();
    }

    public void destroy() {
        stop();
        mVibrator = null;
    }
}
