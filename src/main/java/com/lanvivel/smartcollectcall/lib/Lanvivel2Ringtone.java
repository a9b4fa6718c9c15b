package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

/**
 * Plays a ringtone on the alarm stream, so that it is heard in silent mode too, at a volume worked
 * out from the ring volume; stop() puts the alarm volume back.
 */
public class Lanvivel2Ringtone {
    private final String TAG = "Lanvivel2Ringtone";
    private Context mContext = null;
    private AudioManager mAudioManager = null;
    private MediaPlayer mPlayer = null;
    private int mSavedVolume = -1;

    public void create(Context ctx) {
        mContext = ctx;
        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The volume is the ring volume, at least minPercent of the maximum, raised by incPercent
     * and capped at maxPercent. For example, ring volume 20%, min 50, inc 50 and max 100 give
     * 100%.
     *
     * @param uriString the ringtone, or "" for the default ringtone
     */
    public void play(int minPercent, int incPercent, int maxPercent, String uriString, boolean loop) {
        if (mContext == null)
            return;
        stop();

        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        int ringPercent = mAudioManager.getStreamVolume(AudioManager.STREAM_RING) * 100
                / Math.max(1, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        int percent = Math.min(maxPercent, Math.max(ringPercent, minPercent) + incPercent);
        mSavedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, max * percent / 100, 0);
        Log.d(TAG, "play(): percent=" + percent);

        Uri uri = uriString.equals("") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE) : Uri.parse(uriString);
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            mPlayer.setDataSource(mContext, uri);
            mPlayer.setLooping(loop);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "play(): " + e);
        }
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop(): " + e);
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mSavedVolume >= 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mSavedVolume, 0);
            mSavedVolume = -1;
        }
    }

    public void destroy() {
        stop();
        mContext = null;
    }
}
