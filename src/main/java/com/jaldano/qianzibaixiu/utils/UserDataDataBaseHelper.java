/*
 * Stores and reads UserData rows through the DatabaseHelper singleton's DAO and notifies one
 * registered listener after each write. A write returns true only when the affected-row count is
 * above zero. The listener is called whenever the DAO call returns, even if no row changed. An
 * exception from the DAO or the listener is printed and gives false. The day query matches rows by
 * user and by a date string built with the shared format, and returns null on failure.
 */
package com.jaldano.qianzibaixiu.utils;

import android.annotation.SuppressLint;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.Where;
import com.zenvovio.ble.utils.DatabaseHelper;
import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.qianzibaixiu.entity.UserData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDataDataBaseHelper {
	/**
	 * Holds a single static listener, so setting a new one replaces the old one and setting null
	 * stops notifications.
	 */
	private static DataBasesChangeListener listener = null;

	public static void setDataBasesChangeListener(DataBasesChangeListener listener){
		UserDataDataBaseHelper.listener = listener;
	}

	public interface DataBasesChangeListener {
		void onNotifyChange();
	}

	public @SuppressLint("SimpleDateFormat")
	static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	public static boolean add(UserData data){
		boolean result = false;
		try {
			final int status = DatabaseHelper.getInstance().getUserDataDao().create(data);
			if(status > 0){
				result = true;
			}

			// Runs inside the try after the count check, so a listener exception turns even a
			// successful insert into false.
			if(listener != null)
				listener.onNotifyChange();

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static boolean update(UserData data){
		boolean result = false;
		try {
			final int status = DatabaseHelper.getInstance().getUserDataDao().update(data);
			if(status > 0){
				result = true;
			}

			if(listener != null)
				listener.onNotifyChange();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}


	public static boolean updateById(UserData data, int id){
		boolean result = false;
		try {
			data.setId(id);
			final int status = DatabaseHelper.getInstance().getUserDataDao().update(data);
			if(status > 0){
				result = true;
			}

			if(listener != null)
				listener.onNotifyChange();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}


	public static boolean delete(UserData data){
		boolean result = true;
		try {
			final int status = DatabaseHelper.getInstance().getUserDataDao().delete(data);
			if(status > 0){
				result = true;
			}else{
				result = false;
			}

			if(listener != null)
				listener.onNotifyChange();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static boolean deleteById(int id){
		boolean result = true;
		try {
			final int status = DatabaseHelper.getInstance().getUserDataDao().deleteById(id);
			if(status > 0){
				result = true;
			}else{
				result = false;
			}
			if(listener != null)
				listener.onNotifyChange();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static List<UserData> queryForAll(){
		List<UserData> result = null;
		try {
			result = DatabaseHelper.getInstance().getUserDataDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static List<UserData> queryForday(int user_id,long time,String bleMacAdress){
		List<UserData> result = null;
		try {
			// For example, time 0 becomes "1970-01-01" when the default zone is UTC; a row's date
			// column must hold a string in this same form to match.
			String date = format.format(new Date(time));
			Where<UserData, Integer> where = DatabaseHelper.getInstance().getUserDataDao().queryBuilder()
					.where().eq("user_id", user_id).and().eq("date", date);
			DebugLog.e("date=" + date);
			CloseableIterator<UserData> it = where.iterator();
			// The list is created only once the query has run, so a day with no rows gives an
			// empty list while a failure gives null.
			result = new ArrayList<UserData>();
			while(it.hasNext()){
				UserData userData = it.next();
				result.add(userData);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

}
