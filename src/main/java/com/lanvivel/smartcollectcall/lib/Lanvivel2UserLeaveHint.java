package com.lanvivel.smartcollectcall.lib;

/**
 * Remembers that onUserLeaveHint came, until the next onPause reads it.
 */
public class Lanvivel2UserLeaveHint {
    private boolean mHint = false;

    public void push() {
        mHint = true;
    }

    /**
     * Returns whether a hint was pushed, and clears it.
     */
    public boolean pop() {
        boolean hint = mHint;
        mHint = false;
        return hint;
    }
}
