/*
 * Bound service that holds the one GATT link to the Bluetooth scanner. Every screen binds to the
 * same instance, so they all share that link. GATT events are sent out as broadcasts; each carries
 * the device address in DEVICE_ADDRESS, and ACTION_DATA_AVAILABLE carries the notified bytes in
 * EXTRA_DATA. The scanner speaks "{key:value}" text: after discovery, notifications are switched on
 * for its notifying characteristic, and WriteValue sends text to its writable characteristic in
 * 20-byte pieces (the default ATT payload), one piece per completed write.
 */
package com.priberio.qccheck.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.priberio.qccheck.util.log.Mylog;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Clients call initialize once, then connect, then wait for ACTION_GATT_SERVICES_DISCOVERED before
 * WriteValue; text sent earlier is dropped because no writable characteristic is known yet.
 */
public class BluetoothLeService extends Service {

    private final static String tag = BluetoothLeService.class.getSimpleName();

    /**
     * Receivers must register for these exact action strings; each broadcast also carries
     * DEVICE_ADDRESS, so a receiver can tell events of a replaced link from those of the current
     * one.
     */
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String GATT_STATUS_133 = "com.example.bluetooth.le.GATT_STATUS_133";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public final static String DEVICE_ADDRESS = "com.example.bluetooth.le.DEVICE_ADDRESS";

    /**
     * Address of the device last passed to connect().
     */
    public static String ADDRESS;

