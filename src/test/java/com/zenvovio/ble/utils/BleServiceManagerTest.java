package com.zenvovio.ble.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.zenvovio.ble.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleServiceManagerTest {

    @Test
    public void helperIsTheOneOfTheBoundBleService() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(BleService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), binder);
        final boolean[] told = {false};
        BleServiceManager.getInstance().connectService(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                told[0] = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[0]);
        assertSame(((BleService.BleServiceBinder) binder).getBleHelper(), BleServiceManager.getBleHelper());
    }
}
