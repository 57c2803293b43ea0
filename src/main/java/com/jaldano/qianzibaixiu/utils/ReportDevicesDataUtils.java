/*
 * Syncs daily activity records between the local UserData store and the server. Uploading walks
 * back day by day from yesterday and takes the first local record of each day. It shrinks the
 * per-minute heart-rate and temperature arrays to every fifth minute after zeroing out-of-range
 * readings, then posts them all in one UserDataBean. Downloading skips today and any day already
 * stored locally, fetches the day from the server, and stretches the 288 samples back to 1440
 * slots. Server rows replace local ones. The shared "yyyy-MM-dd" format gives both the upload date
 * and the download key.
 */
package com.jaldano.qianzibaixiu.utils;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.entity.UserData;
import com.jaldano.qianzibaixiu.entity.UserDataBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportDevicesDataUtils {

    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The calendar is moved back one day before each read, so i = 0 is yesterday. With day = 7 the
     * loop covers yesterday through seven days ago. A day-of-month of 0 or less rolls into the
     * previous month under Calendar's default lenient mode.
     */
    public static void uploadForday(int user_id, int day, String bleMacAdress) {
        long timeInMillis = System.currentTimeMillis();


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        DebugLog.e("往前7天分别是 ");
        List<UserDataBean.DataBean> dayRecords = new ArrayList<>();
        for (int i = 0; i < day; i++) {

            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

            long dayMillis = calendar.getTimeInMillis();
            String date = format.format(new Date(dayMillis));

            List<UserData> userDatas = UserDataDataBaseHelper.queryForday(user_id, dayMillis, bleMacAdress);
            if (userDatas == null || userDatas.size() == 0) {
                DebugLog.e(date + " > 无数据 ");
            } else {
                DebugLog.e(date + " > 有数据,准备上传");
                // Only the first record found for the day is uploaded.
                UserData userData = userDatas.get(0);
                String macAdress = userData.getBleMacAdress();
                // A record without its own MAC falls back to the last saved device address.
                if (TextUtils.isEmpty(macAdress)) {
                    macAdress = SaveUtils.getlastdevice();
                }
                String stepByteArraysBase64 = userData.getStepByteArraysBase64();
                String stringBase64Heart = userData.getHeartRateByteArraysBase64();
                String stringBase64Temp = userData.getTemperatureByteArraysBase64();
                byte[] data_1440Heart = Base64.decode(stringBase64Heart, Base64.NO_WRAP);
                // convertTo288 changes the decoded array in place. That is harmless here because
                // the array exists only for this conversion.
                byte[] data_288Heart = convertTo288(data_1440Heart, TYPE_HEART_RATE);
                byte[] data_1440Tempetature = Base64.decode(stringBase64Temp, Base64.NO_WRAP);
                byte[] data_288Tempetature = convertTo288(data_1440Tempetature, TYPE_TEMPERATURE);
                String heartsconvertoString = convertToBase64String(data_288Heart);
                String tempsconvertoString = convertToBase64String(data_288Tempetature);

                // Step data is sent as stored. Only heart rate and temperature are reduced to 288
                // samples.
                dayRecords.add(new UserDataBean.DataBean(macAdress, stepByteArraysBase64, heartsconvertoString, tempsconvertoString, date));
            }
        }
        if (dayRecords.isEmpty()) {
            DebugLog.e("往前7天都没有数据 不再上传处理");
        } else {
            UserDataBean bean = new UserDataBean();
            bean.setData(dayRecords);
            DebugLog.e("开始上传..." + dayRecords.size() + "条数据");
            String url = "https://api.service.example/record/upload";
            // Only success is logged. A failed upload is not retried.
            HttpRequest.request(new HttpRequest.OnHttpResponse() {
                @Override
                public void onHttpResponse(boolean isError, int code, String json) {
                    if (!isError) {
                        DebugLog.d("数据 上传成功,(失败的为服务器已经有了数据)成功条数为:"+json);
                    }
                }
            }, HttpParmasUtil.TYPE_POST, url, HttpParmasUtil.POST.RECORD_UPLOAD(bean));
        }

    }

    /**
     * Selects the range check in convertTo288. Any other value skips the check.
     */
    private static final int TYPE_TEMPERATURE = 1;
    private static final int TYPE_HEART_RATE = 2;

    public static void downloadForday(long timeInMillis) {

        String downloadformat_date = format.format(new Date(timeInMillis));
        String today = format.format(new Date(System.currentTimeMillis()));
        // Dates are compared as "yyyy-MM-dd" strings, so any time on the current day is refused.
        if (downloadformat_date.equals(today)) {
            DebugLog.i("今天的数据不能下载保存 因为今天还没完事");
            return;
        }
        User currentUser = MyApplication.getInstance().getCurrentUser();
        List<UserData> userData = UserDataDataBaseHelper.queryForday(currentUser.getUser_id(), timeInMillis, currentUser.getBleMacAdress());
        // Local data for the day prevents a network request, so an existing local record is never
        // overwritten here.
        if (userData == null || userData.isEmpty()) {
            DebugLog.i("本地无数据");
        } else {
            DebugLog.i("本地有数据,不请求网络");
            return;
        }
        HttpRequest.request(new HttpRequest.OnHttpResponse() {
            @Override
            public void onHttpResponse(boolean isError, int code, String json) {
                if (!isError) {
                    UserDataBean bean = JsonUtil.create(json, UserDataBean.class);
                    List<UserDataBean.DataBean> data = bean.getData();
                    if (data == null || data.isEmpty()) {
                        DebugLog.i("网络无数据");
                    } else {
                        DebugLog.i("网络有数据 准备更新到本地");
                        for (UserDataBean.DataBean dataBean : data) {
                            // Each server record is looked up with its own user id and identifier,
                            // but with the requested day's time.
                            List<UserData> userDatas = UserDataDataBaseHelper.queryForday(dataBean.getUser_id(), timeInMillis, dataBean.getIdentifier());
                            byte[] decode_288 = Base64.decode(dataBean.getHearts(), Base64.NO_WRAP);
                            // The server sends 288 samples, which are stretched back to the
                            // 1440-slot layout used locally.
                            byte[] converTo_1440 = convertTo1440(decode_288);
                            String heartString_1440 = convertToBase64String(converTo_1440);
                            byte[] decode_288_temp = Base64.decode(dataBean.getTemps(), Base64.NO_WRAP);
                            byte[] converTo_1440_temp = convertTo1440(decode_288_temp);
                            String tempString_1440 = convertToBase64String(converTo_1440_temp);
                            UserData userDataNew = new UserData(dataBean.getUser_id(), dataBean.getSteps(), heartString_1440, tempString_1440, dataBean.getIdentifier(), dataBean.getDate());
                            if (userDatas == null || userDatas.isEmpty()) {
                                boolean added = UserDataDataBaseHelper.add(userDataNew);
                                DebugLog.i("网络有数据 更新到本地 =" + added);
                            } else {
                                DebugLog.i("网络有数据 本地也有 删除本地的,再添加 以网络为准");
                                UserData userData1 = userDatas.get(0);
                                // Server data wins. The local row is deleted first, and the new
                                // one is added only if that delete succeeded. If the delete fails,
                                // the old local row stays.
                                boolean deleted = UserDataDataBaseHelper.deleteById(userData1.getId());
                                DebugLog.i("删除=" + deleted);
                                if (deleted) {
                                    boolean added = UserDataDataBaseHelper.add(userDataNew);
                                    DebugLog.i("删除完成, 更新网络数据到本地 =" + added);
                                }
                            }
                        }
                    }
                }


            }
        }, HttpParmasUtil.TYPE_GET, "https://api.service.example/record/meta",
                HttpParmasUtil.GET.RECORD_META(downloadformat_date));
    }

    @NonNull
    private static StringBuffer getShow(byte[] converTo_1440_temp) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < converTo_1440_temp.length; i++) {
            int stepS = converTo_1440_temp[i] & 0xff;
            sb.append(stepS);
            sb.append(",");
            if (i % 50 == 0) sb.append("\n");
        }
        return sb;
    }


    /**
     * Puts data_288[i/5] into each slot i that is a multiple of 5 and leaves the other four slots
     * at 0. For example, [72, 75, …] becomes [72,0,0,0,0,75,…]. Exactly 288 values are read, so
     * the input needs at least 288 bytes.
     */
    public static byte[] convertTo1440(byte[] data_288) {
        byte[] data_1440 = new byte[1440];
        int index = 0;
        for (int i = 0; i < data_1440.length; i++) {
            if (i % 5 == 0) {
                data_1440[i] = data_288[index];
                index++;
            }
        }
        return data_1440;
    }

    /**
     * Only slots at multiples of 5 are checked, since only those are kept. Zero means no reading
     * and is skipped. Temperature is taken as 25 + 0.1 × unsigned byte and kept only within 27–45:
     * raw 120 gives 37.0 and stays, while raw 10 gives 26.0 and is zeroed. Heart rate is kept only
     * within 50–180. The caller's array is modified.
     */
    public static byte[] convertTo288(byte[] data_1440, int type) {
        for (int i = 0; i < data_1440.length; i += 5) {
            if (data_1440[i] == 0) continue;

            if (type == TYPE_TEMPERATURE) {
                double temp = 25 + (data_1440[i] & 0xff) * 0.1;
                if (!((temp >= 27 && temp <= 45))) {
                    data_1440[i] = 0;
                }
            } else if (type == TYPE_HEART_RATE) {
                double heartRate = data_1440[i] & 0xff;
                if (!((heartRate >= 50 && heartRate <= 180))) {
                    data_1440[i] = 0;
                }
            }
        }
        return convertTo288H5(data_1440);
    }

    private static byte[] convertTo288H5(byte[] data_1440) {
        // Length is divided by 5 and rounded down, and every fifth byte from index 0 is copied, so
        // 1440 bytes become 288.
        byte[] data_288 = new byte[data_1440.length / 5];
        int index = 0;
        for (int i = 0; i < data_1440.length; i += 5) {
            data_288[index] = data_1440[i];
            index++;
        }
        return data_288;
    }

    public static String convertToBase64String(byte[] data_288) {
        // NO_WRAP leaves no line breaks in the output, matching the NO_WRAP decoding used
        // elsewhere in this class.
        return Base64.encodeToString(data_288, Base64.NO_WRAP);
    }
}
