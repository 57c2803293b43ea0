/*
 * Wraps the ORMLite DAO for User in static methods that never throw, fetching the DAO from the
 * DatabaseHelper singleton on every call. Writes turn the DAO's affected-row count into a boolean
 * that is true only when the count is above zero. Any exception is printed and reported as false
 * for writes and null for reads. No state is kept between calls, so they can run in any order.
 */
package com.jaldano.qianzibaixiu.utils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.Where;
import com.zenvovio.ble.utils.DatabaseHelper;
import com.jaldano.qianzibaixiu.entity.User;

import java.util.List;

public class UserDataBaseHelper {

	public static boolean add(User data){
		boolean result = false;
		try {
			int status = DatabaseHelper.getInstance().getUserDao().create(data);
			if(status > 0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean update(User data){
		boolean result = false;
		try {
			int status = DatabaseHelper.getInstance().getUserDao().update(data);
			if(status > 0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * The id chooses the row: it is set on data, whose fields then replace that row's.
	 */
	public static boolean updateById(User data, int id){
		boolean result = false;
		try {
			data.setId(id);
			int status = DatabaseHelper.getInstance().getUserDao().update(data);
			if(status > 0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public static boolean delete(User data){
		// The starting true is always overwritten: a count of zero or an exception both give
		// false.
		boolean result = true;
		try {
			int status = DatabaseHelper.getInstance().getUserDao().delete(data);
			if(status > 0){
				result = true;
			}else{
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static boolean deleteById(int id){
		boolean result = true;
		try {
			int status = DatabaseHelper.getInstance().getUserDao().deleteById(id);
			if(status > 0){
				result = true;
			}else{
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static List<User> queryForAll(){
		List<User> result = null;
		try {
			// A null return means the query failed, while an empty table gives an empty list.
			result = DatabaseHelper.getInstance().getUserDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static User queryById(int id){
		try {
			// Only the first row from the iterator is returned, so the row the database yields
			// first wins, and no match gives null.
			Where<User, Integer> where = DatabaseHelper.getInstance().getUserDao().queryBuilder()
					.where().eq("id", id);
			CloseableIterator<User> it = where.iterator();
			if(it.hasNext()){
				User user = it.next();
				it.closeQuietly();
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static User queryByUser_id(int user_id){
		try {
			Where<User, Integer> where = DatabaseHelper.getInstance().getUserDao().queryBuilder()
					.where().eq("user_id",user_id);
			CloseableIterator<User> it = where.iterator();
			if(it.hasNext()){
				User user = it.next();
				it.closeQuietly();
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
