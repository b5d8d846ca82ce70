/*
 * Displays the text from the "message" extra with a single confirm button, and reports RESULT_OK
 * to the caller only when the "callBack" extra asks for it.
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
import android.widget.TextView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

public class SignInDialog extends BaseActivity {
	private Button mSureBtn;
	private TextView mMsgTxt;
	/**
	 * Stays false unless the caller sets "callBack", since getBoolean also returns false when the
	 * key is missing.
	 */
	private boolean mNeedBack = false;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches are ignored, so the confirm button is the only way to close the dialog
		// and set the result.
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.sign_in_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
	@Override
	public void populateUI() {
		super.populateUI();
		mSureBtn = (Button) findViewById(R.id.sure_btn);
		mMsgTxt = (TextView) findViewById(R.id.dialog_msg_txt);
	}
	@Override
	public void bindUI() {
		super.bindUI();
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			String msg = extras.getString("message");
			mMsgTxt.setText(msg);
			mNeedBack = extras.getBoolean("callBack");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void bindListener() {
		super.bindListener();
		mSureBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without callBack no result is set, so the caller receives Android's default
				// RESULT_CANCELED.
				if (mNeedBack) {
					setResult(RESULT_OK);
				}
				finish();
				
			}
		});
	}


	
}
