package com.raltatro.okhttp.helper;

public class HqkOKHttpDataHelper {
	
	/**
	 * success
	 */
	public final static int SUCCESS = 10010;
	/**
	 * error
	 */
	public final static int ERROR = SUCCESS + 1;
	/**
	 * down end
	 */
	public final static int DOWN_END = SUCCESS;
	/**
	 * down ing
	 */
	public final static int DOWN_ING = SUCCESS + 2;
	/**
	 * down tag
	 */
	public final static int DOWN_TAG = SUCCESS + 3;
	/**
	 * get data
	 */
	public final static int OKHTTP_GET_DATA = SUCCESS + 4;
	/**
	 * get image
	 */
	public final static int OKHTTP_SHOW_IMAGE = SUCCESS + 5;
	/**
	 * down data
	 */
	public final static int OKHTTP_DOWN_DATA = SUCCESS + 6;
	/**
	 * cancel down
	 */
	public final static int OKHTTP_CANCEL_DOWN = SUCCESS + 7;
	
	/**
	 *  default 10S 
	 */
	protected static long read_time = 10000;
	/**
	 * These three are static, so a setter on HqkOkHttpHelper changes the timeout for every later
	 * request in the process.
	 */
	protected static long write_time = 10000;
	protected static long conn_time = 10000;
	
	
}
