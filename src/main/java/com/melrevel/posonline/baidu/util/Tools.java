/*
 * Looks up the app's version name through the package manager, and reads a whole raw resource into
 * a UTF-8 string through a 4 KB buffer.
 */
package com.melrevel.posonline.baidu.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tools {

	/**
	 * The app's version name.
	 */
	public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * The whole text of a raw resource, read as UTF-8.
	 */
	public static String getAssets2String(Context context, int rawId) {
		InputStream in = context.getResources().openRawResource(rawId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 only at the end of the stream; an IOException midway gives an empty
			// string, never partial text.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
