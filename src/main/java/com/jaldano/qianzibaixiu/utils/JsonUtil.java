/*
 * Reads fields from the server's JSON replies ("ret", "message", "data") and converts objects to
 * and from JSON with Gson. Each parse failure is logged and a default is returned instead of an
 * exception.
 */
package com.jaldano.qianzibaixiu.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {


    public static int getCode(String data) {
        // -1 is the default when the body is not JSON or has no integer "ret". HttpRequest then
        // treats the reply as an error.
        int code = -1;
        try {
            code = new JSONObject(data).getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Starts from the server "message" field, or "" if it is absent. When the system language is
     * not Chinese, codes 401, 10102, 10103 and 10109 are replaced with fixed English text. Other
     * codes keep the server text.
     */
    public static String getErrorCMsg(String data) {
        String msg = "";
        try {
            msg = new JSONObject(data).getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!Language.isZh()) {
                int code = getCode(data);
                switch (code) {
                    case 401:
                        msg = "Not logged in";
                        break;
                    case 10102:
                        msg = "User does not exist. Please register first";
                        break;
                    case 10103:
                        msg = "Username or Password error";
                        break;
                    case 10109:
                        msg = "The E-mail address has been registered by another user";
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }


    public static JSONObject getdata(String data) {
        JSONObject d = null;
        try {
            // Returns null when "data" is missing or is not a JSON object.
            d = new JSONObject(data).getJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * A new Gson is built on each call. Fields are mapped onto Tclass by Gson's default rules.
     */
    public static <T> T create(String data, Class<T> Tclass) {
        Gson gson = new Gson();
        return gson.fromJson(data, Tclass);
    }

    public static String toJson(Object t) {
        Gson gson = new Gson();
        return gson.toJson(t);

    }


}
