/*
 * Runs DfuFileDownload.checkDfuVersion against local HTTP servers named through the api.host
 * property. It then polls every 25 ms, for up to 5 s, the stored preferences or the file at
 * getNewDFUFile, because the download finishes after the call returns. The first test uses the
 * ApiServer stub with a new firmware version. The second uses its own server, which sends part of
 * the file, waits until the test has seen it on disk, and then breaks the connection.
 */
package com.zenvovio.ble.utils.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaldano.qianzibaixiu.stub.ApiServer;
import com.sun.net.httpserver.HttpServer;
import com.zenvovio.ble.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        // Marks this band as already updated; a new version must clear that mark.
        prefs.setLastDfuDeviceMac(mac);
        byte[] image = {1, 2, 3, 4, 5};
        api.setFirmware("2.1", "20240101", image);
        try {
            DfuFileDownload.checkDfuVersion();
            // Waits until a version message is stored and the mark is gone.
            for (int i = 0; i < 200 && (prefs.getLastDfuVersionMessage() == null || prefs.getLastDfuDeviceMac(mac)); i++) {
                Thread.sleep(25);
            }
            // Element 1 of the parsed message is the version.
            assertEquals("2.1", prefs.parserLastDfuVersionMessage(prefs.getLastDfuVersionMessage())[1]);
            assertArrayEquals(image, Files.readAllBytes(Paths.get(DfuFileDownload.getNewDFUFile())));
            assertFalse(prefs.getLastDfuDeviceMac(mac));
        } finally {
            System.clearProperty("api.host");
            api.stop();
        }
    }

    /** The known version's file is missing and its download is cut off midway: no part of it is left for the update. */
    @Test
    public void downloadCutOffLeavesNoFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] reply = ("{\"ios_file\":\"" + url + "/firmware.bin\",\"ios_version\":\"2.1\",\"update_time\":\"20240102\"}").getBytes();
        CountDownLatch stored = new CountDownLatch(1);
        server.createContext("/app/hardver/1", ex -> {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.createContext("/firmware.bin", ex -> {
            // A length of 0 makes the JDK server send the body chunked, so the client gets no
            // total size to compare against.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[1000]);
            // Flushed so the 1000 bytes reach the client while the handler still holds the
            // connection.
            ex.getResponseBody().flush();
            try {
                stored.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // Throwing ends the exchange without the closing chunk, so the client's read of the
            // body fails midway.
            throw new IOException("connection lost");
        });
        server.start();
        System.setProperty("api.host", url);
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        prefs.init(RuntimeEnvironment.getApplication());
        // The stored message equals the served one, so this version counts as known; a download is
        // still expected because the file is absent.
        prefs.setLastDfuVersionMessage(new String(reply));
        File file = new File(DfuFileDownload.getNewDFUFile());
        try {
            DfuFileDownload.checkDfuVersion();
            // Partial bytes appearing at the final path show that the download writes there as it
            // goes.
            for (int i = 0; i < 200 && file.length() < 1000; i++) {
                Thread.sleep(25);
            }
            assertTrue(file.exists());
            // Releases the handler so it breaks the connection; the partly written file must then
            // be deleted.
            stored.countDown();
            for (int i = 0; i < 200 && file.exists(); i++) {
                Thread.sleep(25);
            }
            assertFalse(file.exists());
        } finally {
            System.clearProperty("api.host");
            server.stop(0);
        }
    }
}
