/*
 * put writes the expiry and the value in a single write. getAsString reads the whole file back,
 * splits it at the first newline, and returns the rest only while the expiry lies ahead.
 */
package com.mc.cache;

import com.mc.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk key/value cache: one file per key in cacheDir, named by the MD5 of the key. The file
 * holds the expiry time (ms since the epoch) on its first line and the value after it.
 */
public class ACache {

	private File cacheDir;

	/**
	 * Builds a new instance on every call; instances share only the directory, so two instances on
	 * the same directory see each other's files.
	 */
	public static ACache get(File cacheDir) {
		return new ACache(cacheDir);
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	private File getFile(String key) {
		// The key is hashed by MD5.toMD5 rather than used directly as a file name.
		return new File(cacheDir, MD5.toMD5(key));
	}

	/**
	 * 保存value，saveTimeSeconds秒后过期
	 */
	public void put(String key, String value, int saveTimeSeconds) {
		// The 1000L literal makes the multiply long, so 3,000,000 seconds (3e9 ms) does not
		// overflow int; 0 or a negative value makes the entry expire almost at once.
		long expire = System.currentTimeMillis() + saveTimeSeconds * 1000L;
		OutputStream out = null;
		try {
			out = new FileOutputStream(getFile(key));
			// Since only the first newline separates expiry from value, a value with its own
			// newlines comes back whole.
			out.write((expire + "\n" + value).getBytes("UTF-8"));
		} catch (IOException e) {
			// A failed write is only logged; the caller is not told.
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

	/**
	 * @return 缓存的值；没有或已过期时返回null(过期的文件会被删除)
	 */
	public String getAsString(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		String content;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			content = bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		int split = content.indexOf('\n');
		long expire = 0;
		// split > 0 needs at least one character before the newline; a missing newline or an empty
		// first line leaves expire at 0, which the check below treats as expired.
		if (split > 0) {
			try {
				expire = Long.parseLong(content.substring(0, split));
			} catch (NumberFormatException e) {
				expire = 0;
			}
		}
		// Expired entries are removed only here, when they are read.
		if (System.currentTimeMillis() > expire) {
			file.delete();
			return null;
		}
		// For content "123\nabc", split is 3 and this returns "abc".
		return content.substring(split + 1);
	}

}
