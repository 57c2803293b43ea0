package com.raltatro.okhttp.builder;

import com.raltatro.okhttp.request.OtherRequest;
import com.raltatro.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;

/**
 * A POST request whose params travel as a url-encoded form; a null value can't be written in a
 * form and is left out.
 */
public class PostFormBuilder extends OkHttpRequestBuilder
{
    @Override
    public RequestCall build()
    {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                if (entry.getValue() != null)
                {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return new OtherRequest(form.build(), null, "POST", url, tag, null, headers).build();
    }
}
