package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.entity.UserData;
import com.jaldano.qianzibaixiu.stub.ApiServer;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.jaldano.qianzibaixiu.utils.UserDataDataBaseHelper;
import com.zenvovio.ble.service.BleService;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.PreferencesHelper;
import com.zenvovio.ble.utils.ble.DfuFileDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void openingUploadsLastDaysAndFetchesFirmwareAndTabsSwitchPages() throws Exception {
        AppHost host = AppHost.start();
        ApiServer api = host.api;
        try {
            SaveUtils.setaccess_token(api.addUser("ann@example.com", "secret1"));
            api.setFirmware("2", "20240101", new byte[]{1, 2, 3});
            User user = new User();
            user.setUser_id(5);
            user.setBleMacAdress("C4:12:34:56:78:9A");
            MyApplication.getInstance().setCurrentUser(user);
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            UserData day = new UserData();
            day.setUser_id(5);
            day.setBleMacAdress("C4:12:34:56:78:9A");
            day.setDate(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()));
            String zeros = Base64.encodeToString(new byte[1440], Base64.NO_WRAP);
            day.setStepByteArraysBase64(zeros);
            day.setHeartRateByteArraysBase64(zeros);
            day.setTemperatureByteArraysBase64(zeros);
            UserDataDataBaseHelper.add(day);

            IBinder binder = Robolectric.buildService(BleService.class).create().get().onBind(null);
            shadowOf(MyApplication.getInstance()).setComponentNameAndServiceForBindService(
                    new ComponentName(MyApplication.getInstance(), BleService.class), binder);
            BleServiceManager.getInstance().connectService(new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            });
            shadowOf(Looper.getMainLooper()).idle();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 100 && (api.records("ann@example.com").isEmpty()
                    || PreferencesHelper.getInstance().getLastDfuVersionMessage() == null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(day.getDate(), api.records("ann@example.com").get(0).get("date"));
            assertEquals(3, new File(DfuFileDownload.getNewDFUFile()).length());

            activity.findViewById(R.id.rbUser).performClick();
            assertEquals(3, ((ViewPager) activity.findViewById(R.id.vpMain)).getCurrentItem());
        } finally {
            host.stop();
        }
    }
}
