/*
 * Pairs a discovered BluetoothDevice with the raw scan record bytes that came with it, keeping
 * both references as passed.
 */
package com.dordator.bleeboylight.control.event;

import android.bluetooth.BluetoothDevice;

public class DeviceFind {
    public static final String TAG = "DeviceFind";
    public BluetoothDevice device;
    public byte[] scanRecord;

    public DeviceFind(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }
}
