/*
 * Uncaught-exception handler singleton: init installs it as the default handler. Each crash is
 * formatted with time, thread, device model and SDK level, then logged. The report is written to a
 * file under files/crash when a context is set, and the crash is then passed on to the handler
 * that was installed before.
 */
package com.cyvazo.qsd.ui;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入应用 files/crash 目录，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself keeps a second init from making the handler its own delegate, which
		// would recurse forever on a crash.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		printWriter.println("time=" + time);
		printWriter.println("thread=" + thread.getName());
		printWriter.println("model=" + Build.MODEL);
		printWriter.println("sdk=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(printWriter);
		printWriter.close();
		String info = writer.toString();
		Log.e(TAG, info);
		// If init never ran, the report still reaches the log but no file is written.
		if (mContext == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// A seconds timestamp plus the current milliseconds mod 1000 keeps two crashes in the
			// same second apart. The remainder is not zero-padded, so 5 ms gives "-5.log".
			String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
					+ "-" + System.currentTimeMillis() % 1000 + ".log";
			out = new FileOutputStream(new File(dir, name));
			out.write(info.getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "保存崩溃信息失败", e);
		} finally {
			if (out != null) {
				try {
					// Close failures are ignored; the report has already gone to the log.
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
