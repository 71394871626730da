/*
 * Wraps a BluetoothGatt connection handle so it can be passed on as one event object.
 */
package com.dordator.bleeboylight.control.event;

import android.bluetooth.BluetoothGatt;

public class DeviceConnect {
    public static final String TAG = "DeviceConnect";
    public BluetoothGatt gatt;

    public DeviceConnect(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

}
