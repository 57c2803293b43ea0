package com.zenvovio.ble.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Avatar images travel and are stored as base64 text of a PNG.
 */
public class ImageUtil {

	/** Decodes base64 text (read in the given charset) to a bitmap; null if it is not an image. */
	public static Bitmap convertToBitmap(String base64, String charset) {
		try {
			byte[] bytes = Base64.decode(base64.getBytes(charset), Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			DebugLog.e("convertToBitmap: " + e);
			return null;
		}
	}

	public static String convertToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
