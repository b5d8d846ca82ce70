/*
 * Shows the signed-in user's account screen and sends each row tap to the screen that changes it.
 * The screen shows the masked name, phone and ID number, the bank-card binding state, and whether
 * a trade password and a gesture password are set. populateUI looks up the views that bindUI and
 * bindListener later use, so it must run before them. bindUI starts the user-info and bank-card
 * requests, and onResume rechecks both password states every time the screen comes back.
 * Background tasks POST to fixed HTTPS endpoints through HttpHelper and write their results into
 * shared fields (mUserName, mUserPhone, mBankCard, mHasTradePwd) that the click handlers read at
 * tap time. The card status label is also used as state: several handlers branch on its text.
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
import java.util.Map;

/**
 * 我的
 */
public class MyInfoActivity extends BaseActivity {

	private RelativeLayout mIDlayout;// 认证布局

	private RelativeLayout mBankCardLayout;// 银行卡布局

	private RelativeLayout mAboutLayout;

	private RelativeLayout mEditPwdLayout;// 编辑密码

	private RelativeLayout mEditTradePwdLayout;// 修改交易密码

	private RelativeLayout gestureLayout;// 设置手势密码

	private RelativeLayout mClearLayout;// 清除数据

	private TextView mUsernameTxt;// 用户名
	private TextView mIdCardTxt;// 身份证

	private TextView mCardNameTxt;// 持卡人姓名

	private TextView mCardNoTxt;// 卡号
	private TextView mPwdTxt;
	private TextView mSetTxt;

	private ImageView mAddBankImg;// 添加银行卡

	private Button mLoginOutBtn;// 注销按钮

	private TextView mIdSetTxt, mCardSetTxt;// 认证状态、绑定状态

	private Button mChangeBtn;// 切换账号

	private RelativeLayout mNoCardLayout;// 没有绑定银行卡布局

	private RelativeLayout mCardLayout;// 已绑定银行卡

	private String mUserName;

	private String mUserPhone;

	private TextView mUserPhoneTxt;// 用户手机号码
	// 认证布局
	private LinearLayout mIdentifyLayout;

	// 密码布局
	private LinearLayout mPwdlayout;

	/**
	 * Only ever set to true in the shown code. It decides whether the trade-password row opens the
	 * change flow or the first-time setup flow.
	 */
	private boolean mHasTradePwd = false;// 是否设置过交易密码

	/**
	 * Starts as an empty BankCard so the click handlers always have something to pass on. Every
	 * non-null GetBankCardTask result replaces it, error responses included.
	 */
	private BankCard mBankCard = new BankCard();// 我的银行卡

	private TextView gestureTxt;

	/**
	 * Replaced in bindUI by the "userInfo" intent extra when extras exist, then forwarded to
	 * IdentifyInfoActivity.
	 */
	private User mUserInfo = new User();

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
		gestureLayout = (RelativeLayout) findViewById(R.id.gesture_layout);
		mClearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
		mIdSetTxt = (TextView) findViewById(R.id.id_set_txt);
		mCardSetTxt = (TextView) findViewById(R.id.card_set_txt);
		mChangeBtn = (Button) findViewById(R.id.change_btn);
		mIdentifyLayout = (LinearLayout) findViewById(R.id.identify_layout);
		mPwdlayout = (LinearLayout) findViewById(R.id.pwd_layout);
		gestureTxt = (TextView) findViewById(R.id.gesture_txt);

