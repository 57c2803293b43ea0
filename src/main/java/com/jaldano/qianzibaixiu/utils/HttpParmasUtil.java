/*
 * Builds the parameter maps sent to a remote account, record and ECG API, and converts between
 * such maps and query strings. URL lists the endpoint addresses and KEY the token field name. The
 * GET and POST nested classes expose one static factory per request, each returning a new HashMap
 * of string fields, and most add the access token read from SaveUtils at call time. GET2POST
 * parses key=value&key=value text into a map, and POST2GET joins a map back into a ?-prefixed
 * query string.
 */
package com.jaldano.qianzibaixiu.utils;

import com.network.bean.GsonUserMessage;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.entity.UserDataBean;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpParmasUtil {

    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;

    // URL产量
    public static class URL {
        public static final String CAPTCHA = "https://api.service.example/user/captcha";
        public static final String LOGIN = "https://api.service.example/user/login";
        public static final String SIGNUP = "https://api.service.example/user/signup";
        public static final String UPDATE = "https://api.service.example/user/update";
        public static final String GETUSER = "https://api.service.example/user/view";
        public static final String RESETPWD = "https://api.service.example/user/resetpwd";
        public static final String CHANGEPWD = "https://api.service.example/user/changepwd";
        //record
        public static final String RECORD_UPLOAD = "https://api.service.example/record/upload";
        public static final String RECORD_META = "https://api.service.example/record/meta";
        public static final String ECG_UPLOAD = "https://api.service.example/ecg/upload";
        public static final String ECG_LIST = "https://api.service.example/ecg/list?";

        public static final String APPVERSION = "https://api.service.example/support/appversion";
        public static final String FEEDBACK = "https://api.service.example/support/feedback";
    }

    public static class KEY {
        /**
         * Field name under which the factories send the token from SaveUtils.
         */
        public static final String ACCESS_TOKEN = "access_token";
    }

    /**
     * Empty base shared by GET and POST; it carries no members and only groups the factories.
     */
    static class TYPE {

    }


    public static class GET extends TYPE {

        /**
         * No token is added here. The int type becomes its decimal text, so 2 gives "2".
         */
        public static Map<String, String> CAPTCHA(String email, int type) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put("email", email);
            parmasPost.put("type", type + "");
            return parmasPost;
        }

        public static Map<String, String> GETUSER() {
            Map<String, String> parmasPost = new HashMap<String, String>();
            // The token is read each time a map is built, so a map made before a new token is
            // saved keeps the old one.
            parmasPost.put(KEY.ACCESS_TOKEN, SaveUtils.getaccess_token());
            return parmasPost;
        }

        public static Map<String, String> APPVERSION() {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put(KEY.ACCESS_TOKEN, SaveUtils.getaccess_token());
            return parmasPost;
        }

        /**
         * date is put exactly as the caller formats it; no conversion happens here.
         */
        public static Map<String, String> RECORD_META(String date) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put(KEY.ACCESS_TOKEN, SaveUtils.getaccess_token());
            parmasPost.put("date", date);
            return parmasPost;
        }

        /**
         * All three ints are sent as decimal strings alongside the token.
         */
        public static Map<String, String> ECG_LIST(int compare, int limit, int load_type) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put(KEY.ACCESS_TOKEN, SaveUtils.getaccess_token());
            parmasPost.put("compare", String.valueOf(compare));
            parmasPost.put("limit", String.valueOf(limit));
            parmasPost.put("load_type", String.valueOf(load_type));
            return parmasPost;
        }

    }


    public static class POST extends TYPE {


        /**
         * No token is added. Null arguments are stored as null values, which HashMap allows.
         */
        public static Map<String, String> SIGNUP(String email, String code, String password) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put("email", email);
            parmasPost.put("code", code);
            parmasPost.put("password", password);
            return parmasPost;
        }

        // 修改用户信息
        public static Map<String, String> UPDATE(String nickname, String address, String birthday, String wechat, String contact
                , String height, String weight, String last_menses, int menses_duration, int menses_cycle, String imageBase64, String gender) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put(KEY.ACCESS_TOKEN, SaveUtils.getaccess_token());// access_token
            // Null text fields are left out of the map, so only the given fields are sent. The two
            // int fields and the image below are always put.
            if (gender != null) {
                parmasPost.put("gender", gender);
            }
            if (nickname != null) {
                parmasPost.put("nickname", nickname);
            }
            if (address != null) {
                parmasPost.put("address", address);
            }
            if (birthday != null) {
                parmasPost.put("birthday", birthday);
            }
            if (wechat != null) {
                parmasPost.put("wechat", wechat);
            }
            if (contact != null) {
                parmasPost.put("contact", contact);
            }
            if (height != null) {
                parmasPost.put("height", height);
            }
            if (weight != null) {
                parmasPost.put("weight", weight);
            }
            if (last_menses != null) {
                parmasPost.put("last_menses", last_menses);
            }
            parmasPost.put("menses_duration", menses_duration + "");
            parmasPost.put("menses_cycle", menses_cycle + "");
            // Put even when null, so the map can hold an image key with a null value.
            parmasPost.put("image", imageBase64);
            return parmasPost;
        }

        /**
         * Passes the bean's fields in the parameter order of the twelve-argument overload, with
         * image and gender last. Null fields drop out there.
         */
        public static Map<String, String> UPDATE(GsonUserMessage.DataBean data) {
            return UPDATE(data.getNickname(), data.getAddress(), data.getBirthday(), data.getWechat(), data.getContact(), data.getHeight(), data.getWeight(), data.getLast_menses(), data.getMenses_duration(), data.getMenses_cycle(), data.getImage(), data.getGender());
        }

        public static Map<String, String> UPDATE(User local_user) {

            GsonUserMessage.DataBean data = new GsonUserMessage.DataBean();
            // Joining with an empty string means gender, height and weight are never null and so
            // are always sent; a null object becomes the text "null".
            data.setGender(local_user.getGender() + "");
            data.setAddress(local_user.getAddress());
            data.setBirthday(local_user.getBirthday());
            data.setContact(local_user.getContact());
            data.setHeight(local_user.getHeight() + "");
            data.setWeight(local_user.getWeight() + "");
            data.setLast_menses(local_user.getLastMenstruationdate());
            data.setMenses_cycle(local_user.getMenstrualCycle());
            data.setMenses_duration(local_user.getMenstrualDays());
            data.setNickname(local_user.getNickName());
            data.setWechat(local_user.getWechat());
            data.setImage(local_user.getImageBase64());
            return UPDATE(data);
        }


        public static Map<String, String> RECORD_UPLOAD(UserDataBean bean) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put(KEY.ACCESS_TOKEN, SaveUtils.getaccess_token());
            // The record payload goes as one JSON string under data, produced by JsonUtil.toJson
            // from bean.getData().
            parmasPost.put("data", JsonUtil.toJson(bean.getData()));
            return parmasPost;
        }

        /**
         * analyze and HRV_des must each hold at least six entries, which are read by fixed index
         * into named fields; otherwise an ArrayIndexOutOfBoundsException is thrown. hrv goes as
         * float text, so 42.5f gives "42.5".
         */
        public static Map<String, String> ECG_UPLOAD(long testTime, int[] analyze, int[] HRV_des, float hrv) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put(KEY.ACCESS_TOKEN, SaveUtils.getaccess_token());
            parmasPost.put("arrhythmia", String.valueOf(analyze[0]));
            parmasPost.put("tachycardia", String.valueOf(analyze[1]));
            parmasPost.put("bradycardia", String.valueOf(analyze[2]));
            parmasPost.put("asystole", String.valueOf(analyze[3]));
            parmasPost.put("missed_beat", String.valueOf(analyze[4]));
            parmasPost.put("premature", String.valueOf(analyze[5]));
            parmasPost.put("psy_stress", String.valueOf(HRV_des[0]));
            parmasPost.put("phy_stree", String.valueOf(HRV_des[1]));
            parmasPost.put("stress_index", String.valueOf(HRV_des[2]));
            parmasPost.put("phy_quality", String.valueOf(HRV_des[3]));
            parmasPost.put("heart_func_age", String.valueOf(HRV_des[4]));
            parmasPost.put("heart_rate", String.valueOf(HRV_des[5]));
            parmasPost.put("nerve", String.valueOf(hrv));

            // testTime is epoch milliseconds, formatted in the device's default time zone by a new
            // formatter on each call.
            parmasPost.put("measure_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(testTime));
            return parmasPost;
        }

        // 登录
        public static Map<String, String> LOGIN(String email, String password) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put("email", email);
            parmasPost.put("password", password);
            return parmasPost;
        }

        public static Map<String, String> RESETPWD(String email, String code, String password) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            // Email is optional here, while code and password are always put, even when null.
            if (email != null)
                parmasPost.put("email", email);
            parmasPost.put("code", code);
            parmasPost.put("password", password);
            return parmasPost;
        }

        // 修改密码
        public static Map<String, String> CHANGEPWD(String new_password, String old_password) {
            // Unlike RESETPWD, this request carries the token and the old password instead of an
            // email and a code.
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put(KEY.ACCESS_TOKEN, SaveUtils.getaccess_token());
            parmasPost.put("new_password", new_password);
            parmasPost.put("old_password", old_password);
            return parmasPost;
        }

        public static Map<String, String> FEEDBACk(String contact, String content) {
            Map<String, String> parmasPost = new HashMap<String, String>();
            parmasPost.put(KEY.ACCESS_TOKEN, SaveUtils.getaccess_token());
            parmasPost.put("contact", contact);
            parmasPost.put("content", content);
            return parmasPost;
        }
    }


    // key = value;
    public static HashMap<String, String> GET2POST(String allMes) {
        // For example, "a=1&b=&c&=x&d=2=3" gives a=1, an empty key mapped to x, and d mapped to
        // "2=3". b and c are skipped, and null or blank input returns an empty map.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        if (allMes != null && allMes.trim().length() != 0) {
            String[] keyVlauePairAry = allMes.split("&");// key=value&key=value
            for (String keyVlauePair : keyVlauePairAry) {
                if (keyVlauePair != null && keyVlauePair.trim().length() > 0) {
                    int equalIndex = keyVlauePair.indexOf('=');// key=value
                    if (equalIndex != -1 && equalIndex < keyVlauePair.length() - 1) {// 跳过类似于key=
                        // Keys and values are not trimmed, so " a=1" stores the key " a". A
                        // repeated key keeps its last value.
                        String key = keyVlauePair.substring(0, equalIndex);
                        String value = keyVlauePair.substring(equalIndex + 1, keyVlauePair.length());
                        paramsMap.put(key, value);
                    }
                }
            }
        }
        return paramsMap;
    }


    public static String POST2GET(Map<String, String> map) {
        // A null map gives an empty string, while an empty map gives just "?".
        if (map == null) {
            return "";
        } else {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("?");
            Iterator<String> iterator = map.keySet().iterator();
            String name = "";
            while (iterator.hasNext()) {
                name = iterator.next();
                // Keys and values are appended as they are, with no encoding, and a null value
                // appears as the text "null".
                sBuilder.append(name).append("=").append(map.get(name));
                // 最后一个参数后面不加&
                if (iterator.hasNext()) {
                    sBuilder.append("&");
                }
            }
            return sBuilder.toString();
        }
    }

}
