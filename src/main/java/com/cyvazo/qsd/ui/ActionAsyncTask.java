/*
 * Abstract background task that only logs a page transition as "from -> to seconds s". Callers
 * must pass at least three strings, or doInBackground fails on the missing index.
 */
package com.cyvazo.qsd.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 后台记录一次页面跳转：来源页、去向页、停留秒数。
 */
public abstract class ActionAsyncTask extends AsyncTask<String, Void, Void> {

	private static final String TAG = "ActionAsyncTask";

	protected Context mContext;

	public ActionAsyncTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		Log.i(TAG, params[0] + " -> " + params[1] + " " + params[2] + "s");
		return null;
	}
}