		mUserPhoneTxt = (TextView) findViewById(R.id.user_phone_txt);

	}

	@Override
	public void bindUI() {
		super.bindUI();
		// Overwritten with the masked phone number once GetUserInfoTask succeeds.
		mTitleTxt.setText("我的信息");
		mLeftBtn.setVisibility(View.VISIBLE);
		mIdentifyLayout.setVisibility(View.VISIBLE);
		// The password block, clear-data row, logout button and switch-account button start
		// hidden. Their listeners are still attached in bindListener.
		mPwdlayout.setVisibility(View.GONE);
		mClearLayout.setVisibility(View.GONE);
		mLoginOutBtn.setVisibility(View.GONE);
		mChangeBtn.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(getLoginToken())) {

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				mUserInfo = (User) bundle.get("userInfo");
				if (mUserInfo.getStatus().equals("0")) {
					User.Data user = mUserInfo.getData();
					mUserName = user.getName();
					mUserPhone = user.getMobile();
					// Keeps characters 0-2 and 7-10 of the mobile, so "13812345678" becomes
					// "138****5678". This assumes the mobile has at least 11 characters, because
					// substring throws on a shorter value.
					mUserPhoneTxt.setText(user.getMobile().substring(0, 3)
							+ "****"
							+ user.getMobile().substring(7, 11));
				}
			}

			// User and card state are fetched only when a login token exists. Without one, the labels
			// keep their layout defaults.
			new GetUserInfoTask().execute();
			new GetBankCardTask().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 查看是否设置过交易密码
		int flag = TradePwdExists();
		if (flag == 1) {
			mHasTradePwd = true;
			mPwdTxt.setText("交易密码");
			mSetTxt.setText("");
		} else if (flag == 2) {
			mPwdTxt.setText("交易密码");
			mSetTxt.setText("未设置");
		} else {
			new AsyncTask<Object, Void, Response>() {

				@Override
				protected Response doInBackground(Object... params) {
					Map<String, Object> parmes = new HashMap<String, Object>();
					return HttpHelper
							.getInstance()
							.doHttpsPost(
									MyInfoActivity.this,
									"https://www.lender.example/api/user/safety/tradePasswordExists.do",
									parmes, Response.class);
				}

				protected void onPostExecute(Response result) {
					super.onPostExecute(result);

					// Writes 3 first and replaces it with 1 or 2 only when a response arrives.
					// After a failed request the flag stays at neither, so the next onResume
					// queries again.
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
				};

			}.execute();
		}
		// An empty gesture key shows the row as not set. Because this runs in onResume, the label
		// updates after returning from GestureLockActivity.
		if (TextUtils.isEmpty(getGestureKey())) {
			gestureTxt.setText("未设置");
		} else {
			gestureTxt.setText("");
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLeftTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAddBankImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle b = new Bundle();
				finishActivity(AddBankActivity.class, b);
			}
		});
		mIDlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The identity row routes on the card status label, not the identity label.
				// Pending binding opens the binding-result screen, and any other non-empty text
				// (failed, unbound) opens card binding. Only an empty label, which GetBankCardTask
				// leaves for a bound card, reaches the identity details.
				String setText = mCardSetTxt.getText().toString();
				if (!TextUtils.isEmpty(setText))
				{
					// The string must match exactly the text written in GetBankCardTask's status 0
					// branch.
					if (setText.equals("正在绑定中"))
						startActivity(AddBankResActivity.class);
					else
						startActivity(AddBankActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bankCard", mBankCard);
					bundle.putSerializable("userInfo", mUserInfo);
					startActivity(IdentifyInfoActivity.class, bundle);
				}
			}
		});

		mBankCardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the same label rule as the identity row. The difference is that a bound
				// card opens MyBankActivity with the last fetched mBankCard.
				String setText = mCardSetTxt.getText().toString();
				if (!TextUtils.isEmpty(setText))
				{
					if (setText.equals("正在绑定中"))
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
		mAboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(MoreActivity.class);
			}
		});
		mEditPwdLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 账户安全-修改登录密码

				Bundle bundle = new Bundle();
				// The three handlers that open LoginPwdActivity pass pwdType 1, 2 and 3 to tell
				// the login-password, trade-password and gesture flows apart.
				bundle.putInt("pwdType", 1);
				startActivity(LoginPwdActivity.class, bundle);

			}
		});

		mEditTradePwdLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 设置或修改交易密码
				if (mHasTradePwd) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isTradePwd", true);
					bundle.putInt("pwdType", 2);
					// The phone and name come from GetUserInfoTask or the intent extra. They are
					// null if neither has supplied them before the tap.
					bundle.putString("phone", mUserPhone);
					bundle.putString("name", mUserName);
					startActivity(LoginPwdActivity.class, bundle);
				} else
					startActivity(TradePwdSetOneActivity.class);
			}
		});
		// 设置手势密码
		gestureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no stored gesture key the user goes straight to drawing one. Otherwise a
				// pwdType 3 check in LoginPwdActivity comes first.
				if (TextUtils.isEmpty(getGestureKey())) {
					startActivity(GestureLockActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("pwdType", 3);
					startActivity(LoginPwdActivity.class, bundle);
				}
			}
		});
		mLoginOutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The logout request sends an empty parameter map. A null or non-"0" response does
				// nothing, so the user stays on this screen still signed in.
				new AsyncTask<String, Void, Response>() {

					@Override
					protected Response doInBackground(String... params) {
						Map<String, Object> param = new HashMap<String, Object>();
						return HttpHelper.getInstance().doHttpsPost(
								MyInfoActivity.this,
								"https://www.lender.example/api/common/logout.do",
								param, Response.class);
					}

					protected void onPostExecute(Response result) {
						super.onPostExecute(result);
						if (result != null)
							if (result.getStatus().equals("0")) {
								// On success the token and the stored password are cleared and the
								// investment reminder counters are reset, so the next login starts
								// fresh.
								setLoginToken("");

								setPwd("");
								finishActivity(LoginActivity.class);
								// 重置投资提醒状态
								mIsInvestedNewsMonth = 0;
								mIsInvestedNewsWeek = 0;
							}
					};
				}.execute();

			}
		});
		mChangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(LoginActivity.class);
			}
		});

		mClearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(ClearDataActivity.class);
			}
		});
	}

	/**
	 * Fetches the card behind a loading dialog and routes on the first card's state. Status 0
	 * (pending) goes to the binding-result screen, any other status goes to MyBankActivity with
	 * the full result, and an empty card list goes to AddBankActivity.
	 */
	public void enterMyBank() {

		showDialog(LOADING_DEFAULT);
		new AsyncTask<Void, Void, BankCard>() {

			@Override
			protected BankCard doInBackground(Void... params) {
				Map<String, Object> param = new HashMap<String, Object>();
				return HttpHelper.getInstance().doHttpsPost(
						MyInfoActivity.this,
						"https://www.lender.example/api/member/bankCard.do", param,
						BankCard.class);
			}

			protected void onPostExecute(BankCard result) {
				super.onPostExecute(result);
				removeDialog(LOADING_DEFAULT);
				if (result != null) {
					// BankCard reports status as an int, while User and Response compare it as the
					// string "0".
					if (result.getStatus() == 0) {
						if (null != result.getData()
								&& result.getData().length > 0) {
							com.cyvazo.qsd.bean.BankCard.Data bankCard = result
									.getData()[0];
							if (bankCard.getStatus() == 0) {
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
						// Uses endsWith, so any message that ends with the not-logged-in text
						// clears the stored credentials and returns to login. The message is shown
						// in both branches.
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
	 * Loads the user profile behind a loading dialog and fills the masked name, title phone and ID
	 * labels. If the session has expired it silently logs in again with the stored credentials and
	 * retries.
	 */
	class GetUserInfoTask extends AsyncTask<Void, Void, User> {
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		};

		@Override
		protected User doInBackground(Void... params) {
			Map<String, Object> parmes = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(
					MyInfoActivity.this,
					"https://www.lender.example/api/user/queryUserInfo.do", parmes,
					User.class);
		}

		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					User.Data user = result.getData();
					// 用户名
					String username = user.getName();
					mUserName = username;
					if (null != username && !TextUtils.isEmpty(username)) {
						// Masks only the first character, so "张三丰" becomes "*三丰". A one-character
						// name is shown unmasked.
						if (username.length() > 1)
							mUsernameTxt.setText("*"
									+ username.substring(1, username.length()));
						else
							mUsernameTxt.setText(username);
						mUsernameTxt.setVisibility(View.VISIBLE);
					} else
						mUsernameTxt.setVisibility(View.GONE);

					mUserPhone = user.getMobile();
					// 设置用户手机号码
					mTitleTxt.setText(user.getMobile().substring(0, 3) + "****"
							+ user.getMobile().substring(7, 11));
					// 身份证
					String id = user.getIdentity();
					if (!TextUtils.isEmpty(id)) {
						// Keeps the first 3 and last 4 characters with seven stars between. For
						// example, "110101199001011234" becomes "110*******1234". IDs of 1 to 4
						// characters leave the label unchanged.
						if (id.length() > 4) {
							mIdCardTxt.setText(id.substring(0, 3)
									+ "*******"
									+ id.substring(id.length() - 4, id.length()));
						}
					} else
						mIdCardTxt.setText("");
				} else {
					// Unlike enterMyBank this is an exact match. The silent re-login runs only
					// when both a stored username and a stored password exist, and otherwise
					// nothing is shown.
					if (result.getMessage().equals(
							getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName())
								&& !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(MyInfoActivity.this) {

								@Override
								public void doPost(Response result) {
									if (result != null
											&& result.getStatus().equals("0")) {
										// The login token is set before both tasks are started
										// again, so the retried requests run after it is stored.
										MyInfoActivity.this.setLoginToken(MyInfoActivity.getToken());
										new GetUserInfoTask().execute();

										new GetBankCardTask().execute();
									}
								}

							}.execute(getUserName(), getPwd());
						}
					} else
						showMessage(result.getMessage());
				}
			} else
				msgPromit();
		}

	}

	/**
	 * 获取我的银行卡
	 */
	class GetBankCardTask extends AsyncTask<Object, Void, BankCard> {

		@Override
		protected BankCard doInBackground(Object... params) {
			Map<String, Object> parmes = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(
					MyInfoActivity.this,
					"https://www.lender.example/api/member/bankCard.do", parmes,
					BankCard.class);
		}

		protected void onPostExecute(BankCard result) {
			super.onPostExecute(result);
			if (result != null) {
				// Stored before the status check, so the click handlers can forward even a failed
				// response.
				mBankCard = result;
				if (result.getStatus() == 0) {
					if (null != result.getData()
							&& result.getData().length > 0) {
						mCardLayout.setVisibility(View.VISIBLE);
						mNoCardLayout.setVisibility(View.GONE);
						com.cyvazo.qsd.bean.BankCard.Data bankCard = result
								.getData()[0];
						mCardNameTxt.setText(bankCard.getName());
						// Status 0 is pending and 2 is failed. Both mark identity as unverified
						// and put the state text into the card label that the click handlers
						// branch on. Status 1 shows the card number and empties both labels.
						// Unknown codes leave the previous text.
						switch (bankCard.getStatus()) {
						case 0:
							mCardNoTxt.setText("正在绑定中");
							mCardSetTxt.setText("正在绑定中");
							mIdSetTxt.setText("未认证");
							break;
						case 1:
							mCardNoTxt.setText(bankCard.getCardNo());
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
						// An empty or missing card list shows the add-card layout and marks card
						// and identity as not done.
						mCardLayout.setVisibility(View.GONE);
						mNoCardLayout.setVisibility(View.VISIBLE);
						mCardSetTxt.setText("未绑定");
						mIdSetTxt.setText("未认证");
					}
				}
			}
		};
	}

	/**
	 * Sends the same request and makes the same label updates as the onResume check, but does not
	 * record the 1/2/3 flag.
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response> {

		@Override
		protected Response doInBackground(Object... params) {
			Map<String, Object> parmes = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(
					MyInfoActivity.this,
					"https://www.lender.example/api/user/safety/tradePasswordExists.do",
					parmes, Response.class);
		}

		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus().equals("0")) {
					mHasTradePwd = true;
					mPwdTxt.setText("交易密码");
					mSetTxt.setText("");
				} else {
					mPwdTxt.setText("交易密码");
					mSetTxt.setText("未设置");
				}
			}
		};
	}

}
