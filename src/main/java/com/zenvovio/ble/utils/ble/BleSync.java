/*
 * Collects one kind of device reading (steps, heart rate or temperature) and merges it into
 * per-day arrays of one-minute slots. The caller sets the listener and type, then the start time,
 * which loads that day's stored array through onQueryToday. addData buffers packet values.
 * saveData then walks the buffer, writing each value at its minute of day and moving the time
 * forward by the type's interval. It saves a finished day through onSaveToday and loads the next
 * whenever midnight is crossed.
 */
package com.zenvovio.ble.utils.ble;

import android.annotation.SuppressLint;

import com.zenvovio.ble.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BleSync {

	private List<Integer> tempDataList = new ArrayList<Integer>();
	private int type;
	/**
	 * One byte per minute, 24*60 = 1440 slots; replaced by the array onQueryToday returns, which
	 * must be at least this long for minute 1439 to fit.
	 */
	private byte[] dayData = new byte[24 * 60];
	private OnBleSyncListener onBleSyncListener;
	//定义从内衣返回的数据的第一个时间
	private Calendar mFirstSaveTime;
	
	public void setOnBleSyncListener(OnBleSyncListener onBleSyncListener){
		this.onBleSyncListener = onBleSyncListener;
	}

	public final static int TYPE_STEP = 1;
	public final static int TYPE_HEART_RATE = 2;
	public final static int TYPE_TEMPERATURE = 3;
	
	public void setType(int type){
		this.type = type;
	}

	private String getTypeStr(int type) {
		if(type == TYPE_TEMPERATURE){
			return "温度";
		}else if (type == TYPE_STEP) {
			return "步数";
		}else if (type == TYPE_HEART_RATE) {
			return "心率";
		} else {
			return "??";
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void setFirstSaveTime(Calendar time){

		DebugLog.e("内衣返回["+getTypeStr(type)+"]数据的开始时间: "  
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time.getTimeInMillis())));
		
		//设置开始保存的时间
		this.mFirstSaveTime = time;
		
		// The listener must be set before this call; the day's stored values are loaded so new
		// ones merge into them.
		dayData = onBleSyncListener.onQueryToday(type, time.getTimeInMillis());
	}
	
	public Calendar getFirstSaveTime(){
		return mFirstSaveTime;
	}
	
	//获取到蓝牙数据，取出最后有效值，并进行添加
	public void addData(byte[] bytes) {
		// Byte 3 holds the value count, taken from the packet's tail: a 20-byte packet with 5 at
		// byte 3 adds bytes 15 to 19, each as unsigned 0..255.
		int len = bytes[3];
		
		for (int i = bytes.length - len; i < bytes.length; i++) {
			int value = bytes[i] & 0xFF;
			tempDataList.add(value);
		}
	}

	//进行保存
	public void saveData() {
		// Without a start time no minute can be assigned, so the buffered values are not written
		// and the listener is told instead.
		if(mFirstSaveTime == null){
			DebugLog.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!内衣设备出错,不给我返回数据时间,数据作废!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
			onBleSyncListener.onSyncErrorNoDeviceTime(type);
			return;
		}
		
		long dayTimeInMillis = mFirstSaveTime.getTimeInMillis();
		
		int index = 0;
		int tmpDataSize = tempDataList.size();
		
		StringBuffer sb = new StringBuffer();
		//每个数据点之间间隔的分钟数
		int intervalMinutes = 1;
		switch (type) {
		case BleSync.TYPE_STEP:
			intervalMinutes = 1;
			break;
			
		case BleSync.TYPE_HEART_RATE:
			intervalMinutes = 5;
			break;
			
		case BleSync.TYPE_TEMPERATURE:
			intervalMinutes = 5;
			break;

		default:
			break;
		}
        for (int i = 0; i < tmpDataSize; i++) {
        	int lastIndex = index;
        	// Minute of day of the current sample, 0..1439: at 13:45:30 it is (46800 + 2700 + 30)
        	// / 60 = 825.
        	index = (mFirstSaveTime.get(Calendar.HOUR_OF_DAY) * 3600 + mFirstSaveTime.get(Calendar.MINUTE) * 60 + mFirstSaveTime.get(Calendar.SECOND)) / 60;
        	// Past midnight: this day is saved and the rest goes into the next day's array.
        	if (index < lastIndex) {
        		this.onBleSyncListener.onSaveToday(type, dayTimeInMillis, this.dayData);
        		// The next day is keyed by the current sample time, which already lies past
        		// midnight.
        		dayTimeInMillis = mFirstSaveTime.getTimeInMillis();
        		dayData = onBleSyncListener.onQueryToday(type, dayTimeInMillis);
        	}
        	
        	// For steps the sum is cast back to a byte, so it wraps past 255: a stored 200 plus a
        	// new 100 reads back as 44.
        	byte value = (byte) tempDataList.get(i).intValue();
        	// Steps of a minute add up; a heart rate or temperature reading replaces the stored one.
        	dayData[index] = type == TYPE_STEP ? (byte) ((dayData[index] &0xff) +  (value & 0xFF)) : value;
        	
        	sb.append(value & 0xFF);
        	sb.append("->");
        	// index*60*1000 is the minute of day in milliseconds; eight hours are subtracted
        	// before HH:mm formatting in the default time zone, for the log only.
        	sb.append(new SimpleDateFormat("HH:mm").format(new Date(index*60*1000 - 8 * 3600 * 1000)));
        	sb.append("\n");
			
			// Moves the shared start time forward, so after saveData it holds the time just past
			// the last sample.
			mFirstSaveTime.add(Calendar.MINUTE, intervalMinutes);
		}
        
        DebugLog.e("新数据数量:" + tmpDataSize +", 分别是:\n" + sb.toString());
        
        DebugLog.w("内衣返回["+getTypeStr(type)+"]数据的结束时间: "  
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(mFirstSaveTime.getTimeInMillis())));
        
		// Slots after the last written minute are zeroed, e.g. last index 825 clears 826..1439;
		// index 0 (empty buffer, or last sample at midnight) skips this.
		if (index > 0) {
			for (int i = index + 1; i < dayData.length; i++) {
				dayData[i] = 0x00;
			}
		}
		
		this.onBleSyncListener.onSaveToday(type, dayTimeInMillis, this.dayData);
	}

	//清理资源
	public void clearData(){
		tempDataList.clear();
		// After clearData the object cannot be reused: the array, time and listener are null, so
		// setFirstSaveTime or saveData would throw.
		dayData = null;
		mFirstSaveTime = null;
		setOnBleSyncListener(null);
		System.gc();
	}

	/**
	 * onQueryToday returns the stored array for the day containing the given time; onSaveToday
	 * receives that array keyed by a time within the same day.
	 */
	public interface OnBleSyncListener{
		byte[] onQueryToday(int type,long timeInMillis);
		void onSaveToday(int type,long timeInMillis,byte[] data);
		void onSyncErrorNoDeviceTime(int type);
	}
}
