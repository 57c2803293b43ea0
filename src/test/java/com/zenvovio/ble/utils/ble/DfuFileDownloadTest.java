package com.zenvovio.ble.utils.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.jaldano.qianzibaixiu.stub.ApiServer;
import com.zenvovio.ble.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DfuFileDownloadTest {

    /** A new version is downloaded into the dfu folder and remembered; devices updated before are forgotten. */
    @Test
    public void checkDfuVersionStoresTheFileAndTheVersion() throws Exception {
        ApiServer api = ApiServer.start();
        System.setProperty("api.host", api.url());
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        prefs.init(RuntimeEnvironment.getApplication());
        String mac = "C4:12:34:56:78:9A";
        prefs.setLastDfuDeviceMac(mac);
        byte[] image = {1, 2, 3, 4, 5};
        api.setFirmware("2.1", "20240101", image);
        try {
            DfuFileDownload.checkDfuVersion();
            for (int i = 0; i < 200 && (prefs.getLastDfuVersionMessage() == null || prefs.getLastDfuDeviceMac(mac)); i++) {
                Thread.sleep(25);
            }
            assertEquals("2.1", prefs.parserLastDfuVersionMessage(prefs.getLastDfuVersionMessage())[1]);
            assertArrayEquals(image, Files.readAllBytes(Paths.get(DfuFileDownload.getNewDFUFile())));
            assertFalse(prefs.getLastDfuDeviceMac(mac));
        } finally {
            System.clearProperty("api.host");
            api.stop();
        }
    }
}
