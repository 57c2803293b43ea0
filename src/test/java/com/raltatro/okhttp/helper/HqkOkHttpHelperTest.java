/*
 * Robolectric tests of HqkOkHttpHelper against a loopback HttpServer. The server answers /png with
 * a 3x2 PNG and echoes "METHOD uri body" for any other path. One listener records progress values,
 * the last code, and either data or error. awaitAnswer idles the main looper until data or error
 * is set. The tests cover four cases: GET and POST redirected through api.host, a download to a
 * file with progress and a cleared flag, cancelling with and without a running download, and an
 * image decoded to a Bitmap.
 */
package com.raltatro.okhttp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HqkOkHttpHelperTest {

    private HttpServer server;
    private String url;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This collects every progress value the helper reports, in order.
     */
    private final List<Object> progress = new ArrayList<>();
    private int code;
    private Object data;
    private Object error;

    /**
     * The listener records the code and result of the last success or error; the test resets data
     * between calls.
     */
    private final HqkOkHttpHelper.HqkOkHttpListener listener = new HqkOkHttpHelper.HqkOkHttpListener() {
        public void inHqkProgress(Object p) { progress.add(p); }
        public void onHqkResponse(int c, Object d) { code = c; data = d; }
        public void onHqkError(int c, Object d) { code = c; error = d; }
    };

    /** A loopback receiver: /png answers a 3x2 PNG, any other path "METHOD uri body". */
    @Before
    public void startReceiver() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body;
            if (ex.getRequestURI().getPath().equals("/png")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
                body = png.toByteArray();
            } else {
                // With an empty request body the echo ends in a space, for example "GET /a ".
                body = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes())).getBytes();
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopReceiver() {
        // api.host is cleared so the override does not leak into other tests.
        System.clearProperty("api.host");
        server.stop(0);
    }

    private void awaitAnswer() throws InterruptedException {
        // The loop ends when data or error is set, or after 500 × 10 ms = 5 s.
        for (int i = 0; i < 500 && data == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getAndPostReachTheListenerWithTheBodyAtApiHost() throws Exception {
        // Only the host of each URL is replaced by api.host; the path and query are kept in the
        // echo.
        System.setProperty("api.host", url);
        HqkOkHttpHelper.getWebDataByGet("https://api.app-service.example/user/view?access_token=t", listener);
        awaitAnswer();
        assertEquals(HqkOKHttpDataHelper.OKHTTP_GET_DATA, code);
        assertEquals("GET /user/view?access_token=t ", data);

        // Clearing data makes the next wait last until the POST answer arrives.
        data = null;
        HqkOkHttpHelper.getWebDataByPost("https://api.service.example/record/upload", listener, Collections.singletonMap("data", "[1]"));
        awaitAnswer();
        // The map is sent form-encoded, so "[1]" becomes %5B1%5D.
        assertEquals("POST /record/upload data=%5B1%5D", data);
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        File dir = new File(context.getCacheDir(), "down");
        // The download is written to dir/a.txt, and data is expected to be that File.
        HqkOkHttpHelper.downWebByGet(dir.getPath(), "a.txt", url + "/a", listener, context);
        awaitAnswer();
        assertEquals(HqkOKHttpDataHelper.OKHTTP_DOWN_DATA, code);
        assertEquals("GET /a ", new String(Files.readAllBytes(((File) data).toPath())));
        // The last progress value is 1f, the whole file.
        assertEquals(1f, progress.get(progress.size() - 1));
        // The running-download flag is kept under tag + "down", here url + "/a" + "down", and is
        // cleared when the download ends.
        assertFalse(UntilXMLHelper.getInstance(context).getKeyBooleanValue(url + "/adown", true));
    }

    @Test
    public void cancelTellsWhetherADownloadWasRunning() {
        // No flag is set for tag "x", so cancel reports OKHTTP_CANCEL_DOWN through onHqkError.
        HqkOkHttpHelper.cancelOkHttpByTag(listener, "x", context);
        assertEquals(HqkOKHttpDataHelper.OKHTTP_CANCEL_DOWN, code);
        assertEquals("当前没有下载任务", error);

        // Saving "xdown" marks tag "x" as downloading, so the next cancel succeeds and clears the
        // flag.
        UntilXMLHelper.getInstance(context).saveKey("xdown", true);
        HqkOkHttpHelper.cancelOkHttpByTag(listener, "x", context);
        assertEquals("成功取消Okhttp操作", data);
        assertFalse(UntilXMLHelper.getInstance(context).getKeyBooleanValue("xdown", true));
    }

    @Test
    public void imageIsDecoded() throws Exception {
        // /png serves a 3x2 image, which the helper is expected to decode to a Bitmap of those
        // sizes.
        HqkOkHttpHelper.showWebImageByGet(url + "/png", listener);
        awaitAnswer();
        assertEquals(HqkOKHttpDataHelper.OKHTTP_SHOW_IMAGE, code);
        assertEquals(3, ((Bitmap) data).getWidth());
        assertEquals(2, ((Bitmap) data).getHeight());
    }
}
