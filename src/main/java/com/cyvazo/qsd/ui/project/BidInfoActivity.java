/*
 * Shows one debt offered for investment, checks the amount the user types and submits an
 * investment with a trade password, an optional red envelope and an optional interest coupon.
 * bindUI reads the DebtInfo extra into the labels and starts a query for unused envelopes and
 * coupons, and onResume reloads the account balance into mMoneyMax. Each amount edit recomputes
 * the expected income and, once the amount reaches the unit amount, clears any picked envelope or
 * coupon and counts the ones that now apply. Picks come back from UseRedPackActivity under request
 * code 1000. onPause reports how long the screen was open.
 */
package com.cyvazo.qsd.ui.project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.bean.RedEnvelopeInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.UseRedEnvelope;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.ActionAsyncTask;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.my.ChargeActivity;
import com.cyvazo.qsd.ui.my.GetTradePwdOneActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

public class BidInfoActivity extends BaseActivity {

	private TextView mBidDurationTxt; // 投标期限
	private TextView mRepayMoneyTxt; // 待收收益
	private EditText mAmountEdt; // 投标金额
	private TextView mRateTxt; // 投标利率
	private LinearLayout mUseRedPackLayout; // 使用红包
	private LinearLayout mCouponLayout; // 加息券
	private Button mBidBtn; // 提交投标
	private DebtInfo mDebtInfo;
	private EditText mPwdEdt; // 支付密码
	private TextView mAccountTxt; // 账户余额
	private Button mRechargeBtn; // 充值
	private TextView mRedPackTxt; // 选择红包
	private TextView mCouponTxt;
	/**
	 * Empty string means no red envelope is picked; it is sent as is in the invest request.
	 */
	private String mRedEnvelopeId = ""; // 选择的红包id
	/**
	 * Last item returned by the picker; its rate and useDays drive the coupon income in
	 * onActivityResult.
	 */
	private RedEnvelopeInfo mRedEnvelopeInfo;
	private TextView mGetTradePwdTxt;
	/**
	 * Available balance parsed from the account query; it stays 0 until QueryAccountInfoTask
	 * succeeds, so the bid check then allows only the red envelope money.
	 */
	private double mMoneyMax;
	private View mCouponLine;
	/**
	 * Empty string means no coupon is picked; it is passed straight to InvestTask.
	 */
	private String mInterestCouponId = ""; // 加息券ID

