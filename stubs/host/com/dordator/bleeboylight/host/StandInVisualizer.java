// Stands in for the phone's audio effect engine behind android.media.audiofx.Visualizer (a
// Robolectric shadow; register it with @Config(shadows = StandInVisualizer.class)): capture sizes
// 128 to 1024, at most 20000 mHz, and while enabled it captures on the main looper at the rate the
// app asked for, the waveform and FFT of the sound set with play().
package com.dordator.bleeboylight.host;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class StandInVisualizer extends ShadowVisualizer {
    private static volatile VisualizerSource sound;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int rate;
    private boolean enabled;
    private boolean released;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (enabled && !released) {
                triggerDataCapture();
                handler.postDelayed(this, period());
            }
        }
    };

    /** The sound every visualizer hears from now on; null for silence. */
    public static void play(VisualizerSource source) {
        sound = source;
    }

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate,
            boolean waveform, boolean fft) {
        this.rate = rate;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Override
    @Implementation
    protected int native_setEnabled(boolean on) {
        int result = super.native_setEnabled(on);
        if (result == 0) {
            enabled = on;
            handler.removeCallbacks(capture);
            if (on) {
                handler.postDelayed(capture, period());
            }
        }
        return result;
    }

    @Override
    @Implementation
    protected void native_release() {
        released = true;
        handler.removeCallbacks(capture);
        super.native_release();
    }

    @Override
    @Implementation
    protected int native_getWaveForm(byte[] waveform) {
        VisualizerSource s = sound;
        return s == null ? super.native_getWaveForm(waveform) : s.getWaveForm(waveform);
    }

    @Override
    @Implementation
    protected int native_getFft(byte[] fft) {
        VisualizerSource s = sound;
        return s == null ? super.native_getFft(fft) : s.getFft(fft);
    }

    /** Milliseconds between captures at the rate in mHz. */
    private long period() {
        return 1000000L / Math.max(rate, 1);
    }
}
