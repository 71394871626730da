/*
 * Wraps a single BLE ScanResult in one object for passing on.
 */
package com.dordator.bleeboylight.control.event;

import android.bluetooth.le.ScanResult;

public class DeviceResult {
    public ScanResult result;

    public DeviceResult(ScanResult result) {
        this.result = result;
    }
}
