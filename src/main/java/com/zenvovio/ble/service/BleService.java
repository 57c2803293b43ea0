/*
 * Runs as a bound Android Service that owns one BleHelper connection, reacts to GATT events
 * through an inner BleCallbackListener, and drives periodic pulls of step, heart rate and
 * temperature data from the device. Once services are found it enables notifications, then opens
 * the three data streams and reads the device clock, correcting the clock when it is more than a
 * minute off. A written command with prefix "005C00" starts two Handler timers aligned to the next
 * minute and the next 5-minute boundary. Incoming notifications go to BleSyncUtil parsers, which
 * read and store each day's arrays through onQueryToday and onSaveToday, kept as Base64 in a
 * database per user, day and device MAC.
 */
package com.zenvovio.ble.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;

import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.utils.BleDataHelper;
import com.zenvovio.ble.utils.BleHelper;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.GattError;
import com.zenvovio.ble.utils.TipsUtils;
import com.zenvovio.ble.utils.ble.BleSync;
import com.zenvovio.ble.utils.ble.BleSyncUtil;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.UserData;
import com.jaldano.qianzibaixiu.utils.UserDataDataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The service is the BleSync.OnBleSyncListener for the parsers, so the userData record loaded in
 * onQueryToday is the one onSaveToday writes back.
 */
@SuppressLint("NewApi")
public class BleService extends Service implements BleSync.OnBleSyncListener {
    /**
     * Message codes: TIMER_1 requests the device time and step blocks at each minute boundary, and
     * TIMER_5 requests temperature and heart rate blocks at each 5-minute boundary.
     */
    private static final int HANDLER_TIMER_1 = 1;
    private static final int HANDLER_TIMER_5 = 2;

    /**
     * Day key in yyyy-MM-dd form; onQueryToday stamps new records with it, and onSaveToday
     * compares against it to reject data from another day.
     */
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd");

