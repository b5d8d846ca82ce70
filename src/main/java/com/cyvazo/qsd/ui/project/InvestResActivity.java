/*
 * Result screen shown after an investment attempt. The "status" extra chooses the icon and
 * caption. bindUI uses the views found in populateUI, so populateUI must run first. The back key,
 * the left title-bar button and the left layout all trigger the left text's click, which opens
 * MainTab with index 1, finishes, and saves index 1 in the preferences named after the package.
 * The main button acts only for status 1 or 2.
 */
package com.cyvazo.qsd.ui.project;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.my.InvestActivity;
import com.eldatro.demo.R;

public class InvestResActivity extends BaseActivity {
	private Button mProjectBtn;
	private ImageView mImg;
	private TextView mTxt;
	/**
	 * Stays 0 when the intent has no extras, so neither switch matches and the main button does
	 * nothing.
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
		mTxt = (TextView) findViewById(R.id.invest_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mLeftBtn.setVisibility(View.VISIBLE);
		mTitleTxt.setText("投资");
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// getInt returns 0 when the key is missing, which falls through to default.
			status = b.getInt("status");
			switch (status) {
			case 1:
				// 1 means success, 2 in progress and 3 failure; any other value keeps the layout's
				// icon and text.
				mImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.invest_res));
				mTxt.setText("投资成功");
				break;
			case 2:
				mImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.invest_ing));
				mTxt.setText("投资中");
				break;
			case 3:
				mImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallet_ic8));
				mTxt.setText("投资失败");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLeftTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InvestResActivity.this, MainTab.class);
				Bundle b = new Bundle();
				b.putInt("index", 1);
				intent.putExtras(b);
				startActivity(intent);
				finish();
				// The tab index is also saved to preferences, and commit() writes it
				// synchronously.
				SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				sp.edit().putInt("index", 1).commit();
			}
		});

		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the click on to the left text, so every way out of this screen takes the
				// same path.
				mLeftTxt.performClick();
			}
		});

		mLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLeftTxt.performClick();
			}
		});

		mProjectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 1 goes to MainTab like the back path and also sets the
				// "projectListReflush" flag; status 2 calls finishActivity with InvestActivity;
				// status 3 does nothing.
				switch (status) {
				case 1:
					Intent intent = new Intent(InvestResActivity.this, MainTab.class);
					Bundle b = new Bundle();
					b.putInt("index", 1);
					intent.putExtras(b);
					startActivity(intent);
					finish();
					SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					sp.edit().putInt("index", 1).commit();
					sp.edit().putBoolean("projectListReflush", true).commit();
					break;

				case 2:
					finishActivity(InvestActivity.class);
					break;
				default:
					break;
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1000:
				// -1 is Activity.RESULT_OK. Only a successful result for request 1000 sends the
				// user to MainTab.
				if (resultCode == -1) {
					Intent intent = new Intent(this, MainTab.class);
					Bundle b = new Bundle();
					b.putInt("index", 1);
					intent.putExtras(b);
					startActivity(intent);
					finish();
					SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					sp.edit().putInt("index", 1).commit();
				}

				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the default finish does not run and
			// navigation goes through the left text's handler.
			mLeftTxt.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
