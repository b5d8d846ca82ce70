/*
 * Runs the sign-up screen, which collects a phone number, an SMS code, a password and an optional
 * referrer phone number. The get-code button checks the phone number and posts an SMS request in
 * the background; on success, the shared count field, the handler and the runnable show a
 * 60-second countdown on that button. The register button checks all fields, posts the
 * registration, and on success saves the credentials and moves to AddBankActivity. Keyboard
 * toolbar buttons step focus through the four fields in the order phone, code, password, referrer.
 * onPause passes the seconds elapsed since the activity was constructed to an ActionAsyncTask.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.ActionAsyncTask;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegistActivity extends BaseActivity {

	private EditText mPhoneEdt; // 手机号码
	private EditText mCodeEdt; // 验证码
	private EditText mPwdEdt; // 密码
	private EditText mInvitePhoneEdt; // 推荐人手机号码
	private Button mPhoneClearBtn; // 手机号码输入框清除
	private Button mCodeClearBtn; // 验证码输入框清除
	private Button mPwdClearBtn; // 密码输入框清除
	private Button mInviteClearBtn; // 推荐人手机号码输入框清除
	private Button mRegistBtn; // 提交信息
	private Button mGetCodeBtn; // 获取短信验证码
	private Button mPwdSeeBtn; // 查看密码

	/**
	 * True while the password is shown as plain text; the eye button flips it and swaps both its
	 * own icon and the field's transformation method.
	 */
	private boolean mIsPassword = false;

	private TextView mProtocolTxt; // 协议
	private CheckBox mAgreeCb; // 是否同意协议

	/**
	 * Set once when the instance is constructed and never reset, so every onPause measures from
	 * construction, not from the latest resume.
	 */
	private long mStart = System.currentTimeMillis();

	private String mComeFrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onCreated(R.layout.regist);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		mRegistBtn = (Button) findViewById(R.id.regist_btn);
		mGetCodeBtn = (Button) findViewById(R.id.get_code_btn);

		mPhoneEdt = (EditText) findViewById(R.id.register_phone_edt);
		mPwdEdt = (EditText) findViewById(R.id.register_pwd_edt);
		mCodeEdt = (EditText) findViewById(R.id.regist_code_edt);

		mPhoneClearBtn = (Button) findViewById(R.id.phone1_clear_btn);
		mPwdClearBtn = (Button) findViewById(R.id.pwd_clear_btn);
		mCodeClearBtn = (Button) findViewById(R.id.code1_clear_btn);

		mProtocolTxt = (TextView) findViewById(R.id.protocol_txt);
		mAgreeCb = (CheckBox) findViewById(R.id.agree_cb);

		mInvitePhoneEdt = (EditText) findViewById(R.id.invite_phone_edt);
		mInviteClearBtn = (Button) findViewById(R.id.invite_phone_clear_btn);
		mPwdSeeBtn = (Button) findViewById(R.id.pwd_see_btn);

		// The root view and the three keyboard toolbar buttons are fields of the base class, not
		// of this activity.
		activityRootView = (View)findViewById(R.id.root_layout);
		mKeyHideBtn = (Button) findViewById(R.id.key_finish);
		mPreFocusBtn = (Button) findViewById(R.id.pre_focus);
		mNextFocusBtn = (Button) findViewById(R.id.next_focus);
	}

	@Override
	public void bindUI() {
		super.bindUI();

		mTitleTxt.setText("注册");
		mLeftTxt.setVisibility(View.VISIBLE);
		mLeftTxt.setText("返回");
		mLeftBtn.setVisibility(View.VISIBLE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mComeFrom = bundle.getString("comeFrom");
		}
		mComeFrom = getComeFrom();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registers this activity as the root view's layout-change listener.
		activityRootView.addOnLayoutChangeListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void bindListener() {
		super.bindListener();

		mKeyHideBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				// HIDE_NOT_ALWAYS as the hide flag with 0 show flags toggles the soft keyboard,
				// hiding it when it is currently shown.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		mPhoneEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Phone is the first field, so the back button is disabled and next is enabled;
				// this listener acts only when focus is gained.
				if(hasFocus){
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}
			}
		});
		
		mCodeEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Code is a middle field, so both toolbar buttons are enabled with their active
				// icons.
				mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
				mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(true);
				mPreFocusBtn.setEnabled(true);
			}
		});
		
		mPwdEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mCodeEdt.performClick();
			}
		});
		
		mInvitePhoneEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Referrer is the last field, so next is disabled and shows the right_btn_up icon;
				// back stays enabled.
				mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
		
		mNextFocusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves focus one field forward and sets the button states for the target field,
				// following the same rules as the focus listeners; when the referrer field has
				// focus, nothing happens.
				if(mPhoneEdt.isFocused()){
					mCodeEdt.requestFocus();
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}else if(mCodeEdt.isFocused()){
					mPwdEdt.requestFocus();
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}else if(mPwdEdt.isFocused()){
					mInvitePhoneEdt.requestFocus();
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up));
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(false);
					mPreFocusBtn.setEnabled(true);
				}
			}
		});
		
		mPreFocusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the next button: moves one field back, and disables back only on
				// landing on the phone field; when the phone field has focus, nothing happens.
				if(mCodeEdt.isFocused()){
					mPhoneEdt.requestFocus();
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}else if(mPwdEdt.isFocused()){
					mCodeEdt.requestFocus();
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}else if(mInvitePhoneEdt.isFocused()){
					mPwdEdt.requestFocus();
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}
			}
		});
		
		
		mLeftTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPwdSeeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// HideReturnsTransformationMethod shows the characters, and
				// PasswordTransformationMethod masks them again.
				if (!mIsPassword) {
					mIsPassword = true;
					mPwdSeeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pwd_see_down));
					mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mIsPassword = false;
					mPwdSeeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pwd_see_up));
					mPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		// Each index tells the shared watcher class which field's clear button to toggle: 1 phone,
		// 2 code, 3 password, 4 referrer.
		mPhoneEdt.addTextChangedListener(new TextChangedListener(1));
		mCodeEdt.addTextChangedListener(new TextChangedListener(2));
		mPwdEdt.addTextChangedListener(new TextChangedListener(3));
		mInvitePhoneEdt.addTextChangedListener(new TextChangedListener(4));

		mPhoneClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneEdt.setText("");
			}
		});

		mCodeClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCodeEdt.setText("");
			}
		});

		mPwdClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPwdEdt.setText("");
			}
		});

		mInviteClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInvitePhoneEdt.setText("");
			}
		});

		mProtocolTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				startActivity(HelpDetailActivity.class, bundle);
			}
		});

		mAgreeCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The register button is enabled only while the protocol box is checked, so
				// unchecking it blocks submission.
				if (isChecked) {
					mRegistBtn.setEnabled(true);
				} else {
					mRegistBtn.setEnabled(false);
				}
			}
		});

		mGetCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = mPhoneEdt.getText().toString();
				// An empty number is reported before the format check, so each click shows only
				// one message.
				if (TextUtils.isEmpty(phone)) {
					showMessage("手机号不能为空~");
				} else if (!MyUtils.isMobileNO(phone)) {
					showMessage("手机号码格式不正确~");
				} else {
					// Disabled before the request so that repeated taps cannot send several SMS
					// requests; it is re-enabled on failure, or by the countdown when that ends.
					mGetCodeBtn.setEnabled(false);

					new AsyncTask<String, Void, Response>() {

						@Override
						protected Response doInBackground(String... params) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("mobile", params[0]);
							// Sends sendFlag "0" along with the mobile number.
							map.put("sendFlag", "0");
							Response response = HttpHelper.getInstance().doHttpsPost(RegistActivity.this, "https://www.lender.example/api/common/sendMoibleSms.do", map,
									Response.class);
							return response;
						}

						protected void onPostExecute(Response result) {
							super.onPostExecute(result);
							if (result != null) {
								if (result.getStatus().equals("0")) {
									// Starting the countdown from 60 and posting the first tick
									// after one second makes the button read "59秒后重新发送" one second
									// after the server answers.
									count = 60;
									handler.postDelayed(runnable, 1000);
								} else {
									// If the error message ends with the user_unlogin string, the
									// stored token and password are cleared and finishActivity is
									// called with LoginActivity before the message is shown.
									if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
										setLoginToken("");
										setPwd("");
										finishActivity(LoginActivity.class);
									}
									mGetCodeBtn.setEnabled(true);
									showMessage(result.getMessage());
								}
							} else {
								// A null response also re-enables the button so the user can
								// retry, then msgPromit is called.
								mGetCodeBtn.setEnabled(true);
								msgPromit();
							}
						};
					}.execute(phone);
				}
			}
		});

		mRegistBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = mPhoneEdt.getText().toString();
				final String pwd = mPwdEdt.getText().toString();
				String code = mCodeEdt.getText().toString();
				String invitePhone = mInvitePhoneEdt.getText().toString();
				// Checks run in the order phone empty, phone format, code, password, referrer;
				// only the first failure is shown. An empty referrer passes, and only a non-empty
				// one must be a valid mobile number.
				if (TextUtils.isEmpty(phone)) {
					showMessage("手机号码不能为空~");
				} else if (!MyUtils.isMobileNO(phone)) {
					showMessage("手机号码格式不正确~");
				} else if (TextUtils.isEmpty(code)) {
					showMessage("验证码不能为空~");
				} else if (TextUtils.isEmpty(pwd)) {
					showMessage("登录密码不能为空~");
				} else if (!TextUtils.isEmpty(invitePhone) && !MyUtils.isMobileNO(invitePhone)) {
					showMessage("推荐人手机号码格式不正确~");
				} else {
					// The button is disabled and the loading dialog shown before the background
					// post, so a second tap cannot start another registration.
					mRegistBtn.setEnabled(false);

					showDialog(LOADING_SIMULATION);

					new AsyncTask<String, Void, Response>() {

						@Override
						protected Response doInBackground(String... params) {
							Map<String, Object> map = new HashMap<String, Object>();
							// The params are indexed in the order given to execute below: phone,
							// password, referrer, trimmed code.
							map.put("username", params[0]);
							map.put("password", params[1]);
							map.put("referee", params[2]);
							map.put("smsCode", params[3]);
							map.put("channel", getResources().getString(R.string.channel));
							Response response = HttpHelper.getInstance().doHttpsPost(RegistActivity.this, "https://www.lender.example/api/common/register.do", map,
									Response.class);
							return response;
						}

						protected void onPostExecute(Response result) {
							super.onPostExecute(result);

							// The button is re-enabled and the dialog removed before the status is
							// checked, so a failed attempt can be retried at once.
							mRegistBtn.setEnabled(true);

							removeDialog(LOADING_SIMULATION);

							if (result != null) {
								if (result.getStatus().equals("0")) {
									MobclickAgent.onEvent(RegistActivity.this, "registe");
									// On status "0", the token from BaseActivity, the phone number
									// and the password are saved, then passed in a bundle with
									// isRegiste true and the c2 origin while this screen finishes
									// into AddBankActivity.
									setLoginToken(BaseActivity.getToken());
									setUserName(phone);
									setPwd(pwd);
									Bundle bundle = new Bundle();
									bundle.putString("phone", phone);
									bundle.putString("pwd", pwd);
									bundle.putBoolean("isRegiste", true);
									bundle.putString("comeFrom", getString(R.string.c2));
									setComeFrom(getString(R.string.c2));
									finishActivity(AddBankActivity.class, bundle);
								} else {
									showMessage(result.getMessage());
								}
							} else {
								msgPromit();
							}
						};
					}.execute(phone, pwd, invitePhone, code.trim());
				}

			}
		});
	}

	// 发送验证码计时功能
	int count = 60;
	/**
	 * Created when the activity is constructed on the main thread, so the runnable runs on the UI
	 * thread and may update the button directly.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each tick decrements first, then shows the value: 60 gives 59, and so on until 0,
			// where the callbacks are removed and the button's "发送验证码" label and enabled state
			// come back. Otherwise the runnable reposts itself one second later.
			count--;
			mGetCodeBtn.setEnabled(false);
			mGetCodeBtn.setText(count + "秒后重新发送");
			if (count == 0) {
				handler.removeCallbacks(runnable);
				mGetCodeBtn.setText("发送验证码");
				mGetCodeBtn.setEnabled(true);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * One watcher class serves all four fields and switches on the index passed to its
	 * constructor.
	 */
	class TextChangedListener implements TextWatcher {

		private int index;

		public TextChangedListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the matching field directly instead of using the Editable argument; the clear
			// button is visible only while that field holds text. An index outside 1 to 4 does
			// nothing.
			switch (index) {
			case 1:
				if (!TextUtils.isEmpty(mPhoneEdt.getText().toString())) {
					mPhoneClearBtn.setVisibility(View.VISIBLE);
				} else {
					mPhoneClearBtn.setVisibility(View.GONE);
				}
				break;

			case 2:
				if (!TextUtils.isEmpty(mCodeEdt.getText().toString())) {
					mCodeClearBtn.setVisibility(View.VISIBLE);
				} else {
					mCodeClearBtn.setVisibility(View.GONE);
				}
				break;

			case 3:
				if (!TextUtils.isEmpty(mPwdEdt.getText().toString())) {
					mPwdClearBtn.setVisibility(View.VISIBLE);
				} else {
					mPwdClearBtn.setVisibility(View.GONE);
				}
				break;

			case 4:
				if (!TextUtils.isEmpty(mInvitePhoneEdt.getText().toString())) {
					mInviteClearBtn.setVisibility(View.VISIBLE);
				} else {
					mInviteClearBtn.setVisibility(View.GONE);
				}
				break;

			}
		}
	}

	public void finish() {
		super.finish();
		// After finishing, the c2 string is stored through setComeFrom.
		setComeFrom(getString(R.string.c2));
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		long end = System.currentTimeMillis();
		long diff = end - mStart;
		// Integer division drops the remainder, so 12,500 ms since construction is sent as "12".
		long seconds = diff / 1000;
		new ActionAsyncTask(this) {
		}.execute(mComeFrom, getString(R.string.c2), seconds + "");
		setComeFrom(getString(R.string.c2));
	}
}
