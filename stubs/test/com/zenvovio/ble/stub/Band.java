package com.zenvovio.ble.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zenvovio.ble.utils.BleDataHelper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the wristband (the device itself), on Robolectric's Bluetooth shadows. It advertises
 * its name and address to the phone's scans once a second while unlinked, accepts a GATT
 * connection, offers BleDataHelper.UUID_SERVICE (write, notify with 0x2902, OTA) and answers the
 * frames of BleDataHelper from the state below, one notification per main-looper task. Create it
 * in a test or the start (after Bluetooth is switched on and granted); state is set through the
 * public fields, on the main thread.
 */
public class Band {
    /** Step counts by minute, heart rates and temperature bytes (tenths of a degree above 25 °C) by time (ms). */
    public final TreeMap<Long, Integer> steps = new TreeMap<>(), heartRates = new TreeMap<>(), temperatures = new TreeMap<>();
    /** Now-values: heart rate, temperature byte, battery %, signal; ECG samples streamed in a loop. */
    public int heartRate, temperature, battery, rssi = -50;
    public byte[] ecg = new byte[0];
    /** Offset of the band's clock from the phone's (ms); the time sync sets it. */
    public long clockOffset;

    private final String name;
    private String address;
    private final String home;
    private int unlinkedInOta;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> outbox = new ArrayDeque<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean ecgOn;
    private int ecgAt;
    private final Runnable streamer = this::stream;
    private static final long Y2000 = new GregorianCalendar(2000, 0, 1).getTimeInMillis();

    public Band(String name, String address) {
        this.name = name;
        this.address = home = address;
        device();
        handler.post(new Runnable() {
            public void run() {
                if (linked()) unlinkedInOta = 0;
                else if (!getAddress().equals(home) && ++unlinkedInOta > 10) Band.this.address = home;
                if (!linked()) advertise();
                handler.postDelayed(this, 1000);
            }
        });
    }

    public String getAddress() {
        return address;
    }

    public boolean linked() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    private BluetoothDevice device() {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setGattConnectionInterceptor(this::accept);
        return d;
    }

