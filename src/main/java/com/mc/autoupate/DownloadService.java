/*
 * Downloads a file over HTTP on a new background thread while one notification shows its progress,
 * then hands the result to the main thread. There finish either deletes the file and shows a
 * failure notice, cancels the notice and opens the package installer for the file, or shows a
 * completed notice. All notices share one id, so a later download replaces an earlier one's
 * notification.
 */
package com.mc.autoupate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载引擎(不是android Service)：后台线程下载文件，通知栏显示进度，下载完成后可调用安装程序。
 * Created once in MainApp and reached through MainApp.theApp.downloadService.
 */
public class DownloadService {

	/**
	 * The channel id is needed on Android 8.0 and later both to create the channel and to build
	 * each notification.
	 */
	private static final String CHANNEL_ID = "download";
	/**
	 * A single fixed id means every progress update replaces the same notification rather than
	 * stacking new ones.
	 */
	private static final int NOTIFY_ID = 1001;

	private Context context;
	private NotificationManager notificationManager;
	private Handler handler;

	public DownloadService(Context context) {
		// Keeping the application context, not the caller's, avoids holding an Activity and suits
		// an object that lives as long as the app.
		this.context = context.getApplicationContext();
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Bound to the main looper so the download thread can post its result back to the UI
		// thread.
		handler = new Handler(Looper.getMainLooper());
		// Notification channels exist from API 26; creating it here, before any notify, lets
		// notifyProgress build with CHANNEL_ID, and low importance keeps progress updates from
		// making sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	/**
	 * 下载url到fileName，title显示在通知栏；install为true时下载完成后安装(apk)
	 */
	public void download(final String url, final String fileName, final String title,
			final boolean install) {
		// getExternalFilesDir returns null when shared storage is not available, so the app's
		// internal cache directory is the fallback.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// An existing file of the same name is overwritten when the stream is opened.
		final File file = new File(dir, fileName);
		// The ongoing 0% notice is posted on the caller's thread before the worker starts.
		notifyProgress(title, "正在下载", 0, true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean ok = false;
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// 15 s to connect and 30 s between reads; a timeout throws, is caught below
					// and ends as a failure.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					// Any status other than 200 leaves ok false, so finish deletes the file and
					// reports failure.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// getContentLength gives -1 when the server sends no length; progress is
						// then not reported, and the notice stays at 0% until finish.
						int total = conn.getContentLength();
						in = conn.getInputStream();
						out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						int n;
						long done = 0;
						int lastPercent = 0;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								// done is a long, so done * 100 cannot overflow for big files;
								// e.g. 4,194,304 of 8,388,608 bytes gives 50. Notifying only when
								// the whole percent rises caps updates at about 100 per download.
								int percent = (int) (done * 100 / total);
								if (percent > lastPercent) {
									lastPercent = percent;
									notifyProgress(title, "正在下载 " + percent + "%", percent, true);
								}
							}
						}
						out.flush();
						// ok turns true only after the whole body was copied and flushed.
						ok = true;
					} else {
						Log.e("download", "--http status-->" + conn.getResponseCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Streams close whether copying succeeded or not; an error while closing is
					// only printed and leaves ok as it was.
					try {
						if (out != null) out.close();
						if (in != null) in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Copied into a final local so the posted Runnable can read it; finish then runs
				// on the main thread.
				final boolean success = ok;
				handler.post(new Runnable() {

					@Override
					public void run() {
						finish(file, title, success, install);
					}
				});
			}
		}).start();
	}

	private void finish(File file, String title, boolean success, boolean install) {
		if (!success) {
			// Any partial file is removed, then the ongoing notice is replaced under the same id
			// by a non-ongoing failure notice.
			file.delete();
			notifyProgress(title, "下载失败", 0, false);
			return;
		}
		if (install) {
			// The progress notice is cancelled before the installer opens.
			notificationManager.cancel(NOTIFY_ID);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Needed because the context is the application rather than an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			notifyProgress(title, "下载完成", 100, false);
		}
	}

	/**
	 * Rebuilds the whole notification each time under NOTIFY_ID; setOnlyAlertOnce stops repeated
	 * updates from alerting again, and the progress bar is drawn only while the notice is ongoing.
	 */
	private void notifyProgress(String title, String text, int percent, boolean ongoing) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download
				: android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setContentText(text)
				.setOngoing(ongoing)
				.setOnlyAlertOnce(true);
		if (ongoing) {
			builder.setProgress(100, percent, false);
		}
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

}
