// Stand-in for the Umeng push SDK's notification-click handler: the push service calls the method that matches
// the notification's after-open action; no network.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	/**
	 * This body is empty, unlike the Umeng SDK, whose default opens msg.url in a browser.
	 * openActivity below likewise launches nothing here.
	 */
	public void openUrl(Context context, UMessage msg) {
	}

	public void openActivity(Context context, UMessage msg) {
	}
}
