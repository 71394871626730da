/*
 * Runs a blocking microphone loop on its own thread: it checks the minimum buffer size, builds and
 * starts an AudioRecord, then repeatedly fills a FFT_SIZE-sample frame and passes each full frame
 * through fft to the handler. stopRecording only clears a volatile flag, so the loop ends once the
 * current read returns. The recorder is then stopped and released on this thread, and one final
 * callback follows. Every exit before recording starts reports onRecordingError.
 */
package com.dordator.audioVisualizer.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone until stopRecording, and hands an FFT of every buffer of FFT_SIZE
 * samples to the handler.
 */
public class AudioRecordingThread extends Thread {
    private static final String TAG = "AudioRecordingThread";
    /**
     * With FFT_SIZE 1024, each bin spans 44100/1024 ≈ 43 Hz and each frame covers about 23 ms.
     */
    private static final int SAMPLING_RATE = 44100;
    /**
     * Must stay a power of two for the radix-2 fft; it also sets the length of each returned byte
     * array.
     */
    private static final int FFT_SIZE = 1024;

    private AudioRecordingHandler handler;
    /**
     * Written by stopRecording from another thread while run reads it. If it is cleared before run
     * starts, the recorder is still opened and at once released, with onRecordSuccess.
     */
    private volatile boolean isRecording = true;

    public AudioRecordingThread(AudioRecordingHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Zero or a negative error code means the format is not supported here.
        if (minBufferSize <= 0) {
            Log.e(TAG, "no buffer size " + minBufferSize);
            handler.onRecordingError();
            return;
        }
        AudioRecord record;
        try {
            // The buffer holds at least one frame in bytes: 1024 16-bit samples take 2048 bytes.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLING_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBufferSize, FFT_SIZE * 2));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            handler.onRecordingError();
            return;
        }
        // A construction that fails without throwing leaves the record uninitialized, but it must
        // still be released.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            handler.onRecordingError();
            return;
        }
        record.startRecording();
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            handler.onRecordingError();
            return;
        }
        short[] samples = new short[FFT_SIZE];
        boolean failed = false;
        while (isRecording) {
            int read = 0;
            // A read may return fewer samples than asked for, so filling continues from offset
            // read until the frame is full or recording stops.
            while (isRecording && read < FFT_SIZE) {
                int n = record.read(samples, read, FFT_SIZE - read);
                if (n < 0) {
                    Log.e(TAG, "read error " + n);
                    failed = true;
                    // Ends both loops and makes the final callback onRecordingError.
                    isRecording = false;
                } else {
                    read += n;
                }
            }
            // A frame cut short by a stop or an error is dropped rather than transformed with
            // samples left over from the previous frame.
            if (read == FFT_SIZE) {
                handler.onFftDataCapture(fft(samples));
            }
        }
        record.stop();
        record.release();
        if (failed) {
            handler.onRecordingError();
        } else {
            handler.onRecordSuccess();
        }
    }

    public void stopRecording() {
        isRecording = false;
    }

    /**
     * Radix-2 FFT of the samples (length a power of two) in the form of Visualizer.getFft: byte 0
     * the real part of bin 0, byte 1 that of bin n/2, then the real and imaginary parts of bins 1
     * to n/2-1. Parts are scaled so that a full-scale sine gives its bin a magnitude of 127.
     */
    static byte[] fft(short[] samples) {
        int n = samples.length;
        double[] re = new double[n];
        double[] im = new double[n];
        // Each sample is scaled to [-1, 1) and stored at j, the bit reversal of i, kept up to date
        // by adding one from the top bit down: for n=8, i=1 lands at 4 and i=3 at 6.
        for (int i = 0, j = 0; i < n; i++) {
            re[j] = samples[i] / 32768.0;
            // bit-reversed order
            int bit = n >> 1;
            while (bit > 0 && (j & bit) != 0) {
                j ^= bit;
                bit >>= 1;
            }
            j |= bit;
        }
        // Iterative Cooley-Tukey: each stage merges pairs of len/2-point transforms using twiddle
        // factors e^(-2πik/len); n=1024 takes 10 stages.
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
                    int a = start + k, b = a + len / 2;
                    double tr = re[b] * wr - im[b] * wi;
                    double ti = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
        // A full-scale sine gives its bin a magnitude of n/2, so 2/n brings that to 1 and 127 fits
        // it to a byte; for n=1024 the factor is about 0.248.
        double scale = 2.0 / n * 127;
        byte[] bytes = new byte[n];
        bytes[0] = toByte(re[0] * scale);
        bytes[1] = toByte(re[n / 2] * scale);
        for (int k = 1; k < n / 2; k++) {
            bytes[2 * k] = toByte(re[k] * scale);
            bytes[2 * k + 1] = toByte(im[k] * scale);
        }
        return bytes;
    }

    private static byte toByte(double v) {
        // Rounds, then clamps, so a loud bin saturates at 127 or -128 instead of wrapping around
        // on the cast.
        return (byte) Math.max(-128, Math.min(127, Math.round(v)));
    }
}
