/*
 * Plain holder that Gson fills from the user/view answer by matching field names to JSON keys;
 * this is why the fields keep the server's underscored names. The setters let the app edit the
 * fetched profile.
 */
package com.network.bean;

/**
 * Answer of user/view: data holds the server's profile of the user.
 */
public class GsonUserMessage {

    /**
     * Null when the answer carries no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Primitive, so a missing key leaves 0.
         */
        private int id;
        private String nickname;
        /**
         * Kept as the server's text; no date parsing happens here.
         */
        private String birthday;
        private String gender;
        private String image;
        /**
         * Height and weight stay strings, exactly as sent; no number parsing or unit handling
         * happens here.
         */
        private String height;
        private String weight;
        /**
         * A primitive int, so an absent key reads as 0 and cannot be told apart from a sent 0.
         */
        private int menses_cycle;
        private int menses_duration;
        /**
         * Kept as a raw string like birthday; the caller parses it.
         */
        private String last_menses;
        private String wechat;
        private String contact;
        private String address;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public int getMenses_cycle() {
            return menses_cycle;
        }

        public void setMenses_cycle(int menses_cycle) {
            this.menses_cycle = menses_cycle;
        }

        public int getMenses_duration() {
            return menses_duration;
        }

        public void setMenses_duration(int menses_duration) {
            this.menses_duration = menses_duration;
        }

        public String getLast_menses() {
            return last_menses;
        }

        public void setLast_menses(String last_menses) {
            this.last_menses = last_menses;
        }

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
