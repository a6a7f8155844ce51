/*
 * Static helpers for a local picture cache. initImagePath picks and creates the directory once.
 * getImageFromUrl downloads and decodes a picture, saveBitmapOther writes it under a path in that
 * directory, and getBitmap reads it back. None of them keep state, and download or save failures
 * are printed instead of thrown.
 */
package com.dorraro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.dorraro.exception.ImagePathException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Local cache of downloaded pictures (room icons): picks the cache directory, downloads, saves
 * and reads back bitmaps.
 */
public class ImageUtil {

	/**
	 * Returns the icon directory, ending in "/", after creating it: sdDir under the external
	 * storage when that is mounted and writable, otherwise romDir (an absolute path).
	 */
	public static String initImagePath(String sdDir, String romDir) throws ImagePathException {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), sdDir);
			// The result of mkdirs is ignored; the checks below decide, so a directory that
			// already exists also passes.
			dir.mkdirs();
			// Writability is checked as well, because storage can be mounted and still refuse
			// writes; in that case romDir is used.
			if (dir.isDirectory() && dir.canWrite()) {
				return withSlash(dir.getAbsolutePath());
			}
		}
		File dir = new File(romDir);
		dir.mkdirs();
		// romDir is only checked for being a directory, not for being writable.
		if (!dir.isDirectory()) {
			throw new ImagePathException("cannot create image directory " + romDir);
		}
		return withSlash(dir.getAbsolutePath());
	}

	private static String withSlash(String path) {
		// "a/b" becomes "a/b/", and "a/b/" stays unchanged, so callers can append file names
		// directly.
		return path.endsWith("/") ? path : path + "/";
	}

	/**
	 * Downloads and decodes the picture; null for a null URL or any failure.
	 */
	public static BitmapDrawable getImageFromUrl(URL url) {
		if (url == null) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			Bitmap bm = null;
			// Only status 200 is decoded; any other status gives null without reading the body.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				// decodeStream returns null for data that is not a picture, which makes the result
				// null as well.
				bm = BitmapFactory.decodeStream(is);
				is.close();
			}
			conn.disconnect();
			return bm == null ? null : new BitmapDrawable(bm);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bitmap to path: JPEG for a .jpg/.jpeg name, PNG otherwise. Failures are logged.
	 */
	public static void saveBitmapOther(Bitmap bm, String path) {
		String lower = path.toLowerCase();
		// The check ignores case: "A.JPG" is saved as JPEG, while ".gif" or a name with no
		// extension is saved as PNG.
		Bitmap.CompressFormat format = (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality 100 matters only for JPEG; PNG compression ignores it.
			bm.compress(format, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the file at path, or null when it is missing or not a picture.
	 */
	public static Bitmap getBitmap(String path) {
		// decodeFile also returns null for a file that exists but is not a picture.
		if (!new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
