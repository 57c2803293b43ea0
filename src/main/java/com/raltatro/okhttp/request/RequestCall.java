/*
 * Derives a per-call client from the shared one, applying only the timeouts set above zero, and
 * enqueues the request. OkHttp answers on its own threads; parsing stays there, while results and
 * errors are posted to the main looper. A non-2xx status and a parse IOException both go through
 * onFailure, so the callback sees one error path.
 */
package com.raltatro.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.raltatro.okhttp.callback.Callback;
import com.raltatro.okhttp.utils.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request with its timeouts (ms; 0 keeps the client's). execute() runs it in the
 * background; the body is read there and the callback is told on the main thread. A status other
 * than 2xx is an error.
 */
public class RequestCall
{
    private final Request request;
    /**
     * Default 0 means the shared client's timeout is kept.
     */
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(Request request)
    {
        this.request = request;
    }

    public RequestCall readTimeOut(long readTimeOut)
    {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut)
    {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut)
    {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public <T> void execute(final Callback<T> callback)
    {
        // newBuilder shares the dispatcher and connection pool, so OkHttpUtils.cancelTag still
        // reaches this call.
        OkHttpClient.Builder builder = OkHttpUtils.getClient().newBuilder();
        if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        if (connTimeOut > 0) builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        final Handler main = new Handler(Looper.getMainLooper());
        builder.build().newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(final Call call, final IOException e)
            {
                main.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    if (!response.isSuccessful())
                    {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Parsing runs on OkHttp's thread so a large body never blocks the UI.
                    final T result = callback.parseNetworkResponse(response);
                    main.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResponse(result);
                        }
                    });
                }
                catch (IOException e)
                {
                    // Reuses onFailure so the error is posted to the main thread like a network
                    // failure.
                    onFailure(call, e);
                }
                finally
                {
                    // Closing releases the connection after parsing; the posted result has already
                    // been extracted from the body.
                    response.close();
                }
            }
        });
    }
}
