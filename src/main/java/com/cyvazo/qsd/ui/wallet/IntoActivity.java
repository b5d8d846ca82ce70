/*
 * Lets the user enter an amount to move into the wallet and decides how it is paid, from the
 * balance, a bank card or both. bindUI shows a loading dialog and starts QueryAccountInfoTask,
 * whose result fills the shared fields mAccountMoney, mCardNo, mMax and mMin. The click handlers
 * and the submit handler read those fields later. On submit the amount is checked against the
 * balance and the card limits, then TradePwdActivity, FocusActivity or MesCodeActivity is opened
 * with a Bundle. A date two days ahead in GMT+8 is shown, based on mServerTime, which
 * GetServerTimeTask can replace with the server's clock.
 */
package com.cyvazo.qsd.ui.wallet;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.TradePwdActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * 转入Activity
 */
public class IntoActivity extends BaseActivity {

	private TextView mAccountLimitTxt, mIcon1, mIcon2, mIcon3, mPayTimeTxt, mAccountTxt, mCardTxt;
	private Button mSubmitBtn;
	private LinearLayout mLayout1, mLayout2, mYeLayout, mCardCbLayout;
	/**
	 * mAccountMoney starts at "0" so the submit handler can parse it before the account query
	 * returns; mMax and mMin stay null unless a bank card is returned, and the submit checks skip
	 * them when empty.
	 */
	private String mAccountMoney = "0", mCardNo, mMax, mMin;
	private CheckBox mAccountCb, mCardCb;
	private Button mMoneyClearBtn;
	private EditText mMoneyEdt;
	/**
	 * Starts as the device clock and is only replaced when GetServerTimeTask gets a server time.
	 */
	private long mServerTime = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.wallet_into);
	}

	@SuppressWarnings("static-access")
	@Override
	public void populateUI() {
		super.populateUI();
		mIcon1 = (TextView) findViewById(R.id.icon1);
		mIcon2 = (TextView) findViewById(R.id.icon2);
		mIcon3 = (TextView) findViewById(R.id.icon3);
		mSubmitBtn = (Button) findViewById(R.id.next_btn);
		mLayout1 = (LinearLayout) findViewById(R.id.layout1);
		mLayout2 = (LinearLayout) findViewById(R.id.layout2);
		mPayTimeTxt = (TextView) findViewById(R.id.pay_time);
		mMoneyEdt = (EditText) findViewById(R.id.money_edt);
		mMoneyClearBtn = (Button) findViewById(R.id.money_del_btn);
		mAccountLimitTxt = (TextView)findViewById(R.id.account_pay_limit);
		mAccountCb = (CheckBox)findViewById(R.id.ye_cb);
		mCardCb = (CheckBox)findViewById(R.id.card_cb);
		mAccountTxt = (TextView)findViewById(R.id.ye_txt);
		mCardTxt = (TextView)findViewById(R.id.card_txt1);
		mYeLayout = (LinearLayout)findViewById(R.id.ye_layout);
		mCardCbLayout = (LinearLayout)findViewById(R.id.cardcb_layout);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		mIcon1.setTypeface(typeFace);
		mIcon3.setTypeface(typeFace);
		Typeface typeFace1 = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		mIcon2.setTypeface(typeFace1);
		mTitleTxt.setText("转入");
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setTextColor(getResources().getColor(R.color.white));
		mLayout1.setVisibility(View.VISIBLE);
		mLayout2.setVisibility(View.GONE);
		// Submit stays disabled until afterTextChanged sees a non-empty amount.
		mSubmitBtn.setEnabled(false);
		// The dialog is removed in QueryAccountInfoTask.onPostExecute whatever the result.
		showDialog(LOADING_DEFAULT);
		new QueryAccountInfoTask().execute();
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));// 获取指定时区的时间
		// 2 * 24 * 3600000 is 172,800,000 ms, two days, and still fits in an int, so the sum does
		// not overflow before it is added to the long.
		cal.setTime(new Date(mServerTime + 2 * 24 * 3600000));
		// Calendar months are zero-based, so one is added; single digits are padded, for example
		// March gives "03".
		String mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String mDay = String.valueOf(cal.get(Calendar.DATE));
		String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		if (mMonth.length() == 1)
			mMonth = "0" + mMonth;
		if (mDay.length() == 1)
			mDay = "0" + mDay;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value is mapped to the
		// Chinese weekday character used after the weekday prefix.
		if ("1".equals(mWeek))
			mWeek = "日";
		else if ("2".equals(mWeek))
			mWeek = "一";
		else if ("3".equals(mWeek))
			mWeek = "二";
		else if ("4".equals(mWeek))
			mWeek = "三";
		else if ("5".equals(mWeek))
			mWeek = "四";
		else if ("6".equals(mWeek))
			mWeek = "五";
		else if ("7".equals(mWeek))
			mWeek = "六";
		mPayTimeTxt.setText(mMonth + "-" + mDay + "(星期" + mWeek + ")");
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mMoneyEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Keeps at most two decimals. For "12.345" the dot is at index 2, and 6 - 1 - 2 =
				// 3 is more than 2, so the text is cut to index 2 + 3, giving "12.34". Calling
				// setText here fires the watcher again on the shortened text.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						mMoneyEdt.setText(s);
						mMoneyEdt.setSelection(s.length());
					}
				}

				// A lone "." becomes "0." and the cursor is placed after it at index 2.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					mMoneyEdt.setText(s);
					mMoneyEdt.setSelection(2);
				}

				// A leading zero may only be followed by a dot. For example "05" is reset to "0",
				// so integer amounts cannot start with 0.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						mMoneyEdt.setText(s.subSequence(0, 1));
						mMoneyEdt.setSelection(1);
						return;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button and the enabled state of submit follow whether the field has
				// any text.
				if (!TextUtils.isEmpty(s)) {
					mMoneyClearBtn.setVisibility(View.VISIBLE);
					mSubmitBtn.setEnabled(true);
					mSubmitBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
				} else {
					mMoneyClearBtn.setVisibility(View.GONE);
					mSubmitBtn.setEnabled(false);
					mSubmitBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unfocus_bg));
				}

			}
		});

		mMoneyClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMoneyEdt.setText("");
			}
		});
		
		//余额点击
		mAccountCb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Ticking the checkbox replays the row click, so both paths run the same selection
				// code.
				mYeLayout.performClick();
			}
		});
		
		mYeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAccountCb.setChecked(true);
				mCardCb.setChecked(false);
				mCardTxt.setTextColor(getResources().getColor(R.color.color333333));
				mAccountTxt.setTextColor(getResources().getColor(R.color.color518bee));
				// Shows the balance loaded by QueryAccountInfoTask, or "0" if it has not returned
				// yet.
				String source = "本次余额可支付<font color='#518bee'>" + mAccountMoney + "元</font>";
				mAccountLimitTxt.setText(Html.fromHtml(source));
			}
		});
		
		//银行卡点击
		mCardCbLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCardCb.setChecked(true);
				mAccountCb.setChecked(false);
				mAccountTxt.setTextColor(getResources().getColor(R.color.color333333));
				mCardTxt.setTextColor(getResources().getColor(R.color.color518bee));
				// Shows the card's single upper limit held in mMax.
				String source = "银行卡最多可支付<font color='#518bee'>" + mMax + "元</font>";
				mAccountLimitTxt.setText(Html.fromHtml(source));
			}
		});
		
		mCardCb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mCardCbLayout.performClick();
			}
		});
		
		
		//下一步
		mSubmitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = mMoneyEdt.getText().toString();
				// Any amount starting with "0", such as "0.5", is rejected, so only amounts of at
				// least one unit go on.
				if (!TextUtils.isEmpty(money) && money.startsWith("0"))
					showMessage("1元起投");
				else {
					// max holds what MyUtils.sub returns for the amount and the balance; the code
					// uses it as the part the card must cover. For example, with balance 100 and
					// amount 150 it is 50 if sub subtracts.
					double max = MyUtils.sub(Double.parseDouble(money),
							Double.parseDouble(mAccountMoney));
					// The card part is compared with the card's single upper limit only when a
					// card was loaded.
					if (!TextUtils.isEmpty(mMax)
							&& max > Double.parseDouble(mMax))
						showMessage("银行卡支付不得高于" + mMax + "元！");
					else {
						Bundle bundle = new Bundle();
						bundle.putInt("result", 1);
						bundle.putBoolean("isPwd", false);
						bundle.putString("intoMoney", money);
						// When the balance covers the whole amount, useAccount 1 is passed and the
						// trade password screen follows.
						if (Double.parseDouble(money) <= Double
								.parseDouble(mAccountMoney)) {//如果余额全支付
							bundle.putInt("useAccount", 1);//使用余额支付
							startActivity(TradePwdActivity.class, bundle);
						} else {
							// If the card part is below the card's minimum, FocusActivity gets
							// dialogType 14 and an HTML message that shows the balance and the
							// card part, both formatted by MyUtils.setNumber.
							if (!TextUtils.isEmpty(mMin) && (max < Double.parseDouble(mMin))) {//单笔银行卡充值小于最小值
								bundle.putInt("dialogType", 14);
								bundle.putString("content",
										"您当前的账户余额为<font color='#ee2f13'>" + MyUtils.setNumber(mAccountMoney) + "</font>元，还需银行卡充值<font color='#ee2f13'>"
								+ MyUtils.setNumber(MyUtils.sub(Double.parseDouble(money), Double.parseDouble(mAccountMoney)) + "")
								 + "</font>元（单笔充值<font color='#ee2f13'>2</font>元起）");
								IntoActivity.this.startActivity(
										FocusActivity.class, bundle);
							} else {
								//需使用银行卡支付
								bundle.putInt("useAccount", 2);//使用银行卡支付
								// The card part is passed as a string made from the double, so 50
								// becomes "50.0".
								bundle.putString("cardPay", MyUtils.sub(Double.parseDouble(money), Double.parseDouble(mAccountMoney)) + "");//银行卡付款金额
								bundle.putString("accountMoney", mAccountMoney);//余额使用
								bundle.putString("cardNo", mCardNo);
								IntoActivity.this.startActivity(
										MesCodeActivity.class, bundle);
							}
						}
					}
					
				}
			}
		});
	}

	/**
	 * 查询账户信息
	 */
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account> {

		/**
		 * Set on the background thread in doInBackground and read in onPostExecute, which runs
		 * after it on the UI thread.
		 */
		BankCard card;
		@Override
		protected Account doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The two posts run one after the other with the same empty map; the card result is
			// kept in the field, and the account result is what the task returns.
			card = HttpHelper.getInstance().doHttpsPost(IntoActivity.this, "https://www.wallet-app.example/api/member/bankCard.do", map, BankCard.class);
			
			return HttpHelper.getInstance().doHttpsPost(IntoActivity.this, "https://www.wallet-app.example/api/user/account/queryAccountInfo.do", map, Account.class);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus() == 0) {
					// The balance is stored even when no card is returned, so balance-only payment
					// still works.
					mAccountMoney = result.getData().getBalance();
					if (card != null && card.getData() != null && card.getData().length > 0) {
						String source = "本次余额可支付<font color='#518bee'>" + result.getData().getBalance()
								+ "元</font>，银行卡最多可支付<font color='#518bee'>"
								+ card.getData()[0].getSingleUpperLimit()
								+ "元</font>，账户余额不足时自动使用银行卡支付";
						mAccountLimitTxt.setText(Html.fromHtml(source));
						String no = card.getData()[0].getCardNo();
						// Keeps the last four characters of the card number for the label, so the
						// number needs at least four characters.
						no = no.substring(no.length() - 4, no.length());
						mCardNo = "银行卡尾号(" + no + ")";
						mMax = card.getData()[0].getSingleUpperLimit();
						mMin = card.getData()[0].getMinAmount();
					}
				} else if (result.getMessage().equals(getString(R.string.user_unlogin)) && 
						!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
					new LoginAsyncTask(IntoActivity.this){
						@Override
						public void doPost(Response result) {
							if (result != null) {
								if (result.getStatus().equals("0")) {
									// The new token is stored before the query is rerun so that
									// the rerun uses it; if login fails nothing further happens.
									IntoActivity.this.setLoginToken(IntoActivity.getToken());
									new QueryAccountInfoTask().execute();
								}
							}
						}
					}.execute(getUserName(),getPwd());
				}
			} else {
				// A null result means the request returned nothing, and msgPromit tells the user.
				msgPromit();
			}
		}
	}

	class GetServerTimeTask extends AsyncTask<Object, Void, Response>{

		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(IntoActivity.this, "https://www.wallet-app.example/api/common/getServerTime", map, Response.class);
		}
		
		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null) {
				// The server time is parsed as a millisecond count; if the result is null, the
				// previous value is kept and is still used below.
				mServerTime = Long.parseLong(result.getData());
			} else {
				msgPromit();
			}
			// Repeats the date formatting from bindUI, now using the updated mServerTime.
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));// 获取指定时区的时间
			cal.setTime(new Date(mServerTime + 2 * 24 * 3600000));
			String mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
			String mDay = String.valueOf(cal.get(Calendar.DATE));
			String mWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
			if (mMonth.length() == 1)
				mMonth = "0" + mMonth;
			if (mDay.length() == 1)
				mDay = "0" + mDay;
			if ("1".equals(mWeek))
				mWeek = "日";
			else if ("2".equals(mWeek))
				mWeek = "一";
			else if ("3".equals(mWeek))
				mWeek = "二";
			else if ("4".equals(mWeek))
				mWeek = "三";
			else if ("5".equals(mWeek))
				mWeek = "四";
			else if ("6".equals(mWeek))
				mWeek = "五";
			else if ("7".equals(mWeek))
				mWeek = "六";
			mPayTimeTxt.setText(mMonth + "-" + mDay + "(星期" + mWeek + ")");
		}
	}
	
}
