/*
 * Stand-in for a Bluetooth LE colour light (the bulb), written for this project. It plays the
 * bulb's part through Robolectric's Bluetooth shadows: it advertises the light's service UUID to the
 * app's running scans, offers the GATT service with the state and control characteristics, and
 * decodes every command written to it with the byte layout of BluetoothLeService.
 */
package com.dordator.bleeboylight.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;

import com.dordator.bleeboylight.bluetooth.BluetoothLeService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInLight {
    public boolean on = true;
    public int color = Color.WHITE;
    public int cold;
    public int warm;
    public int mode = BluetoothLeService.MODE_COLOR;
    public final String address;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic state;
    private final BluetoothGattCharacteristic control;

    public StandInLight(String address) {
        this.address = address;
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        service = new BluetoothGattService(BluetoothLeService.LIGHT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        state = new BluetoothGattCharacteristic(BluetoothLeService.LIGHT_STATE,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        control = new BluetoothGattCharacteristic(BluetoothLeService.LIGHT_CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(state);
        service.addCharacteristic(control);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            // Only connection changes, service discovery, reads and writes are passed on to the
            // app's callback. Any other callback, such as onCharacteristicChanged or onMtuChanged,
            // lands in BluetoothGattCallback's empty defaults and never reaches the app, unlike a
            // real Android connection, which delivers it to the app's own callback.
            sg.setGattCallback(new Bulb(sg.getGattCallback()));
            sg.addDiscoverableService(service);
            showState();
            sg.notifyConnection(address);
        });
    }

    /** Delivers the advertisement (flags, then the service UUID as a 128-bit UUID) to every running scan. */
    public void advertise() {
        UUID uuid = BluetoothLeService.LIGHT_SERVICE;
        byte[] raw = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{2, 0x01, 0x06, 17, 0x07})
                .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(raw), -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, -50, raw);
        }
    }

    /** The light goes out of reach: every open connection to it is dropped. */
    public void drop() {
        for (BluetoothGatt gatt : new ArrayList<>(shadowOf(device).getBluetoothGatts())) {
            if (shadowOf(gatt).isConnected()) {
                shadowOf(gatt).notifyDisconnection(address);
            }
        }
    }

    private void showState() {
        state.setValue(new byte[]{(byte) (on ? 1 : 0), (byte) mode, (byte) Color.red(color), (byte) Color.green(color),
                (byte) Color.blue(color), (byte) cold, (byte) warm});
    }

    private void apply(byte[] v) {
        mode = v[0];
        if (mode == BluetoothLeService.MODE_COLOR) {
            on = v[1] != 0;
            color = Color.rgb(v[2] & 0xFF, v[3] & 0xFF, v[4] & 0xFF);
        } else if (mode == BluetoothLeService.MODE_COLD_WARM) {
            on = v[1] != 0;
            cold = v[2] & 0xFF;
            warm = v[3] & 0xFF;
        } else {
            on = true;
        }
        showState();
    }

    /** The bulb's side of the connection: it takes each write, then hands every callback on to the app. */
    private class Bulb extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Bulb(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value, int status) {
            app.onCharacteristicRead(gatt, ch, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            apply(ch.getValue());
            app.onCharacteristicWrite(gatt, ch, status);
        }
    }
}
