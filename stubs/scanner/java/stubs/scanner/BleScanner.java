/*
 * Stand-in for the Bluetooth LE code scanner that the app pairs with (a serial module in the style
 * of the HM-10: service FFE0, one characteristic FFE1 that notifies and takes writes without
 * response, 20 bytes a packet). It plays the device over Robolectric's Bluetooth shadows: it
 * advertises its name to the phone's LE scans, takes the links the phone opens to it, and speaks
 * the scanner's "{key:value}" text protocol from what the app writes:
 *   - once the app switches notifications on it asks "passwordrequest";
 *   - {password:N} unlocks it when N is its password ({result:1}, then its {voltage:X}), else {result:0};
 *   - {namechange:X} renames it ({result:1}), only while unlocked;
 *   - {passwordchange:N} sent twice sets the password when both agree, answered {password:<in effect>};
 *   - a code it reads goes out as {decoderesult:<code>} in 20-byte notifications, only while unlocked.
 * The state (name, password, unlocked) lives here; a dropped link, or one the phone closed, locks it again.
 */
package stubs.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class BleScanner {

    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET = 20;
    /** How often it advertises while no phone holds a link to it. */
    private static final long ADVERTISE_EVERY_MS = 1000;
    /** How long it takes to answer. */
    private static final long ANSWER_MS = 50;

    private final String address;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic serial;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String name;
    private String password;
    private String voltage;

    private boolean poweredOn;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private boolean linkUp;
    private boolean notifying;
    private boolean unlocked;
    private String newPassword;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final List<String> received = new ArrayList<String>();

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!poweredOn) {
                return;
            }
            dropClosedLink();
            if (!linkUp) {
                byte[] record = advertisingRecord();
                for (BluetoothAdapter.LeScanCallback scan
                        : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter()).getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, record);
                }
            }
            handler.postDelayed(this, ADVERTISE_EVERY_MS);
        }
    };

    public BleScanner(String address, String name, String password, String voltage) {
        this.address = address;
        this.name = name;
        this.password = password;
        this.voltage = voltage;

        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        serial = new BluetoothGattCharacteristic(SERIAL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);

        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Switches the scanner on: it advertises until a phone connects. */
    public void powerOn() {
        poweredOn = true;
        handler.removeCallbacks(advertising);
        handler.post(advertising);
    }

    /** The scanner reads a code: "qccCode,payload" goes to the unlocked phone. */
    public void scan(String code) {
        if (unlocked) {
            send("{decoderesult:" + code + "}");
        }
    }

    /** A new battery reading, reported to the unlocked phone. */
    public void reportVoltage(String voltage) {
        this.voltage = voltage;
        if (unlocked) {
            send("{voltage:" + voltage + "}");
        }
    }

    /** The link drops from the scanner's side (out of range, interference). */
    public void loseLink() {
        if (gatt != null && linkUp) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    public String name() {
        return name;
    }

    public String password() {
        return password;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /** Every command the phone wrote, in order, e.g. "{password:1234}". */
    public List<String> received() {
        return received;
    }

    /** A phone opens a GATT client to it: the link comes up once connectGatt has returned. */
    private void accept(BluetoothGatt newGatt) {
        dropClosedLink();
        gatt = newGatt;
        phone = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link());
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(serial);
        if (poweredOn) {
            handler.post(() -> {
                if (gatt == newGatt && !shadowOf(newGatt).isClosed()) {
                    shadowOf(newGatt).notifyConnection(address);
                }
            });
        }
    }

    private byte[] advertisingRecord() {
        byte[] local = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 2 + local.length];
        // flags: LE general discoverable, no BR/EDR; then the complete local name
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (local.length + 1);
        record[4] = 0x09;
        System.arraycopy(local, 0, record, 5, local.length);
        return record;
    }

    /** Bytes written by the phone; each "{...}" is one command. */
    private void receive(byte[] packet) {
        input.write(packet, 0, packet.length);
        byte[] bytes = input.toByteArray();
        int start = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '}') {
                command(new String(bytes, start, i + 1 - start, StandardCharsets.UTF_8));
                start = i + 1;
            }
        }
        input.reset();
        input.write(bytes, start, bytes.length - start);
    }

    private void command(String text) {
        int open = text.lastIndexOf('{');
        if (open < 0) {
            return;
        }
        String message = text.substring(open);
        received.add(message);
        String body = message.substring(1, message.length() - 1);
        int colon = body.indexOf(':');
        if (colon < 0) {
            return;
        }
        String key = body.substring(0, colon);
        String value = body.substring(colon + 1);

        switch (key) {
            case "password":
                unlocked = value.equals(password);
                send(unlocked ? "{result:1}" : "{result:0}");
                if (unlocked) {
                    send("{voltage:" + voltage + "}");
                }
                break;
            case "namechange":
                if (unlocked && !value.isEmpty()) {
                    name = value;
                    shadowOf(device).setName(value);
                    send("{result:1}");
                } else {
                    send("{result:0}");
                }
                break;
            case "passwordchange":
                if (!unlocked) {
                    send("{result:0}");
                } else if (newPassword == null) {
                    // the new password comes twice; the second must repeat the first
                    newPassword = value;
                } else {
                    if (newPassword.equals(value)) {
                        password = value;
                    }
                    newPassword = null;
                    send("{password:" + password + "}");
                }
                break;
            default:
                break;
        }
    }

    /** Notifies the text in 20-byte packets, in order, once the phone has subscribed. */
    private void send(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i += PACKET) {
            final byte[] packet = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PACKET));
            final BluetoothGatt to = gatt;
            handler.postDelayed(() -> {
                if (to == gatt && linkUp && notifying) {
                    serial.setValue(packet);
                    phone.onCharacteristicChanged(to, serial, packet);
                }
            }, ANSWER_MS);
        }
    }

    /** The phone closing its GATT client ends the link, as the scanner sees it. */
    private void dropClosedLink() {
        if (linkUp && shadowOf(gatt).isClosed()) {
            linkDown();
        }
    }

    private void linkDown() {
        linkUp = false;
        notifying = false;
        unlocked = false;
        newPassword = null;
        input.reset();
    }

    /** Sits between the phone's GATT client and its callback, to see the link as the scanner does. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                linkUp = true;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                linkDown();
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            boolean subscribe = linkUp && CCC.equals(descriptor.getUuid())
                    && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
            phone.onDescriptorWrite(g, descriptor, status);
            if (subscribe && !notifying) {
                notifying = true;
                unlocked = false;
                send("passwordrequest");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // read the packet before the phone's callback puts its next one in the value
            if (linkUp && SERIAL.equals(characteristic.getUuid()) && characteristic.getValue() != null) {
                receive(characteristic.getValue());
            }
            phone.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            phone.onCharacteristicChanged(g, characteristic, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            phone.onCharacteristicChanged(g, characteristic);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            phone.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }
    }
}
