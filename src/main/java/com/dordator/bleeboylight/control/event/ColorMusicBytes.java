/*
 * Pairs a color string with a byte array; the array reference is stored as passed, not copied.
 */
package com.dordator.bleeboylight.control.event;

public class ColorMusicBytes {

    public String colorString;
    public  byte[] colorBytes;

    public ColorMusicBytes(String colorString,byte[] colorBytes) {
        this.colorString = colorString;
        this.colorBytes = colorBytes;
    }

}
