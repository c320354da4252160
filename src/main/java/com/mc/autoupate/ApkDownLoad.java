package com.mc.autoupate;

import android.content.Context;

import com.mc.xinweibao.MainApp;

/**
 * 下载新版本apk，交给MainApp里的DownloadService执行
 */
public class ApkDownLoad {

	public ApkDownLoad(Context context) {
	}

	/**
	 * @param url 下载地址
	 * @param fileName 保存的文件名
	 * @param title 通知栏标题
	 * @param install 下载完成后是否安装
	 */
	public void download(String url, String fileName, String title, boolean install) {
		// MainApp.theApp must already exist. All downloads go through its single DownloadService.
		MainApp.theApp.downloadService.download(url, fileName, title, install);
	}

}
