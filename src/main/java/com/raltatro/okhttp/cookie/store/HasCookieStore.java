/*
 * Marks a component that exposes the CookieStore it keeps cookies in.
 */
package com.raltatro.okhttp.cookie.store;

public interface HasCookieStore
{
    CookieStore getCookieStore();
}
