/*
 * Holds a final reference to a byte array; the array contents themselves stay mutable.
 */
package com.dordator.bleeboylight.model;

public class AudioBuffer {

    public final byte[] bytes;

    public AudioBuffer(final byte[] pBytes) {
        this.bytes = pBytes;
    }

}
