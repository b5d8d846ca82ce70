package com.cyvazo.qsd.utils;

import android.content.Context;

/**
 * 屏幕尺寸相关。
 */
public class ScreenUtil {

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
