/*
 * Root RelativeLayout for screens with input fields; it adds no behaviour and only declares the
 * soft-keyboard show/hide callback type those screens implement.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 带输入框页面的根布局；OnSizeChangedListenner是这些页面实现的软键盘弹出、收起回调。
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	public interface OnSizeChangedListenner {
		/**
		 * @param flag true为软键盘弹出
		 */
		void onSizeChange(boolean flag, int w, int h);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
