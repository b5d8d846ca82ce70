/*
 * PasswordView with a different layout; all input handling comes from PasswordView.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.eldatro.demo.R;

/**
 * 设置交易密码用的密码输入框：同PasswordView，另带两次输入不一致的提示(error_layout，默认不可见)。
 */
public class TradePwdView extends PasswordView {

	public TradePwdView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.pwd_popup_bottom);
	}
}
