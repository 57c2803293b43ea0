/*
 * Robolectric test of HeadBuilder against a loopback HttpServer. The server records the method and
 * URI, then answers 200 with no body. The test polls the main looper until the StringCallback
 * writes its answer and then checks two things: an empty response, and a HEAD request with its
 * parameter in the query string.
 */
package com.raltatro.okhttp.builder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.raltatro.okhttp.callback.StringCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeadBuilderTest {

    /**
     * The server thread writes "METHOD uri" here, and the test reads it after the wait.
     */
    private String method;
    private String answer;

    @Test
    public void requestGoesOutAsHeadWithItsParams() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            method = ex.getRequestMethod() + " " + ex.getRequestURI();
            // A length of -1 tells HttpServer that no response body follows.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        HeadBuilder builder = new HeadBuilder();
        builder.url("http://127.0.0.1:" + server.getAddress().getPort() + "/h").addParams("a", "1");
        // The callback is expected on the main looper, which the loop below keeps idling.
        builder.build().execute(new StringCallback() {
            public void onError(Call call, Exception e) { answer = e.toString(); }
            public void onResponse(String response) { answer = response; }
        });
        // This waits up to 500 × 10 ms = 5 s and idles the main looper each round so the callback
        // can run.
        for (int i = 0; i < 500 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop(0);
        // An empty body reaches onResponse as an empty string.
        assertEquals("", answer);
        assertEquals("HEAD /h?a=1", method);
    }
}
