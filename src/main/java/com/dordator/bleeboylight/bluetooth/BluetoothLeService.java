/*
 * Connects EventBus to Bluetooth LE lights. A scan result posted as DeviceResult or DeviceFind
 * leads to one GATT connection per new address that advertises LIGHT_SERVICE. Its callbacks then
 * run connect, service discovery and a read of the state characteristic, and post LightFind with
 * the light's current state. Command events become byte arrays written to the control
 * characteristic of the matching entry in mGatts, which both EventBus handlers and GATT callbacks
 * touch. initialize must succeed first, since it registers for the events.
 */
package com.dordator.bleeboylight.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dordator.bleeboylight.control.event.ColdPassChange;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboylight.control.event.ColorColdChange;
import com.dordator.bleeboylight.control.event.ColorMusicBytes;
import com.dordator.bleeboylight.control.event.DeviceConnect;
import com.dordator.bleeboylight.control.event.DeviceFind;
import com.dordator.bleeboylight.control.event.DeviceResult;
import com.dordator.bleeboylight.control.event.LightFind;
import com.dordator.bleeboylight.control.event.LightLost;
import com.dordator.bleeboylight.control.event.SelfChangingFind;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the lights, connects to each one over GATT and writes the commands posted on EventBus.
 *
 * Byte layout (one byte each, 0..255):
 * state characteristic (read):  [on 0/1, mode, red, green, blue, cold, warm]
 *                               mode 0 colour, 1 cold/warm, 2 self-changing
 * control characteristic (write), first byte the mode it sets:
 *   [0, on, red, green, blue]  colour       ColorChang; ColorMusicBytes (on, colorBytes = red, green, blue)
 *   [1, on, cold, warm]        cold/warm    ColorColdChange (on), ColdPassChange (off)
 *   [2]                        self-changing colours, on   SelfChangingFind
 * A light keeps the values a command doesn't carry.
 */
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    public static final UUID LIGHT_SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public static final UUID LIGHT_STATE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    public static final UUID LIGHT_CONTROL = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    /**
     * Mode codes: the first byte of every control write and the second byte of the state value.
     */
    public static final int MODE_COLOR = 0;
    public static final int MODE_COLD_WARM = 1;
    public static final int MODE_SELF_CHANGING = 2;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private EventBus eventBus;
    /** 已连接（或正在连接）的灯，按地址 */
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<String, BluetoothGatt>();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns false without registering when there is no Bluetooth manager or adapter; a repeat
     * call does not register twice.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // eventBus stays null if initialize never succeeded.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        // Every pending or open connection is closed before the map is emptied.
        for (BluetoothGatt gatt : mGatts.values()) {
            gatt.close();
        }
        mGatts.clear();
        super.onDestroy();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected " + address);
                // Service discovery is started by the DeviceConnect handler, not here.
                eventBus.post(new DeviceConnect(gatt));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected " + address);
                // Removing the entry lets a later scan of this address connect again; until then
                // writes to it are dropped.
                mGatts.remove(address);
                gatt.close();
                eventBus.post(new LightLost(address));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(LIGHT_SERVICE);
            // A device without LIGHT_SERVICE never posts LightFind, and write drops its commands.
            if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
                gatt.readCharacteristic(service.getCharacteristic(LIGHT_STATE));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] v = characteristic.getValue();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // Example: state bytes [1, 1, 255, 0, 0, 40, 200] read as on, cold/warm mode, colour
            // red, cold 40, warm 200, with the cold/warm flag passed for both last arguments.
            boolean isInColdWarm = v[1] == MODE_COLD_WARM;
            eventBus.post(new LightFind(gatt.getDevice().getAddress(), Color.rgb(v[2] & 0xFF, v[3] & 0xFF, v[4] & 0xFF),
                    v[5] & 0xFF, v[6] & 0xFF, v[0] != 0, isInColdWarm, isInColdWarm));
        }
    };

    public void onEvent(DeviceResult event) {
        // The scan record is passed on because connect checks the advertised services in it.
        connect(event.result.getDevice(), event.result.getScanRecord().getBytes());
    }

    public void onEvent(DeviceFind event) {
        connect(event.device, event.scanRecord);
    }

    /** 广播中有灯的服务UUID的设备只连接一次 */
    private void connect(BluetoothDevice device, byte[] scanRecord) {
        // Repeated scan results for an address already in mGatts are ignored.
        if (mGatts.containsKey(device.getAddress()) || !ParseUUID.parseUUIDs(scanRecord).contains(LIGHT_SERVICE)) {
            return;
        }
        Log.i(TAG, "connect " + device.getAddress());
        // The gatt is stored before the link is up, so write finds it at once but drops commands
        // until discovery completes, as getService returns null before then.
        mGatts.put(device.getAddress(), device.connectGatt(this, false, mGattCallback));
    }

    public void onEvent(DeviceConnect event) {
        event.gatt.discoverServices();
    }

    public void onEvent(ColorChang event) {
        // Example: red at full level, on, gives [0, 1, 255, 0, 0].
        write(event.address, MODE_COLOR, event.isTurnOn ? 1 : 0, Color.red(event.color), Color.green(event.color), Color.blue(event.color));
    }

    public void onEvent(ColorMusicBytes event) {
        byte[] c = event.colorBytes;
        // colorString is used as the address; the colour bytes are widened to ints and cast back
        // to the same bytes in write.
        write(event.colorString, MODE_COLOR, 1, c[0], c[1], c[2]);
    }

    public void onEvent(ColorColdChange event) {
        // Sends [1, 1, cold, warm]; the off form below differs only in the second byte.
        write(event.address, MODE_COLD_WARM, 1, event.coldDegree, event.warmDegree);
    }

    public void onEvent(ColdPassChange event) {
        write(event.address, MODE_COLD_WARM, 0, event.coldDegree, event.warmDegree);
    }

    public void onEvent(SelfChangingFind event) {
        write(event.address, MODE_SELF_CHANGING);
    }

    /** 写入灯的控制特征；未连接的地址丢弃 */
    private void write(String address, int... command) {
        BluetoothGatt gatt = mGatts.get(address);
        BluetoothGattService service = gatt == null ? null : gatt.getService(LIGHT_SERVICE);
        // Covers both an unknown address and a connection whose services are not yet discovered.
        if (service == null) {
            Log.i(TAG, "not connected, dropped " + address);
            return;
        }
        byte[] value = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            // Only the low 8 bits of each int are kept, so 255 becomes byte -1 and 256 would
            // become 0.
            value[i] = (byte) command[i];
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(LIGHT_CONTROL);
        characteristic.setValue(value);
        // The write's outcome is not observed, since the callback has no onCharacteristicWrite.
        gatt.writeCharacteristic(characteristic);
    }
}
