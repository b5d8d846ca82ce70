/*
 * Sets a new login password in one of three flows chosen by the status extra: registration,
 * password recovery, or password change. The extras read in bindUI supply the phone, invite phone,
 * SMS code, status, activity flag, callback address and title, and later requests use them.
 * Listeners switch each password field between masked and plain text and show or hide its clear
 * button. The next button checks both fields and then posts to one of three HTTPS endpoints on an
 * AsyncTask. A response status of "0" counts as success and sends the user to the screen that fits
 * the flow.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.cyvazo.qsd.ui.my.UserinfoActivity;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置登录密码（注册、找回、修改密码）
 */

public class RegistStepThreeActivity extends BaseActivity {
	/**
	 * The first field holds the password and the second its confirmation. Buttons and icons with
	 * the "1" suffix belong to the confirmation field.
	 */
	private EditText mPwdEdt, mPwdEdt1;
	private Button mPwdClearBtn, mPwdClearBtn1, mNextBtn;
	/**
	 * When true, the matching field shows plain text and its icon shows the icon_pwd2 glyph. Both
	 * flags start false, so both fields start masked.
	 */
	private boolean mIsPassword = false;
	private boolean mIsPassword1 = false;
	private TextView mIconPwd, mIconPwd1;
	/**
	 * These values are set only from the intent extras in bindUI and are sent as request
	 * parameters.
	 */
	private String mInvitePhone;
	private String mPhone;
	private String mCode;
	private int mStatus = 1;//（1，注册，2，找回，3.修改密码）
	private String mTitle;//标题
	private boolean mIsActive = false;//是否是活动
	private String mCallBackUrl = "";//活动地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.regist_three1);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mPwdEdt = (EditText) findViewById(R.id.pwd_edt);
		mPwdClearBtn = (Button) findViewById(R.id.pwd_del_btn);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mIconPwd = (TextView) findViewById(R.id.icon_pwd);
		mPwdEdt1 = (EditText) findViewById(R.id.pwd1_edt);
		mPwdClearBtn1 = (Button) findViewById(R.id.pwd_del1_btn);
		mIconPwd1 = (TextView) findViewById(R.id.icon_pwd1);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		// 设置字体图标文字
		Typeface iconfont = Typeface.createFromAsset(getAssets(),
				"iconfont/iconfont1.ttf");
		mIconPwd.setTypeface(iconfont);
		mIconPwd1.setTypeface(iconfont);
		mTitleTxt.setText("设置登录密码");
		mLeftBtn.setVisibility(View.VISIBLE);
		// With no extras, every field keeps its initializer, so mStatus stays 1 and the
		// registration branch runs.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPhone = bundle.getString("phone");
			mInvitePhone = bundle.getString("invitePhone");
			mCode = bundle.getString("code");
			mStatus = bundle.getInt("status");
			mIsActive = bundle.getBoolean("isActive");
			mCallBackUrl = bundle.getString("callbackUrl");
			mTitle = bundle.getString("title");
		}

	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	@SuppressLint("NewApi")
	public void bindListener() {
		super.bindListener();
		mIconPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the flag and swaps the icon glyph together with the
				// transformation method, so the icon always matches what the field shows.
				if (!mIsPassword) {
					mIsPassword = true;
					mIconPwd.setText(getResources()
							.getString(R.string.icon_pwd2));
					mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mIsPassword = false;
					mIconPwd.setText(getResources().getString(
							R.string.icon_pwd1));
					mPwdEdt.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// Moves the cursor back to the end of the text after the display mode changes.
				CharSequence text = mPwdEdt.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});

		mIconPwd1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsPassword1) {
					mIsPassword1 = true;
					mIconPwd1.setText(getResources().getString(
							R.string.icon_pwd2));
					mPwdEdt1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mIsPassword1 = false;
					mIconPwd1.setText(getResources().getString(
							R.string.icon_pwd1));
					mPwdEdt1.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				CharSequence text = mPwdEdt1.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});

		// Index 3 also enables or disables the next button from the first field. Index 1 only
		// shows or hides the confirmation field's clear button.
		mPwdEdt.addTextChangedListener(new TextChangedListener(3));
		mPwdEdt1.addTextChangedListener(new TextChangedListener(1));

		// hasFocus is not checked, so this runs on both gaining and losing focus. It always hides
		// the other field's clear button, and shows this field's button only when the field has
		// text.
		mPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mPwdClearBtn1.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mPwdEdt.getText().toString())) {
					mPwdClearBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		mPwdEdt1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mPwdClearBtn.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mPwdEdt1.getText().toString())) {
					mPwdClearBtn1.setVisibility(View.VISIBLE);
				}

			}
		});

		mPwdClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides this button again and, for
				// the first field, disables the next button.
				mPwdEdt.setText("");
			}
		});
		mPwdClearBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdEdt1.setText("");
			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String pwd = mPwdEdt.getText().toString();
				String pwd1 = mPwdEdt1.getText().toString();
				// Checks run in this order and only the first failure is shown. For example,
				// "abc12" in both fields passes the empty checks and then fails the 6 to 18 length
				// check.
				if (TextUtils.isEmpty(pwd)) {
					showCustomMessage("请填写登录密码");
				} else if (TextUtils.isEmpty(pwd1)) {
					showCustomMessage("请再次输入您的登录密码");
				} else if (pwd.length() < 6 || pwd.length() > 18) {
					showCustomMessage("密码长度须在6-18位~");
				} else if (!pwd1.equals(pwd)) {
					showCustomMessage("两次密码设置不相同，请重新设置");
				} else {
					// The button is disabled while a request is pending. Each onPostExecute, and
					// the same-password branch of case 3, enables it again and removes the loading
					// dialog.
					mNextBtn.setEnabled(false);
					showDialog(LOADING_SIMULATION);
					/*****************************不同步骤操作修改密码*******************************/
					switch (mStatus) {
					case 1:
						/************** 注册 *************/
						new AsyncTask<String, Void, Response>() {
							@Override
							protected Response doInBackground(String... params) {
								Map<String, Object> map = new HashMap<String, Object>();
								// params follow the execute call: phone, password, invite phone,
								// then the trimmed SMS code.
								map.put("username", params[0]);
								map.put("password", params[1]);
								map.put("referee", params[2]);
								map.put("smsCode", params[3]);
								map.put("channel", getResources().getString(R.string.channel));
								return HttpHelper.getInstance()
										.doHttpsPost(RegistStepThreeActivity.this,
												"https://www.lendapp.example/api/common/register.do", map,
												Response.class);
							}

							@Override
							protected void onPostExecute(Response result) {
								super.onPostExecute(result);
								mNextBtn.setEnabled(true);
								removeDialog(LOADING_SIMULATION);
								if (result != null) {
									// Status "0" means success. Any other status shows the server
									// message and leaves the user on this screen.
									if (result.getStatus().equals("0")) {
										MobclickAgent.onEvent(RegistStepThreeActivity.this, "registe");
										// Saves the token, phone and entered password through the
										// base class before leaving the screen.
										setLoginToken(getToken());
										setUserName(mPhone);
										setPwd(pwd);
										// An activity flow opens SubjectActivity with the title
										// and callback address, using CLEAR_TOP. Otherwise the
										// user goes to MainTab on tab 0.
										if (mIsActive) {
											Intent intent = new Intent(RegistStepThreeActivity.this, SubjectActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("title", mTitle);
											bundle.putString("url", mCallBackUrl);
											intent.putExtras(bundle);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										} else {
											Intent intent = new Intent(RegistStepThreeActivity.this, MainTab.class);
											Bundle bundle = new Bundle();
											bundle.putInt("index", 0);
											intent.putExtras(bundle);
											startActivity(intent);
											finish();
											// Index 0 is also saved in the preferences file named
											// after the package, next to the index extra passed to
											// MainTab.
											SharedPreferences mShared = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
											mShared.edit().putInt("index", 0).commit();
										}
									} else {
										showCustomMessage(result.getMessage());
									}
								} else {
									msgPromit();
								}
							}
						}.execute(mPhone, pwd, mInvitePhone, mCode.trim());
						break;
					case 2:
						/************** 忘记密码 *************/
						new AsyncTask<String, Void, Response>() {
							@Override
							protected Response doInBackground(String... params) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("mobile", params[0]);
								// The execute call passes phone, password, code, so the SMS code
								// is params[2] and the new password is params[1].
								map.put("smsCode", params[2]);
								map.put("newUserPwd", params[1]);
								return HttpHelper.getInstance().doHttpsPost(RegistStepThreeActivity.this, "https://www.lendapp.example/api/common/findUserPwd.do", map, Response.class);
							}

							@Override
							protected void onPostExecute(Response result) {
								super.onPostExecute(result);
								removeDialog(LOADING_SIMULATION);
								mNextBtn.setEnabled(true);
								if (result != null) {
									if (result.getStatus().equals("0")) {
										Bundle bundle = new Bundle();
										bundle.putString("phone", mPhone);
										// On success, the phone and new password are handed to
										// LoginActivity through finishActivity.
										bundle.putString("pwd", pwd);
										finishActivity(LoginActivity.class, bundle);
									} else {
										// If the message ends with the user_unlogin string, the
										// saved token and password are cleared and LoginActivity
										// is finished before the message is shown.
										if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
											setLoginToken("");
											setPwd("");
											finishActivity(LoginActivity.class);
										}
										showCustomMessage(result.getMessage());
									}
								} else {
									msgPromit();
								}
							}
						}.execute(mPhone, pwd, mCode.trim());
						break;
					// The new password is compared with the stored one from getPwd(). If they
					// match, no request is sent and the dialog and button are reset here.
					case 3:
						/************** 修改密码 *************/
						if (pwd.equals(getPwd())) {
							showCustomMessage("密码与原密码相同，请重新设置。");
							removeDialog(LOADING_SIMULATION);
							mNextBtn.setEnabled(true);
						} else {
							new AsyncTask<String, Void, Response>() {
								@Override
								protected Response doInBackground(String... params) {
									Map<String, Object> map = new HashMap<String, Object>();
									// The old password comes from storage through getPwd(), not
									// from user input, so the request relies on a password saved
									// earlier.
									map.put("oldUserPwd", params[0]);
									map.put("newUserPwd", params[1]);
									return HttpHelper.getInstance().doHttpsPost(RegistStepThreeActivity.this, "https://www.lendapp.example/api/user/updateUserPwd.do", map, Response.class);
								}

								@Override
								protected void onPostExecute(Response result) {
									super.onPostExecute(result);
									removeDialog(LOADING_SIMULATION);
									mNextBtn.setEnabled(true);
									if (result != null) {
										if (result.getStatus().equals("0")) {
											// The stored password is updated so that a later
											// change in this flow compares against the new value.
											setPwd(pwd);
											finishActivity(UserinfoActivity.class);
										} else {
											showCustomMessage(result.getMessage());
										}
									} else {
										msgPromit();
									}
								}
							}.execute(getPwd(), pwd);
						}
						break;
					}
					/*****************************不同步骤操作修改密码*******************************/
				}
			}
		});

	}

	/**
	 * EditText添加文本改变监听
	 * 
	 */
	class TextChangedListener implements TextWatcher {
		/**
		 * Selects which field the watcher handles: 1 for the confirmation field and 3 for the
		 * first password field. Any other value does nothing.
		 */
		private int index;

		public TextChangedListener(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Rereads the watched field directly instead of using the Editable argument. This
			// gives the same result because each watcher is attached to one field.
			switch (index) {
			case 1:
				if (!TextUtils.isEmpty(mPwdEdt1.getText().toString())) {
					mPwdClearBtn1.setVisibility(View.VISIBLE);
				} else {
					mPwdClearBtn1.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (!TextUtils.isEmpty(mPwdEdt.getText().toString())) {
					mPwdClearBtn.setVisibility(View.VISIBLE);
					mNextBtn.setEnabled(true);
					mNextBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_bg));
				} else {
					mPwdClearBtn.setVisibility(View.GONE);
					// An empty first field always disables the next button and shows the unfocused
					// background, whatever the confirmation field holds.
					mNextBtn.setEnabled(false);
					mNextBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_unfocus_bg));
				}
				break;
			default:
				break;
			}

		}
	}
}
