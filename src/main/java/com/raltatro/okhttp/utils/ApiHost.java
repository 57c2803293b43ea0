package com.raltatro.okhttp.utils;

/**
 * The setting that points the app at another server: when the system property api.host (e.g.
 * "http://127.0.0.1:8080") is set, a url keeps its path and query and takes that scheme, host and
 * port.
 */
public class ApiHost
{

    public static String rewrite(String url)
    {
        String host = System.getProperty("api.host");
        if (host == null)
        {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return slash < 0 ? host : host + url.substring(slash);
    }
}
