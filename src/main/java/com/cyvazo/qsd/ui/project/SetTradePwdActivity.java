/*
 * Lets the user type a new trade password twice and, when both entries are non-empty and equal,
 * posts it over HTTPS in an AsyncTask. Success opens MainTab with index 3 and clears the
 * activities above it. When the isRegiste extra is true, the back controls are hidden and a skip
 * text and the hardware back key both lead to that same MainTab screen; otherwise back just
 * finishes. A keyboard bar with hide, previous and next buttons moves focus between the two fields
 * and enables only the direction that has a target.
 */
package com.cyvazo.qsd.ui.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

/**
 * 设置交易密码
 * @ClassName: SetTradePwdActivity
 */
public class SetTradePwdActivity extends BaseActivity{
	
	private EditText mPwdEdt;//新交易密码
	
	private EditText mPwd1Edt;//再次输入交易密码
	
	private Button mSetBtn;//设置交易密码按钮
	
	/**
	 * Read once in bindUI. It decides whether the skip text is shown and what the back key does.
	 */
	private boolean mIsRegiste = false;//是否注册页面跳过来的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.set_trade_pwd);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		
		mSetBtn = (Button) findViewById(R.id.set_btn);
		mPwdEdt = (EditText) findViewById(R.id.trade_pwd_edt);
		mPwd1Edt = (EditText) findViewById(R.id.trade_pwd1_edt);
		
		// These four fields are not declared in this class, so they are inherited. onResume
		// registers this activity as the layout-change listener on activityRootView.
		activityRootView = (View)findViewById(R.id.root_layout);//页面最外面的布局UI
		mKeyHideBtn = (Button)findViewById(R.id.key_finish);//隐藏键盘按钮
		mPreFocusBtn = (Button)findViewById(R.id.pre_focus);//上一个控件获取焦点按钮
		mNextFocusBtn = (Button)findViewById(R.id.next_focus);//下一个控件获取焦点按钮
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		
		mTitleTxt.setText("设置交易密码");
		mLeftTxt.setVisibility(View.VISIBLE);
		mLeftTxt.setText("返回");
		mLeftBtn.setVisibility(View.VISIBLE);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// getBoolean returns false for an absent key, so only an explicit true switches to
			// registration mode.
			mIsRegiste = bundle.getBoolean("isRegiste");
			if(mIsRegiste){
				mLeftTxt.setVisibility(View.GONE);
				mLeftBtn.setVisibility(View.GONE);
				mRightTxt.setText("跳过");
				mRightTxt.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
	    super.onResume();
	    // The activity itself is passed as the listener, so its inherited layout-change handling
	    // runs when the root layout changes.
	    activityRootView.addOnLayoutChangeListener(this);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void bindListener() {
		super.bindListener();
		
		//隐藏键盘
		mKeyHideBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏键盘
				InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				// toggleSoftInput flips the keyboard's current state; HIDE_NOT_ALWAYS only affects
				// how a hide is carried out.
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		mPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus on the first field has no previous target, so previous is disabled and
				// next is enabled, with matching backgrounds.
				if(hasFocus){
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up));
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}
			}
		});
		
		mPwd1Edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					// This runs on every focus change of the confirm field, whether focus is
					// gained or lost, and sets the bar for the last field.
					mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up));
					mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
					mNextFocusBtn.setEnabled(false);
					mPreFocusBtn.setEnabled(true);
			}
		});
		
		mNextFocusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves focus to the confirm field and sets the bar to the same state the confirm
				// field's focus listener sets.
				mPwd1Edt.requestFocus();
				mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up));
				mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
		
		mPreFocusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPwdEdt.requestFocus();
				mPreFocusBtn.setBackground(getResources().getDrawable(R.drawable.back_btn_up));
				mNextFocusBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_up1));
				mNextFocusBtn.setEnabled(true);
				mPreFocusBtn.setEnabled(false);
			}
		});
		
		mRightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skip is only made visible in registration mode. It goes to MainTab index 3
				// without setting a password.
				Intent intent = new Intent(SetTradePwdActivity.this,
						MainTab.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 3);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		//设置交易密码
		mSetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mPwd = mPwdEdt.getText().toString();
				String mPwd1 = mPwd1Edt.getText().toString();
				
				// The checks run in order and stop at the first failure: empty password, then
				// empty confirmation, then mismatch. For example, "123" and "124" reach the
				// mismatch message.
				if(TextUtils.isEmpty(mPwd)){
					showMessage("交易密码不能为空~");
				}else if(TextUtils.isEmpty(mPwd1)){
					showMessage("确认密码不能为空~");
				}else if(!mPwd.equals(mPwd1)){
					showMessage("两次密码输入不一致~");
				}else{
					AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
						
						@Override
						protected Response doInBackground(String... params) {
							
							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							// Only the password is sent. Unlike the list query, no timestamp or
							// sign is added here.
							dataMap.put("tradePassword", params[0]);
							
							return HttpHelper.getInstance().doHttpsPost(SetTradePwdActivity.this,
									"https://www.lender.example/api/user/safety/setTradePassword.do", dataMap, Response.class);
						}
						
						@Override
						protected void onPostExecute(Response response) {
							super.onPostExecute(response);
							removeDialog(LOADING_SIMULATION);
							if(response!= null){
								// Status is compared as the string "0". Any other value takes the
								// failure branch and shows the server message.
								if(response.getStatus().equals("0")){
									Intent intent = new Intent(SetTradePwdActivity.this,
											MainTab.class);
									Bundle bundle = new Bundle();
									bundle.putInt("index", 3);
									intent.putExtras(bundle);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}else{
									// When the message ends with the user_unlogin string, the
									// login token and password are set to empty and finishActivity
									// is called with LoginActivity before the message is shown.
									if(response.getMessage().endsWith(getString(R.string.user_unlogin))){
										setLoginToken("");
										setPwd("");
										finishActivity(LoginActivity.class);
								    }
									showMessage(response.getMessage());
								}
							}else{
								msgPromit();
							}
						}
						
					};
					// The password is the task's only argument and is read back as params[0].
					task.execute(mPwd);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// In registration mode the back key behaves exactly like skip; otherwise it only
			// closes this screen.
			if(mIsRegiste){
				Intent intent = new Intent(SetTradePwdActivity.this,
						MainTab.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 3);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			// Returning true consumes the back key, so the default back handling does not also
			// run.
			return true;
		} else	
			return super.onKeyDown(keyCode, event);
	}
}