    private BleHelper        mBleHelper = null;
    /**
     * Built with no Looper, so handleMessage runs on the thread that created the service; the
     * sleeps and sends run on new threads, which post their follow-up messages back here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TIMER_1:
                    // The tick does nothing but reschedule itself when there is no helper or no
                    // connection.
                    if (mBleHelper != null && mBleHelper.isDeviceConnected()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DebugLog.i("sendTimeSyncCMD=send...");
                                boolean ret = BleDataHelper.sendGetDeviceTimeCMD();
                                DebugLog.i("GetDeviceTimeCMD=" + ret);

                                try {
                                    // Leaves 5 s between the device-time request and the step
                                    // block request.
                                    Thread.sleep(5000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                BleDataHelper.sendStepNumberBlocksCMD();

                                // A disconnect during the wait has stopped both timers; they are not
                                // queued again until the next connection starts them.
                                if (!mBleHelper.isDeviceConnected()) {
                                    return;
                                }

                                mHandler.removeMessages(HANDLER_TIMER_1);
                                // Reaims at the next whole minute; at 10:07:20, checkTime(1) gives
                                // 40, so the next tick fires at 10:08:00.
                                mHandler.sendEmptyMessageDelayed(HANDLER_TIMER_1, checkTime(1) * 1000);

                                // Queues TIMER_5 only when none is pending, so an existing
                                // 5-minute schedule is not pushed back by the minute tick.
                                if (!mHandler.hasMessages(HANDLER_TIMER_5)) {
                                    mHandler.removeMessages(HANDLER_TIMER_5);
                                    mHandler.sendEmptyMessageDelayed(HANDLER_TIMER_5, checkTime(5) * 1000);
                                }

                            }
                        }).start();
                    }
                    // Runs on the handler thread straight after the worker starts, so it keeps the
                    // tick alive even when disconnected; when still connected, the worker replaces
                    // it about 5 s later with a boundary-aligned one.
                    mHandler.sendEmptyMessageDelayed(HANDLER_TIMER_1, 60000);
                    break;
                case HANDLER_TIMER_5:
                    DebugLog.i("等到5了,准备获取心率和温度,现在时间:"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            DebugLog.i("再等等1分钟12秒,再同步温度...");
                            try {
                                // Temperature is asked 72 s after the boundary and heart rate 10 s
                                // later, about 82 s in, so checkTime(5) below still aims at the
                                // following 5-minute mark.
                                Thread.sleep(1000 * 72);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DebugLog.i("正在同步温度-请求有效区数");
                            BleDataHelper.sendTemperatureNumberBlocksCMD();

                            DebugLog.i("已完成温度读取,等等10s,再同步心率...");
                            try {
                                Thread.sleep(1000 * 10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DebugLog.i("正在同步心率-请求有效区数");
                            BleDataHelper.sendHeartRateNumberBlocksCMD();

                            // Reschedules to the next 5-minute boundary, only while the device is
                            // still connected.
                            if (!mBleHelper.isDeviceConnected()) {
                                return;
                            }
                            mHandler.removeMessages(HANDLER_TIMER_5);
                            // At 10:06:22, checkTime(5) gives 218 s, so the next run fires at
                            // 10:10:00.
                            mHandler.sendEmptyMessageDelayed(HANDLER_TIMER_5, checkTime(5) * 1000);
                        }
                    }).start();
                    break;
            }
        }
    };
    // callbackListener
    BleCallbackListener    listener = new BleCallbackListener() {
        // Registered on mBleHelper in onCreate; every callback here is driven by that helper.
        public void onConnected() {
            TipsUtils.toast(getApplicationContext(), R.string.isconnected);
            DebugLog.i(getString(R.string.isconnected));

        };

        public void onDisConnected(String deviceAddress) {
            TipsUtils.toast(getApplicationContext(), R.string.disconnected);
            DebugLog.i(getString(R.string.disconnected));
            // Stops queued ticks only; a worker thread already sleeping finishes its sends and
            // then sees the disconnect.
            mHandler.removeMessages(HANDLER_TIMER_1);
            mHandler.removeMessages(HANDLER_TIMER_5);
        };

        public void onTimeOut(int timeOutType) {
            // Types other than the two TIMEOUTTYPE constants are ignored without a toast.
            switch (timeOutType) {
                case TIMEOUTTYPE_CONNECT:
                    TipsUtils.toast(getApplicationContext(), R.string.connect_timeout);
                    DebugLog.i(getString(R.string.connect_timeout));
                    break;
                case TIMEOUTTYPE_DISCOVERSERVICES:
                    TipsUtils.toast(getApplicationContext(), R.string.find_err);
                    DebugLog.i(getString(R.string.find_err));
                    break;
            }
        };

        public void onConnecting() {
            DebugLog.i("连接中...");
        };

        public void onServicesDiscovered() {
            DebugLog.i("发现了服务");

            // Success here leads to a descriptor write, whose callback below starts the
            // open-and-read-time sequence.
            boolean ret = BleDataHelper.setNotify(mBleHelper);
            DebugLog.i(ret?"通知允许操作成功":"通知允许操作失败................................................");
        }

        public void onBlueToothError(int error){
            TipsUtils.toast(getApplicationContext(), getString(R.string.error)+GattError.parse(error));
        };

        public void onDescriptorWrite(BluetoothGattDescriptor descriptor){
            UUID mCharacteristicUUID = descriptor.getCharacteristic().getUuid();
            // Only the descriptor on the UUID_NOTIFY characteristic starts the sequence; other
            // descriptor writes are ignored.
            if (mCharacteristicUUID.equals(BleDataHelper.UUID_NOTIFY)) {
                DebugLog.i("通知允许完全成功");
                // 依次开启步数、心率、温度,再读取设备时间
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each command waits 500 ms after the one before; an exception ends
                            // the sequence at that point and the later commands are not sent.
                            Thread.sleep(500);
                            boolean isStepOpen = BleDataHelper.sendStepOpenCMD();
                            DebugLog.e("开启步数:" + isStepOpen);

                            Thread.sleep(500);
                            boolean isHRenable = BleDataHelper.sendHeartRateOpenCMD();
                            DebugLog.e("开启心率:" + isHRenable);

                            Thread.sleep(500);
                            boolean isTemperatureOpen = BleDataHelper.sendTemperatureOpenCMD();
                            DebugLog.e("开启温度:" + isTemperatureOpen);
                            
                            Thread.sleep(500);
                            BleDataHelper.sendGetDeviceTimeCMD();
                        }catch(Exception e){
                            
                        }
                    }
                }).start();
            }
        }
        
        public void onReliableWriteCompleted(){
            DebugLog.i("onReliableWriteCompleted");
            super.onReliableWriteCompleted();
        }

        /**
         * data is writing to the BLE..
         * 
         * @param characteristic
         */
        public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
            // The value is the byte array that was just written, so the prefix tests below match
            // on the command that went out.
            byte[] datasByte = characteristic.getValue();
            DebugLog.i("已成功写入:" + BleDataHelper.bytesToHexGoodShow(datasByte));

