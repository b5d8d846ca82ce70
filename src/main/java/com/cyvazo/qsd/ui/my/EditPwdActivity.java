/*
 * Lets the user change either the login password or, when the launching intent's extras set
 * isTradePwd, the trade password, by entering the old value and the new one twice. populateUI
 * finds the views, bindUI adapts the title and input limits to the mode, and bindListener wires up
 * the clear buttons, a previous/next bar that walks focus through the three fields, and the save
 * button. Saving validates locally, then posts on an AsyncTask to one of two HTTPS endpoints; only
 * the login-password request carries a token, timestamp and SHA-256 signature. finish and onPause
 * record navigation data tagged by the mode.
 */
package com.cyvazo.qsd.ui.my;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.ActionAsyncTask;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.utils.MyFileUtils;
import com.eldatro.demo.R;

import java.util.HashMap;

public class EditPwdActivity extends BaseActivity {

	// Key wrapped around the sorted parameters before hashing the request signature
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	private EditText mNewPwdEdt, mNewPwd1Edt, mOldPwdEdt;
	private Button mSaveBtn, mOldDelBtn, mNewDelBtn, mNew1DelBtn;
	/**
	 * Picks the endpoint, the title, the six-character limit and the tag used by finish and
	 * onPause; it stays false when the intent has no extras.
	 */
	private boolean mIsTradePwd = false;// 设置交易密码标记
	private TextView mTxt1, mTradePwdMagTxt;

