/*
 * Runs once per process to start the customer-service visitor login, install the crash handler and
 * set up push notifications. It registers for a device token and installs two handlers that turn
 * incoming push messages into screens. Custom messages open FocusActivity, while notification
 * clicks are routed by the "type" extra to a project, help or web page screen. It also keeps a map
 * of named contexts held through weak references, so a lookup never keeps a screen alive.
 */
package com.cyvazo.qsd.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.appkefu.lib.interfaces.KFAPIs;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		KFAPIs.visitorLogin(this);
		CrashHandler crashHandler = CrashHandler.getInstance();  
        // 注册crashHandler  
        crashHandler.init(getApplicationContext());  

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
			}

			@Override
			public void onFailure(String s, String s1) {
			}
		});

		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// Work is posted to the main looper so the intent is built and started on the UI
				// thread, whatever thread delivers the message.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The flag is fixed to true, so every custom message is recorded as
						// clicked.
						boolean isClickOrDismissed = true;
						if (isClickOrDismissed) {
							// 调用统计SDK
							UTrack.getInstance(getApplicationContext())
									.trackMsgClick(msg);
						} else {
							// 调用统计SDK
							UTrack.getInstance(getApplicationContext())
									.trackMsgDismissed(msg);
						}
						Bundle bundle = new Bundle();
						int type = 9;
						bundle.putInt("dialogType", type);
						bundle.putString("title", msg.title);
						bundle.putString("message", msg.custom);
						Intent intent = new Intent(context,
								FocusActivity.class);

						// Every extra with a non-null key is copied to the intent first; the
						// bundle added afterwards overwrites any extras named "dialogType",
						// "title" or "message".
						Map<String, String> map = msg.extra;

						if (map != null) {

							for (Map.Entry<String, String> entry : msg.extra
									.entrySet()) {
								String key = entry.getKey();
								String value = entry.getValue();
								if (key != null)
									intent.putExtra(key, value);
							}
						}
						intent.putExtras(bundle);
						// NEW_TASK is needed because the context here need not be an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		};

		UmengNotificationClickHandler click = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(final Context context,
					final UMessage msg) {
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putString("title", msg.title);
						Intent intent = new Intent();
						String id = "";
						String type = "";
						String title = "";
						String url = "";
						// Only the id, type, name and url extras are read; any that are missing
						// stay empty strings.
						Map<String, String> map = msg.extra;
						if (map != null) {
							for (Map.Entry<String, String> entry : msg.extra
									.entrySet()) {
								String key = entry.getKey();
								String value = entry.getValue();
								if (key.equals("id")) {
									id = value;
								}
								if (key.equals("type")) {
									type = value;
								}
								if (key.equals("name")) {
									title = value;
								}
								if (key.equals("url")) {
									url = value;
								}
							}
						}
						// Routing example: type "project" with id "42" gives debtId 42 and opens
						// ProjectDetailActivity. "advice" passes an int id and type 3 to
						// HelpDetailActivity. "active" passes the url and uses the "name" extra as
						// the title, replacing msg.title. A non-numeric id throws
						// NumberFormatException.
						if (type.equals("project")) {
							bundle.putLong("debtId", Long.parseLong(id));
							intent.setClass(context,ProjectDetailActivity.class);
						} else if (type.equals("advice")) {
							bundle.putInt("id", Integer.parseInt(id));
							intent.setClass(context,HelpDetailActivity.class);
							bundle.putInt("type", 3);
						}else if (type.equals("active")) {
							bundle.putString("url", url);
							bundle.putString("title", title);
							intent.setClass(context,SubjectActivity.class);
						} 
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Any other or missing type leaves the intent without a target, so nothing
						// is started.
						if (intent.getComponent() != null)
							context.startActivity(intent);
					}
				});
			}

			@Override
			public void openUrl(Context context, UMessage msg) {
				Bundle bundle = new Bundle();
				bundle.putString("title", msg.title);
				bundle.putString("url", msg.url);
				Intent intent = new Intent(context,SubjectActivity.class);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void openActivity(Context context, UMessage msg) {
				Bundle bundle = new Bundle();
				bundle.putString("title", msg.title);
				Intent intent = new Intent();
				String id = "";
				String type = "";
				String title = "";
				String url = "";
				Map<String, String> map = msg.extra;
				if (map != null) {
					for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						if (key.equals("id")) {
							id = value;
						}
						if (key.equals("type")) {
							type = value;
						}
						if (key.equals("name")) {
							title = value;
						}
						if (key.equals("url")) {
							url = value;
						}
					}
				}
				if (type.equals("project")) {
					bundle.putLong("debtId", Long.parseLong(id));
					intent.setClass(context,ProjectDetailActivity.class);
				} else if (type.equals("advice")) {
					bundle.putInt("id", Integer.parseInt(id));
					intent.setClass(context,HelpDetailActivity.class);
					bundle.putInt("type", 3);
				}else if (type.equals("active")) {
					bundle.putString("url", url);
					bundle.putString("title", title);
					intent.setClass(context,SubjectActivity.class);
				} 
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (intent.getComponent() != null)
					context.startActivity(intent);
			}
		};
		// Installed during Application.onCreate, so both handlers are in place before any activity
		// starts.
		mPushAgent.setMessageHandler(messageHandler);
		mPushAgent.setNotificationClickHandler(click);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	/**
	 * Keyed by a name the caller chooses; the WeakReference lets a finished activity be
	 * garbage-collected while it is still listed.
	 */
	private HashMap<String, WeakReference<Context>> mContextObjects = new HashMap<String, WeakReference<Context>>();

	/**
	 * Returns null both for unknown names and for contexts already collected; in the second case
	 * the stale entry is removed on the spot.
	 */
	public synchronized Context getActiveContext(String c) {
		WeakReference<Context> ref = (WeakReference<Context>) mContextObjects
				.get(c);
		if (ref == null)
			return null;
		Context t = ref.get();
		if (t == null) {
			mContextObjects.remove(c);
		}
		return t;
	}

	/**
	 * A second call with the same name replaces the earlier reference.
	 */
	public synchronized void setActiveContext(String activityName, Context c) {
		WeakReference<Context> ref = new WeakReference<Context>(c);
		mContextObjects.put(activityName, ref);
	}

	public synchronized void resetActiveContext(String activityName) {
		mContextObjects.remove(activityName);
	}

	public void onClose() {

	}
}
