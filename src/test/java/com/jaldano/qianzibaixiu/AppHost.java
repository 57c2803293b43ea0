package com.jaldano.qianzibaixiu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.jaldano.qianzibaixiu.stub.ApiServer;
import com.jaldano.qianzibaixiu.ui.fragment.HomeFragment;
import com.jaldano.qianzibaixiu.ui.fragment.MenstruationFragment;
import com.jaldano.qianzibaixiu.ui.fragment.TendencyFragment;
import com.jaldano.qianzibaixiu.ui.fragment.TestFragment;
import com.jaldano.qianzibaixiu.ui.fragment.UserFragment;
import com.zenvovio.ble.service.BleService;
import com.zenvovio.ble.stub.Band;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start, and no more: grants the phone Bluetooth LE, hands
 * BleService's binder to the connection BleServiceManager opened in MyApplication.onCreate, starts
 * the API stand-in with api.host pointed at it, and the band stand-in.
 */
public final class AppHost {
    public static final String BAND_ADDRESS = "C4:12:34:56:78:9A";
    public final ApiServer api;
    public final Band band;

    private AppHost(ApiServer api, Band band) {
        this.api = api;
        this.band = band;
    }

    public static AppHost start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        IBinder binder = Robolectric.buildService(BleService.class).create().get().onBind(new Intent(app, BleService.class));
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, BleService.class), binder);
        }
        ApiServer api = ApiServer.start();
        System.setProperty("api.host", api.url());
        return new AppHost(api, new Band("Band", BAND_ADDRESS));
    }

    /** Stops the API stand-in; the tabs' fragments, one per process in the app, are let go with this test's process. */
    public void stop() throws ReflectiveOperationException {
        api.stop();
        System.clearProperty("api.host");
        for (Class<?> tab : new Class<?>[]{HomeFragment.class, TendencyFragment.class, MenstruationFragment.class,
                UserFragment.class, TestFragment.class}) {
            Field instance = tab.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads); false after 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
