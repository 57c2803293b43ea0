/*
 * Turns a builder's parts into an OkHttp Request. The url first passes through ApiHost.rewrite,
 * then params are appended as query parameters.
 */
package com.raltatro.okhttp.request;

import com.raltatro.okhttp.utils.ApiHost;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of any method: params are added to the url's query, the body is requestBody.
 */
public class OtherRequest
{
    private final RequestBody requestBody;
    private final String method;
    private final String url;
    private final Object tag;
    private final Map<String, String> params;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers)
    {
        this.requestBody = requestBody;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
    }

    public RequestCall build()
    {
        // HttpUrl.get throws IllegalArgumentException for a malformed url.
        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiHost.rewrite(url)).newBuilder();
        if (params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                // addQueryParameter encodes key and value, so callers pass plain text.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // OkHttp rejects GET with a body and POST without one, which is why GetBuilder passes null
        // and PostFormBuilder a form.
        return new RequestCall(new Request.Builder().url(urlBuilder.build()).method(method, requestBody).tag(tag).build());
    }
}