	/**
	 * Set once when the activity object is created, not on each resume, so every duration reported
	 * from onPause counts from construction.
	 */
	private long mStart = System.currentTimeMillis();
	/**
	 * Origin passed first to ActionAsyncTask in onPause; bindUI replaces it with getComeFrom()
	 * before that can run.
	 */
	private String mComeFrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.edit_pwd);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mNewPwdEdt = (EditText) findViewById(R.id.new_pwd_edt);
		mNewPwd1Edt = (EditText) findViewById(R.id.new_pwd1_edt);
		mSaveBtn = (Button) findViewById(R.id.edit_btn);
		mOldPwdEdt = (EditText) findViewById(R.id.old_pwd_edt);
		mOldDelBtn = (Button) findViewById(R.id.old_del_btn);
		mNewDelBtn = (Button) findViewById(R.id.new_del_btn);
		mNew1DelBtn = (Button) findViewById(R.id.new1_del_btn);
		mTxt1 = (TextView) findViewById(R.id.tv1);
		mTradePwdMagTxt = (TextView) findViewById(R.id.trade_pwdmsg_txt);

		// These four fields are inherited rather than declared here; onResume and bindListener
		// dereference them, so they must be assigned before those run.
		activityRootView = findViewById(R.id.root_layout);
		mKeyHideBtn = (Button) findViewById(R.id.key_finish);
		mPreFocusBtn = (Button) findViewById(R.id.pre_focus);
		mNextFocusBtn = (Button) findViewById(R.id.next_focus);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("修改登录密码");
		mLeftTxt.setVisibility(View.VISIBLE);
		mLeftTxt.setText("返回");
		mLeftBtn.setVisibility(View.VISIBLE);
		// Extras are optional: with none, the screen stays in login-password mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mComeFrom = bundle.getString("comeFrom");
			mIsTradePwd = bundle.getBoolean("isTradePwd");
			if (mIsTradePwd) {
				mTitleTxt.setText("修改交易密码");
				mTxt1.setText("原交易密码：");
				mNewPwdEdt.setHint("请输入6位数字交易密码");
				mTradePwdMagTxt.setVisibility(View.VISIBLE);
				// Only the two new-password fields are capped at six characters; the old-password
				// field gets no length filter, and these arrays replace any filters the layout
				// set.
				mNewPwdEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
				mNewPwd1Edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			}
		}
		// Whatever comeFrom the extras supplied is overwritten here, so onPause reports the value
		// from getComeFrom().
		mComeFrom = getComeFrom();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// Passing this requires the activity to implement View.OnLayoutChangeListener.
		activityRootView.addOnLayoutChangeListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindListener() {
		super.bindListener();
		mKeyHideBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state, using HIDE_NOT_ALWAYS as the hide
				// flag.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// The bar follows a fixed order of old, new, confirm: Previous is disabled on the first
		// field and Next on the last, and the drawable variant ending in 1 is always paired with
		// the enabled state.
		mOldPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Unlike the two listeners below, this one does nothing when focus is lost.
				if (hasFocus) {
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}
			}
		});

		mNewPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
				mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(true);
				mPreFocusBtn.setEnabled(true);
			}
		});

		mNewPwd1Edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});

		mNextFocusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next only moves forward from the first two fields; with the confirm field
				// focused it does nothing, which matches its disabled state.
				if (mOldPwdEdt.isFocused()) {
					mNewPwdEdt.requestFocus();
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				} else if (mNewPwdEdt.isFocused()) {
					mNewPwd1Edt.requestFocus();
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up));
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(false);
					mPreFocusBtn.setEnabled(true);
				}

			}
		});

		mPreFocusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of Next: it steps back from confirm or new, and does nothing on the old
				// field.
				if (mNewPwd1Edt.isFocused()) {
					mNewPwdEdt.requestFocus();
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				} else if (mNewPwdEdt.isFocused()) {
					mOldPwdEdt.requestFocus();
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}

			}
		});

		mOldDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOldPwdEdt.setText("");
			}
		});

		mNewDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNewPwdEdt.setText("");
			}
		});
		mNew1DelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNewPwd1Edt.setText("");
			}
		});

		mOldPwdEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each clear button is visible only while its field has text, so tapping it also
				// hides it, because setText("") fires this watcher.
				if (!TextUtils.isEmpty(s.toString())) {
					mOldDelBtn.setVisibility(View.VISIBLE);
				} else {
					mOldDelBtn.setVisibility(View.GONE);
				}
			}
		});

		mNewPwdEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					mNewDelBtn.setVisibility(View.VISIBLE);
				} else {
					mNewDelBtn.setVisibility(View.GONE);
				}
			}
		});

		mNewPwd1Edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					mNew1DelBtn.setVisibility(View.VISIBLE);
				} else {
					mNew1DelBtn.setVisibility(View.GONE);
				}
			}
		});

		mSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String oldPwd = mOldPwdEdt.getText().toString();
				final String newPwd = mNewPwdEdt.getText().toString();
				final String newPwd1 = mNewPwd1Edt.getText().toString();

				// Checks run in order and stop at the first failure, so only one message appears;
				// for example, an empty old password with mismatched new ones shows only the
				// empty-old message. The match uses exact String.equals with no trimming.
				if (TextUtils.isEmpty(oldPwd)) {
					showMessage("原密码不能为空~");
				} else if (TextUtils.isEmpty(newPwd)) {
					showMessage("新密码不能为空~");
				} else if (TextUtils.isEmpty(newPwd1)) {
					showMessage("确认密码不能为空~");
				} else if (!newPwd.equals(newPwd1)) {
					showMessage("两次密码输入不一致~");
				} else if (mIsTradePwd) {
					new AsyncTask<String, Void, Response>() {

						@Override
						protected Response doInBackground(String... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("oldTradePassword", params[0]);
							map.put("newTradePassword", params[1]);
							Response response = HttpHelper.getInstance().doHttpsPost(EditPwdActivity.this,
									"https://www.lending-app.example/api/user/safety/resetTradePassword.do", map,
									Response.class);
							return response;
						}

						@Override
						protected void onPostExecute(Response result) {
							super.onPostExecute(result);
							if (result != null) {
								// Status "0" means success, and the result then goes to
								// finishActivity with UserinfoActivity.
								if (result.getStatus().equals("0")) {
									finishActivity(UserinfoActivity.class);
								} else {
									// A failure whose message ends with the user_unlogin string
									// clears the saved token and password before going to
									// LoginActivity; the message is shown in either case.
									if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
										setLoginToken("");
										setPwd("");
										finishActivity(LoginActivity.class);
									}
									showMessage(result.getMessage());
								}
							} else {
								// A null result goes to msgPromit instead of showing a server
								// message.
								msgPromit();
							}
						}

					}.execute(oldPwd, newPwd);
				} else {
					new AsyncTask<String, Void, Response>() {

						@Override
						protected Response doInBackground(String... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// One timestamp feeds both the timestamp field and the sort call, so
							// the signed value and the sent value always match.
							long time = System.currentTimeMillis();
							map.put("token", getLoginToken());
							map.put("oldUserPwd", params[0]);
							map.put("newUserPwd", params[1]);
							map.put("from",
									"android");
							map.put("timestamp", time + "");
							// Names the fields covered by the signature, so a field put into map
							// but not listed here is sent unsigned. sign itself is added after
							// sorting, so it is never part of its own input.
							String[] parmstr = { "token", "newUserPwd", "oldUserPwd", "from", "timestamp" };
							String sign = MyFileUtils.sort(parmstr, time + "", map);
							// The sorted string is wrapped in SIGN_KEY on both sides and hashed
							// with SHA-256.
							map.put("sign", MyFileUtils.Encrypt(SIGN_KEY + sign + SIGN_KEY,
									"SHA-256"));
							Response response = HttpHelper.getInstance().doHttpsPost(EditPwdActivity.this,
									"https://www.lending-app.example/api/user/updateUserPwd.do", map, Response.class);
							return response;
						}

						@Override
						protected void onPostExecute(Response result) {
							super.onPostExecute(result);
							if (result != null) {
								if (result.getStatus().equals("0")) {
									finishActivity(UserinfoActivity.class);
								} else {
									// Unlike the trade branch, no logged-out check runs here;
									// every failure just shows the server message.
									showMessage(result.getMessage());
								}
							} else {
								msgPromit();
							}
						}

					}.execute(oldPwd, newPwd);
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() and stores c6 for the trade-password mode and c5 for the login
		// mode.
		if (mIsTradePwd) {
			setComeFrom(getString(R.string.c6));
		} else {
			setComeFrom(getString(R.string.c5));

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		long end = System.currentTimeMillis();
		// Integer division truncates to whole seconds, so 2999 ms since mStart gives 2. Each pause
		// reports the total time since creation, not since the last resume.
		long duration = (end - mStart) / 1000;
		String goTo = "";
		if (mIsTradePwd) {
			goTo = getString(R.string.c6);
		} else {
			goTo = getString(R.string.c5);

		}
		// Sends origin, mode tag and duration as three strings, in that order; the empty anonymous
		// body only subclasses ActionAsyncTask.
		new ActionAsyncTask(this) {
		}.execute(mComeFrom, goTo, duration + "");
	}
}
