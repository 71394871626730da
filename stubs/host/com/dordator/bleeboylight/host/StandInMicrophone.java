// Stands in for the phone's microphone behind android.media.AudioRecord (through Robolectric's
// ShadowAudioRecord): it hears a steady tone, delivered in real time at 44.1 kHz as a phone
// would, or fails every read with an error.
package com.dordator.bleeboylight.host;

import org.robolectric.shadows.ShadowAudioRecord;

public class StandInMicrophone {
    private static final int RATE = 44100;

    /** A sine tone of the frequency, amplitude 0..1 of full scale. */
    public static void hear(final double hz, final double amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long t;

            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++, t++) {
                    audioData[offset + i] = (short) (amplitude * 32767 * Math.sin(2 * Math.PI * hz * t / RATE));
                }
                return size;
            }
        });
    }

    /** Every read returns the error code (e.g. AudioRecord.ERROR_DEAD_OBJECT). */
    public static void fail(final int error) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                return error;
            }
        });
    }

    public static void off() {
        ShadowAudioRecord.clearSource();
    }
}
