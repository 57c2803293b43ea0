/*
 * Maps one row of tb_userdata. Each row holds a wristband's step, heart-rate and temperature byte
 * arrays as Base64 strings, tagged with the owning user_id, the device address and a date string.
 * ORMLite builds instances through the no-argument constructor and fills the annotated fields,
 * while new records come from the six-argument constructor. The three Base64 getters remove
 * newline characters and write the cleaned string back, so every later read, and any later save of
 * the object, sees the single-line form.
 */
package com.jaldano.qianzibaixiu.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 手环数据保存类
 */
@DatabaseTable(tableName = "tb_userdata")
@SuppressWarnings("serial")
public class UserData implements Serializable {
    /**
     * Pins the Serializable version; it must stay unchanged for instances serialized earlier to
     * deserialize.
     */
    private static final long serialVersionUID = 123234235L;
    @DatabaseField(generatedId = true)
    private int id;//自增id

    @DatabaseField(dataType = DataType.INTEGER)
    private int user_id;//用户ID
    @DatabaseField(dataType = DataType.STRING)
    private String stepByteArraysBase64;//步数

    @DatabaseField(dataType = DataType.STRING)
    private String heartRateByteArraysBase64;//心率

    @DatabaseField(dataType = DataType.STRING)
    private String temperatureByteArraysBase64;//体温

    @DatabaseField(dataType = DataType.STRING)
    private String bleMacAdress;//设备地址

    /**
     * Kept as free text; the class imposes no date format.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String date;//数据日期

    /**
     * Reads the fields directly, so Base64 values appear as stored, newlines included, unless a
     * getter has already cleaned them.
     */
    @Override
    public String toString() {
        return "UserData{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", stepByteArraysBase64='" + stepByteArraysBase64 + '\'' +
                ", heartRateByteArraysBase64='" + heartRateByteArraysBase64 + '\'' +
                ", temperatureByteArraysBase64='" + temperatureByteArraysBase64 + '\'' +
                ", bleMacAdress='" + bleMacAdress + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getStepByteArraysBase64() {
        // Example: a stored value of "AAAA\nBBBB" becomes "AAAABBBB". replaceAll takes a regular
        // expression and \n matches only line feeds, so carriage returns remain. A null value is
        // returned as null and left unchanged.
        if (stepByteArraysBase64 != null) {
            stepByteArraysBase64 = stepByteArraysBase64.replaceAll("\n", "");
        }
        return stepByteArraysBase64;
    }

    public void setStepByteArraysBase64(String stepByteArraysBase64) {
        this.stepByteArraysBase64 = stepByteArraysBase64;
    }

    public String getHeartRateByteArraysBase64() {
        // Applies the same newline stripping and write-back as the step getter.
        if (heartRateByteArraysBase64 != null) {
            heartRateByteArraysBase64 = heartRateByteArraysBase64.replaceAll("\n", "");
        }
        return heartRateByteArraysBase64;
    }

    public void setHeartRateByteArraysBase64(String heartRateByteArraysBase64) {
        this.heartRateByteArraysBase64 = heartRateByteArraysBase64;
    }

    public String getTemperatureByteArraysBase64() {
        // Applies the same treatment to the temperature payload.
        if (temperatureByteArraysBase64 != null) {
            temperatureByteArraysBase64 = temperatureByteArraysBase64.replaceAll("\n", "");
        }
        return temperatureByteArraysBase64;
    }

    public void setTemperatureByteArraysBase64(String temperatureByteArraysBase64) {
        this.temperatureByteArraysBase64 = temperatureByteArraysBase64;
    }

    public String getBleMacAdress() {
        return bleMacAdress;
    }

    public void setBleMacAdress(String bleMacAdress) {
        this.bleMacAdress = bleMacAdress;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Stores the strings exactly as given; newlines are removed only later, when the getters run.
     */
    public UserData(int user_id, String stepByteArraysBase64,
                    String heartRateByteArraysBase64, String temperatureByteArraysBase64,
                    String bleMacAdress, String date) {
        this.user_id = user_id;
        this.stepByteArraysBase64 = stepByteArraysBase64;
        this.heartRateByteArraysBase64 = heartRateByteArraysBase64;
        this.temperatureByteArraysBase64 = temperatureByteArraysBase64;
        this.bleMacAdress = bleMacAdress;
        this.date = date;
    }

    /**
     * Required by ORMLite, which creates rows reflectively before filling the fields.
     */
    public UserData() {
    }

}
