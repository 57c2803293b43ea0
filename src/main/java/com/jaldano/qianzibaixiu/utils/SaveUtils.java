/*
 * Named preference accessors built on BasePreferences for the phone number, password, access
 * token, last device MAC and last user id. Missing strings read as "" and a missing user id as -1.
 * Clearing the token also resets the last user id, and saving a device also updates the current
 * user held in memory.
 */
package com.jaldano.qianzibaixiu.utils;

import android.text.TextUtils;

import com.jaldano.qianzibaixiu.MyApplication;

public class SaveUtils extends BasePreferences {



    public static void setphone(String phone) {
        BasePreferences.setValue("phone",
                phone);
    }

    public static String getphone() {
        return BasePreferences.getValue("phone", "");
    }
    public static void setPsw(String psw) {
        BasePreferences.setValue("psw",
                psw);
    }

    public static String getPsw() {
        return BasePreferences.getValue("psw", "");
    }
    /**
     * A null or empty token counts as a logout, so the last user id is set to -1 before the token
     * is stored. HttpRequest relies on this when it clears the token on a 401 reply.
     */
    public static void setaccess_token(String token) {
        if (TextUtils.isEmpty(token)){
            setlastUserId(-1);
        }
        BasePreferences.setValue("access_token",
                token);
    }

    public static String getaccess_token() {
        return BasePreferences.getValue("access_token", "");
    }


    public static String getlastdevice() {
        // The key string "getlastdevice" is shared with setlastdevice, so both must use it
        // unchanged.
        return BasePreferences.getValue("getlastdevice", "");
    }

    public static void setlastdevice(String mac) {
        // The in-memory current user is updated before the preference is written, so a current
        // user must exist when this is called.
        MyApplication.getInstance().getCurrentUser().setBleMacAdress(mac);
        BasePreferences.setValue("getlastdevice",
                mac);
    }

    public static void setlastUserId(int id) {
        BasePreferences.setValue("setlastUserId", id);
    }

    public static int getlastUserId() {
        // -1 is returned when no id is stored, the same value written on logout.
        return BasePreferences.getValue("setlastUserId", -1);
    }

}
