/*
 * Six-digit PIN input with its own keypad: buildKeyboard creates a 4x3 grid of key views from
 * KEYS, and each click goes to onKey, which appends or deletes one character in mPassword and
 * mirrors it into the six digit TextViews. When the sixth digit arrives the finish callback fires;
 * further digits are ignored until a delete or clearTvList. setInputType redraws the digits
 * already entered as numbers or dots.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldatro.demo.R;

/**
 * 6位交易密码输入框，带自己的数字键盘。输满6位时调用OnPasswordInputFinish，密码由getStrPassword取得。
 * 默认每位显示为圆点，setInputType(true)时显示数字(输入验证码)。
 */
public class PasswordView extends RelativeLayout {
	private static final int[] PASS_IDS = { R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4,
			R.id.tv_pass5, R.id.tv_pass6 };
	/**
	 * Read row by row into a 4x3 keypad; the empty entry becomes a blank key with no click handler
	 * and the last entry is the delete key.
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除" };

	/**
	 * Slot i shows character i of mPassword, so mPassword.length() is the index of the next empty
	 * slot.
	 */
	private final TextView[] tvList = new TextView[PASS_IDS.length];
	private final StringBuilder mPassword = new StringBuilder();
	private boolean mShowText;
	private OnPasswordInputFinish mFinish;

	public PasswordView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.layout_popup_bottom);
	}

	/**
	 * Lets subclasses use another layout, which must contain the six slot ids and the keyboard
	 * container.
	 */
	protected PasswordView(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(layoutId, this);
		for (int i = 0; i < PASS_IDS.length; i++) {
			tvList[i] = (TextView) view.findViewById(PASS_IDS[i]);
		}
		buildKeyboard((LinearLayout) view.findViewById(R.id.gv_keybord));
	}

	private void buildKeyboard(LinearLayout keyboard) {
		float density = getResources().getDisplayMetrics().density;
		int keyHeight = (int) (52 * density);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(getContext());
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < 3; col++) {
				final String key = KEYS[row * 3 + col];
				TextView keyView = new TextView(getContext());
				keyView.setGravity(Gravity.CENTER);
				// Multi-character labels, i.e. the delete key, get the smaller text size.
				keyView.setTextSize(key.length() > 1 ? 16 : 22);
				keyView.setTextColor(Color.parseColor("#333333"));
				keyView.setBackgroundColor(key.length() == 0 ? Color.parseColor("#e0e0e0") : Color.WHITE);
				keyView.setText(key);
				if (key.length() > 0) {
					keyView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onKey(key);
						}
					});
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, keyHeight, 1f);
				// Leaves 1 px gaps above each key and between columns.
				lp.setMargins(col == 0 ? 0 : 1, 1, 0, 0);
				line.addView(keyView, lp);
			}
			keyboard.addView(line);
		}
	}

	private void onKey(String key) {
		if ("删除".equals(key)) {
			if (mPassword.length() > 0) {
				mPassword.deleteCharAt(mPassword.length() - 1);
				// After the delete, the length equals the index of the slot that held the removed
				// digit, e.g. 3 digits become 2 and slot 2 is cleared.
				tvList[mPassword.length()].setText("");
			}
			return;
		}
		// Once all six slots are full, digit keys do nothing, so the finish callback fires once
		// per fill.
		if (mPassword.length() >= tvList.length) {
			return;
		}
		mPassword.append(key);
		tvList[mPassword.length() - 1].setText(mShowText ? key : "●");
		// True only on the step from five digits to six.
		if (mPassword.length() == tvList.length && mFinish != null) {
			mFinish.inputFinish();
		}
	}

	public void setOnFinishInput(OnPasswordInputFinish finish) {
		mFinish = finish;
	}

	/**
	 * true时各位显示数字，false时显示圆点
	 */
	public void setInputType(boolean showText) {
		mShowText = showText;
		// Only filled slots are rewritten; empty ones stay blank.
		for (int i = 0; i < mPassword.length(); i++) {
			tvList[i].setText(showText ? String.valueOf(mPassword.charAt(i)) : "●");
		}
	}

	public String getStrPassword() {
		return mPassword.toString();
	}

	/**
	 * 清空已输入的密码
	 */
	public void clearTvList() {
		mPassword.setLength(0);
		for (TextView tv : tvList) {
			tv.setText("");
		}
	}
}
