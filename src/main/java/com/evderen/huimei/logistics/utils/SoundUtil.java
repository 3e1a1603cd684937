package com.evderen.huimei.logistics.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * Plays one raw sound resource (kept in a MediaPlayer and restarted on every call) and a short
 * error tone of its own (a ToneGenerator NACK tone, no resource needed).
 */
public class SoundUtil {

    private static final String TAG = "SoundUtil";
    private static final int ERROR_TONE_VOLUME = 100;
    private static final int ERROR_TONE_MS = 300;

    private final Context context;
    private final int rawResId;
    private MediaPlayer mediaPlayer;
    private ToneGenerator toneGenerator;

    public SoundUtil(Context context, int rawResId) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
        this.rawResId = rawResId;
    }

    /**
     * Plays the raw sound from its start; does nothing when it cannot be loaded.
     */
    public void playSound() {
        if (mediaPlayer == null) {
            if (context == null) {
                return;
            }
            try {
                mediaPlayer = MediaPlayer.create(context, rawResId);
            } catch (RuntimeException e) {
                Log.w(TAG, "sound not loaded: " + e.getMessage());
                mediaPlayer = null;
            }
            if (mediaPlayer == null) {
                return;
            }
        }
        try {
            mediaPlayer.seekTo(0);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            // The player is in an unusable state: drop it, the next call loads it again.
            Log.w(TAG, "sound not played: " + e.getMessage());
            releaseMediaPlayer();
        }
    }

    /**
     * Plays the error tone.
     */
    public void playErrorSound() {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ERROR_TONE_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, ERROR_TONE_MS);
        } catch (RuntimeException e) {
            Log.w(TAG, "error tone not played: " + e.getMessage());
            toneGenerator = null;
        }
    }

    /**
     * Frees the player and the tone generator; playSound/playErrorSound load them again if called.
     */
    public void releasePlayer() {
        releaseMediaPlayer();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (RuntimeException ignored) {
            }
            mediaPlayer = null;
        }
    }
}
