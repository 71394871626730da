package com.dordator.audioVisualizer.audio;

/**
 * Called on the recording thread by AudioRecordingThread.
 */
public interface AudioRecordingHandler {
    /** An FFT of one buffer of microphone samples, in the byte form of Visualizer.getFft. */
    void onFftDataCapture(byte[] bytes);

    /** The recording was stopped and the recorder released. */
    void onRecordSuccess();

    /** The microphone could not be opened, started or read. */
    void onRecordingError();
}
