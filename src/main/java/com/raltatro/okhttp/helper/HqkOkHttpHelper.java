/*
 * Wraps OkHttpUtils in static one-call helpers for GET text, POST form, GET image and file
 * download requests. Each reports either through an Android Handler as a Message what/obj pair or
 * through an HqkOkHttpListener. Every request reads the shared timeout fields of
 * HqkOKHttpDataHelper when it is built, so the setters affect only later requests. Downloads are
 * tagged with their url and guarded by a boolean flag saved through UntilXMLHelper under
 * url+"down", which the cancel methods read and clear.
 */
package com.raltatro.okhttp.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.raltatro.okhttp.callback.BitmapCallback;
import com.raltatro.okhttp.callback.FileCallBack;
import com.raltatro.okhttp.callback.StringCallback;
import com.raltatro.okhttp.utils.OkHttpUtils;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

public class HqkOkHttpHelper
{
	/**
	 * Listener codes name the operation, not the outcome: onHqkResponse and onHqkError both get
	 * OKHTTP_GET_DATA, OKHTTP_SHOW_IMAGE, OKHTTP_DOWN_DATA or OKHTTP_CANCEL_DOWN. Only downloads
	 * call inHqkProgress, with the float progress boxed as data.
	 */
	public static interface HqkOkHttpListener{
		public void inHqkProgress(Object data);
		public void onHqkResponse(int code,Object data);
		public void onHqkError(int code,Object data);
	}
	
	/**
	 * These setters change static fields that every later request reads, whoever calls them. Each
	 * field starts at 10000.
	 */
	public static void setReadTime(long time){
		HqkOKHttpDataHelper.read_time = time;
	}
	public static void setWriteTime(long time){
		HqkOKHttpDataHelper.write_time = time;
	}
	public static void setConnectionTime(long time){
		HqkOKHttpDataHelper.conn_time = time;
	}
	
	/**
	 * On success the Handler gets what=SUCCESS with the body String as obj. On failure it gets
	 * what=ERROR with the Exception itself.
	 */
	public static void getWebDataByGet(String url, final Handler handler)
	{
		OkHttpUtils.get()
		.url(url)
		.build()
		.readTimeOut(HqkOKHttpDataHelper.read_time)
		.writeTimeOut(HqkOKHttpDataHelper.write_time)
		.connTimeOut(HqkOKHttpDataHelper.conn_time)
		.execute(new StringCallback()
		{
			@Override
			public void onError(Call arg0, Exception arg1)
			{
				sendMessage(handler, HqkOKHttpDataHelper.ERROR, arg1);
			}

			@Override
			public void onResponse(String arg0)
			{
				sendMessage(handler, HqkOKHttpDataHelper.SUCCESS, arg0);
			}
		});
	}

	/**
	 * Both outcomes use OKHTTP_GET_DATA, so only the method called tells them apart. The error
	 * data is the Exception object.
	 */
	public static void getWebDataByGet(String url,final HqkOkHttpListener mHqkOkHttpListener)
	{
		OkHttpUtils.get()
		.url(url)
		.build()
		.readTimeOut(HqkOKHttpDataHelper.read_time)
		.writeTimeOut(HqkOKHttpDataHelper.write_time)
		.connTimeOut(HqkOKHttpDataHelper.conn_time)
		.execute(new StringCallback()
		{
			@Override
			public void onError(Call arg0, Exception arg1)
			{
				mHqkOkHttpListener.onHqkError(HqkOKHttpDataHelper.OKHTTP_GET_DATA, arg1);
			}

			@Override
			public void onResponse(String arg0)
			{
				mHqkOkHttpListener.onHqkResponse(HqkOKHttpDataHelper.OKHTTP_GET_DATA, arg0);
			}
		});
	}

	/**
	 * Sends mParams as form fields. The what codes match the GET variant, so a Handler shared with
	 * GET calls cannot tell which request replied.
	 */
	public static void getWebDataByPost(String url, final Handler handler,Map<String,String> mParams)
	{
		OkHttpUtils.post()
		.url(url)
		.params(mParams)
		.build()
		.readTimeOut(HqkOKHttpDataHelper.read_time)
		.writeTimeOut(HqkOKHttpDataHelper.write_time)
		.connTimeOut(HqkOKHttpDataHelper.conn_time)
		.execute(new StringCallback()
		{
			@Override
			public void onError(Call arg0, Exception arg1)
			{
				sendMessage(handler, HqkOKHttpDataHelper.ERROR, arg1);
			}

			@Override
			public void onResponse(String arg0)
			{
				sendMessage(handler, HqkOKHttpDataHelper.SUCCESS, arg0);
			}
		});
	}
	public static void getWebDataByPost(String url,final HqkOkHttpListener mHqkOkHttpListener,Map<String,String> mParams)
	{
		OkHttpUtils.post()
		.url(url)
		.params(mParams)
		.build()
		.readTimeOut(HqkOKHttpDataHelper.read_time)
		.writeTimeOut(HqkOKHttpDataHelper.write_time)
		.connTimeOut(HqkOKHttpDataHelper.conn_time)
		.execute(new StringCallback()
		{
			@Override
			public void onError(Call arg0, Exception arg1)
			{
				mHqkOkHttpListener.onHqkError(HqkOKHttpDataHelper.OKHTTP_GET_DATA, arg1);
			}

			@Override
			public void onResponse(String arg0)
			{
				mHqkOkHttpListener.onHqkResponse(HqkOKHttpDataHelper.OKHTTP_GET_DATA, arg0);
			}
		});
	}

