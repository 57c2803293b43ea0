/*
 * Builds HEAD requests from the url, tag, params and headers GetBuilder collects, passing
 * OtherRequest the method "HEAD" and no body.
 */
package com.raltatro.okhttp.builder;

import com.raltatro.okhttp.request.OtherRequest;
import com.raltatro.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers).build();
    }
}
