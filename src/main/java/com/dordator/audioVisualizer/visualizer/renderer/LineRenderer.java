/*
 * Draws each waveform frame as bytes.length-1 joined segments across the view width, mapping
 * unsigned 8-bit samples centred on 128 to heights. While building the segments it sums each
 * sample's distance from 128. When that mean passes a quarter of full scale, the same segments are
 * drawn again with the flash paint. The points array is reused between frames and grows only when
 * a longer frame arrives.
 */
package com.dordator.audioVisualizer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dordator.bleeboylight.model.AudioBuffer;

/**
 * Draws the waveform as a line across the view. A loud frame is drawn again with the flash paint;
 * with cycleColor the line's hue moves on a little each frame.
 */
public class LineRenderer extends Renderer {
    /**
     * Mean distance from 128, as a fraction of 128, above which the flash paint is also drawn.
     */
    private static final float FLASH_AMPLITUDE = 0.25f;

    private Paint mPaint;
    private Paint mFlashPaint;
    private boolean mCycleColor;
    private float[] mPoints;
    private float mHue = 0;

    public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        mPaint = paint;
        mFlashPaint = flashPaint;
        mCycleColor = cycleColor;
    }

    @Override
    public void render(Canvas canvas, AudioBuffer data, Rect rect) {
        byte[] bytes = data.bytes;
        if (bytes.length < 2) {
            return;
        }
        if (mCycleColor) {
            // The hue moves 2 degrees per frame, a full turn every 180 frames; the paint's own
            // alpha is kept.
            mHue = (mHue + 2) % 360;
            mPaint.setColor(Color.HSVToColor(mPaint.getAlpha(), new float[]{mHue, 1f, 1f}));
        }
        if (mPoints == null || mPoints.length < (bytes.length - 1) * 4) {
            mPoints = new float[(bytes.length - 1) * 4];
        }
        float amplitude = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            mPoints[i * 4] = rect.width() * i / (float) (bytes.length - 1);
            mPoints[i * 4 + 1] = y(bytes[i], rect);
            mPoints[i * 4 + 2] = rect.width() * (i + 1) / (float) (bytes.length - 1);
            mPoints[i * 4 + 3] = y(bytes[i + 1], rect);
            // Example: byte 0xC0 (192) adds 64 to the sum.
            amplitude += Math.abs((bytes[i] & 0xFF) - 128);
        }
        // Scales the sum to 0..1: a silent frame at 128 gives 0, a frame pinned at 0 gives 1.
        amplitude /= (bytes.length - 1) * 128f;
        canvas.drawLines(mPoints, 0, (bytes.length - 1) * 4, mPaint);
        if (amplitude > FLASH_AMPLITUDE) {
            canvas.drawLines(mPoints, 0, (bytes.length - 1) * 4, mFlashPaint);
        }
    }

    /** The waveform has no part in the FFT view. */
    @Override
    public void renderFFT(Canvas canvas, AudioBuffer data, Rect rect) {
    }

    private static float y(byte sample, Rect rect) {
        // Sample 128 maps to the middle, 0 to the top and 255 to just above the bottom of the
        // rect's height.
        return rect.height() / 2f + ((sample & 0xFF) - 128) * (rect.height() / 2f) / 128f;
    }
}
