/*
 * Builder contract for form parameters, set as a whole map or one pair at a time, each returning
 * the builder for chaining.
 */
package com.raltatro.okhttp.builder;

import java.util.Map;

public interface HasParamsable
{
    OkHttpRequestBuilder params(Map<String,String> params);
    OkHttpRequestBuilder addParams(String key, String val);
}