            boolean ret;
            // A write with prefix "001300" is followed by a second heart rate command.
            if(BleDataHelper.startWith("001300", datasByte)){
            	ret = BleDataHelper.sendHeartRateContinueOpenIsTimeCMD();
            	DebugLog.i(ret?"心率发送成功":"心率发送失败");
            }else if (BleDataHelper.startWith("005C00", datasByte)) {
				// A write with prefix "005C00" starts both timers; removing first keeps repeated
				// writes from stacking duplicate messages.
				mHandler.removeMessages(HANDLER_TIMER_1);
                mHandler.sendEmptyMessageDelayed(HANDLER_TIMER_1, checkTime(1) * 1000);
				mHandler.removeMessages(HANDLER_TIMER_5);
				mHandler.sendEmptyMessageDelayed(HANDLER_TIMER_5, checkTime(5) * 1000);
                DebugLog.i("计时器启动!!!!");
            }
        }

        /**
         * Returned data from the BLE..
         * 
         * @param characteristic
         */
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            byte[] datas = characteristic.getValue();
            DebugLog.i("BLE设备返回:" + BleDataHelper.bytesToHexGoodShow(datas));

            // A reply that isTimeSyncCMD recognizes leads straight to a battery request.
            if (BleDataHelper.isTimeSyncCMD(datas)) {
                DebugLog.e("时间同步成功!");
                BleDataHelper.sendBatteryCMD();
            } else if (BleDataHelper.startWith("A01700", datas)) {
                // The prefix "A01700" marks a device-time reply; the offset is absolute, so a
                // clock ahead or behind is treated alike.
                long deviceTimeInMillis = BleDataHelper.parserDeviceOffset2000Second(datas).getTimeInMillis();
                long deviceOffsetTimeT = Math.abs(System.currentTimeMillis() - deviceTimeInMillis) / 1000;
                    DebugLog.i("设备时间是:"
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(deviceTimeInMillis))
                            + ",与手机时间偏差是:" + deviceOffsetTimeT);
                    // With the device 90 s behind, the offset is 90 > 60 and the clock is
                    // resynced; at 30 s only the battery is requested.
                    if (deviceOffsetTimeT > 60) {
                        DebugLog.e("设备时间和手机时间差异超过1分钟,同步时间!");
                        BleDataHelper.sendTimeSyncCMD();
                    } else {
                        BleDataHelper.sendBatteryCMD();
                    }
            }

            // Every notification, including those handled above, also reaches the three parsers,
            // each given this service as the listener for onQueryToday, onSaveToday and
            // onSyncErrorNoDeviceTime.
            BleSyncUtil.parserStepNumberData(datas, BleService.this);
            BleSyncUtil.parserHeartRateNumberData(datas, BleService.this);
            BleSyncUtil.parserTemperatureNumberData(datas, BleService.this);
        };
    };

    @Override
    public void onCreate() {
        // The helper exists from onCreate on, before any bind can call getBleHelper.
        mBleHelper = new BleHelper(BleService.this);
        mBleHelper.addListener(listener);
        
        DebugLog.i("onCreate");
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.i("onUnbind");
        // Returning true makes Android call onRebind, not onBind, when a client binds again later.
        return true;
    }

    @Override
    public void onDestroy() {
        mBleHelper.disconnect();
        // Pending timers would otherwise go on firing and sending commands after the service ends.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        DebugLog.printDone();
    }

    @Override
    public IBinder onBind(Intent arg0) {

        // Each bind gets a new binder, but every binder hands out this same service and helper.
        return new BleServiceBinder();
    }

    public class BleServiceBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }

        public BleHelper getBleHelper() {
            return mBleHelper;
        }

    }
    
    
   /**
    * Returns the seconds until the next multiple of checkMinutes minutes past the hour, from 1 up
    * to checkMinutes*60; at 10:05:00 with 5 it gives 300, not 0, because the target is always
    * strictly later.
    */
   private int checkTime(int checkMinutes){
   	long msTotal = System.currentTimeMillis();
   	
       // Minute of the current UTC hour and second of the minute, taken from the epoch time by
       // modulo; at minute 57 with 5 the target is minute 60, and the seconds run into the next
       // hour.
       long allMinutes = msTotal % (1000 * 60 * 60) / (1000 * 60);

       long allSecond = msTotal % (1000 * 60) / 1000;

       // 计算几点几分
       long checkTime = (allMinutes / checkMinutes + 1) * checkMinutes;
       
       // 剩余秒数
       int secondsLeft = (int) ((checkTime * 60) - (allMinutes * 60 + allSecond ));

       // Logs only; the target minute can print as 60 when it falls on the next hour.
       System.out.printf(((checkMinutes==5)?"心率温度":"步数")+"还剩:%d秒到XX:%02d:%02d%n",secondsLeft, checkTime , 00);
       
       return secondsLeft;
   }


    /**
     * Set by onQueryToday and read by onSaveToday, so a query has to come before a save.
     */
    private UserData userData;
    @Override
    public byte[] onQueryToday(int type, long deviceTime){
        byte [] bytes = null;

        // The current GATT device's MAC is part of the key, so each device keeps its own daily
        // record.
        String macAddress = mBleHelper.getCurrentBluetoothGatt().getDevice().getAddress();
        List<UserData> queryForday = UserDataDataBaseHelper.queryForday(MyApplication.getInstance().getCurrentUser().getUser_id(), deviceTime, macAddress);
        // 有的话,就取出来
        String deviceDate = format.format(new Date(deviceTime));
        byte[] btemperature;
        byte[] bStep;
        byte[] bHeartRate;

        // With no record for that day, three arrays of 24*60 = 1440 zero bytes are stored as a new
        // record and returned.
        if (queryForday == null || queryForday.size() == 0) {
            bStep = new byte[24 * 60];
            bHeartRate = new byte[24 * 60];
            btemperature = new byte[24 * 60];

            String byte24bStep = Base64.encodeToString(bStep, Base64.NO_WRAP);
            String byte24bHeartRate = Base64.encodeToString(bHeartRate, Base64.NO_WRAP);
            String byte24btemperature = Base64.encodeToString(btemperature, Base64.NO_WRAP);

            userData = new UserData(MyApplication.getInstance().getCurrentUser().getUser_id(), byte24bStep, byte24bHeartRate, byte24btemperature, macAddress, deviceDate);
            boolean hasAdd = UserDataDataBaseHelper.add(userData);
            DebugLog.i(hasAdd?"新增"+deviceDate+"数据库成功":"新增"+deviceDate+"数据库失败");
        } else {
            // Only the first matching row is used when the query returns more than one.
            userData = queryForday.get(0);
            DebugLog.i("取出"+deviceDate+"数据库成功"+userData.getDate());
            bHeartRate = Base64.decode(userData.getHeartRateByteArraysBase64(), Base64.NO_WRAP);
            bStep = Base64.decode(userData.getStepByteArraysBase64(), Base64.NO_WRAP);
            btemperature = Base64.decode(userData.getTemperatureByteArraysBase64(), Base64.NO_WRAP);
        }

        // 取出数据: 1=步数, 2=心率, 3=温度
        switch (type){
            case BleSync.TYPE_STEP:
                bytes = bStep;
                break;
            case BleSync.TYPE_HEART_RATE:
                bytes = bHeartRate;
                break;
            case BleSync.TYPE_TEMPERATURE:
                bytes = btemperature;
                break;
        }

        // A type outside the three BleSync constants returns null.
        return bytes;
    }

    @Override
    public void onSaveToday(int type, long timeLong, byte [] bytes){

        // Saves are accepted only for the day loaded by the last onQueryToday; data for any other
        // day is dropped.
        String deviceDate = format.format(timeLong);
        if (deviceDate==null||deviceDate.equalsIgnoreCase(userData.getDate())){
            DebugLog.e("------------------- 处理----------------------"+ "deviceDate="+deviceDate + ",userData="+userData.getDate());
        }else{
            DebugLog.e("-------------------不处理----------------------"+ "deviceDate="+deviceDate + ",userData="+userData.getDate());
            return;
        }

        // Builds a log listing of unsigned byte values; i%50==0 breaks the line after indexes 0,
        // 50, 100 and so on.
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<bytes.length;i++){
            int unsignedByte = bytes[i] & 0xFF;
            sb.append(unsignedByte);
            sb.append(",");
            if(i%50==0){
                sb.append("\n");
            }
        }

        String date = format.format(new Date(timeLong));

        String macAddress = mBleHelper.getCurrentBluetoothGatt().getDevice().getAddress();
        // Queried again so the save below can pick update or add; only the array for this type
        // changes, the other two stay as loaded.
        List<UserData> queryForday = UserDataDataBaseHelper.queryForday(MyApplication.getInstance().getCurrentUser().getUser_id(), timeLong, macAddress);

        userData.setDate(date);

        // 保存数据: 1=步数, 2=心率, 3=温度
        switch (type){
            case BleSync.TYPE_STEP:
                userData.setStepByteArraysBase64(Base64.encodeToString(bytes, Base64.NO_WRAP));
                DebugLog.e("保存步数数据:\n"+sb.toString());
                break;
            case BleSync.TYPE_HEART_RATE:
                userData.setHeartRateByteArraysBase64(Base64.encodeToString(bytes, Base64.NO_WRAP));
                DebugLog.e("保存心率数据:\n"+sb.toString());
                break;
            case BleSync.TYPE_TEMPERATURE:
                userData.setTemperatureByteArraysBase64(Base64.encodeToString(bytes, Base64.NO_WRAP));
                DebugLog.e("保存温度数据:\n"+sb.toString());
                break;
        }

        // 更新userData
        if (queryForday != null && queryForday.size() != 0) {
            boolean hasUpdate = UserDataDataBaseHelper.update(userData);
            DebugLog.e(hasUpdate?"数据 更新完毕":"数据  更新失败");
        }else{
            boolean hasAdd = UserDataDataBaseHelper.add(userData);
            DebugLog.e(hasAdd?"新增 历史的数据完毕":"新增 历史的数据失败");
        }
    }

    @Override
    public void onSyncErrorNoDeviceTime(int type){
        switch (type){
            case BleSync.TYPE_STEP:
                BleDataHelper.sendStepNumberBlocksCMD();
                break;
            case BleSync.TYPE_HEART_RATE:
                BleDataHelper.sendHeartRateNumberBlocksCMD();
                break;
            case BleSync.TYPE_TEMPERATURE:
                BleDataHelper.sendTemperatureNumberBlocksCMD();
                break;
        }
    }


}
