/*
 * Fluent setters return the builder itself so calls chain, as in
 * OkHttpUtils.get().url(u).addParams("k", "v").build(). Each subclass's build() decides how params
 * travel.
 */
package com.raltatro.okhttp.builder;

import com.raltatro.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects url, tag, headers and parameters of one request; build() turns them into a RequestCall.
 */
public abstract class OkHttpRequestBuilder implements HasParamsable
{
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    public OkHttpRequestBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    @Override
    public OkHttpRequestBuilder params(Map<String, String> params)
    {
        // Replaces the whole map with the caller's own map; later addParams calls put into that
        // same map.
        this.params = params;
        return this;
    }

    @Override
    public OkHttpRequestBuilder addParams(String key, String val)
    {
        if (params == null)
        {
            // LinkedHashMap keeps insertion order, so the fields go out in the order they were
            // added.
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    public abstract RequestCall build();
}
