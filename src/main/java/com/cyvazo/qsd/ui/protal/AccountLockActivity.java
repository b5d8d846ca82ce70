/*
 * Full-screen, title-less, dialog-style screen for a locked account that cannot be dismissed by
 * tapping outside it. Cancel finishes only this screen, while confirm passes
 * RememberPwdActivity.class to the base class's finishActivity helper.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

public class AccountLockActivity extends BaseActivity {
	private Button mFocusBtn;//确定
	private Button mCancelBtn;//取消

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置对话框在屏幕空白处不可取消
		setFinishOnTouchOutside(false); 
		// requestWindowFeature has to run before any content view is set, so it stays ahead of
		// onCreated.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onCreated(R.layout.account_lockout);
		//设置dialog为透明样式
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mFocusBtn = (Button) findViewById(R.id.sure_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
	}

	@Override
	public void bindUI() {
		super.bindUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mCancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		mFocusBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike cancel, this does not call finish on the current screen here.
				finishActivity(RememberPwdActivity.class);	
			}
		});
	}

}
