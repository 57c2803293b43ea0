package com.network.bean;

/**
 * Answer of login and sign-up: data holds the access token and whether the profile is still to be
 * filled in (is_first 1).
 */
public class GsonUser {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String access_token;
        private int is_first;

        public String getAccess_token() {
            return access_token;
        }

        public int getIs_first() {
            return is_first;
        }
    }
}
