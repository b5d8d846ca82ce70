/*
 * Shows a guide popup over a semi-transparent background that closes on a tap on the layout or the
 * close button. Its use button opens MainTab with index 1, closes, and saves that index in the
 * package-named shared preferences.
 */
package com.cyvazo.qsd.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.eldatro.demo.R;

/**
 * 亮出压岁钱引导
 * */
public class PurseGuideDialog extends BaseActivity {

	private Button mSureBtn, mCloseBtn;
	private RelativeLayout mLayout;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.dialog_purse_guide);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mSureBtn = (Button) findViewById(R.id.use_btn);
		mCloseBtn = (Button) findViewById(R.id.close_btn);
		mLayout = (RelativeLayout) findViewById(R.id.layout);

	}

	@Override
	public void bindUI() {
		super.bindUI();
		// Alpha runs from 0 to 255, so 100 makes the background about 39% opaque.
		mLayout.getBackground().setAlpha(100);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLayout.setOnClickListener(new OnClickListener() {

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

		mSureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index travels as an extra to the new screen and is also stored under the
				// same key, where it persists after this screen ends.
				Intent intent = new Intent(PurseGuideDialog.this, MainTab.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				// finish only schedules the close, so this synchronous commit still completes
				// after it.
				getSharedPreferences(getPackageName(), 0).edit()
						.putInt("index", 1).commit();
			}
		});
	}

}
