package com.jaldano.qianzibaixiu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.stub.ApiServer;
import com.jaldano.qianzibaixiu.ui.fragment.HomeFragment;
import com.jaldano.qianzibaixiu.ui.fragment.MenstruationFragment;
import com.jaldano.qianzibaixiu.ui.fragment.TendencyFragment;
import com.jaldano.qianzibaixiu.ui.fragment.TestFragment;
import com.jaldano.qianzibaixiu.ui.fragment.UserFragment;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;
import com.zenvovio.ble.service.BleService;
import com.zenvovio.ble.stub.Band;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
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
    private final BleService service;

    private AppHost(ApiServer api, Band band, BleService service) {
        this.api = api;
        this.band = band;
        this.service = service;
    }

    public static AppHost start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleService service = Robolectric.buildService(BleService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, BleService.class));
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, BleService.class), binder);
        }
        ApiServer api = ApiServer.start();
        System.setProperty("api.host", api.url());
        return new AppHost(api, new Band("Band", BAND_ADDRESS), service);
    }

    /** Stops the API stand-in; the tabs' fragments, one per process in the app, are let go with this test's process. */
    public void stop() throws ReflectiveOperationException, InterruptedException {
        // BleService's timer workers sleep in real time, then write through the helper of whichever
        // service is bound by then: this test's timers stop and its workers end here.
        ((Handler) ReflectionHelpers.getField(service, "mHandler")).removeCallbacksAndMessages(null);
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(BleService.class.getName() + "$")) {
                    for (int i = 0; i < 9000 && thread.getKey().isAlive(); i++) {
                        shadowOf(Looper.getMainLooper()).idle();
                        thread.getKey().join(10);
                    }
                    break;
                }
            }
        }
        api.stop();
        System.clearProperty("api.host");
        for (Class<?> tab : new Class<?>[]{HomeFragment.class, TendencyFragment.class, MenstruationFragment.class,
                UserFragment.class, TestFragment.class}) {
            Field instance = tab.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Signs ann@example.com in as user 1: the token of the API stand-in saved, the user stored and current. */
    public User signIn(User user) {
        SaveUtils.setaccess_token(api.addUser("ann@example.com", "secret1"));
        user.setUser_id(1);
        UserDataBaseHelper.add(user);
        MyApplication.getInstance().setCurrentUser(user);
        return user;
    }

    /** The date fromToday days from today, as the app writes dates (yyyy-MM-dd). */
    public static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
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
