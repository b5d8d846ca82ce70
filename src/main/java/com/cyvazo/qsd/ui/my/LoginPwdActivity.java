/*
 * Manages one of three password kinds (login, trade or gesture), chosen by the "pwdType" extra.
 * bindUI sets the title and the two row labels for that kind; for the gesture kind it also shows a
 * checkbox that mirrors whether a gesture key is stored, and onResume re-syncs it. Click listeners
 * send the edit row, the forget row and the checkbox to other screens, passing flags in a Bundle.
 * For a forgotten trade password, a cached bank-card status picks the next screen; when none is
 * cached, QueryBank fetches it in the background, caches it with setBankCard and makes the same
 * choice.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.EditPwdActivity;
import com.cyvazo.qsd.ui.protal.GestureLockActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.RememberPwdActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

/***
 * 管理登录、交易、手势密码界面
 *
 */
public class LoginPwdActivity extends BaseActivity {
	private RelativeLayout mEditLayout;
	private RelativeLayout mGetLayout;
	private TextView mEditTxt;
	private TextView mGetTxt;
	private LinearLayout mGestureLayout;
	private CheckBox mGestureCb;
	private LinearLayout mPwdLayout;
	/** 1、登录密码 2、交易密码 其他、手势密码 **/
	private int pwdType = 1;
	/**
	 * Phone and name come from the launching extras and are only forwarded to
	 * GetTradePwdOneActivity when a forgotten trade password has card status 1.
	 */
	private String mUserPhone;
	private String mUserName;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.login_pwd);
	};

	@Override
	public void populateUI() {
		super.populateUI();
		mEditLayout = (RelativeLayout) findViewById(R.id.edit_layout);
		mGetLayout = (RelativeLayout) findViewById(R.id.remember_layout);
		mEditTxt = (TextView) findViewById(R.id.edit_txt);
		mGetTxt = (TextView) findViewById(R.id.remember_txt);
		mGestureLayout = (LinearLayout) findViewById(R.id.gesture_layout);
		mGestureCb = (CheckBox) findViewById(R.id.gesture_cb);
		mPwdLayout = (LinearLayout) findViewById(R.id.pwd_layout);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mLeftBtn.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		// Without extras, pwdType keeps its default of 1 and the labels are not set here.
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, so an absent "pwdType" falls into the
			// gesture branch below, as does any value other than 1 or 2.
			pwdType = bundle.getInt("pwdType");
			mUserPhone = bundle.getString("phone");
			mUserName = bundle.getString("name");
			if (pwdType == 1) {
				mTitleTxt.setText("登录密码");
				mEditTxt.setText("修改登录密码");
				mGetTxt.setText("忘记登录密码");
			} else if (pwdType == 2) {
				mTitleTxt.setText("交易密码");
				mEditTxt.setText("修改交易密码");
				mGetTxt.setText("忘记交易密码");
			} else {
				mTitleTxt.setText("手势密码");
				mEditTxt.setText("修改手势密码");
				mGetTxt.setText("忘记手势密码");
				//显示手势密码设置
				mGestureLayout.setVisibility(View.VISIBLE);
				// A null or empty stored gesture key counts as gesture lock off.
				if (TextUtils.isEmpty(getGestureKey())) {
					mGestureCb.setChecked(false);
				} else {
					mGestureCb.setChecked(true);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on return from GestureLockActivity, so the checkbox shows a key set or
		// cleared there. Only pwdType 3 is re-synced; the other values skip this.
		if (pwdType == 3) {
			if (TextUtils.isEmpty(getGestureKey())) {
				mGestureCb.setChecked(false);
			} else {
				mGestureCb.setChecked(true);
			}
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		/** 是否开启手势密码验证**/
		mGestureCb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no stored key the lock screen opens to create one, otherwise it opens with
				// isVerify true. A click toggles the checkbox itself, but for pwdType 3 onResume
				// resets it from the stored key on return.
				if (TextUtils.isEmpty(getGestureKey())) {
					startActivity(GestureLockActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isVerify", true);
					startActivity(GestureLockActivity.class, bundle);
				}
			}
		});
		/** 修改密码 **/
		mEditLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwdType == 1) {
					startActivity(EditPwdActivity.class);
				} else if (pwdType == 2) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isEdit", true);
					startActivity(TradePwdSetOneActivity.class, bundle);
				} else {
					// With no gesture key there is nothing to edit, so this opens the create flow,
					// the same as the checkbox does.
					if (TextUtils.isEmpty(getGestureKey())) {
						startActivity(GestureLockActivity.class);
					} else {
						Bundle bundle = new Bundle();
						bundle.putBoolean("isEdit", true);
						startActivity(GestureLockActivity.class, bundle);
					}
				}
			}
		});

		mGetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwdType == 1) {
					startActivity(RememberPwdActivity.class);
				} else if (pwdType == 2) {
					// The cached status codes match those QueryBank receives. "1" opens
					// GetTradePwdOneActivity with phone and name, "2" opens FocusActivity with
					// dialogType 5, and "0" or any other code opens dialogType 13. An empty value
					// triggers the network query instead.
					String status = getBankCardStatus();
					Bundle bundle = new Bundle();
					if (!TextUtils.isEmpty(status)) {
						if (status.equals("0")) {
							bundle.putInt("dialogType", 13);
							startActivity(FocusActivity.class, bundle);
						} else if (status.equals("1")) {
							bundle.putString("phone", mUserPhone);
							bundle.putString("name", mUserName);
							startActivity(GetTradePwdOneActivity.class, bundle);
						} else if (status.equals("2")) {
							bundle.putInt("dialogType", 5);
							startActivity(FocusActivity.class, bundle);
						} else {
							bundle.putInt("dialogType", 13);
							startActivity(FocusActivity.class, bundle);
						}
					} else {
						QueryBank();
					}
				} else {
					// With a stored key, RememberPwdActivity opens with gestureType 2; without
					// one, the create flow opens.
					if (TextUtils.isEmpty(getGestureKey())) {
						startActivity(GestureLockActivity.class);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("gestureType", 2);
						startActivity(RememberPwdActivity.class, bundle);
					}
				}
			}
		});
	}
	
	/**
	 * 查询银行卡信息
	 */
	private void QueryBank() {
		// Posts an empty parameter map. The loading dialog shown before the request is removed
		// when the result arrives, whatever the outcome.
		new AsyncTask<String, Void, BankCard>() {
			protected void onPreExecute() {
				showDialog(LOADING_DEFAULT);
			};
			
			protected BankCard doInBackground(String... params) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				return HttpHelper.getInstance().doHttpsPost(
						LoginPwdActivity.this, "https://www.lending-platform.example/api/member/bankCard.do", hashMap,
						BankCard.class);
			}

			protected void onPostExecute(BankCard result) {
				super.onPostExecute(result);
				removeDialog(LOADING_DEFAULT);
				// Clears the cached card first, so a failed or error response leaves no stale
				// status behind. A null result stays cleared and shows nothing.
				setBankCard("", "");
				if (result != null) {
					if (result.getStatus() == 0) {
						if (result.getData() != null && result.getData().length > 0) {
							BankCard.Data data = result.getData()[0];
							// Only the first card is used. Its status is cached as a string, e.g.
							// 1 becomes "1", so later clicks on the forget row skip this request.
							setBankCard(data.getCardNo(), data.getStatus() + "");
							Bundle bundle = new Bundle();
							switch (data.getStatus()) {
							case 0:
								bundle.putInt("dialogType", 13);
								startActivity(FocusActivity.class, bundle);
								break;
							case 1:
								bundle.putString("phone", mUserPhone);
								bundle.putString("name", mUserName);
								startActivity(GetTradePwdOneActivity.class, bundle);
								break;
							case 2:
								bundle.putInt("dialogType", 5);
								startActivity(FocusActivity.class, bundle);
								break;
							// Other codes are cached but open no screen here.
							default:
								break;
							}
						} else {
							// No card bound: status "3" is cached, which the cached path on the
							// forget row sends to dialogType 13.
							setBankCard("", "3");
							Bundle bundle = new Bundle();
							bundle.putInt("dialogType", 13);
							startActivity(FocusActivity.class, bundle);
						}
					} else {
						// A message ending with the user_unlogin string clears the stored token
						// and password and calls finishActivity with LoginActivity. The message is
						// shown for every error status.
						if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
							setLoginToken("");
							setPwd("");
							finishActivity(LoginActivity.class);
						}
						showMessage(result.getMessage());
					}
				}
			};
		}.execute();
	}
}
