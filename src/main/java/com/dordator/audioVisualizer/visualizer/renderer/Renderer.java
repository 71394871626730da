package com.dordator.audioVisualizer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.dordator.bleeboylight.model.AudioBuffer;

/**
 * Draws captured sound into a VisualizerView. Waveform bytes are unsigned 8-bit samples; FFT
 * bytes are in the form of Visualizer.getFft (real and imaginary parts of each bin).
 */
public abstract class Renderer {

    public abstract void render(Canvas canvas, AudioBuffer data, Rect rect);

    public abstract void renderFFT(Canvas canvas, AudioBuffer data, Rect rect);
}
