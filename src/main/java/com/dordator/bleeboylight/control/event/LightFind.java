/*
 * Snapshot of one light's reported state: address, color, on flag, cold/warm mode and levels, and
 * whether it is a cold-warm RGB type.
 */
package com.dordator.bleeboylight.control.event;

public class LightFind {
    public static final String TAG = "LightFind";

    public String address;
    public boolean isTurn;
    public int color;
    public boolean isInColdWarm;

    public int cold = 0;
    public int warm = 0;
    public boolean isColdWarmRgb = true;

    /**
     * The argument order is color, cold, warm, then three booleans, so swapped flags still
     * compile; the field defaults above are overwritten here.
     */
    public LightFind(String address, int color, int cold,int warm, boolean isTurn, boolean isInColdWarm, boolean isRgb) {
        this.address = address;
        this.isTurn = isTurn;
        this.color = color;
        this.isInColdWarm = isInColdWarm;
        this.cold = cold;
        this.warm = warm;
        this.isColdWarmRgb = isRgb;
    }
}
