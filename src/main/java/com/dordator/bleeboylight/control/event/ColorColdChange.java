/*
 * Holds cold and warm degrees tied to one address; like ColdPassChange, its constructor takes cold
 * before warm.
 */
package com.dordator.bleeboylight.control.event;

public class ColorColdChange {
    public int warmDegree;
    public int coldDegree;
    public String address;

    public ColorColdChange(String address, int cold, int warm) {
        this.address = address;
        this.coldDegree = cold;
        this.warmDegree = warm;
    }
}
