/*
 * Runs a phone-and-password sign-in screen that keeps the login button enabled only while both
 * fields hold text, and sends the credentials from a background AsyncTask. populateUI looks up the
 * views, bindUI reads the launch extras and the stored support number, and bindListener wires the
 * focus, text, clear, show-password and navigation handlers; all three override BaseActivity
 * hooks. When DoLogin succeeds it stores the token, user name and password and starts the
 * trade-password and bank-card lookups. It then either returns RESULT_OK to the caller or opens
 * MainTab on tab 0, depending on which launch flag is set. The flags are written once in bindUI
 * and only read afterwards.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.HashMap;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

	private Button mPhoneClearBtn;
	private Button mPwdClearBtn;
	
	private Button mLoginBtn;
	private Button mWechatBtn;
	private EditText mPhoneEdt;
	private EditText mPwdEdt;
	
	private TextView mRegisteTxt;
	private TextView mPhoneTxt;
	private TextView mGetPwdTxt;
	
	private TextView mIconPwd;
	
	private ImageView mLogoView;
	
	/**
	 * Launch flags copied from the intent extras in bindUI. They decide how a successful login
	 * leaves this screen, and mRegisteFrom also decides how a back press does.
	 */
	private boolean mIsBid = false;
	private boolean mSignIn = false;
	private boolean mIsActive = false;
	private boolean mIsDinghb = false;
	/**
	 * Handed back to the caller only on the mIsActive path. Bundle.getString gives null when a
	 * bundle exists but lacks this key.
	 */
	private String mCallbackUrl = "";
	/**
	 * True while the password is shown as plain text. Only the mIconPwd click handler flips it.
	 */
	private boolean mIsPassword = false;
	private boolean mRegisteFrom = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.login);
	}
    
    @Override
    public void populateUI() {
    	super.populateUI();
		this.mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
		this.mPwdEdt = (EditText) findViewById(R.id.pwd_edt);
		this.mPhoneClearBtn = (Button) findViewById(R.id.phone_del_btn);
		this.mPwdClearBtn = (Button) findViewById(R.id.pwd_del_btn);
		this.mLoginBtn = (Button) findViewById(R.id.login_btn);
		this.mGetPwdTxt = (TextView) findViewById(R.id.get_pwd);
		this.mIconPwd = (TextView) findViewById(R.id.icon_pwd);
		this.activityRootView = (View) findViewById(R.id.root_layout);
        this.mKeyHideBtn = (Button) findViewById(R.id.key_finish);
        this.mPreFocusBtn = (Button) findViewById(R.id.pre_focus);
        this.mNextFocusBtn = (Button) findViewById(R.id.next_focus);
        this.mWechatBtn = (Button) findViewById(R.id.wechat_btn);
        this.mRegisteTxt = (TextView) findViewById(R.id.registe_txt);
        this.mPhoneTxt = (TextView) findViewById(R.id.phone_txt);
        this.mLogoView = (ImageView) findViewById(R.id.login_logo);
        this.activityRootView = (View) findViewById(R.id.root_layout);
    }
    
    @Override
    public void bindUI() {
    	super.bindUI();
    	// The icon font lets the R.string.icon_pwd1 and icon_pwd2 texts set on mIconPwd render as
    	// glyphs.
    	Typeface iconfont = Typeface.createFromAsset(getAssets(),
				"iconfont/iconfont1.ttf");
    	this.mIconPwd.setTypeface(iconfont);
    	this.mTitleTxt.setText("登录");
    	this.mRightTxt.setVisibility(View.GONE);
    	this.mLeftBtn.setVisibility(View.VISIBLE);
    	// Prefills the last saved user name and shows its clear button directly, so a returning
    	// user only types the password.
    	if (!TextUtils.isEmpty(getUserName())) {
    		this.mPhoneEdt.setText(getUserName());
    		this.mPhoneClearBtn.setVisibility(View.VISIBLE);
    	}
    	Bundle bundle = this.getIntent().getExtras();
    	// Extras are optional. With no bundle every flag stays false and mCallbackUrl stays empty,
    	// so a successful login takes the MainTab path.
    	if (bundle != null) {
    		this.mIsBid = bundle.getBoolean("isBid");
    		this.mSignIn = bundle.getBoolean("isSignin");
    		this.mIsActive = bundle.getBoolean("isActive");
    		this.mIsDinghb = bundle.getBoolean("isDinghb");
    		this.mCallbackUrl = bundle.getString("callbackUrl");
    		this.mRegisteFrom = bundle.getBoolean("registeFrom");
    	}
    	// Mode 0 is private mode. The default value means the label normally shows a number even
    	// if "telphone" was never stored.
    	SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
		String tel = settings.getString("telphone", "400-000-0000");
		if (!TextUtils.isEmpty(tel)) {
			this.mPhoneTxt.setText("客服电话："+tel);
		}
    }
    
    @Override
    public void bindListener() {
    	super.bindListener();
    	this.mPhoneEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when the phone field gains focus. It disables "previous" and enables
				// "next", because the phone is the first of the two fields.
				if (hasFocus) {
					mPwdClearBtn.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(mPhoneEdt.getText().toString())) {
						mPhoneClearBtn.setVisibility(View.VISIBLE);
					}
					mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up));
	    			mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
	    			mNextFocusBtn.setEnabled(true);
    				mPreFocusBtn.setEnabled(false);
				}
			}
		});
    	this.mPwdEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Unlike the phone listener, this runs on both gaining and losing focus and always
				// sets the password-field button state.
				mPhoneClearBtn.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mPwdEdt.getText().toString())) {
					mPwdClearBtn.setVisibility(View.VISIBLE);
				}
				mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
    	// Moves focus to the password field and applies the same button state as the password
    	// focus listener.
    	this.mNextFocusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPwdEdt.requestFocus();
				mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
    	this.mPreFocusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneEdt.requestFocus();
				mPreFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_up));
				mNextFocusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_btn_up1));
				mNextFocusBtn.setEnabled(true);
				mPreFocusBtn.setEnabled(false);
			}
		});
    	this.mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // If the screen came from registration, back opens MainTab with index 3, passing
			    // it both as an extra and under the "index" preference. Otherwise it just closes.
			    if (mRegisteFrom) {
				    Intent intent = new Intent(LoginActivity.this, MainTab.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 3);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					SharedPreferences settings = getSharedPreferences(
							getPackageName(), 0);
					Editor editor = settings.edit();
					editor.putInt("index", 3);
					editor.commit();
			    } else {
				    finish();
			    }
			}
		});
    	this.mRegisteTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				LoginActivity.this.startActivity(RegistStepOneActivity.class,
						bundle);
			}
		});
    	this.mGetPwdTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.startActivity(RememberPwdActivity.class);
			}
		});
    	// Normalizes phone input by removing dashes and spaces and capping it at 11 characters.
    	// Each setText re-enters this watcher with the new text.
    	this.mPhoneEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s.toString())) {
					if (s.toString().contains("-")) {
						mPhoneEdt.setText(s.toString().replaceAll("-", ""));
					}
					if (s.toString().contains(" ")) {
						mPhoneEdt.setText(s.toString().replaceAll(" ", ""));
					}
					Editable editable = mPhoneEdt.getText();
					int len = editable.length();

					// Example: pasting "138 0013 8000 12" first becomes "1380013800012" after the
					// spaces are removed. The re-entered call sees 13 characters and cuts the text
					// to "13800138000".
					if (len > 11) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();
						// 截取新字符串
						String newStr = str.substring(0, 11);
						mPhoneEdt.setText(newStr);
						editable = mPhoneEdt.getText();

						// 新字符串的长度
						int newLen = editable.length();
						// 旧光标位置超过字符串长度
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
					}
					// len is measured before any truncation, so this moves the cursor to the end
					// only when the text already had exactly 11 characters.
					if (len == 11) {
		                Selection.setSelection(editable, editable.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The login button is enabled only when both fields are non-empty. The password
				// watcher applies the same rule from its side.
				if (!TextUtils.isEmpty(s.toString())) {
					mPhoneClearBtn.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(mPwdEdt.getText().toString())) {
						mLoginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
						mLoginBtn.setEnabled(true);
					}
				} else {
					// Resets the phone text size when the field is emptied.
					mPhoneEdt.setTextSize(17);
					mPhoneClearBtn.setVisibility(View.GONE);
					mLoginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfocus_bg));
					mLoginBtn.setEnabled(false);
				}
			}
		});
    	
    	this.mPwdEdt.addTextChangedListener(new TextWatcher() {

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
					mPwdClearBtn.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(mPhoneEdt.getText().toString())) {
						mLoginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
						mLoginBtn.setEnabled(true);
					}
				} else {
					mPwdClearBtn.setVisibility(View.GONE);
					mLoginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfocus_bg));
					mLoginBtn.setEnabled(false);
				}
			}
		});
    	
    	this.mPhoneClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides this button and disables
				// login.
				mPhoneEdt.setText("");
			}
		});
    	
    	this.mPwdClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPwdEdt.setText("");
			}
		});
    	
    	this.mLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = mPhoneEdt.getText().toString();
				String pwd = mPwdEdt.getText().toString();
				// Checks run in order: empty phone, then format via MyUtils.isMobileNO, then empty
				// password. Only when all pass does the loading dialog show and DoLogin run, with
				// the phone as params[0] and the password as params[1].
				if (TextUtils.isEmpty(phone)) {
					showCustomMessage("请填写手机号码");
				} else if (!MyUtils.isMobileNO(phone)) {
					showCustomMessage("请填写正确的手机号码");
				} else if (TextUtils.isEmpty(pwd)) {
					showCustomMessage("请填写密码");
				} else {
					showDialog(LOADING_DIALOG);
					DoLogin task = new DoLogin();
					task.execute(phone, pwd);
				}
			}
		});
    	
    	this.mIconPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsPassword) {
					mIsPassword = true;
					mIconPwd.setText(getResources().getString(R.string.icon_pwd2));
					mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mIsPassword = false;
					mIconPwd.setText(getResources().getString(R.string.icon_pwd1));
					mPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Moves the cursor to the end after the transformation changes, so further typing
				// appends instead of inserting elsewhere.
				CharSequence text = mPwdEdt.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
    	
    	this.mPhoneTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("dialogType", 10);
				LoginActivity.this.startActivity(FocusActivity.class,bundle);
			}
		});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Routes the hardware back key through mLeftBtn's handler so both exits behave the same,
    	// including the registration case. Returning true consumes the event.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		this.mLeftBtn.performClick();
            return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Posts username and password and parses the reply into a Response. A null result is treated
     * as a failed request and reported through msgPromit.
     */
    class DoLogin extends AsyncTask<String, Void, Response> {

		@Override
		protected Response doInBackground(String... params) {
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("username", params[0]);
			args.put("password", params[1]);
			return HttpHelper.getInstance().doHttpsPost(LoginActivity.this,
					"https://www.lendingapp.example/api/common/login.do", args,
					Response.class);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// The dialog is removed before branching, so it closes on every outcome.
			removeDialog(LOADING_DIALOG);
			// Resets both counters before any result is examined. In this class only
			// GetUserInfoTask writes other values to them.
			mIsInvestedNewsMonth = 0;
			mIsInvestedNewsWeek = 0;
			if (result != null) {
				// Status "0" marks success. The stored password is taken from the field again
				// rather than from the task parameters.
				if (result.getStatus().equals("0")) {
					setLoginToken(getToken());
					setUserName(mPhoneEdt.getText().toString());
					setPwd(mPwdEdt.getText().toString());
					// Both follow-up requests start before this screen finishes. Their results
					// arrive later through their own onPostExecute.
					new TradePasswordExistsTask().execute();
					new GetBankCardTask().execute();
					
					// Flags are tested in order, so if several are set, the first one wins. Only
					// the mIsActive branch sends mCallbackUrl back in the result intent.
					if (mIsBid) {
						LoginActivity.this.setResult(Activity.RESULT_OK);
						LoginActivity.this.finish();
					}  else if (mSignIn) {
						LoginActivity.this.setResult(Activity.RESULT_OK);
						LoginActivity.this.finish();
					} else if (mIsActive) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("callbackUrl", mCallbackUrl);
						intent.putExtras(bundle);
						LoginActivity.this.setResult(Activity.RESULT_OK, intent);
						LoginActivity.this.finish();
					} else if (mIsDinghb) {
						LoginActivity.this.setResult(Activity.RESULT_OK);
						LoginActivity.this.finish();
					} else {
						Intent intent = new Intent(LoginActivity.this,
								MainTab.class);
						Bundle bundle = new Bundle();
						bundle.putInt("index", 0);
						intent.putExtras(bundle);
						startActivity(intent);
						LoginActivity.this.finish();
						SharedPreferences settings = getSharedPreferences(
								getPackageName(), 0);
						Editor editor = settings.edit();
						editor.putInt("index", 0);
						editor.commit();
					}
				} else {
				    // A message containing the account-locked text opens AccountLockActivity. Any
				    // other failure message is shown as-is.
				    if (result.getMessage().contains("您的账号已锁定")) {
				        startActivity(AccountLockActivity.class);
				    } else {
                        showCustomMessage(result.getMessage());
				    }
				}
			} else {
				msgPromit();
			}
		}
    }
    
    /**
     * Sends an empty argument map and records the outcome through TradePwdExists.
     */
    class TradePasswordExistsTask extends AsyncTask<Object, Void, Response> {

		@Override
		protected Response doInBackground(Object... dataSet) {
			HashMap<String, Object> args = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(
					LoginActivity.this,
					"https://www.lendingapp.example/api/user/safety/tradePasswordExists.do", args,
					Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// Writes 3 first, so 3 stays when the request returns null. A response then overwrites
			// it with 1 for status "0" and 2 for any other status.
			TradePwdExists(3);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					TradePwdExists(1);
				} else {
					TradePwdExists(2);
				}
			}
		}
	}
    
    /**
     * On status "0", copies the weekly and monthly flags from User.Data into the fields that
     * DoLogin resets to 0.
     */
    class GetUserInfoTask extends AsyncTask<Void, Void, User> {

		@Override
		protected User doInBackground(Void... params) {
			HashMap<String, Object> args = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(LoginActivity.this,
					"https://www.lendingapp.example/api/user/queryUserInfo.do", args,
					User.class);
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					User.Data user = result.getData();
					mIsInvestedNewsWeek = user.getIsInvestedNewsWeek();
					mIsInvestedNewsMonth = user.getIsInvestedNewsMonth();
				}
			}
		}
	}
    
    class GetBankCardTask extends AsyncTask<Object, Void, BankCard> {

		@Override
		protected BankCard doInBackground(Object... dataSet) {
			HashMap<String, Object> args = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(LoginActivity.this,
					"https://www.lendingapp.example/api/member/bankCard.do",
					args, BankCard.class);
		}

		@Override
		protected void onPostExecute(BankCard result) {
			super.onPostExecute(result);
			// Clears the stored card first, so a null or failed response leaves empty values. Here
			// the status is compared as a number rather than as the string "0".
			LoginActivity.this.setBankCard("", "");
			if (result != null) {
				if (result.getStatus() == 0) {
					// A missing or empty card list stores an empty number with status "3".
					// Otherwise only the first card's number and status are kept, with the status
					// turned into a string.
					if (result.getData() == null || result.getData().length <= 0) {
						LoginActivity.this.setBankCard("", "3");
					} else {
						BankCard.Data info = result.getData()[0];
						LoginActivity.this.setBankCard(info.getCardNo(), info.getStatus()+"");
					}
				}
			}
		}
	}

}
