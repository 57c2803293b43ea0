/*
 * Reports whether DfuService is running by comparing each running service's class name with
 * DfuService's name.
 */
package com.melvolio.dfu;

import android.app.ActivityManager;
import android.content.Context;

public class TaskUtil {
    public static boolean isDfuServiceRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every entry, and the loop returns on the first match.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;// 不存在
    }
}
