/*
 * Runs the device's block-by-block upload for steps, heart rate and temperature, with one parser
 * per kind, each fed raw notification packets. The packet prefix selects the step. 00 carries the
 * block count, creates a fresh BleSync and requests block 00. 01 sets the block's start time, and
 * 02 adds values. 03 saves the block and asks the device to clear it. 04 confirms the clear and
 * requests the next block while any remain. All three parsers share one static BleSync, so a count
 * packet of one kind discards an unfinished sync of another.
 */
package com.zenvovio.ble.utils.ble;

import android.annotation.SuppressLint;

import com.zenvovio.ble.utils.BleDataHelper;
import com.zenvovio.ble.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BleSyncUtil {

	/**
	 * Replaced on each count packet; packets 01 to 03 use it, so a count packet must arrive first.
	 */
	private static BleSync bleSync;
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Remaining block counts per kind, kept as two-character strings and parsed as hex.
	 */
	private static String mTemperatureBlocks = "00";
	private static String mHeartRateBlocks = "00";
	private static String mStepBlocks = "00";

	//解析计步数据
	public static void parserStepNumberData(byte[] value, final BleSync.OnBleSyncListener onSaveListener){
		//得到了 步数有效区数量
		if(BleDataHelper.startWith("A05100", value)){

            // The previous sync is cleared first, which nulls its listener, array and start time.
            if(bleSync != null)
				bleSync.clearData();

			bleSync = new BleSync();
			bleSync.setOnBleSyncListener(onSaveListener);
			bleSync.setType(BleSync.TYPE_STEP);

			//步数首先要返回时间,后面才返回数据
			mStepBlocks = BleDataHelper.parserStepNumberBlocksCMD(value);
			DebugLog.e("步数数据有效区数量:" + mStepBlocks);

			BleDataHelper.sendStepNumberBlocksSubscriptCMD("00");

		//得到了 开始读取步数数据区的 时间,
		}else if(BleDataHelper.startWith("A05101", value)){

			// The time packet must precede the block's data packets; saveData discards a block
			// that never received one.
			bleSync.setFirstSaveTime(BleDataHelper.parserOffset2000Second(value));
			//addData
		}else if(BleDataHelper.startWith("A05102", value)){
			bleSync.addData(value);

		//读取完 步数数据区的 所有数据
		}else if(BleDataHelper.startWith("A05103", value)){

			DebugLog.e("已完成读取步数数据区");
			// The block is saved locally before the device is asked to clear it.
			bleSync.saveData();
			//清除 步数数据区 的所有数据
			BleDataHelper.sendStepNumberClearBlocksCMD(value);
			DebugLog.w("请求清除步数有效区数");
		//已经清除 步数的某个数据区,若还有则继续请求数据
		}else if(BleDataHelper.startWith("A05104", value)){
			DebugLog.e("已删除步数数据区");
			// The count is parsed as hex and written back with %02d: "03" parses to 3, 3 - 1 = 2
			// >= 1, so "02" is stored and the next block requested; after "01" nothing more is
			// requested and the count resets to "00".
			int leave = Integer.parseInt(mStepBlocks, 16);

			if((leave - 1) >= 1){
				mStepBlocks = String.format("%02d", leave - 1);
				DebugLog.w("继续读还有数据区:" + mStepBlocks);

				BleDataHelper.sendStepNumberBlocksCMD();
			}else {
				mStepBlocks = "00";
			}
		}
	}

	private static String getDateString(long timeInMillis){
		return fm.format(new Date(timeInMillis));
	}

	//解析心率数据
	public static void parserHeartRateNumberData(byte[] value, final BleSync.OnBleSyncListener onSaveListener){
		//得到了 心率有效区数量
		if(BleDataHelper.startWith("A05800", value)){

            if(bleSync != null)
				bleSync.clearData();

			// Heart-rate blocks follow the same packet sequence as steps; the type alone sets the
			// five-minute spacing in saveData.
			bleSync = new BleSync();
			bleSync.setOnBleSyncListener(onSaveListener);
			bleSync.setType(BleSync.TYPE_HEART_RATE);

			//心率首先要返回时间,后面才返回数据
			mHeartRateBlocks = BleDataHelper.parserHeartRateNumberBlocksCMD(value);
			DebugLog.e("心率数据有效区数量:" + mHeartRateBlocks);

			BleDataHelper.sendHeartRateNumberBlocksSubscriptCMD("00");

		}else if(BleDataHelper.startWith("A05801", value)){
			bleSync.setFirstSaveTime(BleDataHelper.parserOffset2000Second(value));
			//addData
		}else if(BleDataHelper.startWith("A05802", value)){
			bleSync.addData(value);

			//读取完 心率数据区的 所有数据
		}else if(BleDataHelper.startWith("A05803", value)){
			DebugLog.e("已完成读取心率数据区");
			bleSync.saveData();
			//清除 心率数据区 的所有数据
			BleDataHelper.sendHeartRateNumberClearBlocksCMD(value);
			DebugLog.w("请求清除心率有效区数");
			//已经清除 心率的某个数据区,若还有则继续请求数据
		}else if(BleDataHelper.startWith("A05804", value)){
			DebugLog.e("已删除心率数据区");
			int leave = Integer.parseInt(mHeartRateBlocks, 16);

			if((leave - 1) >= 1){
				mHeartRateBlocks = String.format("%02d", leave - 1);
				DebugLog.w("继续读还有数据区:" + mHeartRateBlocks);

				BleDataHelper.sendHeartRateNumberBlocksCMD();
			}else {
				mHeartRateBlocks = "00";
			}
		}
	}

	private static boolean isToday(){
		// True when the current sync's start time falls on today's date, compared as yyyy-MM-dd
		// strings; false without a start time, and it requires a sync object to exist.
		return bleSync.getFirstSaveTime() != null?getDateString(bleSync.getFirstSaveTime().getTimeInMillis()).equals(getDateString(System.currentTimeMillis())):false;
	}

	//解析温度数据
	public static void parserTemperatureNumberData(byte[] value, final BleSync.OnBleSyncListener onSaveListener){
		//得到了 温度有效区数量
		if(BleDataHelper.startWith("A05A00", value)){

            if(bleSync != null)
				bleSync.clearData();

			// Temperature uses the same sequence with its own prefixes and remaining-block count.
			bleSync = new BleSync();
			bleSync.setOnBleSyncListener(onSaveListener);
			bleSync.setType(BleSync.TYPE_TEMPERATURE);

			//温度首先要返回时间,后面才返回数据
			mTemperatureBlocks = BleDataHelper.parserTemperatureNumberBlocksCMD(value);
			DebugLog.e("温度数据有效区数量:" + mTemperatureBlocks);

			BleDataHelper.sendTemperatureNumberBlocksSubscriptCMD("00");

		}else if(BleDataHelper.startWith("A05A01", value)){
			bleSync.setFirstSaveTime(BleDataHelper.parserOffset2000Second(value));
			//addData
		}else if(BleDataHelper.startWith("A05A02", value)){
			bleSync.addData(value);

			//读取完温度数据区的 所有数据
		}else if(BleDataHelper.startWith("A05A03", value)){
			DebugLog.e("已完成读取温度数据区");
			bleSync.saveData();
			//清除温度数据区的所有数据
			BleDataHelper.sendTemperatureNumberClearBlocksCMD(value);
			DebugLog.w("请求清除温度有效区数");
			//已经清除 温度的某个数据区,若还有则继续请求数据
		}else if(BleDataHelper.startWith("A05A04", value)){
			DebugLog.e("已删除温度数据区");
			// As for steps, each clear confirmation counts one block down and requests another
			// while at least one remains.
			int leave = Integer.parseInt(mTemperatureBlocks, 16);

			if((leave - 1) >= 1){
				mTemperatureBlocks = String.format("%02d", leave - 1);
				DebugLog.w("继续读还有数据区:" + mTemperatureBlocks);

				BleDataHelper.sendTemperatureNumberBlocksCMD();
			}else {
				mTemperatureBlocks = "00";
			}
		}
	}

}
