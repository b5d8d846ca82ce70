/*
 * Shows a small customer-service popup that offers in-app chat through the KFAPIs library, a phone
 * number read from shared preferences, and a close button. Views are looked up in populateUI,
 * filled in bindUI and wired in bindListener, so the fields must be set before the later two run.
 * A visitor login is made in bindUI and again on every onResume, so the chat library has a visitor
 * session whenever the chat button can be tapped.
 */
package com.cyvazo.qsd.ui.customer;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.appkefu.lib.interfaces.KFAPIs;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.eldatro.demo.R;

/**
 * 客服咨询
 * */
public class CustomerServiceDialog extends BaseActivity {

	private TextView mAppKefuTxt, mPhoneTxt, mCloseTxt;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tapping outside the window ends the activity, so it behaves like a dismissable dialog.
		setFinishOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.call_phone);
		// A BitmapDrawable with no bitmap draws nothing, so only the layout's own shapes show.
		getWindow().setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	public void populateUI() {
		super.populateUI();
		mAppKefuTxt = (TextView) findViewById(R.id.appkefu_txt);
		mPhoneTxt = (TextView) findViewById(R.id.phone_txt);
		mCloseTxt = (TextView) findViewById(R.id.close_btn);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		KFAPIs.visitorLogin(this);
		// The built-in default is used when nothing is saved under this key. The emptiness check
		// covers a stored empty string, in which case the layout's own text stays.
		String phone = getSharedPreferences(getPackageName(), 0).getString(
				"telphone", "400-000-0000");
		if (!TextUtils.isEmpty(phone))
			mPhoneTxt.setText(phone);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		KFAPIs.visitorLogin(this);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mCloseTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPhoneTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("dialogType", 10);
				finishActivity(FocusActivity.class, bundle);
			}
		});

		mAppKefuTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startChat();
			}
		});
	}

	private void startChat() {
		KFAPIs.startChat(this, "example_agent", "示例金融客服", null, false, 0, null, null, false, false, null);

	}
}
