/*
 * Shows a lucky-money popup in one of two states chosen by the hasMoney extra. Without money it
 * shows the first use button and rules link. With money it switches the background, shows the
 * amount, and shows a second pair of buttons. That second pair only forwards clicks to the first
 * pair, so each action has a single handler. The use buttons return RESULT_OK to the caller and
 * close. The rules buttons pass a title and page address to SubjectActivity through
 * finishActivity.
 */
package com.cyvazo.qsd.ui.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

/**
 * 亮出压岁钱btn
 * */
public class PurseDialog extends BaseActivity {

	private Button mSureBtn, mSureBtn1, mCloseBtn, mTxtRule, mTxtRule1;
	private RelativeLayout mLayout, mCloseLayout;
	private TextView mPurseBg;
	/**
	 * This is set only from the intent and stays false when the extra is absent.
	 */
	private boolean mHasMoney = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.dialog_purse);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mSureBtn = (Button) findViewById(R.id.use_btn);
		mSureBtn1 = (Button) findViewById(R.id.use_btn1);
		mPurseBg = (TextView) findViewById(R.id.reward_txt);
		mCloseBtn = (Button) findViewById(R.id.close_btn);
		mTxtRule = (Button) findViewById(R.id.txt_rule);
		mTxtRule1 = (Button) findViewById(R.id.txt_rule1);
		mLayout = (RelativeLayout) findViewById(R.id.layout1);
		mCloseLayout = (RelativeLayout) findViewById(R.id.close_layout);

	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTxtRule.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getBoolean returns false for a missing key, which keeps the default no-money layout.
			mHasMoney = bundle.getBoolean("hasMoney");
			if (mHasMoney) {
				String money = bundle.getString("money");
				mLayout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.purse_ic2));
				// The fractional part is cut off, not rounded, so 128.50 becomes 128.
				if (money.contains(".")) {
					money = money.substring(0, money.indexOf("."));
				}
				mPurseBg.setText("￥" + MyUtils.getNumber(money));
				mPurseBg.setVisibility(View.VISIBLE);
				mSureBtn1.setText("再赚一点");
				mSureBtn1.setVisibility(View.VISIBLE);
				mTxtRule1.setVisibility(View.VISIBLE);
				mSureBtn.setVisibility(View.GONE);
				mTxtRule.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mTxtRule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "压岁钱规则");
				bundle.putString("url", "https://www.lender.example/template/newYear/mobile.html");
				finishActivity(SubjectActivity.class, bundle);
			}
		});

		mTxtRule1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reuses the first rules button's handler even while that button is GONE,
				// because performClick calls the listener directly.
				mTxtRule.performClick();
			}
		});

		mCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCloseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_OK tells the starting activity that a use button was tapped. Closing any
				// other way leaves the default cancelled result.
				PurseDialog.this.setResult(RESULT_OK);
				PurseDialog.this.finish();
			}
		});

		mSureBtn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This forwards to the first use button so both states return the same result.
				mSureBtn.performClick();
			}
		});
	}

}