	/**
	 * Here a SUCCESS obj is a Bitmap, not a String, so the Handler must cast by what it requested.
	 */
	public static void showWebImageByGet(String url,final Handler handler)
	{
		OkHttpUtils.get()
		.url(url)
		.build()
		.readTimeOut(HqkOKHttpDataHelper.read_time)
		.writeTimeOut(HqkOKHttpDataHelper.write_time)
		.connTimeOut(HqkOKHttpDataHelper.conn_time)
		.execute(new BitmapCallback()
		{
			@Override
			public void onError(Call arg0, Exception arg1)
			{
				sendMessage(handler, HqkOKHttpDataHelper.ERROR, arg1);
			}

			@Override
			public void onResponse(Bitmap arg0)
			{
				sendMessage(handler, HqkOKHttpDataHelper.SUCCESS, arg0);
			}
		});
	}
	public static void showWebImageByGet(String url,final HqkOkHttpListener mHqkOkHttpListener)
	{
		OkHttpUtils.get()
		.url(url)
		.build()
		.readTimeOut(HqkOKHttpDataHelper.read_time)
		.writeTimeOut(HqkOKHttpDataHelper.write_time)
		.connTimeOut(HqkOKHttpDataHelper.conn_time)
		.execute(new BitmapCallback()
		{
			@Override
			public void onError(Call arg0, Exception arg1)
			{
				// Unlike the text requests, the listener receives the error's toString() text, not
				// the Exception.
				mHqkOkHttpListener.onHqkError(HqkOKHttpDataHelper.OKHTTP_SHOW_IMAGE, arg1.toString());
			}

			@Override
			public void onResponse(Bitmap arg0)
			{
				mHqkOkHttpListener.onHqkResponse(HqkOKHttpDataHelper.OKHTTP_SHOW_IMAGE, arg0);
			}
		});
	}

	/**
	 * Downloads to down_dir/down_name, tagging the call with url so it can be cancelled; the
	 * preference url+"down" marks a download as running.
	 */
	public static void downWebByGet(String down_dir,String down_name,final String url, final Handler handler,final Context mContext)
	{
		// For url "u" the key is "udown". A true flag is taken to mean a download of that url is
		// running, so it is cancelled first with a null Handler, which reports nothing. The cancel
		// clears the flag, and the next line sets it again.
		String key = url+"down";
		if(UntilXMLHelper.getInstance(mContext).getKeyBooleanValue(key,false)){
			cancelOkHttpByTag(url,null,mContext);
		}
		UntilXMLHelper.getInstance(mContext).saveKey(key,true);
		// Tagging the call with url is what lets OkHttpUtils.cancelTag(url) in cancelOkHttpByTag
		// find it.
		OkHttpUtils.get()
		.url(url)
		.tag(url)
		.build()
		.readTimeOut(HqkOKHttpDataHelper.read_time)
		.writeTimeOut(HqkOKHttpDataHelper.write_time)
		.connTimeOut(HqkOKHttpDataHelper.conn_time)
		.execute(new FileCallBack(down_dir, down_name){
			
			@Override
			public void inProgress(float progress, long total)
			{
				// Progress goes out as what=DOWN_ING with a Float obj. The flag is rewritten true
				// on every update.
				sendMessage(handler,HqkOKHttpDataHelper.DOWN_ING, progress);
				UntilXMLHelper.getInstance(mContext).saveKey(key,true);
			}
			
			@Override
			public void onError(Call arg0, Exception arg1)
			{
				sendMessage(handler,HqkOKHttpDataHelper.ERROR, arg1);
				// Clearing the flag on either outcome lets the next download of this url start
				// without a cancel.
				UntilXMLHelper.getInstance(mContext).saveKey(key,false);
			}
			
			@Override
			public void onResponse(File arg0)
			{
				// DOWN_END equals SUCCESS, so the finished File arrives as what=SUCCESS.
				sendMessage(handler,HqkOKHttpDataHelper.SUCCESS, arg0);
				UntilXMLHelper.getInstance(mContext).saveKey(key,false);
			}
		});
	}
	/**
	 * Listener twin of the Handler download. Both outcomes use OKHTTP_DOWN_DATA, and errors arrive
	 * as toString() text.
	 */
	public static void downWebByGet(String down_dir,String down_name,final String url, final HqkOkHttpListener mHqkOkHttpListener,final Context mContext)
	{
		String key = url+"down";
		if(UntilXMLHelper.getInstance(mContext).getKeyBooleanValue(key,false)){
			cancelOkHttpByTag(url,null,mContext);
		}
		UntilXMLHelper.getInstance(mContext).saveKey(key,true);
		OkHttpUtils.get()
		.url(url)
		.tag(url)
		.build()
		.readTimeOut(HqkOKHttpDataHelper.read_time)
		.writeTimeOut(HqkOKHttpDataHelper.write_time)
		.connTimeOut(HqkOKHttpDataHelper.conn_time)
		.execute(new FileCallBack(down_dir, down_name){
			
			@Override
			public void inProgress(float progress, long total)
			{
				mHqkOkHttpListener.inHqkProgress(progress);
				UntilXMLHelper.getInstance(mContext).saveKey(key,true);
			}
			
			@Override
			public void onError(Call arg0, Exception arg1)
			{
				mHqkOkHttpListener.onHqkError(HqkOKHttpDataHelper.OKHTTP_DOWN_DATA, arg1.toString());
				UntilXMLHelper.getInstance(mContext).saveKey(key,false);
			}
			
			@Override
			public void onResponse(File arg0)
			{
				mHqkOkHttpListener.onHqkResponse(HqkOKHttpDataHelper.OKHTTP_DOWN_DATA, arg0);
				UntilXMLHelper.getInstance(mContext).saveKey(key,false);
			}
		});
	}

