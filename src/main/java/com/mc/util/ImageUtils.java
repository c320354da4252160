/*
 * Writes bitmaps to files and reads image files scaled down. saveToLocalPNG names its file by the
 * current time in milliseconds under FileUtils.getImgPath(). getimage decodes at a power-of-two
 * sample size. compressBmpToFile lowers the JPEG quality until the bytes fit.
 */
package com.mc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** compressBmpToFile 压缩后的最大大小(KB) */
	private static final int MAX_SIZE_KB = 100;

	/**
	 * 把图片保存为PNG文件，放在FileUtils.getImgPath()下
	 * @return 文件路径
	 */
	public static String saveToLocalPNG(Bitmap bitmap) {
		File file = new File(FileUtils.getImgPath(), System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * 按maxW x maxH缩小读取图片文件(inSampleSize，2的幂)
	 */
	public static Bitmap getimage(String path, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample doubles until both sides fit. For a 3000x2000 image with a max of 800x800 it
		// tries 1, then 2 (1500 is still too wide), then 4 (750x500), so the image decodes at a
		// quarter of its size.
		int sample = 1;
		while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * JPEG压缩到MAX_SIZE_KB以内(质量最低10)，覆盖写入file
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// The size is compared in whole KB, so anything up to 101*1024-1 bytes passes. Quality
		// steps through 80, 70 and down to 10, and at 10 the result is kept even if it is still
		// larger.
		while (baos.size() / 1024 > MAX_SIZE_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			baos.writeTo(out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
