package com.melvolio.dfu;

import android.content.Context;

import com.zenvovio.ble.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ResUtil {

	/** Copies the asset name into dir; returns the copy's path, or null when that fails. */
	public static String copyAssetsResource(Context context, File dir, String name) {
		File file = new File(dir, name);
		try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			DebugLog.e("copyAssetsResource " + name + ": " + e);
			return null;
		}
	}
}