	/**
	 * A null Handler drops the Message silently, which is what lets the download methods cancel
	 * with null.
	 */
	private static void sendMessage(Handler mHandler, int what, Object object)
	{
		Message mMessage = new Message();
		mMessage.what = what;
		mMessage.obj = object;
		if (mHandler != null)
		{
			mHandler.sendMessage(mMessage);
		}
	}
	
	
	/**
	 * Cancels only when the tag+"down" flag is set, so tag must be the url given to downWebByGet.
	 * Otherwise it reports an error with a no-task message. The flag is cleared in every case, so
	 * repeating the call without a new download also reports no task.
	 */
	public static void cancelOkHttpByTag(HqkOkHttpListener mHqkOkHttpListener,String tag,Context mContext){
		if(UntilXMLHelper.getInstance(mContext).getKeyBooleanValue(tag+"down",false)){
			try
			{
				// If cancelTag throws, its text goes to onHqkError and the flag is still cleared
				// afterwards.
				OkHttpUtils.cancelTag(tag);
				if(mHqkOkHttpListener != null){
					mHqkOkHttpListener.onHqkResponse(HqkOKHttpDataHelper.OKHTTP_CANCEL_DOWN, "成功取消Okhttp操作");
				}
			}
			catch (Exception e)
			{
				if(mHqkOkHttpListener != null){
					mHqkOkHttpListener.onHqkError(HqkOKHttpDataHelper.OKHTTP_CANCEL_DOWN, e.toString());
				}
			}
		}else{
			if(mHqkOkHttpListener != null){
				mHqkOkHttpListener.onHqkError(HqkOKHttpDataHelper.OKHTTP_CANCEL_DOWN, "当前没有下载任务");
			}
		}
		UntilXMLHelper.getInstance(mContext).saveKey(tag+"down", false);
	}
	
	/**
	 * Handler twin. Its results use the generic SUCCESS and ERROR codes with a String obj, so a
	 * Handler shared with downloads distinguishes them only by obj type.
	 */
	public static void cancelOkHttpByTag(String tag,Handler mHandler,Context mContext){
		if(UntilXMLHelper.getInstance(mContext).getKeyBooleanValue(tag+"down",false)){
			try
			{
				OkHttpUtils.cancelTag(tag);
				sendMessage(mHandler,HqkOKHttpDataHelper.SUCCESS, "成功取消Okhttp操作");
			}
			catch (Exception e)
			{
				sendMessage(mHandler,HqkOKHttpDataHelper.ERROR, e.toString());
			}
		}else{
			sendMessage(mHandler,HqkOKHttpDataHelper.ERROR, "当前没有下载任务");
		}
		UntilXMLHelper.getInstance(mContext).saveKey(tag+"down",false);
	}
	
	
}
