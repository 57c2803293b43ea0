/*
 * Exposes named preference keys on top of PreferencesUtils as a lazily built singleton. The
 * getters and setters pass through the parent's getBoolean, putBoolean, getString and putString.
 * Device MAC addresses are kept as boolean keys and can be removed in bulk on a background thread.
 * A stored firmware update JSON string can be split into three fields.
 */
package com.zenvovio.ble.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PreferencesHelper extends PreferencesUtils {
    private static volatile PreferencesHelper instance = null;

    private PreferencesHelper() {
    }

    public static PreferencesHelper getInstance() {
        synchronized (PreferencesHelper.class) {
            if (instance == null) {
                instance = new PreferencesHelper();
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public boolean getLastHeartRate() {
        // Reads the same key as getTemperatureAlarmStatus, so both return that stored flag, with a
        // default of true.
        return getBoolean("getTemperatureAlarmStatus", true);
    }

    public boolean getTemperatureAlarmStatus() {
        return getBoolean("getTemperatureAlarmStatus", true);
    }

    public void setTemperatureAlarmStatus(boolean status) {
        putBoolean("getTemperatureAlarmStatus", status);
    }

    public void setLastDfuVersionMessage(String json) {
        putString("LastDfuVersionMessage", json);
    }

    public String getLastDfuVersionMessage() {
        return getString("LastDfuVersionMessage");
    }

    public void setLastDfuDeviceMac(String address) {
        // The address itself is the key, with true as the value. This is the form that
        // clearLastDfuDeviceMac detects by its colons.
        putBoolean(address, true);
    }

    public boolean getLastDfuDeviceMac(String address) {
        return getBoolean(address, false);
    }

    /**
     * 在后台线程中删除所有以MAC地址为键的记录
     */
    public void clearLastDfuDeviceMac() {
        new Thread() {
            @Override
            public void run() {
                // Opens the "AndroidConfig" file directly through the context field inherited from
                // the parent.
                SharedPreferences settings = context.getSharedPreferences("AndroidConfig", Context.MODE_PRIVATE);
                Map<String, ?> map = settings.getAll();
                Set<String> keySet = map.keySet();
                for (String key : keySet) {
                    DebugLog.i("the key=" + key);
                    // A key counts as a MAC address when its 3rd and 6th characters are colons, as
                    // in "AA:BB:CC:DD:EE:FF". Each match is removed with its own synchronous
                    // commit on this background thread.
                    if ((key.charAt(2) == ':') && (key.charAt(5) == ':')) {
                        settings.edit().remove(key).commit();
                        DebugLog.i("remove key=" + key);
                    }
                }
            }
        }.start();
    }

    /**
     * 解析
     */
    public String[] parserLastDfuVersionMessage(String json) {
        try {
            // Fields missing from the JSON come back from optString as "". Input that fails to
            // parse is swallowed and an empty array is returned, so callers must check the length
            // before reading index 0 to 2.
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                String firmwareFileUrl = jo.optString("ios_file");
                String firmwareVersion = jo.optString("ios_version");
                String firmwareUpdateTime = jo.optString("update_time");
                return new String[]{firmwareFileUrl, firmwareVersion, firmwareUpdateTime};
            }
        } catch (Exception e) {
        }
        return new String[]{};
    }

    /**设置当前是否是生理期*/
    public void setIsPhysiologicalPeriod(boolean isPhysiologicalPeriod){
        putBoolean("isPhysiologicalPeriod",isPhysiologicalPeriod);
    }

    /**获取是否是生理期*/
    public boolean getIsPhysiologicalPeriod(){
        // Defaults to true when nothing has been stored.
        return getBoolean("isPhysiologicalPeriod",true);
    }
}