    /** One advertisement to every scan running now. */
    public void advertise() {
        BluetoothDevice d = device();
        byte[] record = new byte[name.length() + 5];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06; // flags
        record[3] = (byte) (name.length() + 1); record[4] = 0x09; // complete local name
        System.arraycopy(name.getBytes(), 0, record, 5, name.length());
        for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            c.onLeScan(d, rssi, record);
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) return;
        ScanResult result = new ScanResult(d, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback c : new ArrayList<>(shadowOf(scanner).getScanCallbacks()))
            c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        final BluetoothGattCallback a = s.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BleDataHelper.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(BleDataHelper.UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(BleDataHelper.UUID_DESCRIPTOR_DEF,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(n);
        for (UUID u : new UUID[]{BleDataHelper.UUID_WRITE, BleDataHelper.UUID_OTA})
            service.addCharacteristic(new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        s.addDiscoverableService(service);
        s.allowCharacteristicNotification(n);
        s.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) { // connect()/disconnect() of a kept BluetoothGatt
                if (state == BluetoothProfile.STATE_CONNECTED) { gatt = g; app = a; notify = n; }
                handler.post(() -> a.onConnectionStateChange(g, status, state)); // told later, as a radio does
            }
            public void onServicesDiscovered(BluetoothGatt g, int status) { handler.post(() -> a.onServicesDiscovered(g, status)); } // answers after discoverServices returns, as a device does
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { a.onDescriptorWrite(g, d, status); }
            public void onReadRemoteRssi(BluetoothGatt g, int r, int status) { a.onReadRemoteRssi(g, r, status); }

            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                a.onCharacteristicWrite(g, c, status);
                final byte[] frame = c.getValue().clone();
                if (c.getUuid().equals(BleDataHelper.UUID_WRITE)) handler.post(() -> handle(frame));
            }
        });
        gatt = g;
        app = a;
        notify = n;
        outbox.clear();
        ecgOn = false;
        handler.post(() -> a.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** The band drops the link. */
    public void drop() {
        if (!linked()) return;
        BluetoothGatt g = gatt;
        gatt = null;
        app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void handle(byte[] f) {
        if (!linked() || f.length < 4 || f[0] != 0) return;
        int cmd = f[1] & 0xFF;
        switch (cmd) {
            case 0x13: send(frame(cmd, 0, battery)); break;
            case 0x17: {
                long s = (System.currentTimeMillis() + clockOffset - Y2000) / 1000;
                send(frame(cmd, 0, (int) s, (int) (s >> 8), (int) (s >> 16), (int) (s >> 24)));
                break;
            }
            case 0x21:
                clockOffset = Y2000 + 1000 * (((f[4] & 0xFFL) << 24) | ((f[5] & 0xFF) << 16) | ((f[6] & 0xFF) << 8) | (f[7] & 0xFF)) - System.currentTimeMillis();
                send(frame(cmd, 0));
                break;
            case 0x56:
                ecgOn = f[4] == 1;
                handler.removeCallbacks(streamer);
                if (ecgOn) handler.post(streamer);
                send(frame(cmd, 0));
                break;
            case 0x22: case 0x23: case 0x24: case 0x5C: send(frame(cmd, 0)); break;
            case 0x55: {
                int total = 0, minutes = 0;
                for (int v : steps.values()) { total += v; if (v > 0) minutes++; }
                send(frame(cmd, 0, total >> 24, total >> 16, total >> 8, total, minutes >> 8, minutes));
                break;
            }
            case 0x59: send(frame(0x5C, 0, heartRate)); break;
            case 0x5B: send(frame(cmd, 0, temperature)); break;
            case 0x51: blocks(cmd, f, steps, 60000); break;
            case 0x58: blocks(cmd, f, heartRates, 300000); break;
            case 0x5A: blocks(cmd, f, temperatures, 300000); break;
            case 0x11: // into OTA: drops the link, comes back under the address with first byte FF;
                // there, after 10 s unlinked (the update closed, or none came), back under its own address
                drop();
                address = "FF" + address.substring(2);
                break;
        }
    }

    /** Count (sub 0), one block: start, data, end (sub 1), delete (sub 4). A block is a run of samples a step apart within one day. */
    private void blocks(int cmd, byte[] f, TreeMap<Long, Integer> samples, long step) {
        List<List<Long>> blocks = new ArrayList<>();
        List<Long> b = null;
        long last = 0;
        for (long t : samples.keySet()) {
            if (b == null || t != last + step || day(t) != day(last)) blocks.add(b = new ArrayList<>());
            b.add(t);
            last = t;
        }
        int i = f.length > 4 ? f[4] & 0xFF : 0;
        if (f[2] == 0) {
            send(frame(cmd, 0, blocks.size()));
        } else if (f[2] == 1 && i < blocks.size()) {
            long s = (blocks.get(i).get(0) - Y2000) / 1000;
            send(frame(cmd, 1, (int) (s >> 24), (int) (s >> 16), (int) (s >> 8), (int) s));
            for (int k = 0; k < blocks.get(i).size(); k += 16) {
                List<Long> part = blocks.get(i).subList(k, Math.min(k + 16, blocks.get(i).size()));
                int[] v = new int[part.size()];
                for (int j = 0; j < v.length; j++) v[j] = samples.get(part.get(j));
                send(frame(cmd, 2, v));
            }
            send(frame(cmd, 3, i));
        } else if (f[2] == 4 && i < blocks.size()) {
            samples.keySet().removeAll(blocks.get(i));
            send(frame(cmd, 4));
        }
    }

    private static long day(long t) {
        return (t + TimeZone.getDefault().getOffset(t)) / 86400000;
    }

    /** A0 cmd sub length payload. */
    private static byte[] frame(int cmd, int sub, int... payload) {
        byte[] r = new byte[4 + payload.length];
        r[0] = (byte) 0xA0; r[1] = (byte) cmd; r[2] = (byte) sub; r[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) r[4 + i] = (byte) payload[i];
        return r;
    }

    /** Real-time ECG: A0 57 and 18 samples, 250 samples a second, until closed or unlinked. */
    private void stream() {
        if (!ecgOn || !linked()) return;
        byte[] r = new byte[20];
        r[0] = (byte) 0xA0; r[1] = 0x57;
        for (int i = 2; i < 20; i++) r[i] = ecg.length == 0 ? 0 : ecg[ecgAt++ % ecg.length];
        send(r);
        handler.postDelayed(streamer, 72);
    }

    private void send(byte[] frame) {
        outbox.add(frame);
        if (outbox.size() == 1) handler.post(this::pump);
    }

    private void pump() {
        byte[] f = outbox.peek();
        if (f == null || !linked()) { outbox.clear(); return; }
        byte[] cccd = notify.getDescriptor(BleDataHelper.UUID_DESCRIPTOR_DEF).getValue();
        if (Arrays.equals(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            notify.setValue(f);
            app.onCharacteristicChanged(gatt, notify);
        }
        outbox.poll();
        if (!outbox.isEmpty()) handler.post(this::pump);
    }
}
