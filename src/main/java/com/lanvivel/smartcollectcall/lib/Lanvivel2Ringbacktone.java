/*
 * Plays the raw resource given at construction in a loop as a voice-communication sound. play()
 * first tears down any earlier player and sets the speakerphone, and stop() releases the player
 * and switches the speakerphone back off.
 */
package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Loops a raw tone on the voice-call stream, through the speaker or the earpiece.
 */
public class Lanvivel2Ringbacktone {
    private final String TAG = "Lanvivel2Ringbacktone";
    private int mRawId;
    private MediaPlayer mPlayer = null;

    public Lanvivel2Ringbacktone(int rawId) {
        mRawId = rawId;
    }

    public void play(Context ctx, boolean speaker) {
        // Stopping first keeps at most one player alive per instance.
        stop(ctx);
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(speaker);
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build());
            mPlayer.setDataSource(ctx, Uri.parse("android.resource://" + ctx.getPackageName() + "/" + mRawId));
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "play(): " + e);
        }
    }

    public void stop(Context ctx) {
        if (mPlayer == null)
            return;
        try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop(): " + e);
        }
        mPlayer.release();
        mPlayer = null;
        ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
    }
}
