/*
 * Maps a user profile row in tb_user through ORMLite, and the same object can be passed between
 * components as a Serializable. Fields are plain columns with getters and setters. The only logic
 * is in getBleMacAdress, which falls back to SaveUtils.getlastdevice() when no address is stored
 * and writes that value into the field, so a later save of this object persists it. Menstrual days
 * and cycle are profile values, and user_id is a separate integer kept alongside the autoincrement
 * id.
 */
package com.jaldano.qianzibaixiu.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jaldano.qianzibaixiu.utils.SaveUtils;

import java.io.Serializable;

/**
 * 用户信息
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "tb_user")
public class User implements Serializable {
    /**
     * Fixed so that serialized User objects stay readable between builds while the fields remain
     * compatible; changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 1234234234L;
    /**
     * Assigned by the database on insert because of generatedId; a new object keeps 0 until
     * ORMLite creates its row.
     */
    @DatabaseField(generatedId = true)
    private int id;//自增id

    @DatabaseField(dataType = DataType.STRING)
    private String nickName;//昵称

    @DatabaseField(dataType = DataType.INTEGER)
    private int gender;//性别

    @DatabaseField(dataType = DataType.STRING)
    private String birthday;//生日

    @DatabaseField(dataType = DataType.INTEGER)
    private int height;//身高

    @DatabaseField(dataType = DataType.INTEGER)
    private int weight;//体重

    @DatabaseField(dataType = DataType.INTEGER)
    private int menstrualDays;//月经天数

    @DatabaseField(dataType = DataType.INTEGER)
    private int menstrualCycle;//月经周期

    @DatabaseField(dataType = DataType.STRING)
    private String imageBase64;//头像base64值

    @DatabaseField(dataType = DataType.STRING)
    private String bleMacAdress;//设备的mac地址

    @DatabaseField(dataType = DataType.STRING)
    private String lastMenstruationdate;//上次月经时间

    @DatabaseField(dataType = DataType.INTEGER)
    private int alarmTemperature;//报警体温

    /**
     * Distinct from the generated id above: this is an ordinary column the caller sets. Per its
     * comment, it is the user_id that menstruation records carry.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int user_id;//月经记录user_id
    @DatabaseField(dataType = DataType.STRING)
    private String contact;//联系方式

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Declared after the accessors, but ORMLite maps every annotated field whatever its position
     * in the class.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String wechat;//微信

    @DatabaseField(dataType = DataType.STRING)
    private String address;//地址

    public int getAlarmTemperature() {
        return alarmTemperature;
    }

    public void setAlarmTemperature(int alarmTemperature) {
        this.alarmTemperature = alarmTemperature;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getMenstrualDays() {
        return menstrualDays;
    }

    public void setMenstrualDays(int menstrualDays) {
        this.menstrualDays = menstrualDays;
    }

    public int getMenstrualCycle() {
        return menstrualCycle;
    }

    public void setMenstrualCycle(int menstrualCycle) {
        this.menstrualCycle = menstrualCycle;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getBleMacAdress() {
        // TextUtils.isEmpty treats both null and a zero-length string as missing, so either one
        // triggers the fallback.
        if (TextUtils.isEmpty(bleMacAdress)) {
            // The fallback is stored in the field, not just returned, so this getter changes the
            // object. After it runs, toString shows the fallback address and the next database
            // update writes it to the row.
            bleMacAdress = SaveUtils.getlastdevice();
        }
        return bleMacAdress;
    }

    public void setBleMacAdress(String bleMacAdress) {
        this.bleMacAdress = bleMacAdress;
    }

    public String getLastMenstruationdate() {
        return lastMenstruationdate;
    }

    public void setLastMenstruationdate(String lastMenstruationdate) {
        this.lastMenstruationdate = lastMenstruationdate;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Reads the fields directly and leaves imageBase64 out; every other column appears, including
     * bleMacAdress as it currently stands in the field.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", nickName='" + nickName + '\'' +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", menstrualDays=" + menstrualDays +
                ", menstrualCycle=" + menstrualCycle +
                ", bleMacAdress='" + bleMacAdress + '\'' +
                ", lastMenstruationdate='" + lastMenstruationdate + '\'' +
                ", alarmTemperature=" + alarmTemperature +
                ", contact='" + contact + '\'' +
                ", wechat='" + wechat + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
