/*
 * Collects a trade password through a digit-entry view in several steps, and keeps track of the
 * current step only through the text of mMsgTxt. In set mode the user enters a password and
 * confirms it; a match posts it, and a mismatch restarts entry. When the launching extras carry
 * isEdit=true, CheckTradePwdTask first verifies the old password, then a new one is entered and
 * confirmed and sent together with the old one. Leaving the screen goes through a FocusActivity
 * confirmation whose result arrives under request code 100.
 */
package com.cyvazo.qsd.ui.my;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.dialog.ErrorDialog;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.OnPasswordInputFinish;
import com.cyvazo.qsd.ui.view.TradePwdView;
import com.eldatro.demo.R;

import java.util.HashMap;

/**
 * 设置交易密码<一步>(第一次或者修改，都只需要设置一次)
 */
public class TradePwdSetOneActivity extends BaseActivity {

	private TradePwdView pwdView;
	private TextView mIcon;
	private LinearLayout mErrorLayout;
	private TextView mPayTxt1, mPayTxt2;
	/**
	 * Holds the first entry of the new password until the confirmation entry is compared with it.
	 */
	private String mPwd1;
	private TextView mMsgTxt;
	/**
	 * Stays false when the extras are missing or lack the key, and selects which step sequence
	 * inputFinish follows.
	 */
	private boolean mIsEdit = false;
	/**
	 * Kept from the verify step so the reset request can send it as oldTradePassword.
	 */
	private String mOldTradePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.trade_pwd_set_one);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		pwdView = (TradePwdView) findViewById(R.id.pwd_view);
		// These views are looked up inside pwdView, not in the activity layout.
		mIcon = (TextView) pwdView.findViewById(R.id.icon_error);
		mPayTxt1 = (TextView) pwdView.findViewById(R.id.pwd1_txt);
		mPayTxt2 = (TextView) pwdView.findViewById(R.id.pwd2_txt);
		mErrorLayout = (LinearLayout) pwdView.findViewById(R.id.error_layout);
		mMsgTxt = (TextView) findViewById(R.id.msg_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();

		Typeface iconfont1 = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		mIcon.setTypeface(iconfont1);

		mTitleTxt.setText("设置交易密码");
		mLeftBtn.setVisibility(View.VISIBLE);
		mPayTxt1.setVisibility(View.GONE);
		mPayTxt2.setVisibility(View.GONE);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mIsEdit = bundle.getBoolean("isEdit");
			if(mIsEdit){
				mTitleTxt.setText("修改交易密码");
				// inputFinish compares against this exact text to detect the verify step, so any
				// wording change must be made in both places.
				mMsgTxt.setText("请输入交易密码，以验证身份");
			}
		}
		
	}

	@Override
	public void bindListener() {
		super.bindListener();

		mLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// FocusActivity receives type 11 and the prompt, and its answer is handled in
				// onActivityResult under request code 100.
				bundle.putInt("dialogType", 11);
				if(mIsEdit){
					bundle.putString("msg", "是否放弃修改交易密码？");
				}
				else{
					bundle.putString("msg", "是否放弃设置交易密码？");
				}
				Intent intent = new Intent(TradePwdSetOneActivity.this,FocusActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});
		
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button forwards to the layout click, so both show the same confirmation.
				mLeftLayout.performClick();
			}
		});
		
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// Any earlier mismatch error is hidden at the start of every completed entry.
				mErrorLayout.setVisibility(View.INVISIBLE);
				if(mIsEdit){
					// The prompt text decides the step. For example, in edit mode the verify
					// prompt sends the check, its success switches to the new-password prompt,
					// that entry is stored and the prompt changes to the confirm text, and any
					// other text means the confirmation step.
					if(mMsgTxt.getText().toString().equals("请输入交易密码，以验证身份")){
						mOldTradePwd = pwdView.getStrPassword();
						new CheckTradePwdTask().execute(mOldTradePwd);	//验证旧的交易密码	
					}
					else if(mMsgTxt.getText().toString().equals("请输入新的交易密码，用于支付验证")){
						mPwd1 = pwdView.getStrPassword();
						pwdView.clearTvList();
						mMsgTxt.setText("请再次填写以确认支付密码");
					}
					else {
						String pwd2 = pwdView.getStrPassword();
						// On a mismatch the prompt goes back to the new-password step, so both
						// entries must be typed again, while mOldTradePwd is kept.
						if (!mPwd1.equals(pwd2)) {
							pwdView.clearTvList();
							mErrorLayout.setVisibility(View.VISIBLE);
							mMsgTxt.setText("请输入新的交易密码，用于支付验证");
							Animation shake = AnimationUtils.loadAnimation(TradePwdSetOneActivity.this, R.anim.shake_x);
							mErrorLayout.startAnimation(shake);			
						}
						else {
							//设置交易密码
							new AsyncTask<String, Void, Response>() {
								@Override
								protected Response doInBackground(String... params) {
									String url = "https://www.lendsite.example/api/user/safety/resetTradePassword.do";
									HashMap<String, Object> map = new HashMap<String, Object>();
									// params[0] and params[1] follow the order of
									// execute(mOldTradePwd, pwd2).
									map.put("oldTradePassword", params[0]);
									map.put("newTradePassword", params[1]);
									return HttpHelper.getInstance().doHttpsPost(
											TradePwdSetOneActivity.this, url, map, Response.class);
								}

								@Override
								protected void onPostExecute(Response result) {
									super.onPostExecute(result);
									if (result != null ) {
										if(result.getStatus().equals("0")){
											finish();
										}
										else{
											// A message ending with the not-logged-in string
											// clears the stored token and password and finishes
											// LoginActivity, and the error dialog is still shown
											// afterwards.
											if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
												setLoginToken("");
												setPwd("");
												finishActivity(LoginActivity.class);
											}
											Bundle bundle = new Bundle();
											bundle.putString("errorMsg", result.getMessage());
											startActivity(ErrorDialog.class,bundle);
										}
									}
									else{
										msgPromit();
									}
								}
							}.execute(mOldTradePwd, pwd2);		
						}
					}
				}
				else{
					// Set mode has only two steps, the initial prompt and the confirm prompt.
					if(mMsgTxt.getText().toString().equals("请设置交易密码，用于支付验证")){
						mPwd1 = pwdView.getStrPassword();
						pwdView.clearTvList();
						mMsgTxt.setText("请再次填写以确认支付密码");
					}
					else {
						String pwd2 = pwdView.getStrPassword();
						if (!mPwd1.equals(pwd2)) {
							pwdView.clearTvList();
							mErrorLayout.setVisibility(View.VISIBLE);
							mMsgTxt.setText("请设置交易密码，用于支付验证");
							Animation shake = AnimationUtils.loadAnimation(TradePwdSetOneActivity.this, R.anim.shake_x);
							mErrorLayout.startAnimation(shake);			
						}
						else {
							// The loading dialog is removed in onPostExecute before the result is
							// examined.
							showDialog(LOADING_SIMULATION);
							//设置交易密码
							new AsyncTask<String, Void, Response>() {
								@Override
								protected Response doInBackground(String... params) {
									String url = "https://www.lendsite.example/api/user/safety/setTradePassword.do";
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("tradePassword", params[0]);
									return HttpHelper.getInstance().doHttpsPost(
											TradePwdSetOneActivity.this, url, map, Response.class);
								}

								@Override
								protected void onPostExecute(Response result) {
									super.onPostExecute(result);
									removeDialog(LOADING_SIMULATION);
									if (result != null ) {
										if(result.getStatus().equals("0")){
											// Only a successful first-time set calls
											// TradePwdExists(1); the edit path does not.
											TradePwdExists(1);
											finish();
										}
										else{
											if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
												setLoginToken("");
												setPwd("");
												finishActivity(LoginActivity.class);
											}
											Bundle bundle = new Bundle();
											bundle.putString("errorMsg", result.getMessage());
											startActivity(ErrorDialog.class,bundle);
										}
									}
									else{
										msgPromit();
									}
								}
							}.execute(pwd2);		
						}
					}
				}
				
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The screen closes only when FocusActivity returned isClose=true; missing data or extras
		// keep it open.
		case 100:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					boolean isClose = bundle.getBoolean("isClose");
					if (isClose) {
						finish();
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 检查原交易密码
	 */
	class CheckTradePwdTask extends AsyncTask<String, Void, Response>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before the request, and onPostExecute removes
			// this dialog whatever the result is.
			showDialog(LOADING_XML_DEPOTACTIVITY);
		}

		@Override
		protected Response doInBackground(String... params) {
			String url = "https://www.lendsite.example/api/user/safety/checkTradePassword.do";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tradePassword", params[0]);
			return HttpHelper.getInstance().doHttpsPost(TradePwdSetOneActivity.this, url, map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(LOADING_XML_DEPOTACTIVITY);
			// On a null result only the dialog is closed, and the entered digits and the verify
			// prompt stay as they are.
			if (result != null ) {
				if(result.getStatus().equals("0")){
					pwdView.clearTvList();
					// Setting this text moves inputFinish on to the new-password step.
					mMsgTxt.setText("请输入新的交易密码，用于支付验证");
				}
				else{
					if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
						setLoginToken("");
						setPwd("");
						finishActivity(LoginActivity.class);
					}
					// On failure the entry is cleared but the verify prompt stays, so the old
					// password can be entered again.
					pwdView.clearTvList();
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", result.getMessage());
					startActivity(ErrorDialog.class,bundle);
				}
			}
		}
		
	}

}