	/**
	 * Set when the object is built, not on each resume, so every onPause report measures from
	 * creation.
	 */
	private long mStart = System.currentTimeMillis();
	private String mComeFrom = "";
	/**
	 * Value of the picked red envelope, set only in onActivityResult; the bid check adds it to
	 * mMoneyMax.
	 */
	private double mRedMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.bid_info);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		mBidDurationTxt = (TextView) findViewById(R.id.bid_duration_txt);
		mRepayMoneyTxt = (TextView) findViewById(R.id.bid_dqsy_txt);
		mAmountEdt = (EditText) findViewById(R.id.amount_edt);
		mRateTxt = (TextView) findViewById(R.id.bid_rate_txt);
		mUseRedPackLayout = (LinearLayout) findViewById(R.id.use_redpack_layout);
		mCouponLayout = (LinearLayout) findViewById(R.id.use_coupon_layout);
		mBidBtn = (Button) findViewById(R.id.bid_submit_btn);
		mPwdEdt = (EditText) findViewById(R.id.tradepwd_edt);
		mAccountTxt = (TextView) findViewById(R.id.account_txt);
		mRechargeBtn = (Button) findViewById(R.id.recharge_btn);
		mRedPackTxt = (TextView) findViewById(R.id.redpack_txt);
		mCouponTxt = (TextView) findViewById(R.id.coupon_txt);
		mGetTradePwdTxt = (TextView) findViewById(R.id.get_trade_pwd);
		mCouponLine = (View) findViewById(R.id.coupon_line);

		// These inherited views back the keyboard toolbar: the done button hides the keyboard, and
		// previous/next move focus between the amount and password fields.
		activityRootView = findViewById(R.id.root_layout);
		mKeyHideBtn = (Button) findViewById(R.id.key_finish);

		mPreFocusBtn = (Button) findViewById(R.id.pre_focus);
		mNextFocusBtn = (Button) findViewById(R.id.next_focus);
	}

	@Override
	public void bindUI() {
		super.bindUI();

		mTitleTxt.setText("车金融160101");
		mLeftTxt.setVisibility(View.VISIBLE);
		mLeftTxt.setText("返回");
		mLeftBtn.setVisibility(View.VISIBLE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Overwritten in onResume by getComeFrom(), so this extra only matters until the first
			// resume.
			mComeFrom = bundle.getString("comeFrom");
			mDebtInfo = (DebtInfo) bundle.get("debtInfo");
			if (mDebtInfo != null) {
				mTitleTxt.setText(mDebtInfo.getTitle());

				// 转让利率
				mRateTxt.setText(MyUtils.getNumber(mDebtInfo
						.getTransferRate() + "")
						+ "%");

				mBidDurationTxt.setText(mDebtInfo.getDaysLeft() + "天");

				// 起投金额
				mAmountEdt.setHint(mDebtInfo.getUnitAmount() + "元起投，最多可投"
						+ mDebtInfo.getBalance() + "元");

				// Newcomer project debts cap the hint at 10000: a balance of 50000 shows a maximum
				// of 10000, while 8000 shows 8000. The bid button enforces the same cap.
				if (mDebtInfo.getCategoryDesc() != null
						&& !TextUtils.isEmpty(mDebtInfo.getCategoryDesc())) {
					if (mDebtInfo.getCategoryDesc().equals("新手项目")) {
						if (mDebtInfo.getBalance() > 10000) {
							mAmountEdt.setHint(mDebtInfo.getUnitAmount()
									+ "元起投，最多可投" + "10000元");
						} else {
							mAmountEdt.setHint(mDebtInfo.getUnitAmount()
									+ "元起投，最多可投" + mDebtInfo.getBalance() + "元");
						}
					}

				}
			}
		}

		// Runs once per bindUI and hides the envelope and coupon rows when the user holds none
		// unused.
		new GetUnUsedListTask().execute();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mComeFrom = getComeFrom();
		new QueryAccountInfoTask().execute();

		// The activity itself, through BaseActivity, is the layout listener; it is added on every
		// resume.
		activityRootView.addOnLayoutChangeListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindListener() {
		super.bindListener();

		mKeyHideBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state, so this hides it while it is showing.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		mAmountEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// With the amount field focused, "previous" is disabled and "next" enabled; the
				// password listener and the two buttons set the opposite state.
				if (hasFocus) {
					mPreFocusBtn.setBackground(getResources().getDrawable(
							R.drawable.back_btn_up));
					mNextFocusBtn.setBackground(getResources().getDrawable(
							R.drawable.right_btn_up1));
					mNextFocusBtn.setEnabled(true);
					mPreFocusBtn.setEnabled(false);
				}
			}
		});

		mPwdEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This runs on losing focus as well as gaining it, because hasFocus is not
				// checked.
				mNextFocusBtn.setBackground(getResources().getDrawable(
						R.drawable.right_btn_up));
				mPreFocusBtn.setBackground(getResources().getDrawable(
						R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});

		mNextFocusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPwdEdt.requestFocus();
				mNextFocusBtn.setBackground(getResources().getDrawable(
						R.drawable.right_btn_up));
				mPreFocusBtn.setBackground(getResources().getDrawable(
						R.drawable.back_btn_up1));
				mNextFocusBtn.setEnabled(false);
				mPreFocusBtn.setEnabled(true);
			}
		});
		mPreFocusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAmountEdt.requestFocus();
				mPreFocusBtn.setBackground(getResources().getDrawable(
						R.drawable.back_btn_up));
				mNextFocusBtn.setBackground(getResources().getDrawable(
						R.drawable.right_btn_up1));
				mNextFocusBtn.setEnabled(true);
				mPreFocusBtn.setEnabled(false);
			}
		});

		mGetTradePwdTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isTradePwd", true);
				bundle.putString("comeFrom", getString(R.string.a7));
				// comeFrom is stored both in the bundle and in the base state so the analytics
				// report knows the source page.
				setComeFrom(getString(R.string.a7));
				startActivity(GetTradePwdOneActivity.class, bundle);
			}
		});

		mBidBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String investAmount = mAmountEdt.getText().toString();
				String pwd = mPwdEdt.getText().toString();
				// Checks run in order: empty amount, below the unit amount, not a multiple of it,
				// empty password, more than balance plus envelope, then the newcomer cap. With
				// unit 100, 250 fails the multiple check because 250 % 100 = 50.
				if (TextUtils.isEmpty(investAmount)) {
					showMessage("请输入投资金额~");
				} else {
					double investMoney = Double.parseDouble(investAmount);
					if (Double.parseDouble(investAmount) < mDebtInfo
							.getUnitAmount()) {
						showMessage("投资金额不少于起投金额");
					} else if (investMoney % mDebtInfo.getUnitAmount() != 0) {
						showMessage("投资金额必须是起投金额的整数倍");
					} else if (TextUtils.isEmpty(pwd)) {
						showMessage("请输入支付密码~");
					} else if (investMoney > mMoneyMax + mRedMoney) {
						Bundle bundle = new Bundle();
						bundle.putInt("dialogType", 7);
						bundle.putString("money", mMoneyMax + "");
						startActivity(FocusActivity.class, bundle);
					} else {
						if (mDebtInfo.getCategoryDesc() != null
								&& !TextUtils.isEmpty(mDebtInfo
										.getCategoryDesc())) {
							if (mDebtInfo.getCategoryDesc().equals("新手项目")) {
								if (investMoney > 10000) {
									showMessage("最多可投10000");
									return;
								}
							}

						}
						// Disabled until InvestTask.onPostExecute re-enables it, so a second tap
						// cannot send a duplicate order.
						mBidBtn.setEnabled(false);
						// The order must match InvestTask's indices: amount, debt id, envelope id,
						// password, coupon id.
						new InvestTask().execute(new String[] { investAmount,
								mDebtInfo.getId() + "", mRedEnvelopeId, pwd,
								mInterestCouponId });
					}
				}

			}
		});

		mRechargeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("money", mMoneyMax + "");
				bundle.putString("comeFrom", getString(R.string.a7));
				setComeFrom(getString(R.string.a7));
				startActivity(ChargeActivity.class, bundle);
			}
		});

		mUseRedPackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String amount = mAmountEdt.getText().toString();
				if (TextUtils.isEmpty(amount)) {
					showMessage("请输入投资金额");
				} else if (Double.parseDouble(amount) < mDebtInfo
						.getUnitAmount()) {
					showMessage("投资金额不少于起投金额");
				} else {
					// Request 1000 with type 1 picks a red envelope. The coupon row uses the same
					// request code with type 2, and the result carries the type back.
					Intent intent = new Intent(BidInfoActivity.this,
							UseRedPackActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("debtId", mDebtInfo.getId() + "");
					bundle.putString("investAmount", amount);
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				}
			}
		});

		mCouponLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String amount = mAmountEdt.getText().toString();
				if (TextUtils.isEmpty(amount)) {
					showMessage("请输入投资金额");
				} else if (Double.parseDouble(amount) < mDebtInfo
						.getUnitAmount()) {
					showMessage("投资金额不少于起投金额");
				} else {
					Intent intent = new Intent(BidInfoActivity.this,
							UseRedPackActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("debtId", mDebtInfo.getId() + "");
					bundle.putString("investAmount", amount);
					bundle.putInt("type", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				}
			}
		});

		mAmountEdt.addTextChangedListener(new TextWatcher() {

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
				// Once the amount reaches the unit amount, both picks are reset, so a changed
				// amount always needs a new choice. The two GetRedListTask calls run independently
				// and each fills its own label.
				if (!TextUtils.isEmpty(s.toString())) {
					if (Double.parseDouble(s.toString()) >= mDebtInfo
							.getUnitAmount()) {// 如果金额够起投，查询该项目可用红包、加息券
						mRedPackTxt.setText("选择红包");
						mRedEnvelopeId = "";
						mCouponTxt.setText("选择加息券");
						mInterestCouponId = "";
						new GetRedListTask(1).execute(mDebtInfo.getId() + "",
								mAmountEdt.getText().toString());
						new GetRedListTask(2).execute(mDebtInfo.getId() + "",
								mAmountEdt.getText().toString());
					} else {
						mRedPackTxt.setText("");
						mCouponTxt.setText("");
					}
					int day = mDebtInfo.getDaysLeft();
					double amount = Double.parseDouble(s.toString());
					// Expected income = rate × amount / 100 / 365 × daysLeft; rate 10, amount 1000
					// and 73 days give 20, and "###.##" prints 20.5 as "20.5" and 20 as "20".
					double m = (mDebtInfo.getTransferRate() * amount / 100 / 365)
							* day;

					DecimalFormat df = new DecimalFormat("###.##");
					mRepayMoneyTxt.setText(df.format(m) + "元");
				} else {
					mRepayMoneyTxt.setText("0.00元");
					mRedPackTxt.setText("");
					mRedEnvelopeId = "";
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			if (data != null) {
				// Read for both types; only the coupon branch uses its rate and use days.
				mRedEnvelopeInfo = (RedEnvelopeInfo) data.getExtras().get(
						"redEnvelopeInfo");
				int type = data.getExtras().getInt("type");
				if (type == 1) {
					mRedEnvelopeId = data.getExtras().getString(
							"redEnvelopeId");
					if (!TextUtils.isEmpty(mRedEnvelopeId)) {
						String str = data.getExtras().getString("money");
						// The picker's money string is kept for the balance check and also shown
						// in red through Html.fromHtml.
						mRedMoney = Double.parseDouble(str);
						String source = "已抵用<font color='red'>" + str
								+ "</font>元";
						mRedPackTxt.setText(Html.fromHtml(source));

					} else {
						// With no id, the noUseRed flag separates a user who declined an envelope
						// from one who had none available.
						boolean useRed = data.getExtras().getBoolean(
								"noUseRed");
						if (useRed) {
							mRedPackTxt.setText("不使用红包");
						} else {
							mRedPackTxt.setText("无可用红包");
						}
					}
				} else {
					mInterestCouponId = data.getExtras().getString(
							"redEnvelopeId");
					if (!TextUtils.isEmpty(mInterestCouponId)) {
						String source = "已加息<font color='red'>"
								+ MyUtils.getNumber(mRedEnvelopeInfo.getRate()
										+ "") + "</font>%";
						mCouponTxt.setText(Html.fromHtml(source));
						// 没有使用加息券的待收收益
						int day = mDebtInfo.getDaysLeft();
						double amount = Double.parseDouble(mAmountEdt.getText()
								.toString());
						double m = (mDebtInfo.getTransferRate() * amount / 100 / 365)
								* day;

						int couponDay = mRedEnvelopeInfo.getUseDays();
						// A use-days value of 0 means the coupon covers the whole remaining term.
						if (couponDay == 0) {
							couponDay = day;
						}

						// 加息券待收
						double rate = mRedEnvelopeInfo
								.getRate();
						double couponPay = (amount * rate / 100 / 365)
								* couponDay;
						// The bonus is capped at the days left: amount 1000, rate 2 and 30 use
						// days give about 1.64, so 20 + 1.64 shows "21.64元"; 100 use days with 73
						// days left count only 73 days, giving 4.
						if (couponDay > day) {
							couponPay = (amount * rate / 100 / 365) * day;
						}

						DecimalFormat df = new DecimalFormat("###.##");
						mRepayMoneyTxt.setText(df.format(m + couponPay) + "元");
					} else {
						boolean useRed = data.getExtras().getBoolean(
								"noUseRed");
						if (useRed) {
							mCouponTxt.setText("不使用加息券");
							// Declining the coupon restores the plain income without the bonus.
							int day = mDebtInfo.getDaysLeft();
							double amount = Double.parseDouble(mAmountEdt
									.getText().toString());
							double m = (mDebtInfo.getTransferRate() * amount
									/ 100 / 365)
									* day;
							DecimalFormat df = new DecimalFormat("###.##");
							mRepayMoneyTxt.setText(df.format(m) + "元");
						} else {
							mCouponTxt.setText("无可用加息券");
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Sets the source page that later screens and the next analytics report read.
		this.setComeFrom(getString(R.string.a7));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		long end = System.currentTimeMillis();
		// Whole seconds since the activity was built, reported with the source page and this
		// page's name.
		long duration = (end - mStart) / 1000;
		ActionAsyncTask task = new ActionAsyncTask(BidInfoActivity.this) {
		};
		task.execute(mComeFrom, getString(R.string.a7), duration + "");
	}

	// 查询未使用的红包、加息券
	class GetUnUsedListTask extends AsyncTask<Object, Void, RedEnvelope> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected RedEnvelope doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The same map, with status UNUSED, is used for both the envelope query and the coupon
			// query.
			map.put("status", "UNUSED");
			// The envelope result is handled here on the background thread, with its view changes
			// posted to the UI thread; only the coupon result reaches onPostExecute.
			RedEnvelope red = HttpHelper.getInstance().doHttpsPost(
					BidInfoActivity.this,
					"https://www.lending.example/api/user/redEnvelope/list.do", map,
					RedEnvelope.class);
			if (red != null && red.getStatus() == 0) {
				if (red.getData().getTotalCount() == 0) {
					// 视图只能在主线程修改
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mUseRedPackLayout.setVisibility(View.GONE);
							mCouponLine.setVisibility(View.GONE);
						}
					});
				}
			}

			// Runs after the envelope query on the same background thread, so the loading dialog
			// covers both requests.
			return HttpHelper.getInstance().doHttpsPost(BidInfoActivity.this,
					"https://www.lending.example/api/user/interestCoupon/list", map,
					RedEnvelope.class);
		}

		@Override
		protected void onPostExecute(RedEnvelope result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null && result.getStatus() == 0) {
				if (result.getData() != null) {
					// Having no coupons hides the coupon row and the separator line, which an
					// empty envelope list also hides.
					if (result.getData().getTotalCount() == 0) {
						mCouponLayout.setVisibility(View.GONE);
						mCouponLine.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	// 账户资金信息查询
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account> {

		@Override
		protected Account doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(BidInfoActivity.this,
					"https://www.lending.example/api/user/account/queryAccountInfo.do", map,
					Account.class);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			// On failure or a null reply, the label and mMoneyMax keep their earlier values.
			if (result != null && result.getStatus() == 0) {
				// 账户可用余额
				mAccountTxt.setText(MyUtils.setNumber(result.getData()
						.getBalance() + "")
						+ "元");

				// The balance is parsed again from its raw string, because the label shows the
				// MyUtils.setNumber formatted form.
				mMoneyMax = Double.parseDouble(result.getData().getBalance());
			}
		}

	}

	// 查询该项目可用的红包、加息券
	class GetRedListTask extends AsyncTask<Object, Void, UseRedEnvelope> {

		/**
		 * 1 queries red envelopes and updates mRedPackTxt; any other value queries interest
		 * coupons and updates mCouponTxt.
		 */
		private int type = 1;

		public GetRedListTask(int type) {
			this.type = type;
		}

		@Override
		protected UseRedEnvelope doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// params must be the debt id and then the amount, both as Strings, because they are
			// cast directly.
			map.put("debtId", (String) params[0]);
			map.put("investAmount", (String) params[1]);
			if (type == 1) {
				return HttpHelper.getInstance().doHttpsPost(
						BidInfoActivity.this,
						"https://www.lending.example/api/user/redEnvelope/screen.do", map,
						UseRedEnvelope.class);
			} else {
				return HttpHelper.getInstance().doHttpsPost(
						BidInfoActivity.this,
						"https://www.lending.example/api/user/interestCoupon/screen.do", map,
						UseRedEnvelope.class);
			}

		}

		@Override
		protected void onPostExecute(UseRedEnvelope result) {
			super.onPostExecute(result);
			if (result != null && result.getStatus() == 0) {
				if (result.getData() != null) {
					if (type == 1) {
						// Only the number of usable items is shown, e.g. "3个可用红包"; the items
						// themselves are chosen later in UseRedPackActivity.
						if (result.getData().length > 0) {
							String source = "<font color='red'>"
									+ result.getData().length + "</font>个可用红包";
							mRedPackTxt.setText(Html.fromHtml(source));
						} else {
							mRedPackTxt.setText("无可用红包");
						}
					} else {
						if (result.getData().length > 0) {
							String source = "<font color='red'>"
									+ result.getData().length + "</font>个可用加息券";
							mCouponTxt.setText(Html.fromHtml(source));
						} else {
							mCouponTxt.setText("无可用加息券");
						}
					}
				}
			}
		}

	}

	// 投资
	class InvestTask extends AsyncTask<String, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_SIMULATION);
		}

		@Override
		protected Response doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Keys match the order the bid button passes: amount, debt, envelope, password,
			// coupon.
			map.put("investAmount", params[0]);
			map.put("debtId", params[1]);
			map.put("redEnvelopeId", params[2]);
			map.put("tradePassword", params[3]);
			map.put("interestCouponId", params[4]);
			return HttpHelper.getInstance().doHttpsPost(BidInfoActivity.this,
					"https://www.lending.example/api/user/order/invest.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			removeDialog(LOADING_SIMULATION);
			// Re-enabled before any outcome is checked, so the user can retry after a failure.
			mBidBtn.setEnabled(true);
			if (result != null) {
				// This Response type's status is compared as the string "0".
				if (result.getStatus().equals("0")) {
					// A successful investment records the "invest" analytics event and moves on to
					// SuccessActivity.
					MobclickAgent.onEvent(BidInfoActivity.this, "invest");
					Bundle bundle = new Bundle();
					bundle.putString("comeFrom", getString(R.string.a7));
					setComeFrom(getString(R.string.a7));
					finishActivity(SuccessActivity.class, bundle);
				} else {
					// A message ending in the unlogged-in text clears the stored token and
					// password and opens login; the message is shown in either case.
					if (result.getMessage()
							.endsWith(getString(R.string.user_unlogin))) {
						setLoginToken("");
						setPwd("");
						finishActivity(LoginActivity.class);
					}
					showMessage(result.getMessage());
				}
			} else {
				// A null reply means no usable response arrived, so msgPromit shows its generic
				// prompt.
				msgPromit();
			}
		}

	}
}
