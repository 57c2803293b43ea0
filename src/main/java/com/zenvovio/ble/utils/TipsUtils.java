/*
 * Shows short toast messages and logs each one, using one application context stored by init.
 * Every overload ends in the String-and-duration form, which always shows the toast through that
 * stored context, not the one passed in; the passed context is only used to read a string
 * resource.
 */
package com.zenvovio.ble.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 	提示用户打字或者打印日志工具类<br>
 */
public class TipsUtils {
	
	//定义静态的context
	private static Context context;
	
	//定义一个初始化context的方法
	public static void init(Context context){
		
		// Keeping the application context avoids holding a short-lived activity in a static field;
		// init must run before any toast, or makeText receives a null context.
		TipsUtils.context = context.getApplicationContext();
	}
	
	//定义公共打印tips的方法(context)
	public static void toast(String info){
		toast(context, info, Toast.LENGTH_SHORT);
	}
	
	
	//定义打印tips的方法,始终使用初始化时保存的context
	public static void toast(Context ctx , String s){
		toast(context, s, Toast.LENGTH_SHORT);
	}
	
	//定义打印tips的方法
	public static void toast(Context ctx , int resourceId){
		toast(context, resourceId, Toast.LENGTH_SHORT);
	}
	
	//定义打印tips的方法,用传入的ctx读取字符串资源
	public static void toast(Context ctx , int resourceId , int duration){
		toast(context, ctx.getResources().getString(resourceId), duration);
	}
	
	//定义打印tips的方法
	public static void toast(Context ctx , String msg , int duration){
		// Any exception while logging, building or showing the toast is swallowed, so a failed
		// toast is never reported to the caller.
		try{
			DebugLog.i("Toast:" + msg);
			Toast toast = Toast.makeText(context, msg, duration);
			toast.show();
		}catch(Exception e){
			
		}
	}
	
}
