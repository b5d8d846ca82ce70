/*
 * Shows the outcome screen after a withdrawal or top-up request, choosing title, icon and text
 * from the "status" extra of the launching intent. populateUI looks up the views, bindUI fills
 * them, and bindListener sends every way out (submit button, right title text, left button, left
 * layout and back key) to one close action. That action finishes this screen and, for status 1,
 * also the screen held in WithdrawActivity.instance, so the user lands past the withdrawal form.
 */
package com.cyvazo.qsd.ui.my;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

public class ApplyResActivity extends BaseActivity {
	private LinearLayout mWithdrawLayout;
	private TextView mIcon1;
	private Button mProjectBtn;
	private ImageView mImg;
	private TextView mTxt1;
	/**
	 * Read once in bindUI so the close handlers know whether the withdrawal screen must close too;
	 * stays 0 when the intent carries no extras.
	 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.invest_res);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mProjectBtn = (Button) findViewById(R.id.submit_btn);
		mImg = (ImageView) findViewById(R.id.invest_ic);
		mTxt1 = (TextView) findViewById(R.id.invest_txt);
		mWithdrawLayout = (LinearLayout) findViewById(R.id.withdraw_layout);
		mIcon1 = (TextView) findViewById(R.id.icon1);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		// The icon TextView draws its glyphs from a bundled icon font, so the typeface is loaded
		// from assets before the view is shown.
		Typeface iconfont1 = Typeface
				.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		mIcon1.setTypeface(iconfont1);
		mTitleTxt.setText("结果详情");
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setText("完成");
		mRightTxt.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			status = bundle.getInt("status");
			// Only 1 (withdrawal, which also reveals the withdraw layout) and 2 (top-up) change
			// the screen; any other value keeps the default title set above.
			switch (status) {
			case 1:
				mTitleTxt.setText("提现");
				mWithdrawLayout.setVisibility(View.VISIBLE);
				mImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.withdraw_ic));
				mTxt1.setText("提现中");
				break;
			case 2:
				mTitleTxt.setText("充值");
				mImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.charge_ic));
				mTxt1.setText("充值中");
				break;
			}
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mProjectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplyResActivity.this.finish();
				if (status == 1) {
					WithdrawActivity.instance.finish();
				}
			}
		});
		mRightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplyResActivity.this.finish();
				if (status == 1) {
					WithdrawActivity.instance.finish();
				}
			}
		});
		// Both left controls reuse mRightTxt's handler; performClick still runs its listener even
		// though mRightTxt was set to GONE.
		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRightTxt.performClick();
			}
		});
		mLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRightTxt.performClick();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs the close action first, then lets the base class handle the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mRightTxt.performClick();
		}
		return super.onKeyDown(keyCode, event);
	}
}
