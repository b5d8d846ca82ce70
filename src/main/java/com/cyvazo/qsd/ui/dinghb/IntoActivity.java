/*
 * Runs the screen for moving money into a fixed-term product: it shows the maturity date, takes an
 * amount with at most two decimals, previews the interest and lets the user pick one of three
 * funding sources. bindUI computes the date from mServerTime plus the term in days, then starts
 * QueryAccountInfoTask. That task fills the balance, wallet, card label and card limit fields.
 * Each source row or checkbox click checks its own source and clears the other two. The submit
 * handler compares the amount with the field loaded for the checked source before opening the
 * password or SMS code screen with the order details in a Bundle.
 */
package com.cyvazo.qsd.ui.dinghb;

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
import com.cyvazo.qsd.ui.protal.TradePwdActivity;
import com.cyvazo.qsd.ui.wallet.MesCodeActivity;
import com.eldatro.demo.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class IntoActivity extends BaseActivity{

	private TextView mPayTimeTxt,mAccountTxt,mCardTxt,mWalletTxt;
	private TextView mIcon1,mIcon2,mIcon3;//用于改变字体
	private Button mSubmitBtn,mMoneyClearBtn;//确定按钮
	private String mDuration;//存期(天)
	private String mRate;//赚取收益率
	private LinearLayout mLayout1,mLayout2;//大布局切换
	private EditText mMoneyEdt;//转入金额
	private long mServerTime = System.currentTimeMillis();//服务器时间，默认取本机当前时间
	private CheckBox mAccountCb,mCardCb,mWalletCb;//多选框
	private String mAccountMoney;//余额
	/**
	 * Holds a display label built from the last four digits of the first bank card, not the full
	 * number; it is passed on under the key cardNo for card payment.
	 */
	private String mCardNo;
	/**
	 * Single-payment upper limit of the first bank card, kept as the server's string; it stays
	 * null when no card was loaded, so card payment then ends in msgPromit.
	 */
	private String mMax;
	private TextView mAccountLimitTxt;//本次可支付额度
	private String mWalletMoney;//日薪宝余额
	private LinearLayout mYeLayout,mCardCbLayout,mWalletCbLayout;
	private TextView mRepayMoneyTxt;//到期赚取收益
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.dinghb_into);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		mIcon1=(TextView)findViewById(R.id.icon1);
		mIcon2=(TextView)findViewById(R.id.icon2);
		mIcon3=(TextView)findViewById(R.id.icon3);
		mSubmitBtn=(Button)findViewById(R.id.next_btn);
		mLayout1=(LinearLayout)findViewById(R.id.layout1);
		mLayout2=(LinearLayout)findViewById(R.id.layout2);
		mPayTimeTxt=(TextView)findViewById(R.id.pay_time);
		mMoneyEdt=(EditText)findViewById(R.id.money_edt);
		mMoneyClearBtn=(Button)findViewById(R.id.money_del_btn);
		mAccountLimitTxt=(TextView)findViewById(R.id.account_pay_limit);
		mAccountCb=(CheckBox)findViewById(R.id.ye_cb);
		mCardCb=(CheckBox)findViewById(R.id.card_cb);
		mWalletCb=(CheckBox)findViewById(R.id.wallet_cb);
		mAccountTxt=(TextView)findViewById(R.id.ye_txt);
		mCardTxt=(TextView)findViewById(R.id.card_txt1);
		mWalletTxt=(TextView)findViewById(R.id.wallet_txt1);
		mYeLayout=(LinearLayout)findViewById(R.id.ye_layout);
		mCardCbLayout=(LinearLayout)findViewById(R.id.cardcb_layout);
		mWalletCbLayout=(LinearLayout)findViewById(R.id.walletcb_layout);
		mRepayMoneyTxt=(TextView)findViewById(R.id.yqsy_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		Typeface tf=Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		mIcon1.setTypeface(tf);
		mIcon3.setTypeface(tf);
		Typeface tf1=Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		mIcon2.setTypeface(tf1);
		mTitleTxt.setText("转入");
		mLeftBtn.setVisibility(View.VISIBLE);
		mLayout1.setVisibility(View.VISIBLE);
		mLayout2.setVisibility(View.GONE);
		mSubmitBtn.setEnabled(false);
		// The term and the rate arrive as strings in the launching Intent; the term is parsed here
		// for the date, and both are parsed again on every amount change.
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) {
			mDuration=bundle.getString("duration");
			mRate=bundle.getString("rate");
		}
		
		Calendar c=Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		
		// The maturity date is the base time plus the term in whole days, read in GMT+8; for a
		// term of "30" this adds 30 × 86,400,000 = 2,592,000,000 ms.
		c.setTime(new Date(mServerTime+24l*60l*60l*1000l*Integer.parseInt(mDuration)));
		String mMonth=String.valueOf(c.get(Calendar.MONTH)+1);
		String mDay=String.valueOf(c.get(Calendar.DATE));
		// Calendar numbers the days of the week from 1 for Sunday to 7 for Saturday, which the
		// chain below maps to the Chinese weekday characters.
		String mWeek=String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if (mMonth.length()==1) {
			mMonth="0"+mMonth;
		}
		if (mDay.length()==1) {
			mDay="0"+mDay;
		}
		if ("1".equals(mWeek)) {
			mWeek="日";
		}else if ("2".equals(mWeek)) {
			mWeek="一";
		}else if ("3".equals(mWeek)) {
			mWeek="二";
		}else if ("4".equals(mWeek)) {
			mWeek="三";
		}else if ("5".equals(mWeek)) {
			mWeek="四";
		}else if ("6".equals(mWeek)) {
			mWeek="五";
		}else if ("7".equals(mWeek)) {
			mWeek="六";
		}
		mPayTimeTxt.setText(mMonth+"-"+mDay+"(星期"+mWeek+")");
		// The loading dialog stays up until QueryAccountInfoTask.onPostExecute removes it.
		showDialog(LOADING_DEFAULT);
		new QueryAccountInfoTask().execute();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mMoneyEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cuts any input with more than two digits after the point, e.g. "12.345" has
				// three digits after index 2 and becomes "12.34", with the cursor moved to the
				// end.
				if (s.toString().contains(".")) {
					if (s.length()-1-s.toString().indexOf(".")>2) {
						s=s.toString().subSequence(0, s.toString().indexOf(".")+3);//截取字符
						mMoneyEdt.setText(s);
						mMoneyEdt.setSelection(s.length());
					}
				}
				// A lone "." is turned into "0." and the cursor is placed after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s="0"+s;
					mMoneyEdt.setText(s);
					mMoneyEdt.setSelection(2);
				}
				// A leading zero may only be followed by a point, so "05" is reset to "0"; "0.5"
				// passes.
				if (s.toString().startsWith("0")&&s.toString().trim().length()>1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						mMoneyEdt.setText(s.subSequence(0, 1));
						mMoneyEdt.setSelection(1);
						return;
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					mMoneyClearBtn.setVisibility(View.VISIBLE);
					mSubmitBtn.setEnabled(true);
					mSubmitBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
					String investMoney=mMoneyEdt.getText().toString();
					double money=Double.parseDouble(investMoney);
					// Simple daily interest: amount × rate% / 365 × days, e.g. 1000 at rate "7.3"
					// for 30 days gives 1000 × 0.073 / 365 × 30 = 6.0.
					double income=money*Double.parseDouble(mRate)/100d/365d*Integer.parseInt(mDuration);
					// The pattern shows at most two decimals and drops trailing zeros, so 6.0 is
					// shown as "6" and 6.125 as "6.12".
					DecimalFormat df=new DecimalFormat("###.##");
					mRepayMoneyTxt.setText(df.format(income)+"");
				}else {
					mRepayMoneyTxt.setText("");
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
		mSubmitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money=mMoneyEdt.getText().toString();
				// Amounts below 100 are rejected; exactly 100 passes.
				if (Double.parseDouble(money)<100) {
					showMessage("转入金额必须大于100元！");
					return;
				}
				
				Bundle args=new Bundle();
				args.putInt("result", 7);
				args.putBoolean("isPwd", false);
				args.putString("intoMoney", money);
				args.putString("duration", mDuration);
				// The sources are tested in a fixed order: wallet, then account balance, and the
				// bank card whenever neither of the other two boxes is checked.
				if (mWalletCb.isChecked()) {//日薪宝余额支付
					// A null balance means the account query has not filled it, so the user gets
					// msgPromit instead of a comparison.
					if (mWalletMoney==null) {
						msgPromit();
						return;
					}
					if (Double.parseDouble(money)>Double.parseDouble(mWalletMoney)) {
						showMessage("日薪宝余额不足！");
						return;
					}
					args.putInt("payType",3);
					args.putInt("useAccount", 3);
					startActivity(TradePwdActivity.class,args);
				}else if (mAccountCb.isChecked()) {//余额支付
					if (mAccountMoney==null) {
						msgPromit();
						return;
					}
					if (Double.parseDouble(money)>Double.parseDouble(mAccountMoney)) {
						showMessage("余额不足！");
						return;
					}
					args.putInt("payType", 2);
					args.putInt("useAccount", 1);
					startActivity(TradePwdActivity.class,args);
				}else {//银行卡支付
					if (mMax==null) {
						msgPromit();
						return;
					}
					double cardMoney=Double.parseDouble(money);
					if (cardMoney>Double.parseDouble(mMax)) {
						showMessage("银行卡支付不得高于"+mMax+"元！");
						return;
					}
					// Card payment goes to the SMS code screen instead of the password screen and
					// carries the card label, the amount and the account balance along with the
					// shared keys.
					args.putInt("useAccount", 2);
					args.putString("cardPay", money+"");
					args.putString("accountMoney", mAccountMoney);
					args.putString("cardNo", mCardNo);
					args.putInt("codeType", 2);
					startActivity(MesCodeActivity.class,args);
				}
				
			}
		});
		
		mAccountCb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A checkbox toggles itself before this runs; routing it to its row's handler,
				// which sets it checked again, means clicking an already-checked box leaves it
				// checked.
				mYeLayout.performClick();
			}
		});
		
		mYeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking this source and clearing the other two keeps the checkboxes acting like
				// a radio group that the submit handler reads.
				mAccountCb.setChecked(true);
				mCardCb.setChecked(false);
				mWalletCb.setChecked(false);
				mCardTxt.setTextColor(getResources().getColor(R.color.color333333));
				mWalletTxt.setTextColor(getResources().getColor(R.color.color333333));
				mAccountTxt.setTextColor(getResources().getColor(R.color.color518bee));
				String text="本次余额可支付<font color='#518bee'>"+mAccountMoney+"元</font>";
				mAccountLimitTxt.setText(Html.fromHtml(text));
			}
		});
		mWalletCbLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCardCb.setChecked(false);
				mAccountCb.setChecked(false);
				mWalletCb.setChecked(true);
				mAccountTxt.setTextColor(getResources().getColor(R.color.color333333));
				mWalletTxt.setTextColor(getResources().getColor(R.color.color518bee));
				mCardTxt.setTextColor(getResources().getColor(R.color.color333333));
				String text="本次日薪宝可支付<font color='#518bee'>"+mWalletMoney+"元</font>";
				mAccountLimitTxt.setText(Html.fromHtml(text));
				
			}
		});
		mWalletCb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWalletCbLayout.performClick();
			}
		});
		mCardCbLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCardCb.setChecked(true);
				mAccountCb.setChecked(false);
				mWalletCb.setChecked(false);
				mAccountTxt.setTextColor(getResources().getColor(R.color.color333333));
				mWalletTxt.setTextColor(getResources().getColor(R.color.color333333));
				mCardTxt.setTextColor(getResources().getColor(R.color.color518bee));
				String text="银行卡最多可支付<font color='#518bee'>"+mMax+"元</font>";
				mAccountLimitTxt.setText(Html.fromHtml(text));
			}
		});
		mCardCb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCardCbLayout.performClick();
			}
		});
		
	}
	
	/**
	 * Loads the bank card and the account data on a background thread, then stores the balances,
	 * card label and card limit in the activity's fields on the UI thread.
	 */
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account>{
		BankCard card;
		@Override
		protected Account doInBackground(Object... args) {
			HashMap<String, Object> params=new HashMap<String, Object>();
			// The two requests run one after the other with empty params; the card response is
			// kept in a field because onPostExecute only receives the account result.
			card=HttpHelper.getInstance().doHttpsPost(IntoActivity.this, "https://www.lender.example/api/member/bankCard.do", 
					params, BankCard.class);
			return HttpHelper.getInstance().doHttpsPost(IntoActivity.this, 
					"https://www.lender.example/api/user/account/queryAccountInfo.do", params, Account.class);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			// This closes the dialog opened with showDialog(LOADING_DEFAULT) in bindUI, whether or not the
			// request succeeded.
			removeDialog(LOADING_DEFAULT);
			if (result!=null) {
				if (result.getStatus()==0) {
					mAccountMoney=result.getData().getBalance();
					mWalletMoney=result.getData().getWalletBanlance();
					// After loading, the limit line shows the wallet balance, whichever source row
					// is highlighted.
					String text="本次日薪宝可支付<font color='#518bee'>"+mWalletMoney+"元</font>";
					mAccountLimitTxt.setText(Html.fromHtml(text));
					if (card!=null&&card.getData()!=null&&card.getData().length>0) {
						String cardNo=card.getData()[0].getCardNo();
						// Keeps the last four characters of the card number, e.g. "6222001234"
						// gives "1234"; it assumes the number has at least four characters.
						cardNo=cardNo.substring(cardNo.length()-4, cardNo.length());
						mCardNo="银行卡尾号("+cardNo+")";
						mMax=card.getData()[0].getSingleUpperLimit();
					}
				}else {
					// When the message matches the not-logged-in string and stored credentials
					// exist, it logs in again and, on success, repeats this query with the new
					// token.
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						//登陆过期自动登陆
						if (!TextUtils.isEmpty(getUserName())&&!TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(IntoActivity.this) {
								@Override
								public void doPost(Response result) {
									// The login response carries its status as the string "0",
									// unlike the integer status checked on the account result.
									if (result!=null&&result.getStatus().equals("0")) {
										setLoginToken(getToken());
										new QueryAccountInfoTask().execute();
									}
								}
							}.execute(getUserName(),getPwd());
						}
					}
				}
			}else {
				msgPromit();
			}
		}
	}
	
	/**
	 * Fetches the server clock and redraws the maturity date from it, using the same date
	 * formatting as bindUI.
	 */
	class GetServerTimeTask extends AsyncTask<Object, Void, Response>{
		@Override
		protected Response doInBackground(Object... args) {
			String url="https://www.lender.example/api/common/getServerTime";
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(IntoActivity.this, url, params, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result!=null) {
				// The data field is parsed as epoch milliseconds; on a null result the previous
				// mServerTime, by default the device time, is used for the date.
				mServerTime=Long.parseLong(result.getData());
			}else {
				msgPromit();
			}
			Calendar c=Calendar.getInstance();
			c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			c.setTime(new Date(mServerTime+24l*60l*60l*1000l*Integer.parseInt(mDuration)));
			
			String mMonth=String.valueOf(c.get(Calendar.MONTH)+1);
			String mDay=String.valueOf(c.get(Calendar.DATE));
			String mWeek=String.valueOf(c.get(Calendar.DAY_OF_WEEK));
			if (mMonth.length()==1) {
				mMonth="0"+mMonth;
			}
			if (mDay.length()==1) {
				mDay="0"+mDay;
			}
			if ("1".equals(mWeek)) {
				mWeek="日";
			}else if ("2".equals(mWeek)) {
				mWeek="一";
			}else if ("3".equals(mWeek)) {
				mWeek="二";
			}else if ("4".equals(mWeek)) {
				mWeek="三";
			}else if ("5".equals(mWeek)) {
				mWeek="四";
			}else if ("6".equals(mWeek)) {
				mWeek="五";
			}else if ("7".equals(mWeek)) {
				mWeek="六";
			}
			mPayTimeTxt.setText(mMonth+"-"+mDay+"(星期"+mWeek+")");
		}
	}
	
	
	
}
