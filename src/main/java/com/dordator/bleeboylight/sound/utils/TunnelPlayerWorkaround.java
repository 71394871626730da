package com.dordator.bleeboylight.sound.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.dordator.bleeboylight.R;

import java.lang.reflect.Method;

/**
 * Devices that decode in tunnel mode hand the Visualizer no data while only a tunnelled player
 * plays. A second, silent player that is not tunnelled keeps the capture path fed.
 */
public class TunnelPlayerWorkaround {
    private static final String TAG = "TunnelPlayerWorkaround";

    private static final String SYSTEM_PROP_TUNNEL_DECODE_ENABLED = "tunnel.decode";

    /**
     * True only where the system property tunnel.decode is set to true.
     */
    public static boolean isTunnelDecodeEnabled(Context context) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getBoolean = systemProperties.getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) getBoolean.invoke(null, SYSTEM_PROP_TUNNEL_DECODE_ENABLED, false);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Starts a player looping a silent clip; the caller releases it.
     */
    public static MediaPlayer createSilentMediaPlayer(Context context) {
        MediaPlayer player = MediaPlayer.create(context, R.raw.music_silence);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
        return player;
    }
}
