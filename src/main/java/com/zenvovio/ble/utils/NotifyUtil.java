/*
 * Posts status-bar notifications through the system NotificationManager using one
 * NotificationCompat.Builder that is created on first use and kept. Every setNotify call sets all
 * of the builder's fields again and posts the result under the given id, so a later call with the
 * same id replaces the earlier notification. cancelAll removes every notification this app has
 * posted.
 */
package com.zenvovio.ble.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

public class NotifyUtil {
    private NotificationManager mNotificationManager;
    /**
     * Stays null until the first setNotify call.
     */
    private NotificationCompat.Builder mBuilder;

    private Context context;

    public NotifyUtil(Context context) {
        // The manager is fetched once here, so cancelAll works even if setNotify has never been
        // called.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    /**
     * 创建通知栏
     */
    public void setNotify(String contentTitle, String contentText, String ticker,
                          int bigIcon, int smallIcon, int notifyId,
                          boolean needSound, boolean needVibrate, Intent jumpTo) {
        // The builder is reused across calls, so sound and vibration are cleared when a call
        // passes false, not left from an earlier call.
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(context);
        }
        // 创建通知栏图标
        mBuilder.setSmallIcon(smallIcon);
        // 创建通知栏标题
        mBuilder.setContentTitle(contentTitle);
        // 创建通知栏内容
        mBuilder.setContentText(contentText);
        //设置顶部显示的滚动文字
        mBuilder.setTicker(ticker);
        //设置较大的图标的内容
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));

        if (needSound) {
            //设置通知声音
            mBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
        } else {
            mBuilder.setSound(null);
        }
        if (needVibrate) {
            //参数数组可以控制振动的次数
            mBuilder.setVibrate(new long[]{2000, 1000, 4000});
        } else {
            mBuilder.setVibrate(null);
        }

        //设置在点击该通知后，该通知不自动消失
        mBuilder.setAutoCancel(false);
        // 发出通知
        mNotificationManager.notify(notifyId, mBuilder.build());
    }

    /**
     * 删除所有未删除的通知栏
     */
    public void cancelAll() {
        mNotificationManager.cancelAll();
    }

}
