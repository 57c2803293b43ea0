/*
 * Holds one static OkHttpClient for the process and hands out a fresh builder per request.
 * cancelTag searches that client's dispatcher.
 */
package com.raltatro.okhttp.utils;

import com.raltatro.okhttp.builder.GetBuilder;
import com.raltatro.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point of the request builders. All requests share one client, so a tag can cancel any of
 * them.
 */
public class OkHttpUtils
{

    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient()
    {
        return client;
    }

    public static GetBuilder get()
    {
        return new GetBuilder();
    }

    public static PostFormBuilder post()
    {
        return new PostFormBuilder();
    }

    /**
     * The tag must be non-null. Matching uses equals, so any equal object cancels, and a request
     * whose tag is null never matches.
     */
    public static void cancelTag(Object tag)
    {
        for (Call call : client.dispatcher().queuedCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
        // Running calls are checked as well, because a call may already have left the queue.
        for (Call call : client.dispatcher().runningCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
    }
}
