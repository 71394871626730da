package com.dordator.audioVisualizer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dordator.bleeboylight.model.AudioBuffer;

/**
 * Draws the FFT as vertical bars, one for every divisions-th bin, each as high as the bin's level
 * in decibels, growing up from the bottom edge (bottom true) or down from the top edge.
 */
public class BarGraphRenderer extends Renderer {
    /** 20*log10 of the largest bin magnitude (128 * sqrt 2) is about 45 dB. */
    private static final float MAX_DB = 45f;

    private int mDivisions;
    private Paint mPaint;
    private boolean mBottom;
    private float[] mPoints;

    public BarGraphRenderer(int divisions, Paint paint, boolean bottom) {
        mDivisions = divisions;
        mPaint = paint;
        mBottom = bottom;
    }

    /** Bars show only the spectrum. */
    @Override
    public void render(Canvas canvas, AudioBuffer data, Rect rect) {
    }

    @Override
    public void renderFFT(Canvas canvas, AudioBuffer data, Rect rect) {
        byte[] bytes = data.bytes;
        int bins = bytes.length / 2;
        int bars = (bins + mDivisions - 1) / mDivisions;
        if (mPoints == null || mPoints.length < bars * 4) {
            mPoints = new float[bars * 4];
        }
        for (int bar = 0; bar < bars; bar++) {
            int k = bar * mDivisions;
            // bin 0 holds the DC part in byte 0 (byte 1 is the Nyquist part, not an imaginary one)
            float re = bytes[2 * k];
            float im = k == 0 ? 0 : bytes[2 * k + 1];
            float magnitude = re * re + im * im;
            float db = magnitude > 1 ? (float) (10 * Math.log10(magnitude)) : 0;
            float height = Math.min(db / MAX_DB, 1f) * rect.height();
            float x = rect.width() * bar / (float) bars;
            mPoints[bar * 4] = x;
            mPoints[bar * 4 + 2] = x;
            if (mBottom) {
                mPoints[bar * 4 + 1] = rect.height();
                mPoints[bar * 4 + 3] = rect.height() - height;
            } else {
                mPoints[bar * 4 + 1] = 0;
                mPoints[bar * 4 + 3] = height;
            }
        }
        canvas.drawLines(mPoints, 0, bars * 4, mPaint);
    }
}
