/*
 * Static file-system helpers. They check whether a path exists, create directories and delete them
 * recursively, and choose a base directory: external storage while it is mounted, otherwise the
 * app's internal data path. Under that base they create the mc/picture, mc/voice and mc/str
 * folders on first request. They also decode a bitmap, write a string to a file, and resolve a
 * content Uri to a file path.
 */
package com.mc.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils
{
	/**
	 * 判斷文件是否存在
	 */
	public static boolean exists(String path)
	{
		boolean rtbool = false;
		// A null or empty path gives false without touching the file system.
		if (path == null || path.length() < 1)
			return rtbool;

		File f = new File(path);
		if (f.exists())
		{
			rtbool = true;
		}
		return rtbool;
	}

	/**
	 * 創建文件夾
	 */
	public static boolean mkdirs(String path)
	{
		boolean rtbool = true;
		if (path == null)
			return false;

		File f = new File(path);

		// An existing path counts as success even when it is a file rather than a directory.
		if (f.exists())
			return true;

		if (!f.mkdirs())
		{// make dir
			rtbool = false;
		}

		return rtbool;
	}

	/***
	 * 删除文件夹
	 * 
	 * @param dirPath
	 *            文件夹路径
	 */
	public static boolean deleteDir(String dirPath)
	{
		boolean rtbool = false;
		if (dirPath == null)
		{
			return rtbool;
		}
		File dir = new File(dirPath);
		// A path that does not exist gives false.
		if (dir == null || !dir.exists())
		{
			return rtbool;
		}
		// Deletes depth first: each subdirectory is emptied recursively before it is deleted,
		// because File.delete removes only empty directories.
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
					deleteDir(files[i].getAbsolutePath());
				else
					files[i].delete();
			}
		}
		dir.delete();
		// true means only that the path existed; the results of the individual delete calls are
		// not checked.
		rtbool = true;

		return rtbool;
	}

	public static String getSDFilePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	}

	public static String getRootFilePath()
	{
		// Builds the internal app path, e.g. /data/data/com.mc.xinweibao/ on a device whose data
		// directory is /data.
		return Environment.getDataDirectory().getAbsolutePath() + "/data/"
				+ "com.mc.xinweibao" + "/";
	}

	public static String getFilePath()
	{
		// External storage is chosen only while its state equals MEDIA_MOUNTED, so the base path
		// can change between calls.
		return hasSDCard() ? getSDFilePath() : getRootFilePath();

	}

	/**
	 * 判斷SD卡是否可用
	 */
	public static boolean hasSDCard()
	{

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getImgPath()
	{
		// Created on first request; the mkdirs result is not checked, so the returned path may not
		// exist.
		String ImgPath = FileUtils.getFilePath() + "mc/picture/";
		if (!FileUtils.exists(ImgPath))
		{
			FileUtils.mkdirs(ImgPath);
		}

		return ImgPath;
	}

	public static String getVoicePath()
	{
		// Same on-demand creation as getImgPath, under mc/voice/.
		String voicePath = FileUtils.getFilePath() + "mc/voice/";
		if (!FileUtils.exists(voicePath))
		{
			FileUtils.mkdirs(voicePath);
		}

		return voicePath;
	}

	public static String getStringPath()
	{
		// Same on-demand creation as getImgPath, under mc/str/.
		String strPath = FileUtils.getFilePath() + "mc/str/";
		if (!FileUtils.exists(strPath))
		{
			FileUtils.mkdirs(strPath);
		}

		return strPath;
	}

	public static Bitmap getBitmapFromFile(String fileName)
	{
		// BitmapFactory.decodeFile returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(fileName);
	}

	public static File getFileFromBytes(String b, String outputFile)
	{
		// Encodes the string with the platform default charset.
		byte[] bytes = b.getBytes();
		BufferedOutputStream stream = null;
		File file = null;
		try
		{
			// file is assigned before the stream opens, so the File is returned even when writing
			// fails; the exception is only printed.
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(bytes);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Looks up the file path through the MediaStore DATA column; the cursor is managed by the
	 * activity. A Uri with no row gives null.
	 */
	public static String UriToPath(Activity context, Uri uri)
	{
		String[] proj =
		{ MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = context.managedQuery(uri, proj, null, null,
				null);
		if (actualimagecursor == null) {
			return null;
		}
		// Throws IllegalArgumentException if the query result has no DATA column.
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		String path = actualimagecursor.moveToFirst() ? actualimagecursor.getString(actual_image_column_index) : null;
		return path;
	}

}
