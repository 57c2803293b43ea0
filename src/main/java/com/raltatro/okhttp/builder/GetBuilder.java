package com.raltatro.okhttp.builder;

import com.raltatro.okhttp.request.OtherRequest;
import com.raltatro.okhttp.request.RequestCall;

/**
 * A GET request; the params travel as the url's query.
 */
public class GetBuilder extends OkHttpRequestBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "GET", url, tag, params, headers).build();
    }
}
