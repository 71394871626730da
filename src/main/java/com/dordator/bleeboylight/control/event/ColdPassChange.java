/*
 * Holds a cold degree and a warm degree for one device address; the constructor takes cold before
 * warm.
 */
package com.dordator.bleeboylight.control.event;

public class ColdPassChange {

    public int coldDegree;
    public int warmDegree;
    public String address;

    public ColdPassChange(String address, int cold, int warm) {
        this.coldDegree = cold;
        this.address = address;
        this.warmDegree = warm;
    }

}
