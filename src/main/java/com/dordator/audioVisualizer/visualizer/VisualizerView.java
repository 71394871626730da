package com.dordator.audioVisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.dordator.audioVisualizer.visualizer.renderer.Renderer;
import com.dordator.bleeboylight.model.AudioBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the sound of a linked MediaPlayer (or FFT frames handed in from the microphone) with its
 * renderers, and turns every FFT frame into a light colour for the data listener.
 */
public class VisualizerView extends View {

    /**
     * Gets the raw waveform bytes, and each FFT frame as a colour with its bytes {red, green, blue}.
     */
    public interface AudioDataListener {
        void onWaveFormDataCapture(byte[] bytes);

        void onFFTDataCapture(int color, byte[] colorBytes);
    }

    private byte[] mBytes;
    private byte[] mFFTBytes;
    private Rect mRect = new Rect();
    private Visualizer mVisualizer;
    private List<Renderer> mRenderers = new ArrayList<Renderer>();
    private AudioDataListener mDataListener;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDataListener(AudioDataListener listener) {
        mDataListener = listener;
    }

    public void addRenderer(Renderer renderer) {
        mRenderers.add(renderer);
    }

    /**
     * Attaches a Visualizer to the player's audio session, replacing the one linked before, and
     * captures waveform and FFT at half the highest rate.
     */
    public void link(MediaPlayer player) {
        release();
        mVisualizer = new Visualizer(player.getAudioSessionId());
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                updateVisualizer(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                updateVisualizerFFT(bytes);
            }
        };
        mVisualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
        mVisualizer.setEnabled(true);
    }

    public void setVisualizerEnabled(boolean enabled) {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(enabled);
        }
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    private void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        if (mDataListener != null) {
            mDataListener.onWaveFormDataCapture(bytes);
        }
        invalidate();
    }

    /**
     * Colour rule: the bins (Visualizer.getFft form: byte 2k real, 2k+1 imaginary part of bin k,
     * bin 0 left out) fall into three bands, low up to 1/32 of the bins, middle up to 1/8, high the
     * rest. Red follows the loudest low bin, green the loudest middle one, blue the loudest high
     * one, each magnitude times 255/128, at most 255.
     */
    public void updateVisualizerFFT(byte[] bytes) {
        mFFTBytes = bytes;
        if (mDataListener != null) {
            int bins = bytes.length / 2;
            int lowEnd = Math.max(2, bins / 32);
            int midEnd = Math.max(lowEnd + 1, bins / 8);
            int red = level(bytes, 1, lowEnd);
            int green = level(bytes, lowEnd, midEnd);
            int blue = level(bytes, midEnd, bins);
            mDataListener.onFFTDataCapture(Color.rgb(red, green, blue),
                    new byte[]{(byte) red, (byte) green, (byte) blue});
        }
        invalidate();
    }

    private static int level(byte[] fft, int from, int to) {
        double peak = 0;
        for (int k = from; k < to; k++) {
            peak = Math.max(peak, Math.hypot(fft[2 * k], fft[2 * k + 1]));
        }
        return (int) Math.min(255, peak * 255 / 128);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRect.set(0, 0, getWidth(), getHeight());
        if (mBytes != null) {
            AudioBuffer audioBuffer = new AudioBuffer(mBytes);
            for (Renderer r : mRenderers) {
                r.render(canvas, audioBuffer, mRect);
            }
        }
        if (mFFTBytes != null) {
            AudioBuffer fftBuffer = new AudioBuffer(mFFTBytes);
            for (Renderer r : mRenderers) {
                r.renderFFT(canvas, fftBuffer, mRect);
            }
        }
    }
}
