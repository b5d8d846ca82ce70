/*
 * Sets a new login or trade password using a phone number and SMS code passed in the intent
 * extras, without asking for the old password. The "isTradePwd" extra picks the title, a
 * 6-character limit, the request field and the endpoint. Arrow buttons move focus along a fixed
 * chain of new → confirm → old field and enable or disable themselves to match the position. Save
 * checks the two entries locally, then posts them from an AsyncTask through HttpHelper and routes
 * on the response status.
 */
package com.cyvazo.qsd.ui.protal;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.RelativeLayout;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.eldatro.demo.R;

import java.util.HashMap;
import java.util.Map;

public class GetEditPwdActivity extends BaseActivity {
	private Button mSaveBtn;
	
	private EditText mNewPwdEdt;
	private EditText mNewPwd1Edt;

	private EditText mOldPwdEdt;

	private Button mOldDelBtn;
	private Button mNewDelBtn;
	private Button mNew1DelBtn;
	private RelativeLayout mOldPwdLayout;
	/**
	 * Read once in bindUI and then used by the background request and the result handler to choose
	 * the trade-password branch.
	 */
	private boolean mIsTradePwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.edit_pwd);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mOldPwdLayout = (RelativeLayout)findViewById(R.id.old_pwd_layout);
		mNewPwdEdt = (EditText) findViewById(R.id.new_pwd_edt);
		mNewPwd1Edt = (EditText) findViewById(R.id.new_pwd1_edt);
		mSaveBtn =(Button)findViewById(R.id.edit_btn);
		mOldPwdEdt = (EditText)findViewById(R.id.old_pwd_edt);
		mOldDelBtn = (Button)findViewById(R.id.old_del_btn);
		mNewDelBtn = (Button)findViewById(R.id.new_del_btn);
		mNew1DelBtn = (Button)findViewById(R.id.new1_del_btn);
		
		// These fields are not declared here; onResume registers this activity as a layout-change
		// listener on the root view.
		activityRootView = findViewById(R.id.root_layout);
		mKeyHideBtn = (Button)findViewById(R.id.key_finish);
		mPreFocusBtn = (Button)findViewById(R.id.pre_focus);
		mNextFocusBtn = (Button)findViewById(R.id.next_focus);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("修改登录密码");
		mLeftTxt.setVisibility(View.VISIBLE);
		mLeftTxt.setText("返回");
		mLeftBtn.setVisibility(View.VISIBLE);
		// The old-password row is hidden because the request sends the phone and SMS code in its
		// place.
		mOldPwdLayout.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			mIsTradePwd = bundle.getBoolean("isTradePwd");
			if(mIsTradePwd){
				mTitleTxt.setText("修改交易密码");
				mNewPwdEdt.setHint("请输入6位数字交易密码");
				// LengthFilter caps the input at 6 characters but does not check for digits; the
				// hint alone asks for digits.
				mNewPwdEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
				mNewPwd1Edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			}
		}
	}
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		activityRootView.addOnLayoutChangeListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindListener() {
		super.bindListener();
		mKeyHideBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				   imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
			}
		});
		// The new field is first in the chain, so only Next is enabled when it gains focus.
		mNewPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}
			}
		});
		
		mNewPwd1Edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// The confirm field is in the middle of the chain, so both arrows stay enabled.
				mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
				mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(true);
				mPreFocusBtn.setEnabled(true);
			}
		});
		
		mOldPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The old field is last in the chain, so Next is disabled and only Pre works.
				mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
		
		
		// Moves focus one step forward and sets the arrows to the state the target's focus
		// listener would give. When the old field has focus, nothing happens.
		mNextFocusBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(mNewPwdEdt.isFocused()){
					mNewPwd1Edt.requestFocus();
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}else if(mNewPwd1Edt.isFocused()){
					mOldPwdEdt.requestFocus();
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up));
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(false);
					mPreFocusBtn.setEnabled(true);
				}
			}
			
		});
		
		// Mirror of Next: confirm goes back to new, and old goes back to confirm. When the new
		// field has focus, nothing happens.
		mPreFocusBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(mNewPwd1Edt.isFocused()){
					mNewPwdEdt.requestFocus();
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}else if(mOldPwdEdt.isFocused()){
					mNewPwd1Edt.requestFocus();
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(true);
				}
			}
		}); 
		
		mLeftTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
		// Each watcher shows its clear button only while the field has text; deleting the last
		// character hides it again.
		mOldPwdEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s.toString())){
					mOldDelBtn.setVisibility(View.VISIBLE);
				}else{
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
				if(!TextUtils.isEmpty(s.toString())){
					mNewDelBtn.setVisibility(View.VISIBLE);
				}else{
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
				if(!TextUtils.isEmpty(s.toString())){
					mNew1DelBtn.setVisibility(View.VISIBLE);
				}else{
					mNew1DelBtn.setVisibility(View.GONE);
				}
			}
		});
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: new empty, confirm empty, mismatch. The first failure shows
				// its message and stops, so "abc" against "abd" reports only the mismatch.
				final String pwd ,pwd1;
				pwd = mNewPwdEdt.getText().toString();
				pwd1 = mNewPwd1Edt.getText().toString();
				if(TextUtils.isEmpty(pwd)){
					showMessage("新密码不能为空~");
					return;
				}
				if(TextUtils.isEmpty(pwd1)){
					showMessage("确认密码不能为空~");
					return;
				}
				if(!pwd.equals(pwd1)){
					showMessage("两次密码输入不一致~");
					return ;
				}
				// With no extras, the click does nothing and the button stays enabled.
				Bundle bundle = getIntent().getExtras();
				if(bundle!=null){
					final String phone = bundle.getString("phone");
					final String code = bundle.getString("code");
					// Disabled to block repeat submits until onPostExecute enables it again.
					mSaveBtn.setEnabled(false);
					// Argument order matters: execute(phone, pwd, code) arrives as params[0], [1]
					// and [2], so the code is params[2].
					new AsyncTask<String, Void, Response>() {
						@Override
						protected Response doInBackground(String... params) {
						Map<String,Object> requestParams=new HashMap<String,Object>();
							requestParams.put("mobile",params[0]);
							requestParams.put("smsCode",params[2]);
							// Login-password endpoint by default; the trade branch replaces it.
							String url = "https://www.lender.example/api/common/findUserPwd.do";
							
						  Response temp ;
						if(mIsTradePwd){
							requestParams.put("newUserTradePwd",params[1]);
							url = "https://www.lender.example/api/user/safety/forgetTradePassword.do";
							temp = HttpHelper.getInstance().doHttpsPost(GetEditPwdActivity.this, url, requestParams, Response.class);
						}else{
							requestParams.put("newUserPwd", params[1]);
							temp = HttpHelper.getInstance().doHttpsPost(GetEditPwdActivity.this, url, requestParams, Response.class);
						}
							
							return temp;
						}
						@Override
						protected void onPostExecute(Response result) {
							super.onPostExecute(result);
							// Re-enabled before any check, so a failed or null result still allows
							// a retry.
							mSaveBtn.setEnabled(true);
							if(result!=null){
								// Status "0" means success. Trade mode just closes, while login
								// mode passes the phone and new password on to LoginActivity.
								if(result.getStatus().equals("0")){
									if(mIsTradePwd){
										showMessage("修改成功");
										finish();
									}else{
										Bundle bundle = new Bundle();
										bundle.putString("phone", phone);
										bundle.putString("pwd", pwd);
										finishActivity(LoginActivity.class, bundle);
										showMessage("修改密码成功");
									}
								}else{
									// A message ending with the user_unlogin string clears the
									// stored token and password and opens LoginActivity. The
									// message is still shown afterwards.
									if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
										setLoginToken("");
										setPwd("");
										finishActivity(LoginActivity.class);
									}
									showMessage(result.getMessage());
								}
							}else{
								// A null result means no usable response came back, so a generic
								// prompt is shown instead.
								msgPromit();
							}
						}
						
					}.execute(phone,pwd,code);
				}
			}
		});
	}
	
}
