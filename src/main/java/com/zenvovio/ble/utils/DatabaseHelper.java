/*
 * Keeps one ORMLite helper per process in a static field and hands out Integer-keyed DAOs for the
 * three entity tables. The base class calls onCreate to build those tables the first time the
 * database file is created.
 */
package com.zenvovio.ble.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jaldano.qianzibaixiu.entity.Menstruation;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.entity.UserData;

import java.sql.SQLException;

/**
 * The app's ORMLite database with the tables of User, UserData and Menstruation. init opens it
 * once per process (MyApplication.onCreate); getInstance returns it.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "qianzibaixiu.db";

	private static final int DATABASE_VERSION = 1;

	/**
	 * Null until init runs, so getInstance returns null before then; each later init replaces it
	 * with a new helper.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static void init(Context context) {
		instance = new DatabaseHelper(context.getApplicationContext());
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	/**
	 * The base class calls this only when the database file does not exist yet. A table that
	 * cannot be created is rethrown unchecked, so the error reaches whoever opened the database
	 * instead of being lost.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, UserData.class);
			TableUtils.createTable(connectionSource, Menstruation.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/**
	 * Any of these getters can throw SQLException, for example when a class's table mapping cannot
	 * be built, so callers must handle it.
	 */
	public Dao<User, Integer> getUserDao() throws SQLException {
		return getDao(User.class);
	}

	public Dao<UserData, Integer> getUserDataDao() throws SQLException {
		return getDao(UserData.class);
	}

	public Dao<Menstruation, Integer> getMenstruationDao() throws SQLException {
		return getDao(Menstruation.class);
	}
}
