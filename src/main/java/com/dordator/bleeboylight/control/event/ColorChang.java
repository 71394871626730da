/*
 * Carries a color and an on/off flag for one address; Scene.checkAllLight builds one per light it
 * updates and posts it on the default EventBus.
 */
package com.dordator.bleeboylight.control.event;

public class ColorChang {
    public static final String TAG = "ColorChang";

    public int color;
    public String address;
    public boolean isTurnOn = false;

    public ColorChang(String address, int color,boolean isTurnOn) {
        this.address = address;
        this.color = color;
        this.isTurnOn = isTurnOn;
    }

}
