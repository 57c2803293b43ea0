package com.raltatro.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What a RequestCall tells: parseNetworkResponse runs in the background and turns the body into T;
 * onResponse, onError and inProgress come on the main thread.
 */
public abstract class Callback<T>
{
    public abstract T parseNetworkResponse(Response response) throws IOException;

    public void inProgress(float progress, long total)
    {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
