/*
 * Verifies identity by phone and SMS code, then either continues to GetEditPwdActivity for the
 * login password or clears the gesture and opens GestureLockActivity. mGestureType from the extras
 * picks the mode, and GetCodeTask records which number the code went to. A 60-second countdown on
 * handler controls the get-code button until onDestroy removes it.
 */
package com.cyvazo.qsd.ui.protal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回登录密码、重置手势密码：先以手机号和短信验证码验证身份
 */
public class RememberPwdActivity extends BaseActivity {
	private EditText mPhoneEdt;
	private EditText mCodeEdt;
	private Button mGetCodeBtn;
	private Button mNextBtn;
	/** 0、登录密码 1、解锁时忘记手势密码 2、密码管理中忘记手势密码 **/
	private int mGestureType = 0;
	/** 最近一次验证码发往的手机号 **/
	private String mCodePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.remember_pwd_one);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
		mCodeEdt = (EditText) findViewById(R.id.code_edt);
		mGetCodeBtn = (Button) findViewById(R.id.get_code_btn);
		mNextBtn = (Button) findViewById(R.id.next_btn);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mLeftBtn.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is absent, so missing extras mean login password mode.
			mGestureType = bundle.getInt("gestureType");
		}
		if (mGestureType == 0) {
			mTitleTxt.setText("找回登录密码");
			// Prefilled but still editable in this mode, so any number can be entered.
			if (!TextUtils.isEmpty(getUserName())) {
				mPhoneEdt.setText(getUserName());
			}
		} else {
			// 手势密码属于当前登录的账号，只能验证该账号的手机号
			mTitleTxt.setText("重置手势密码");
			mPhoneEdt.setText(getUserName());
			mPhoneEdt.setEnabled(false);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mPhoneEdt.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showMessage("手机号不能为空~");
				} else if (!MyUtils.isMobileNO(phone)) {
					showMessage("手机号码格式不正确~");
				} else {
					// Disabled while the request runs; on success it stays disabled until the
					// countdown finishes.
					mGetCodeBtn.setEnabled(false);
					new GetCodeTask().execute(phone);
				}
			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mPhoneEdt.getText().toString().trim();
				String code = mCodeEdt.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showMessage("手机号不能为空~");
				} else if (mCodePhone == null || !mCodePhone.equals(phone)) {
					// Reached when no code has gone out yet, or when it went to a different
					// number: send to one number, edit the field to another, and Next asks for a
					// new code.
					showMessage("请先获取验证码~");
				} else if (TextUtils.isEmpty(code)) {
					showMessage("验证码不能为空~");
				} else if (mGestureType == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putString("code", code);
					bundle.putBoolean("isTradePwd", false);
					finishActivity(GetEditPwdActivity.class, bundle);
				} else {
					// 旧手势作废，重新设置
					setGestureKey("");
					finishActivity(GestureLockActivity.class);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}

	/** 发送验证码 **/
	class GetCodeTask extends AsyncTask<String, Void, Response> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the main thread.
		 */
		private String phone;

		@Override
		protected Response doInBackground(String... params) {
			phone = params[0];
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone);
			map.put("sendFlag", "1");
			return HttpHelper.getInstance().doHttpsPost(RememberPwdActivity.this,
					"https://www.lender.example/api/common/sendMoibleSms.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					// Recorded only on success, so a failed send leaves the previous number, if
					// any, as the one Next accepts.
					mCodePhone = phone;
					count = 60;
					handler.postDelayed(runnable, 1000);
				} else {
					mGetCodeBtn.setEnabled(true);
					showMessage(result.getMessage());
				}
			} else {
				mGetCodeBtn.setEnabled(true);
				// Null means HttpHelper caught an exception.
				msgPromit();
			}
		}
	}

	/**
	 * Reset to 60 on each successful send. Each one-second tick lowers it and updates the label,
	 * and it reaches 0 after 60 ticks, which re-enables the button.
	 */
	int count = 60;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			--count;
			if (count == 0) {
				mGetCodeBtn.setText("重新获取");
				mGetCodeBtn.setEnabled(true);
			} else {
				mGetCodeBtn.setText(count + "秒后重新获取");
				handler.postDelayed(this, 1000);
			}
		}
	};
}
