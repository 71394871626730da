/*
 * Carries the address of a light; the constructor leaves color at 0.
 */
package com.dordator.bleeboylight.control.event;

public class LightLost {
    public static final String TAG = "LightLost";
    public int color;
    public String address;

    public LightLost(String address) {
        this.address = address;
    }
}
