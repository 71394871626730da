/*
 * Carries just a device address in one object.
 */
package com.dordator.bleeboylight.control.event;

public class SelfChangingFind {
    public String address;

    public SelfChangingFind(String address) {
        this.address = address;
    }
}
