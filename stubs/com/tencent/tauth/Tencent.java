// Stand-in for the QQ SDK's Tencent class: a share starts the QQ client (package com.tencent.mobileqq) for a
// result with the share's parameters as extras, and the result that comes back is passed to the listener
// (RESULT_OK: onComplete, RESULT_CANCELED: onCancel, other: onError). No network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;
	private static boolean sSharing;
	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * The listener is ignored here, so results reach a listener only through onActivityResultData
	 * or handleResultData; the QQ SDK also reports errors found at once, such as missing
	 * parameters, to this listener.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, REQUEST_QZONE_SHARE);
	}

	private void share(Activity activity, Bundle params, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.tencent.mobileqq");
		intent.putExtra("appid", mAppId);
		intent.putExtras(params);
		sSharing = true;
		activity.startActivityForResult(intent, requestCode);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (!sSharing || (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)) {
			return false;
		}
		sSharing = false;
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(data != null ? data.getExtras() : null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onError(new UiError(resultCode, "分享失败", null));
		}
		return true;
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (!sSharing || data == null) {
			return false;
		}
		sSharing = false;
		listener.onComplete(data.getExtras());
		return true;
	}
}
