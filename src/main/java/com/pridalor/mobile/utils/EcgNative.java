/*
 * Declares static native entry points into a JNI library for ECG data: initialising and setting
 * detection seconds, inserting or processing samples, and reading analysed data, results, strings
 * and HRV values. The class holds no fields, so any state between calls lives on the native side.
 */
package com.pridalor.mobile.utils;

public class EcgNative {
	//ECG：
	public static native int EcgProcessData(short[] Input, short[] Output);
	public static native int EcgInserData(short Input);
	public static native short EcgGetExceptionData(int IndexSeconds);
	public static native int EcgIni(int DetectedSeconds);
	public static native int EcgSetDetectedSeconds(int DetectedSeconds);
	public static native int EcgProcessDebug();
	public static native int EcgGetAnalyzedData(int second_array_length,short[] analyzed_data);
	public static native int EcgGetAnalyzedResult(byte[] analyzed_result);
	public static native int EcgGetString(byte[] STRING);
	public static native boolean TestCalTime();
	public static native byte decode_raw(byte raw);
	public static native float HRV_des(String save_fold, int[] pec_arr, int[] rri_arr);
}