    // Client Characteristic Configuration descriptor, written to switch notifications on
    private final static UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // 默认MTU 23，每次最多写20个字节
    private final static int CHUNK_LENGTH = 20;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The current link. connect replaces it, close nulls it, and gattCallback compares against it
     * to tell this link's events from those of a link connect already replaced.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Set only by enableScannerCharacteristics after discovery and cleared whenever the link is
     * replaced, closed or drops, so WriteValue works only between discovery and disconnect.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Pieces waiting to be written. isWriting is true while one GATT write (or the notification
     * descriptor write) is in flight; the next piece goes out from its completion callback.
     */
    private final LinkedList<byte[]> writeQueue = new LinkedList<byte[]>();
    /**
     * Read and written only under the writeQueue lock, because GATT callbacks can run on another
     * thread than WriteValue.
     */
    private boolean isWriting = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The address comes from the gatt that changed, which can be a link connect already
            // replaced, not from ADDRESS.
            String address = gatt.getDevice().getAddress();
            Mylog.e(tag, "onConnectionStateChange status = " + status + " newState = " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED, address);
                // Discovery starts right after connecting; its boolean is only logged, and the
                // outcome arrives in onServicesDiscovered.
                Mylog.e(tag, "Attempting to start service discovery: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (status == 133) {
                    broadcastUpdate(GATT_STATUS_133, address);
                }
                // For the current link the gatt stays open and only the queue and characteristic
                // are reset, so connect with the same address can reconnect through
                // bluetoothGatt.connect().
                if (gatt == bluetoothGatt) {
                    clearWriteQueue();
                    writeCharacteristic = null;
                } else {
                    // A link that connect() replaced with another device is released once it is down
                    gatt.close();
                }
                // Sent for both current and replaced links; intermediate states such as connecting
                // are not broadcast at all.
                broadcastUpdate(ACTION_GATT_DISCONNECTED, address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Enabling runs before the broadcast, so a receiver that calls WriteValue on
                // SERVICES_DISCOVERED finds writeCharacteristic set; its pieces wait in the queue
                // until the descriptor write completes.
                enableScannerCharacteristics(gatt);
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, gatt.getDevice().getAddress());
            } else {
                Mylog.e(tag, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, gatt.getDevice().getAddress(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (writeQueue) {
                // The write status is not checked: a failed piece still frees the flag and the
                // next piece goes out.
                isWriting = false;
            }
            writeNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Mylog.e(tag, "onDescriptorWrite status = " + status);
            synchronized (writeQueue) {
                isWriting = false;
            }
            writeNext();
        }
    };

    private void broadcastUpdate(String action, String address) {
        Intent intent = new Intent(action);
        intent.putExtra(DEVICE_ADDRESS, address);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(String action, String address, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra(DEVICE_ADDRESS, address);
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    /**
     * Takes the first service that has both a notifying and a writable characteristic (the
     * scanner's serial service), turns its notifications on and keeps the writable one for
     * WriteValue.
     */
    private void enableScannerCharacteristics(BluetoothGatt gatt) {
        // Services are checked in the order getServices returns them and only the first with both
        // kinds of characteristic is used; one characteristic that both notifies and accepts
        // writes fills both roles.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic notifyCharacteristic = null;
            BluetoothGattCharacteristic writableCharacteristic = null;
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                if (notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notifyCharacteristic = characteristic;
                }
                if (writableCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writableCharacteristic = characteristic;
                }
            }
            if (notifyCharacteristic != null && writableCharacteristic != null) {
                writeCharacteristic = writableCharacteristic;
                // This only makes Android deliver notifications locally; the device itself sends
                // them only after the CCC descriptor write below.
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CCC_DESCRIPTOR);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The flag is raised before the descriptor write so writeNext does not start a
                    // characteristic write while this one is in flight.
                    synchronized (writeQueue) {
                        isWriting = true;
                    }
                    if (!gatt.writeDescriptor(descriptor)) {
                        // A false return means no onDescriptorWrite will come, so the flag is
                        // lowered here or the queue would stay blocked; pieces already queued wait
                        // for the next WriteValue.
                        synchronized (writeQueue) {
                            isWriting = false;
                        }
                    }
                }
                return;
            }
        }
        Mylog.e(tag, "No scanner characteristic found");
    }

    /**
     * 初始化蓝牙适配器
     */
    public boolean initialize() {
        // The manager is fetched once and kept, while the adapter is read again on every call;
        // false means the device offers no Bluetooth manager or adapter.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Mylog.e(tag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Mylog.e(tag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * The result arrives later as ACTION_GATT_CONNECTED / ACTION_GATT_DISCONNECTED. The same address
     * again reuses the existing link; another address drops the current link first.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Mylog.e(tag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // ADDRESS is static and shared by all callers; calling connect twice with the same address
        // reuses the first link and returns whatever bluetoothGatt.connect() reports.
        if (address.equals(ADDRESS) && bluetoothGatt != null) {
            Mylog.e(tag, "Trying to use an existing mBluetoothGatt for connection.");
            return bluetoothGatt.connect();
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address, before any
        // state here changes.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        BluetoothGatt oldGatt = bluetoothGatt;
        // The queue is emptied before the new link exists so pieces meant for the old device are
        // never written to the new one.
        clearWriteQueue();
        writeCharacteristic = null;
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        ADDRESS = address;
        Mylog.e(tag, "Trying to create a new connection.");

        if (oldGatt != null) {
            // A still-connected old link is only disconnected and is closed later by
            // onConnectionStateChange, whose gatt no longer equals bluetoothGatt; otherwise no
            // callback would come, so it is closed now.
            if (bluetoothManager.getConnectionState(oldGatt.getDevice(), BluetoothProfile.GATT)
                    == BluetoothProfile.STATE_CONNECTED) {
                oldGatt.disconnect();
            } else {
                oldGatt.close();
            }
        }
        return true;
    }

    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Mylog.e(tag, "BluetoothAdapter not initialized");
            return;
        }
        // bluetoothGatt is kept, so a later connect with the same address reuses it;
        // ACTION_GATT_DISCONNECTED arrives later through the callback.
        bluetoothGatt.disconnect();
    }

    public void close() {
        if (bluetoothGatt == null) {
            return;
        }
        clearWriteQueue();
        writeCharacteristic = null;
        // After close no more callbacks arrive for this link, so no ACTION_GATT_DISCONNECTED is
        // broadcast for it; the next connect always builds a new link.
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Sends the text, e.g. "{password:1234}", to the scanner's writable characteristic.
     */
    public void WriteValue(String value) {
        if (bluetoothGatt == null || writeCharacteristic == null) {
            Mylog.e(tag, "WriteValue: no writable characteristic");
            return;
        }
        // getBytes uses the platform charset, UTF-8 on Android. Example: "{password:1234}" is 15
        // bytes and becomes one piece; a 45-byte text becomes pieces of 20, 20 and 5.
        byte[] bytes = value.getBytes();
        synchronized (writeQueue) {
            for (int i = 0; i < bytes.length; i += CHUNK_LENGTH) {
                writeQueue.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + CHUNK_LENGTH)));
            }
        }
        // Starts sending if nothing is in flight; otherwise the next write callback drains the
        // queue.
        writeNext();
    }

    private void writeNext() {
        // Fields are copied to locals so a concurrent connect or close cannot swap them between
        // the check and the write.
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattCharacteristic characteristic = writeCharacteristic;
        byte[] piece;
        synchronized (writeQueue) {
            if (isWriting || writeQueue.isEmpty() || gatt == null || characteristic == null) {
                return;
            }
            piece = writeQueue.poll();
            isWriting = true;
        }
        characteristic.setValue(piece);
        // A false return brings no onCharacteristicWrite, so the whole queue is dropped and the
        // flag reset; the rest of that text is lost.
        if (!gatt.writeCharacteristic(characteristic)) {
            Mylog.e(tag, "writeCharacteristic failed");
            clearWriteQueue();
        }
    }

    /**
     * Also lowers isWriting, so the next WriteValue can start at once even if a write was in
     * flight.
     */
    private void clearWriteQueue() {
        synchronized (writeQueue) {
            writeQueue.clear();
            isWriting = false;
        }
    }
}
