/*
 * Shrinks an image file by power-of-two sampling, recompresses it as JPEG at quality 60 and
 * returns the bytes as single-line Base64.
 */
package com.rentezo.linqibike.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩后转为 Base64 字符串（上传用）
 */
public class PictureUtil {

	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * @param filePath 图片路径
	 * @return JPEG 压缩后的 Base64 字符串（不换行）
	 */
	public static String bitmapToString(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the dimensions into options and allocates no pixels.
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// Doubles while either halved side still reaches its limit: a 1920x1080 image stops at 4
		// and decodes to 480x270.
		while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH || options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
