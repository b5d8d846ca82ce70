/*
 * Builds the account settings screen: it shows the masked phone number, the bank-card binding
 * state and the trade-password and gesture-password states, and routes each row tap to the
 * matching activity. Views found in populateUI are used later by bindUI, onResume, bindListener
 * and the tasks, so those need the views looked up first. Network calls run in AsyncTasks that
 * post an empty map through HttpHelper and handle the reply on the UI thread in onPostExecute. The
 * replies fill fields and label texts, and the click handlers later read those to choose a
 * destination.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.dialog.ClearDataActivity;
import com.cyvazo.qsd.ui.main.MoreActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.AddBankResActivity;
import com.cyvazo.qsd.ui.protal.GestureLockActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

/**
 * 系统设置页面
 */
public class SettingsActivity extends BaseActivity {
	
	private RelativeLayout mEditPwdLayout,mEditTradePwdLayout,mIDlayout,mBankCardLayout,mAboutLayout,mGestureLayout,mClearLayout,mNoCardLayout,mCardLayout;
	private TextView mUsernameTxt,mIdCardTxt,mCardNameTxt,mCardNoTxt,mPwdTxt,mSetTxt,mIdSetTxt,mCardSetTxt,mGestureTxt,mUserPhoneTxt;
	private Button mLoginOutBtn,mChangeBtn;
	private ImageView mAddBankImg;
	/**
	 * 判断是否设置交易密码
	 */
	private boolean mHasTradePwd = false;
	/**
	 * 用户银行卡信息
	 */
	private BankCard mBankCard = new BankCard();
	/**
	 * Starts as an empty User so the identity row has an object to forward when bindUI finds no
	 * intent extras.
	 */
	private User mUserInfo = new User();
	/**
	 * Filled from the intent's user data or from GetUserInfoTask, and forwarded to
	 * LoginPwdActivity when the trade password is changed.
	 */
	private String mUserPhone,mUserName;
	private LinearLayout mIdentifyLayout,mPwdlayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.userinfo);
	}

	/**
	 * Only caches view references; no view is configured here.
	 */
	@Override
	public void populateUI() {
		super.populateUI();
		mEditPwdLayout = (RelativeLayout) findViewById(R.id.edit_pwd_layout);
		mEditTradePwdLayout = (RelativeLayout) findViewById(R.id.edit_tradepwd_layout);
		mUsernameTxt = (TextView) findViewById(R.id.user_name_txt);
		mIdCardTxt = (TextView) findViewById(R.id.user_idcard_txt);
		mLoginOutBtn = (Button) findViewById(R.id.loginout_btn);
		mAddBankImg = (ImageView) findViewById(R.id.add_bank_img);
		mNoCardLayout = (RelativeLayout) findViewById(R.id.no_card_layout);
		mCardLayout = (RelativeLayout) findViewById(R.id.card_layout);
		mCardNameTxt = (TextView) findViewById(R.id.user_card_txt);
		mCardNoTxt = (TextView) findViewById(R.id.user_cardno_txt);
		mPwdTxt = (TextView) findViewById(R.id.trade_pwd_txt);
		mSetTxt = (TextView) findViewById(R.id.set_txt);
		mIDlayout = (RelativeLayout) findViewById(R.id.id_layout);
		mBankCardLayout = (RelativeLayout) findViewById(R.id.cardno_layout);
		mAboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		mGestureLayout = (RelativeLayout) findViewById(R.id.gesture_layout);
		mClearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
		mIdSetTxt = (TextView) findViewById(R.id.id_set_txt);
		mCardSetTxt = (TextView) findViewById(R.id.card_set_txt);
		mChangeBtn = (Button) findViewById(R.id.change_btn);
		mIdentifyLayout = (LinearLayout) findViewById(R.id.identify_layout);
		mPwdlayout = (LinearLayout) findViewById(R.id.pwd_layout);
		mGestureTxt = (TextView) findViewById(R.id.gesture_txt);
		mUserPhoneTxt = (TextView) findViewById(R.id.user_phone_txt);
	}

	/**
	 * Hides the identity section and shows the password, clear-data, logout and switch-account
	 * controls.
	 */
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("系统设置");
		mLeftBtn.setVisibility(View.VISIBLE);
		mIdentifyLayout.setVisibility(View.GONE);
		mPwdlayout.setVisibility(View.VISIBLE);
		mClearLayout.setVisibility(View.VISIBLE);
		mLoginOutBtn.setVisibility(View.VISIBLE);
		mChangeBtn.setVisibility(View.VISIBLE);
		//判断用户是否登录
		if (!TextUtils.isEmpty(getLoginToken())) {
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				mUserInfo = (User) bundle.get("userInfo");  
				// Status "0" is treated as success throughout this file.
				if(mUserInfo.getStatus().equals("0")){
					User.Data user = mUserInfo.getData();
					mUserName = user.getName(); 
					mUserPhone = user.getMobile();
					// Keeps the first three and the eighth to eleventh characters, e.g.
					// 13812345678 becomes 138****5678. The number needs at least 11 characters, or
					// substring throws.
					mUserPhoneTxt.setText(new StringBuilder(user.getMobile().substring(0, 3)).append("****").append(user.getMobile().substring(7, 11)).toString());
				}
			}
			new GetBankCardTask().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断是否设置交易密码
		int pwdStatus = TradePwdExists();
		if(pwdStatus == 1){
			mHasTradePwd = true;
			mPwdTxt.setText("交易密码");
			mSetTxt.setText("");
		}else if(pwdStatus ==2){
			mPwdTxt.setText("交易密码");
			mSetTxt.setText("未设置");
		}else{
			// Repeats the TradePasswordExistsTask request, but also writes the outcome into the
			// cache so later resumes skip the call.
			new AsyncTask<Object, Void, Response>() {

				@Override
				protected Response doInBackground(Object... params) {

					HashMap<String, Object> map = new HashMap<String, Object>();

					Response result = HttpHelper.getInstance().doHttpsPost(
							SettingsActivity.this,
							"https://www.lending.example/api/user/safety/tradePasswordExists.do", map,
							Response.class);

					return result;
				}

				@Override
				protected void onPostExecute(Response result) {
					super.onPostExecute(result);

					// A null response leaves the cache at 3, which is neither 1 nor 2, so the next
					// onResume queries again.
					TradePwdExists(3);
					if (result != null) {
						if (result.getStatus().equals("0")) {
							TradePwdExists(1);
							mHasTradePwd = true;
							mPwdTxt.setText("交易密码");
							mSetTxt.setText("");
						} else {
							TradePwdExists(2);
							mPwdTxt.setText("交易密码");
							mSetTxt.setText("未设置");
						}
					}

				}

			}.execute();
		}
		
		// Rechecked on every resume, so returning from GestureLockActivity updates the label.
		if(!TextUtils.isEmpty(getGestureKey())){
			//已设置
			mGestureTxt.setText("");
		}else{
			mGestureTxt.setText("未设置");
		}
	}

	/**
	 * Each handler either finishes, opens another screen or runs a request.
	 */
	@Override
	public void bindListener() {
		super.bindListener();
		mLeftTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		//添加银行卡
		mAddBankImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				finishActivity(AddBankActivity.class,bundle);
				
			}
		});
		//是否认证过身份信息
		mIDlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The card-state label written by GetBankCardTask acts as the state flag. "正在绑定中"
				// (pending) opens the result page. Any other non-empty text, such as 未绑定 or 绑定失败,
				// opens the add-card page. Empty text, which is set only for a bound card, opens
				// identity info with the card and user.
				String bank = mCardSetTxt.getText().toString();
				if (!TextUtils.isEmpty(bank)) {
					if (bank.equals("正在绑定中"))	//正在绑定中跳转绑定中页面
						startActivity(AddBankResActivity.class);
					else  //添加银行卡
						startActivity(AddBankActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bankCard", mBankCard);
					bundle.putSerializable("userInfo", mUserInfo);
					startActivity(IdentifyInfoActivity.class, bundle);
				}
			}
		});
		
		//判断用户是否绑过银行卡
		mBankCardLayout.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// Same mapping as the identity row, except that a bound card opens MyBankActivity
				// with the stored card response.
				String bank = mCardSetTxt.getText().toString();
				if (!TextUtils.isEmpty(bank)) {
					if(bank.equals("正在绑定中"))
						startActivity(AddBankResActivity.class);
					else
						startActivity(AddBankActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bankCard", mBankCard);
					startActivity(MyBankActivity.class, bundle);	
				}
			}
		});
		//关于
		mAboutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(MoreActivity.class);
				
			}
		});
		//修改登录密码
		mEditPwdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// pwdType tells LoginPwdActivity which flow to run: 1 for login password, 2 for
				// trade password, 3 for the gesture check.
				bundle.putInt("pwdType", 1);
				startActivity(LoginPwdActivity.class,bundle);
				
			}
		});
		//修改交易密码
		mEditTradePwdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// False until onResume or the server confirms a trade password, so a tap before
				// that opens the first-time setup flow.
				if(mHasTradePwd){
					Bundle bundle = new Bundle();
					bundle.putBoolean("isTradePwd", true);
					bundle.putInt("pwdType", 2);
					bundle.putString("phone", mUserPhone);
					bundle.putString("name", mUserName);
					startActivity(LoginPwdActivity.class, bundle);
				}else{
					startActivity(TradePwdSetOneActivity.class);
				}
				
			}
		});
		//设置手势密码
		mGestureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a stored gesture key the lock screen creates one; otherwise the user
				// verifies through LoginPwdActivity first.
				if(TextUtils.isEmpty(getGestureKey())){
					startActivity(GestureLockActivity.class);
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("pwdType", 3);
					startActivity(LoginPwdActivity.class, bundle);
				}
				
			}
		});
		//退出登录
		mLoginOutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the token and the saved password only after the server returns status
				// "0". A null or failed reply changes nothing, so the user stays logged in.
				new AsyncTask<String, Void, Response>() {
					
					@Override
					protected Response doInBackground(String... params) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						Response result = HttpHelper.getInstance().doHttpsPost(
								SettingsActivity.this, "https://www.lending.example/api/common/logout.do", map,Response.class);
						return result;
					}
					
					@Override
					protected void onPostExecute(Response result) {
						super.onPostExecute(result);
						if (result != null) {
							if (result.getStatus().equals("0")) {
								setLoginToken("");
								setPwd("");
								finishActivity(LoginActivity.class);
								mIsInvestedNewsMonth = 0;
								mIsInvestedNewsWeek = 0;
							}
						}
					}
				}.execute();
			}
		});
		
		//切换账号
		mChangeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens login without clearing the stored token or password.
				startActivity(LoginActivity.class);
				
			}
		});
		//清除数据
		mClearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(ClearDataActivity.class);
				
			}
		});
	}
	
	/**
	 * Shows the loading dialog, then routes by the first card. Status 0 opens the pending page,
	 * any other status opens MyBankActivity with the response, and an empty card list opens
	 * AddBankActivity. On a non-zero response status the message is always shown. If that message
	 * ends with the not-logged-in string, the credentials are also cleared and login is opened. A
	 * null reply only removes the dialog.
	 */
	public void enterMyBank() {
		showDialog(LOADING_DEFAULT);
		new AsyncTask<Void, Void, BankCard>() {

			@Override
			protected BankCard doInBackground(Void... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				BankCard result = HttpHelper.getInstance().doHttpsPost(
						SettingsActivity.this, "https://www.lending.example/api/member/bankCard.do", map,
						BankCard.class);

				return result;
			}

			@Override
			protected void onPostExecute(BankCard result) {
				super.onPostExecute(result);
				removeDialog(LOADING_DEFAULT);

				if (result != null) {
					if (result.getStatus() == 0) {
						if (result.getData() != null
								&& result.getData().length > 0) {
							// Only the first card in the array is considered.
							BankCard.Data info = result.getData()[0];
							if (info.getStatus() == 0) {
								finishActivity(AddBankResActivity.class);
							} else {
								Bundle b = new Bundle();
								b.putSerializable("bankCard", result);
								startActivity(MyBankActivity.class, b);
							}
						} else {
							Bundle b = new Bundle();
							startActivity(AddBankActivity.class, b);
						}
					} else {
						if (result.getMessage().endsWith(
								getString(R.string.user_unlogin))) {
							setLoginToken("");
							setPwd("");
							finishActivity(LoginActivity.class);
						}
						showMessage(result.getMessage());
					}
				}
			}
		}.execute();
	}

	/**
	 * Fetches the card list and stores the whole reply in mBankCard for the click handlers to
	 * forward. With status 0, the first card's status picks the labels: 0 is pending, 1 is bound
	 * and shows the number, 2 is failed. Any other card status changes only the visibility and the
	 * name. An empty list shows the no-card layout. A non-zero reply status leaves the labels
	 * untouched.
	 */
	class GetBankCardTask extends AsyncTask<Object, Void, BankCard> {

		@Override
		protected BankCard doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			BankCard result = HttpHelper.getInstance().doHttpsPost(
					SettingsActivity.this, "https://www.lending.example/api/member/bankCard.do", map,
					BankCard.class);

			return result;
		}

		@Override
		protected void onPostExecute(BankCard result) {
			super.onPostExecute(result);

			if (result != null) {
				// Assigned before the status check, so an error reply is also what gets forwarded.
				mBankCard = result;
				if (result.getStatus() == 0) {
					if (result.getData() != null
							&& result.getData().length > 0) {
						mCardLayout.setVisibility(View.VISIBLE);
						mNoCardLayout.setVisibility(View.GONE);
						BankCard.Data info = result.getData()[0];
						mCardNameTxt.setText(info.getName());
						switch (info.getStatus()) {
						case 0:
							mCardNoTxt.setText("正在绑定中");
							mCardSetTxt.setText("正在绑定中");
							mIdSetTxt.setText("未认证");
							break;

						case 1:
							mCardNoTxt.setText(info.getCardNo());
							// Empty text here is what both row handlers read as "card bound".
							mCardSetTxt.setText("");
							mIdSetTxt.setText("");
							break;
						case 2:
							mCardNoTxt.setText("绑定失败");
							mCardSetTxt.setText("绑定失败");
							mIdSetTxt.setText("未认证");
							break;
						default:
							break;
						}
					} else {
						mCardLayout.setVisibility(View.GONE);
						mNoCardLayout.setVisibility(View.VISIBLE);
						mCardSetTxt.setText("未绑定");
						mIdSetTxt.setText("未认证");
					}
				}
			}
		}
	}
	/**
	 * 获取用户信息
	 */
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {

		/**
		 * The loading dialog opened here is removed in onPostExecute whatever the result.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected User doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			User result = HttpHelper.getInstance().doHttpsPost(
					SettingsActivity.this, "https://www.lending.example/api/user/queryUserInfo.do", map,
					User.class);

			return result;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					
					User.Data user = result.getData();
					String name = user.getName();
					mUserName = name;
					if (name != null && !TextUtils.isEmpty(name)) {
						if (name.length() > 1) {
							// Replaces the first character with an asterisk, e.g. "abc" shows
							// "*bc"; a one-character name is shown unmasked.
							mUsernameTxt.setText("*"
									+ name.substring(1, name.length()));
						} else {
							mUsernameTxt.setText(name);
						}
						mUsernameTxt.setVisibility(View.VISIBLE);
					} else {
						mUsernameTxt.setVisibility(View.GONE);
					}
					mUserPhone = user.getMobile();
					// The masked phone replaces the "系统设置" title, with the same 11-character
					// requirement as in bindUI.
					mTitleTxt.setText(new StringBuilder(user.getMobile().substring(0, 3)).append("****").append(user.getMobile().substring(7, 11)).toString());
					String id = user.getIdentity();
					if (!TextUtils.isEmpty(id)) {
						if(id.length() > 4){
							// Shows the first three characters, seven asterisks and the last four,
							// e.g. an 18-character id becomes 14 characters. An id of one to four
							// characters leaves the previous text in place.
							mIdCardTxt.setText(new StringBuilder(id.substring(0, 3)).append("*******").append(id.substring(id.length()-4, id.length())).toString());
						}
					}else{
						mIdCardTxt.setText("");
					}
					
				} else {
					// A not-logged-in reply triggers a silent re-login with the saved username and
					// password. On success the new token is stored and both the user-info and
					// bank-card requests are rerun. Without saved credentials nothing is shown.
					if (result.getMessage().equals(
							getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(SettingsActivity.this) {

								@Override
								public void doPost(Response result) {

									if (result != null) {

										if (result.getStatus().equals("0")) {
											SettingsActivity.this.setLoginToken(SettingsActivity.getToken());
											new GetUserInfoTask().execute();
											new GetBankCardTask().execute();
										}

									}
								}
							}.execute(getUserName(), getPwd());

						}

					} else {
						showMessage(result.getMessage());
					}
				}
			} else {
				msgPromit();

			}
		}
	}
	/**
	 * 判断是否设置交易密码
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response> {

		/**
		 * Same request as the one in onResume, but the outcome is not written to the cache. A null
		 * reply leaves the labels and the flag unchanged.
		 */
		@Override
		protected Response doInBackground(Object... params) {

			HashMap<String, Object> map = new HashMap<String, Object>();

			Response result = HttpHelper.getInstance().doHttpsPost(
					SettingsActivity.this,
					"https://www.lending.example/api/user/safety/tradePasswordExists.do", map,
					Response.class);

			return result;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);

			if (result != null) {
				if (result.getStatus().equals("0")) {
					// Only ever set to true here; a later "not set" reply does not reset it.
					mHasTradePwd = true;
					mPwdTxt.setText("交易密码");
					mSetTxt.setText("");
				} else {
					mPwdTxt.setText("交易密码");
					mSetTxt.setText("未设置");
				}
			}

		}

	}

}
