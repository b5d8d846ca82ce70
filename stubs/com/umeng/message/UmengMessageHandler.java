// Stand-in for the Umeng push SDK's message handler: the push service calls it with each custom message; no network.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Unlike the Umeng SDK's handler, this stub has no way to build or show notifications for
 * notification messages.
 */
public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
