/*
 * Reads the whole body into one String on RequestCall's background thread.
 */
package com.raltatro.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands over the body as text.
 */
public abstract class StringCallback extends Callback<String>
{
    @Override
    public String parseNetworkResponse(Response response) throws IOException
    {
        return response.body().string();
    }
}
