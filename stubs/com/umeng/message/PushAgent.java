// Stand-in for the Umeng push SDK's PushAgent: registers with a device token made on the device and keeps the
// message and notification-click handlers it is given, so they can be called with a UMessage; no network.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
	private static PushAgent sInstance;
	private final String mDeviceToken = UUID.randomUUID().toString().replace("-", "");
	private UmengMessageHandler mMessageHandler;
	private UmengNotificationClickHandler mNotificationClickHandler;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	/**
	 * Calls onSuccess at once on the calling thread, never onFailure, with a token made fresh in
	 * each process; Umeng answers later, from its server.
	 */
	public void register(IUmengRegisterCallback callback) {
		callback.onSuccess(mDeviceToken);
	}

	public void onAppStart() {
		Log.d("PushAgent", "onAppStart");
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		mMessageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return mMessageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mNotificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return mNotificationClickHandler;
	}
}
