/*
 * Robolectric test of HttpRequest.requestUpLoadFile against a loopback HttpServer. The server
 * records the request path, Content-Type and raw body, then answers with a success-shaped JSON.
 * Setting api.host to the server's address makes the upload reach it even though the URL names
 * another host. The test then checks three things: that the callback reports no error, that the
 * path survives, and that fields and files arrive as multipart parts with their lengths.
 */
package com.jaldano.qianzibaixiu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldano.qianzibaixiu.AppHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void requestUpLoadFilePostsFieldsAndFilesAsAMultipartForm() throws Exception {
        String[] received = new String[3];
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", ex -> {
            received[0] = ex.getRequestURI().getPath();
            received[1] = ex.getRequestHeaders().getFirst("Content-Type");
            received[2] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] answer = "{\"ret\":0,\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        receiver.start();
        // Only the host of the request URL is replaced by api.host; the path /user/upload is
        // expected to be kept.
        System.setProperty("api.host", "http://127.0.0.1:" + receiver.getAddress().getPort());
        File png = File.createTempFile("head", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        CountDownLatch done = new CountDownLatch(1);
        // This starts as true so that a callback that never runs cannot pass the error check.
        boolean[] error = {true};
        try {
            HttpRequest.requestUpLoadFile(null, false, (isError, code, json) -> {
                error[0] = isError;
                done.countDown();
            }, "https://api.service.example/user/upload", Collections.singletonMap("access_token", "t1"),
                    "image", Collections.singletonList(png.getPath()));
            // The callback may come on another thread. This waits up to 10 s for it.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            // The receiver is stopped even when the wait fails.
            receiver.stop(0);
        }
        assertFalse(error[0]);
        assertEquals("/user/upload", received[0]);
        assertTrue(received[1].startsWith("multipart/form-data; boundary="));
        // Each field part carries a Content-Length, which is 2 for "t1".
        assertTrue(received[2].contains("name=\"access_token\"\r\nContent-Length: 2\r\n\r\nt1\r\n"));
        // The file field is sent as image[0] with its temp file name, type image/png and the 4
        // bytes written above.
        assertTrue(received[2].contains("name=\"image[0]\"; filename=\"" + png.getName() + "\"\r\nContent-Type: image/png\r\n"
                + "Content-Length: 4\r\n\r\n\u0089PNG\r\n"));
    }
}
