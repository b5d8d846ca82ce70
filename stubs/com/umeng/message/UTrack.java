// Stand-in for the Umeng push SDK's UTrack: logs message clicks and dismissals locally, no network.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack sInstance;

	public static synchronized UTrack getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UTrack();
		}
		return sInstance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.d("UTrack", "click " + msg.title);
	}

	public void trackMsgDismissed(UMessage msg) {
		Log.d("UTrack", "dismissed " + msg.title);
	}
}
