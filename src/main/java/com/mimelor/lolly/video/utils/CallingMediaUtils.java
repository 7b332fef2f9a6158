/*
 * Plays the incoming-call sound through one shared MediaPlayer that is created on first use. Each
 * start call reuses the player if it exists, rewinds it and plays it, looping or not.
 * clearCallingMedia stops and releases the player and resets the field, so the next start builds a
 * fresh one.
 */
package com.mimelor.lolly.video.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.mimelor.lolly.R;
import com.mimelor.lolly.util.LogUtils;

public class CallingMediaUtils {
    private static final String TAG = "CallingMediaUtils";
    private static MediaPlayer mediaPlayer = null;

    /**
     * Loops by default, so the sound continues until clearCallingMedia is called.
     */
    public static void startCallingMedia(Context activity){
        initMedia(activity, true);
    }

    public static void startCallingMedia(Context activity,boolean play){
        initMedia(activity, play);
    }

    private static void initMedia(Context activity, boolean playLoop) {
        // The context is used only when no player exists yet; later calls ignore it.
        if (mediaPlayer == null)
            mediaPlayer=MediaPlayer.create(activity, R.raw.reveive);
        try {
            mediaPlayer.setLooping(playLoop);
            // Rewinding makes a repeated start replay from the beginning instead of resuming.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearCallingMedia(){
        LogUtils.e(TAG, "调用 结束 MediaPlayer");
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    // A released MediaPlayer cannot be restarted, so clearing the field lets the
                    // next start create a new one.
                    mediaPlayer = null;
                }

            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "调用 结束 MediaPlayer IllegalStateException"+e);
                e.printStackTrace();
            } catch (Exception e) {
                LogUtils.e(TAG, "调用 结束 MediaPlayer");
                e.printStackTrace();
            }
        }
    }
}
