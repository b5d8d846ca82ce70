/*
 * Drives the account settings screen: onCreate hands the layout to the base class, and on a
 * logged-in session two background requests load the user profile and the bank card. Their replies
 * mask the name, phone and ID number, and show or hide the card and identity rows. Each resume
 * works out whether a trade password exists from a cached status in the base class, and asks the
 * server only when that cache holds neither 1 nor 2. Click handlers choose a screen from state
 * those replies leave behind: mHasTradePwd, the card-status text and mBankCard. Logout and session
 * expiry clear the stored token and password before returning to login.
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

public class UserinfoActivity extends BaseActivity {
	private RelativeLayout mEditPwdLayout, mEditTradePwdLayout, mNoCardLayout, mIDlayout, mBankCardLayout,
			mAboutLayout, mGestureLayout, mCardLayout, mClearLayout;
	private TextView mUsernameTxt, mIdCardTxt, mCardNameTxt, mCardNoTxt, mPwdTxt, mSetTxt, mIdSetTxt, mCardSetTxt,
			mGestureTxt;
	private Button mLoginOutBtn, mChangeBtn;
	private ImageView mAddBankImg;
	/**
	 * Only ever set to true in this class, so once a trade password is seen it stays seen until
	 * the activity is recreated; it picks which trade password screen the row opens.
	 */
	private boolean mHasTradePwd = false;
	private String mUserName, mUserPhone;
	/**
	 * Starts as an empty instance so the identity and card click handlers have something to
	 * serialize before GetBankCardTask replies; a non-null reply replaces it even when its status
	 * is nonzero.
	 */
	private BankCard mBankCard = new BankCard();
	/**
	 * Replaced by the "userInfo" extra when one is present; otherwise the identity handler passes
	 * this empty instance on.
	 */
	private User mUserInfo = new User();
	private LinearLayout mIdentifyLayout, mPwdlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.userinfo);

	}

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
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("设置");
		mLeftBtn.setVisibility(View.VISIBLE);
		// 判断当前是否已登录
		if (!TextUtils.isEmpty(getLoginToken())) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				// 获取当前登录用户信息
				mUserInfo = (User) bundle.get("userInfo");
				// User status is a string here, while BankCard status is an int, so the two
				// replies are checked differently.
				if (mUserInfo.getStatus().equals("0")) {
					User.Data user = mUserInfo.getData();
					mUserName = user.getName();
					mUserPhone = user.getMobile();
					// Masks the middle of the phone number and needs it to be at least 11
					// characters, or substring throws; for example "01234567890" shows as
					// "012****7890".
					mTitleTxt.setText(user.getMobile().substring(0, 3) + "****"
							+ user.getMobile().substring(7, 11));

				}
			}
			// The user info and bank card requests run only when a login token is present, even if no user info
			// was passed in the extras.
			new GetUserInfoTask().execute();
			new GetBankCardTask().execute();

		} else {
			// Hiding these rows also hides the click targets that would need a user or card
			// loaded.
			mIdentifyLayout.setVisibility(View.GONE);
			mPwdlayout.setVisibility(View.GONE);
			mChangeBtn.setVisibility(View.GONE);
			mLoginOutBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached status is 1 for a known trade password and 2 for none; any other value falls
		// through to a fresh server check.
		int pwdStatus = TradePwdExists();
		if (pwdStatus == 1) {
			mHasTradePwd = true;
			mPwdTxt.setText("交易密码");
			mSetTxt.setText("");
		} else if (pwdStatus == 2) {
			mPwdTxt.setText("交易密码");
			mSetTxt.setText("未设置");
		} else {
			new AsyncTask<Object, Void, Response>() {
				protected Response doInBackground(Object... params) {
					// 设置请求参数（这里并没有参数）
					HashMap<String, Object> map = new HashMap<String, Object>();
					// 执行http请求并返回数据
					Response resposne = HttpHelper.getInstance().doHttpsPost(UserinfoActivity.this,
							"https://www.wallet.example/api/user/safety/tradePasswordExists.do", map, Response.class);
					return resposne;
				}

				protected void onPostExecute(Response result) {
					super.onPostExecute(result);
					// Storing 3 first means a null reply leaves the cache undecided, so the next
					// resume asks the server again; a non-null reply overwrites it with 1 or 2.
					TradePwdExists(3);
					if (result != null) {
						// 状态码为0表示数据正常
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

		// 设置手势密码状态
		if (TextUtils.isEmpty(getGestureKey())) {
			mGestureTxt.setText("未设置");
		} else {
			mGestureTxt.setText("");
		}
	}

	/**
	 * 绑定事件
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

		// 添加银行卡
		mAddBankImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				finishActivity(AddBankActivity.class, bundle);
			}
		});
		// 实名认证页面
		mIDlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The card-status text set by GetBankCardTask doubles as routing state: empty
				// means a bound card (status 1), the in-progress text opens the result screen, and
				// any other text, such as not bound or failed, opens the add-card flow.
				String bank = mCardSetTxt.getText().toString();
				if (!TextUtils.isEmpty(bank)) {
					if (bank.equals("正在绑定中")) {
						startActivity(AddBankResActivity.class);
					} else {
						startActivity(AddBankActivity.class);
					}
				} else {
					Bundle bundle = new Bundle();
					// Both the card and the user info go along so the identity screen can show
					// them without another request.
					bundle.putSerializable("bankCard", mBankCard);
					bundle.putSerializable("userInfo", mUserInfo);
					startActivity(IdentifyInfoActivity.class, bundle);
				}
			}
		});
		// 银行卡界面
		mBankCardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String bank = mCardSetTxt.getText().toString();
				if (!TextUtils.isEmpty(bank)) {
					if (bank.equals("正在绑定中")) {
						startActivity(AddBankResActivity.class);
					} else {
						startActivity(AddBankActivity.class);
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bankCard", mBankCard);
					startActivity(MyBankActivity.class, bundle);
				}
			}
		});
		// 关于我们界面
		mAboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(MoreActivity.class);
			}
		});

		// 登录密码修改页面
		mEditPwdLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("pwdType", 1);
				startActivity(LoginPwdActivity.class, bundle);
			}
		});

		// 交易密码页面
		mEditTradePwdLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a known trade password the shared password screen opens in mode 2 with the
				// phone and name from the profile reply; otherwise the set-up flow starts.
				if (mHasTradePwd) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isTradePwd", true);
					bundle.putInt("pwdType", 2);
					bundle.putString("phone", mUserPhone);
					bundle.putString("name", mUserName);
					startActivity(LoginPwdActivity.class, bundle);
				} else {
					startActivity(TradePwdSetOneActivity.class);
				}
			}
		});

		// 设置手势页面
		mGestureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mode 3 on the shared password screen is used only when a gesture key already
				// exists; without one the gesture lock screen opens directly.
				if (TextUtils.isEmpty(getGestureKey())) {
					startActivity(GestureLockActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("pwdType", 3);
					startActivity(LoginPwdActivity.class, bundle);
				}
			}
		});

		// 退出登录
		mLoginOutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<String, Void, Response>() {

					@Override
					protected Response doInBackground(String... params) {
						// 设置请求参数（这里并没有参数）
						HashMap<String, Object> map = new HashMap<String, Object>();
						// 执行http请求并返回数据
						Response resposne = HttpHelper.getInstance().doHttpsPost(UserinfoActivity.this,
								"https://www.wallet.example/api/common/logout.do", map, Response.class);
						return resposne;
					}

					protected void onPostExecute(Response result) {
						super.onPostExecute(result);
						if (result != null) {
							// 状态码为0表示数据正常
							if (result.getStatus().equals("0")) {
								// Token and password are cleared only on a status "0" reply; a
								// failed or null logout leaves the session stored and the screen
								// unchanged.
								setLoginToken("");
								setPwd("");
								finishActivity(LoginActivity.class);
								// These inherited counters are reset so a later login starts from
								// zero.
								mIsInvestedNewsMonth = 0;
								mIsInvestedNewsWeek = 0;
							}
						}
					};
				}.execute();
			}
		});

		// 切换账号
		mChangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(LoginActivity.class);
			}
		});

		// 清除缓存
		mClearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ClearDataActivity.class);
			}
		});
	}

	/**
	 * 进入我的银行卡
	 */
	public void enterMyBank() {
		// 显示加载dialog
		showDialog(LOADING_DEFAULT);
		// Same request as GetBankCardTask, but it navigates instead of filling views: no card
		// opens add-card, a first card in status 0 finishes into the result screen, and any other
		// status opens the card detail with the whole reply.
		new AsyncTask<Void, Void, BankCard>() {
			protected BankCard doInBackground(Void... params) {
				// 设置请求参数
				HashMap<String, Object> subMap = new HashMap<String, Object>();

				// 执行http请求并返回数据
				BankCard bankCard = HttpHelper.getInstance().doHttpsPost(UserinfoActivity.this,
						"https://www.wallet.example/api/member/bankCard.do", subMap, BankCard.class);
				return bankCard;
			}

			protected void onPostExecute(BankCard result) {
				super.onPostExecute(result);
				// 移除加载dialog
				removeDialog(LOADING_DEFAULT);
				if (result != null) {
					// 判断状态码，是否数据正常
					if (result.getStatus() == 0) {
						if (result.getData() != null && result.getData().length > 0) {
							BankCard.Data info = result.getData()[0];
							if (info.getStatus() == 0) {
								finishActivity(AddBankResActivity.class);
							} else {
								Bundle bundle = new Bundle();
								bundle.putSerializable("bankCard", result);
								startActivity(MyBankActivity.class, bundle);
							}
						} else {
							Bundle bundle = new Bundle();
							startActivity(AddBankActivity.class, bundle);
						}

					} else {
						// 判断是否因未登录而失败
						if (result.getMessage().endsWith(getString(R.string.user_unlogin))) {
							// A message ending with the not-logged-in text is treated as an
							// expired session, so stored credentials are cleared before moving to
							// login; the message is still shown afterwards.
							setLoginToken("");
							setPwd("");
							finishActivity(LoginActivity.class);
						}
						// 显示错误信息
						showMessage(result.getMessage());
					}
				}
			}
		}.execute();
	}

	// 获取用户银行卡数据
	class GetBankCardTask extends AsyncTask<Object, Void, BankCard> {

		@Override
		protected BankCard doInBackground(Object... params) {
			// 设置请求参数（这里并没有参数）
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 执行http请求并返回数据
			BankCard resposne = HttpHelper.getInstance().doHttpsPost(UserinfoActivity.this,
					"https://www.wallet.example/api/member/bankCard.do", map, BankCard.class);
			return resposne;
		}

		@Override
		protected void onPostExecute(BankCard result) {
			super.onPostExecute(result);
			if (result != null) {
				// Stored before the status check, so a failed reply still becomes what the click
				// handlers pass on.
				mBankCard = result;
				// 状态码为0表示数据正常
				if (result.getStatus() == 0) {
					// 根据是否有持卡数据，显示隐藏无卡布局，有卡布局
					if (result.getData() != null && result.getData().length > 0) {
						mCardLayout.setVisibility(View.VISIBLE);
						mNoCardLayout.setVisibility(View.GONE);
						BankCard.Data info = result.getData()[0];
						mCardNameTxt.setText(info.getName());
						// Only the first card is read. Status 0 is binding in progress, 1 is bound
						// and shows the number, and 2 is failed; any other value leaves the texts
						// unchanged.
						switch (info.getStatus()) {
						case 0:
							mCardNoTxt.setText("正在绑定中");
							mCardSetTxt.setText("正在绑定中");
							mIdSetTxt.setText("未认证");
							break;
						case 1:
							mCardNoTxt.setText(info.getCardNo());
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
						// An empty or missing card array shows the no-card layout and sets the
						// status texts that send both rows to the add-card flow.
						mCardLayout.setVisibility(View.GONE);
						mNoCardLayout.setVisibility(View.VISIBLE);
						mCardSetTxt.setText("未绑定");
						mIdSetTxt.setText("未认证");
					}
				}
			}
		}

	}

	// 获取用户个人信息数据
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is removed in onPostExecute whatever the reply, including null.
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected User doInBackground(Void... params) {
			// 设置请求参数（这里并没有参数）
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 执行http请求并返回数据
			User resposne = HttpHelper.getInstance().doHttpsPost(UserinfoActivity.this,
					"https://www.wallet.example/api/user/queryUserInfo.do", map, User.class);
			return resposne;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				// 状态码为0表示数据正常
				if (result.getStatus().equals("0")) {
					User.Data user = result.getData();
					String name = user.getName();
					mUserName = name;
					// A name longer than one character keeps all but its first character, e.g.
					// "Alice" shows as "*lice"; a one-character name is shown as is.
					if (name != null && !TextUtils.isEmpty(name)) {
						if (name.length() > 1) {
							mUsernameTxt.setText("*" + name.substring(1, name.length()));
						} else {
							mUsernameTxt.setText(name);
						}
						mUsernameTxt.setVisibility(View.VISIBLE);
					} else {
						mUsernameTxt.setVisibility(View.GONE);
					}
					mUserPhone = user.getMobile();
					// Overwrites the title with the masked phone from this fresher reply, under
					// the same 11-character requirement as bindUI.
					mTitleTxt.setText(user.getMobile().substring(0, 3) + "****"
							+ user.getMobile().substring(7, 11));
					// 处理用户身份证
					String id = user.getIdentity();
					if (!TextUtils.isEmpty(id)) {
						// Shows the first 3 and last 4 characters around seven stars, e.g.
						// "ABCDEFGHIJ" becomes "ABC*******GHIJ"; an ID of 1 to 4 characters leaves
						// the previous text in place.
						if (id.length() > 4) {
							mIdCardTxt.setText(id.substring(0, 3) + "*******"
									+ id.substring(id.length() - 4, id.length()));
						}
					} else {
						mIdCardTxt.setText("");
					}
				} else if (result.getMessage().equals(getString(R.string.user_unlogin))) {
					// 登录已失效，尝试重新登录
					if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
						// Automatic re-login runs only when both a saved user name and password
						// exist; otherwise an expired session shows nothing here.
						new LoginAsyncTask(UserinfoActivity.this) {
							@Override
							public void doPost(Response result) {
								if (result != null) {
									// 状态码为0表示数据正常
									if (result.getStatus().equals("0")) {
										// The token from the successful login is saved before both
										// loaders run again, so their requests go out under the
										// new session.
										UserinfoActivity.this.setLoginToken(UserinfoActivity.getToken());
										// 防止登陆成功，但是没有重新获取数据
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
			} else {
				// A null reply means the request itself gave nothing back, so the base class
				// prompt is shown instead of a server message.
				msgPromit();
			}
		}
	}

	// 是否存在交易密码数据
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response> {

		/**
		 * Same check as the inline task in onResume, but it does not update the cached status in
		 * the base class.
		 */
		@Override
		protected Response doInBackground(Object... params) {
			// 设置请求参数（这里并没有参数）
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 执行http请求并返回数据
			Response resposne = HttpHelper.getInstance().doHttpsPost(UserinfoActivity.this,
					"https://www.wallet.example/api/user/safety/tradePasswordExists.do", map, Response.class);
			return resposne;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null) {
				// 状态码为0表示数据正常
				if (result.getStatus().equals("0")) {
					// On status "0" it sets the same flag and labels as the onResume path, and a
					// null reply leaves them untouched.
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
