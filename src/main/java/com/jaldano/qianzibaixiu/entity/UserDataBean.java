package com.jaldano.qianzibaixiu.entity;

import java.util.List;

/**
 * The day records that record/upload sends and record/meta answers: per day the band's address,
 * the steps, heart rates and temperatures as Base64 and the date (yyyy-MM-dd).
 */
public class UserDataBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int user_id;
        private String identifier;
        private String steps;
        private String hearts;
        private String temps;
        private String date;

        public DataBean(String identifier, String steps, String hearts, String temps, String date) {
            this.identifier = identifier;
            this.steps = steps;
            this.hearts = hearts;
            this.temps = temps;
            this.date = date;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getSteps() {
            return steps;
        }

        public String getHearts() {
            return hearts;
        }

        public String getTemps() {
            return temps;
        }

        public String getDate() {
            return date;
        }
    }
}
