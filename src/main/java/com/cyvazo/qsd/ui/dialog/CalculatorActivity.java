/*
 * Estimates the earnings on a debt transfer as the user types an amount. It uses the rate and
 * remaining days of the DebtInfo passed in the intent under the key debtInfo. The result is
 * recomputed in afterTextChanged on every edit and shown with at most two decimals.
 */
package com.cyvazo.qsd.ui.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

import java.text.DecimalFormat;

/**
 * 收益计算器
 * */
@SuppressLint("NewApi")
public class CalculatorActivity extends BaseActivity {

	private Button mCloseBtn;
	private EditText mMoneyEdt;
	private TextView mEarnTxt;
	private RelativeLayout mCloseLayout;
	private DebtInfo mDebtInfo;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.calculator);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	public void populateUI() {
		super.populateUI();
		mCloseBtn = (Button) findViewById(R.id.close_btn);
		mMoneyEdt = (EditText) findViewById(R.id.inputedt);
		mEarnTxt = (TextView) findViewById(R.id.pay_txt);
		mCloseLayout = (RelativeLayout) findViewById(R.id.close_layout);
	}

	public void bindUI() {
		super.bindUI();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The DebtInfo is read once here, and the text watcher below uses its rate and day
			// count on every edit.
			mDebtInfo = (DebtInfo) bundle.get("debtInfo");
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mCloseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		mCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMoneyEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					int day = mDebtInfo.getDaysLeft();
					double amount;
					try {
						// Input that is not a number, such as a lone ".", shows 0 instead of a
						// result.
						amount = Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
						mEarnTxt.setText("0");
						return;
					}
					// This is simple daily interest: the amount times the yearly percentage rate
					// over 365 days, times the days left. For example, 10000 at 7.3 with 30 days
					// gives 10000*7.3/100/365*30 = 60.
					double m = amount * mDebtInfo.getTransferRate() / 100 / 365
							* day;
					// 格式化小数，最多保留两位
					DecimalFormat df = new DecimalFormat("###.##");
					// The pattern drops trailing zeros, so 60.0 shows as 60 and 12.3 as 12.3.
					mEarnTxt.setText(df.format(m) + "");
				} else {
					// Clearing the field resets the shown earnings to 0.
					mEarnTxt.setText("0");
				}
			}

		});
	}

}
