/*
 * Stands in for DfuBaseService of Nordic's Android DFU library (Maven Central has only its AndroidX
 * builds, whose androidx dependencies it does not serve): a plain update of the device, not
 * Nordic's protocol. Started with the extras DfuActivity puts, it
 * reads the file, connects to the device, writes the file in 20-byte pieces to the OTA
 * characteristic of the band's service, then the file's CRC (CRCUtil, two bytes, low byte first),
 * and disconnects. It reports through LocalBroadcastManager the states -1 (connecting), -2
 * (starting), -3 (switching to DFU), the percentage as it goes, -4 (validating), -5
 * (disconnecting), -6 (completed), or an error that GattError names.
 */
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

/**
 * Extends plain Service, while the library's DfuBaseService is an IntentService that works on a
 * worker thread; here the steps run in GATT callbacks and on a main-looper Handler.
 */
public abstract class DfuBaseService extends Service {
    public static final int ERROR_FILE_NOT_FOUND = 0x1001;
    public static final int ERROR_FILE_EMPTY = 0x1002;
    public static final int ERROR_DEVICE_NOT_FOUND = 0x1003;
    public static final int ERROR_SERVICE_NOT_FOUND = 0x1004;
    public static final int ERROR_DEVICE_DISCONNECTED = 0x1005;

    private static final String EXTRA = "no.nordicsemi.android.dfu.extra.";
    private static final String BROADCAST = "no.nordicsemi.android.dfu.broadcast.";
    /** The band's service and its OTA characteristic (BleDataHelper.UUID_SERVICE, UUID_OTA). */
    private static final UUID SERVICE = UUID.fromString("DE85BC31-3121-4A6E-96E9-D1DF241410F7");
    private static final UUID OTA = UUID.fromString("00001535-1212-EFDE-1523-785FEABCD123");
    private static final long CONNECT_TIMEOUT = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic ota;
    private byte[] data;
    private int sent;
    private int percent;
    private boolean connected;
    private boolean ending;

    /**
     * Never called in this stub, which shows no notification; the library's service uses the
     * returned activity as the target of its progress notification.
     */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            data = Files.readAllBytes(Paths.get(intent.getStringExtra(EXTRA + "EXTRA_FILE_PATH")));
        } catch (Exception e) {
            error(ERROR_FILE_NOT_FOUND);
            return START_NOT_STICKY;
        }
        if (data.length == 0) {
            error(ERROR_FILE_EMPTY);
            return START_NOT_STICKY;
        }
        progress(-1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    error(ERROR_DEVICE_NOT_FOUND);
                }
            }
        }, CONNECT_TIMEOUT);
        gatt = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice(intent.getStringExtra(EXTRA + "EXTRA_DEVICE_ADDRESS"))
                .connectGatt(this, false, callback);
        return START_NOT_STICKY;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            gatt = g;
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                progress(-2);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !ending) {
                error(connected ? ERROR_DEVICE_DISCONNECTED : ERROR_DEVICE_NOT_FOUND);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            ota = service == null ? null : service.getCharacteristic(OTA);
            if (ota == null) {
                error(ERROR_SERVICE_NOT_FOUND);
                return;
            }
            progress(-3);
            writeNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                error(ERROR_DEVICE_DISCONNECTED);
            } else if (sent < data.length) {
                sent += c.getValue().length;
                if (sent * 100 / data.length != percent) {
                    percent = sent * 100 / data.length;
                    progress(percent);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        writeNext();
                    }
                });
            } else {
                // the CRC was written: the device restarts with the new image
                ending = true;
                progress(-5);
                gatt.disconnect();
                gatt.close();
                progress(-6);
                stopSelf();
            }
        }
    };

    private void writeNext() {
        if (sent < data.length) {
            ota.setValue(Arrays.copyOfRange(data, sent, Math.min(sent + 20, data.length)));
        } else {
            progress(-4);
            int crc = Integer.parseInt(CRCUtil.getCRC16Str(new ByteArrayInputStream(data)), 16);
            ota.setValue(new byte[]{(byte) crc, (byte) (crc >> 8)});
        }
        if (!gatt.writeCharacteristic(ota)) {
            error(ERROR_DEVICE_DISCONNECTED);
        }
    }

    private void progress(int value) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST + "BROADCAST_PROGRESS")
                .putExtra(EXTRA + "EXTRA_DATA", value));
    }

    private void error(int code) {
        ending = true;
        handler.removeCallbacksAndMessages(null);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST + "BROADCAST_ERROR")
                .putExtra(EXTRA + "EXTRA_DATA", code));
        stopSelf();
    }
}
