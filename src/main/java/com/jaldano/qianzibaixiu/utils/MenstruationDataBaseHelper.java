/*
 * Static wrappers around the ORMLite Menstruation DAO, reached through the DatabaseHelper
 * singleton. Write results become booleans, and failures return false or null instead of throwing.
 * Reads select records by id, by millisecond time before a given instant, or by a year-month
 * prefix of the stored date string. Deleting records after a given time uses raw SQL on
 * tb_menstruation.
 */
package com.jaldano.qianzibaixiu.utils;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.Where;
import com.zenvovio.ble.utils.DatabaseHelper;
import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.qianzibaixiu.entity.Menstruation;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenstruationDataBaseHelper {

    /**
     * Shared "yyyy-MM" format. querytoMonth uses it to build the LIKE prefix, and deleteForLater
     * uses it only for logging.
     */
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    public static boolean add(Menstruation menstruation) {
        boolean success = false;
        try {
            // create returns the number of rows inserted, so only a positive count counts as
            // success.
            if (DatabaseHelper.getInstance().getMenstruationDao().create(menstruation) > 0) {
                success = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return success;
    }

    public static boolean update(Menstruation menstruation) {
        boolean success = false;
        try {
            int status = DatabaseHelper.getInstance().getMenstruationDao().update(menstruation);
            if (status > 0) {
                success = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return success;
    }
    public static boolean updateById(Menstruation menstruation,int id) {
        boolean success = false;
        try {
            // Delegates to the DAO's updateId with the record and the target id. A positive
            // changed-row count is taken as success.
            int status = DatabaseHelper.getInstance().getMenstruationDao().updateId(menstruation, id);
            if (status > 0) {
                success = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return success;
    }

    public static boolean delete(Menstruation menstruation) {
        // Success requires both no exception and at least one deleted row. Deleting a record that
        // is not in the table returns 0 and so gives false.
        boolean success = true;
        int delete = 0;
        try {
            delete = DatabaseHelper.getInstance().getMenstruationDao().delete(menstruation);
        } catch (Exception e1) {
            e1.printStackTrace();
            success = false;
        }
        if (delete < 1) {
            success = false;
        }
        return success;
    }

    public static boolean deleteById(int id) {
        boolean success = true;
        int delete = 0;
        try {
            delete = DatabaseHelper.getInstance().getMenstruationDao().deleteById(id);
        } catch (Exception e1) {
            e1.printStackTrace();
            success = false;
        }
        if (delete < 1) {
            success = false;
        }
        return success;
    }

    /**
     * Returns null on failure, which callers must tell apart from an empty list.
     */
    public static List<Menstruation> queryForAll() {
        List<Menstruation> lists = null;
        try {
            lists = DatabaseHelper.getInstance().getMenstruationDao().queryForAll();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return lists;
    }

    /**
     * Selects records whose menstruationDateLongs is strictly below timeInMillis and returns them
     * in the reverse of the order the database yields them. No rows gives an empty list, and a
     * SQLException gives null.
     */
    public static List<Menstruation> queryForBefor(long timeInMillis) {
        List<Menstruation> reversed = null;
        try {
            Where<Menstruation, Integer> where = DatabaseHelper.getInstance().getMenstruationDao().queryBuilder().where().lt("menstruationDateLongs", String.valueOf(timeInMillis));
            CloseableIterator<Menstruation> iterator = where.iterator();
            List<Menstruation> lists = new ArrayList<>();
            reversed = new ArrayList<>();
            while (iterator.hasNext()) {
                Menstruation menstruation = iterator.next();
                lists.add(menstruation);
            }
            for (int i = lists.size() - 1; i >= 0; i--) {
                reversed.add(lists.get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            reversed = null;
        }
        return reversed;
    }

    public static boolean deleteForLater(long timeInMillis) {
        boolean success = true;
        String format = monthFormat.format(new Date(timeInMillis));
        DebugLog.i("删除=" + format + "之后的:" + timeInMillis);
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // Strictly greater than: a record stored at exactly timeInMillis is kept.
            db.execSQL("delete from tb_menstruation where  menstruationDateLongs>" + timeInMillis);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;

    }

    public static Menstruation queryById(int id) {
        try {
            // Only the first matching row is returned, and its iterator is closed before
            // returning. No match or an error gives null.
            Where<Menstruation, Integer> where = DatabaseHelper.getInstance().getMenstruationDao().queryBuilder().where().eq("id", id);
            CloseableIterator<Menstruation> iterator = where.iterator();
            if (iterator.hasNext()) {
                Menstruation menstruation = iterator.next();
                iterator.closeQuietly();
                return menstruation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches rows whose menstruationDate string starts with the "yyyy-MM" of timeInMillis. This
     * works only if that column stores dates beginning with that pattern. No rows gives an empty
     * list, and an error gives null.
     */
    public static List<Menstruation> querytoMonth(long timeInMillis) {
        List<Menstruation> lists = null;
        try {
            String format = monthFormat.format(new Date(timeInMillis));

            Where<Menstruation, Integer> where = DatabaseHelper.getInstance().getMenstruationDao().queryBuilder().where().like("menstruationDate", format + "%");
            DebugLog.e("查询menstruationDate=" + format);
            CloseableIterator<Menstruation> iterator = where.iterator();
            lists = new ArrayList<>();
            while (iterator.hasNext()) {
                Menstruation menstruation = iterator.next();
                lists.add(menstruation);
            }


        } catch (Exception e) {
            e.printStackTrace();
            lists = null;
        }
        return lists;
    }
}
