package com.cyvazo.qsd.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.cyvazo.qsd.http.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包：进度以广播 com.cyvazo.qsd.update 发出（percent、downloaded），下载完成后打开安装界面。
 */
public class DownloadUtil {

	private static final String ACTION_UPDATE = "com.cyvazo.qsd.update";

	private Context mContext;

	public DownloadUtil(Context context) {
		this.mContext = context;
	}

	public void downLoadFile(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), mContext.getPackageName());
		dir.mkdirs();
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || name.length() == 0) {
			name = mContext.getPackageName() + ".apk";
		}
		File file = new File(dir, name);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(HttpHelper.toServer(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long count = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (total > 0) {
					int percent = (int) (count * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						sendProgress(percent, false);
					}
				}
			}
			out.flush();
			sendProgress(100, true);
			install(file);
		} catch (IOException e) {
			e.printStackTrace();
			sendProgress(0, true);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendProgress(int percent, boolean downloaded) {
		Intent intent = new Intent(ACTION_UPDATE);
		intent.setPackage(mContext.getPackageName());
		Bundle bundle = new Bundle();
		bundle.putInt("percent", percent);
		bundle.putBoolean("downloaded", downloaded);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
