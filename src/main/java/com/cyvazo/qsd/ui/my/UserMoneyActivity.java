/*
 * Shows a user's money either as an asset overview or, when the launching intent carries
 * "interest" set to true, as an accumulated-earnings view, with figures in text rows and a pie
 * chart. The figures come from an Account passed in the extras under "MoneyInfo" or, when there
 * are no extras at all, from QueryAccountInfoTask. Either way they reach showData, which fills the
 * rows and builds the chart through getPieData or getPieData1 and showChart. A second task,
 * QueryDinghbInfoTask, runs on every bindUI and only records a count that the Dinghb rows pass on.
 * bindUI, bindListener and showData use the views looked up in populateUI, so they rely on it
 * having run first.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.DinghbInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.dinghb.DinghbActivity;
import com.cyvazo.qsd.ui.wallet.WalletActivity;
import com.cyvazo.qsd.ui.wallet.WalletRecordActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class UserMoneyActivity extends BaseActivity {
	
	private TextView mBalanceTxt, mDsbjTxt, mDslxTxt, mKyyeTxt, mJlyeTxt, mSyhbTxt,
					mDsbj1Txt, mWithdrawTxt, mWalletTxt, mDinghbTxt, mDinghbDslxTxt, mDinghbDsbjTxt,
					mInvestTxt, mWalletWithdrawTxt, mAccountWithdrawTxt, mZzcTxt, mDingqTxt, mWalletTxt1;
	private RelativeLayout mWalletLayout, mRedLayout, mInvestLayout, mWithdrawLayout, mDsbjLayout, mDslxLayout,
	mDinghbDsbjLayout, mDinghbDslxLayout, mDinghbLayout, mAccountWithdrawLayout, mWalletWithdrawLayout, mDingqLayout,
	mYeLayout;
	private LinearLayout mInvestMoneyLayout, mDinghbMoneyLayout, mWithdrawDetailLayout;
	private PieChart mPieChart;
	/**
	 * Length of the rate list from QueryDinghbInfoTask. It stays 0 until that task succeeds, so a
	 * tap on either Dinghb row before then passes a count of 0.
	 */
	private int mDinghbCount = 0;
	/**
	 * Read from the "interest" extra in bindUI. showData and the wallet and invest listeners
	 * branch on it.
	 */
	private boolean mIsInterest = false;// 是否有累计收益
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.user_money);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		mBalanceTxt = (TextView) findViewById(R.id.balance_txt);
		mDsbjTxt = (TextView) findViewById(R.id.dsbj_txt);
		mDslxTxt = (TextView) findViewById(R.id.dslx_txt);
		mDsbj1Txt = (TextView) findViewById(R.id.dsbj1_txt);
		mDinghbDslxTxt = (TextView) findViewById(R.id.dinghb_dslx_txt);
		mDinghbDsbjTxt = (TextView) findViewById(R.id.dinghb_dsbj1_txt);
		mKyyeTxt = (TextView) findViewById(R.id.kyye_txt);
		mJlyeTxt = (TextView) findViewById(R.id.jlye_txt);
		mWithdrawTxt = (TextView) findViewById(R.id.withdraw_txt);
		mSyhbTxt = (TextView) findViewById(R.id.syhb_txt);
		mWalletTxt = (TextView) findViewById(R.id.wallet_txt);
		mWalletLayout = (RelativeLayout) findViewById(R.id.wallet_layout);
		mRedLayout = (RelativeLayout) findViewById(R.id.red_layout);
		mInvestLayout = (RelativeLayout) findViewById(R.id.invest_layout);
		mWithdrawLayout = (RelativeLayout) findViewById(R.id.withdraw_layout);
		mInvestMoneyLayout = (LinearLayout) findViewById(R.id.invest_money_detail);
		mDsbjLayout = (RelativeLayout) findViewById(R.id.dsbj_layout);
		mDslxLayout = (RelativeLayout) findViewById(R.id.dslx_layout);
		mDinghbMoneyLayout = (LinearLayout) findViewById(R.id.dinghb_money_detail);
		mDinghbDsbjLayout = (RelativeLayout) findViewById(R.id.dinghb_dsbj_layout);
		mDinghbDslxLayout = (RelativeLayout) findViewById(R.id.dinghb_dslx_layout);
		mPieChart = (PieChart) findViewById(R.id.pie_chart);
		mDinghbLayout = (RelativeLayout) findViewById(R.id.dinghb_layout);
		mDinghbTxt = (TextView) findViewById(R.id.dinghb_txt);
		mWithdrawDetailLayout = (LinearLayout) findViewById(R.id.withdraw_detail);
		mAccountWithdrawLayout = (RelativeLayout) findViewById(R.id.account_withdraw_layout);
		mWalletWithdrawLayout = (RelativeLayout) findViewById(R.id.wallet_withdraw_layout);
		mAccountWithdrawTxt = (TextView) findViewById(R.id.account_withdraw_txt);
		mWalletWithdrawTxt = (TextView) findViewById(R.id.wallet_withdraw_txt);
		mZzcTxt = (TextView) findViewById(R.id.txt);
		mInvestTxt = (TextView) findViewById(R.id.invest_txt);
		mDingqTxt = (TextView) findViewById(R.id.dingq_txt);
		mDingqLayout = (RelativeLayout) findViewById(R.id.dingq_layout);
		mYeLayout = (RelativeLayout) findViewById(R.id.ye_layout);
		mWalletTxt1 = (TextView) findViewById(R.id.wallet_txt1);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("资产总览");
		mLeftBtn.setVisibility(View.VISIBLE);
		// The chart stays hidden until showData gets non-null data. If the data is null or no
		// account ever arrives, it never appears.
		mPieChart.setVisibility(View.GONE);
		// Starts whether or not an Account was passed in, so mDinghbCount is filled in both modes.
		new QueryDinghbInfoTask().execute();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If extras exist but hold no "MoneyInfo", nothing is shown and no account query is
			// started; the query only runs when there are no extras at all.
			Account mAccountInfo = (Account) bundle.get("MoneyInfo");
			mIsInterest = bundle.getBoolean("interest");
			// In earnings mode the withdraw and balance rows are hidden and the dingq row is
			// shown. mDsbjTxt gets a right arrow because the invest row then opens a screen
			// instead of expanding.
			if (mIsInterest) {
				mTitleTxt.setText("累计收益");
				mZzcTxt.setText("累计收益");
				mWithdrawLayout.setVisibility(View.GONE);
				mDsbjTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.right_arrow), null);
				mInvestTxt.setText("已使用红包");
				mWalletTxt1.setText("日薪宝收益");
				mDingqLayout.setVisibility(View.VISIBLE);
				mYeLayout.setVisibility(View.GONE);
			}
			if (mAccountInfo != null) {
				showData(mAccountInfo);
			}
		}else {
			// The dialog is shown only on this path, and it is removed in onPostExecute of both
			// tasks.
			showDialog(LOADING_DEFAULT);
			new QueryAccountInfoTask().execute();
		}
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		// Opens the invest list with "investCompleted" set to true; this row is visible only in
		// earnings mode.
		mDingqLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("investCompleted", true);
				startActivity(MyInvestActivity.class, bundle); 
			}
		});
		// Expand/collapse toggle, the same pattern used for the invest and withdraw rows. Hiding
		// the detail sets the bottom_ic1 arrow and showing it sets top_ic1, so the icon always
		// follows the detail's visibility.
		mDinghbLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDinghbMoneyLayout.getVisibility() == View.VISIBLE) {
					mDinghbMoneyLayout.setVisibility(View.GONE);
					mDinghbTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.bottom_ic1), null);
				}else {
					mDinghbMoneyLayout.setVisibility(View.VISIBLE);
					mDinghbTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.top_ic1), null);
				}
				
			}
		});
		// The principal and interest rows both open DinghbActivity with the same "count" extra,
		// read at tap time rather than when the listener was set.
		mDinghbDsbjLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("count", mDinghbCount);
				startActivity(DinghbActivity.class, bundle); 
			}
		});
		mDinghbDslxLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("count", mDinghbCount);
				startActivity(DinghbActivity.class, bundle); 
			}
		});
		// In earnings mode this opens the wallet record list filtered by "walletEarn"; otherwise
		// it opens the wallet screen itself.
		mWalletLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIsInterest) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("walletEarn", true);
					startActivity(WalletRecordActivity.class, bundle); 
				}else {
					startActivity(WalletActivity.class);
				}
				
			}
		});
		// This row plays two roles. In earnings mode it opens UsedRewardActivity with status 1.
		// Otherwise it toggles the invest detail and its arrow on mDsbjTxt.
		mInvestLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIsInterest) {
					Bundle bundle = new Bundle();
					bundle.putInt("status", 1);
					startActivity(UsedRewardActivity.class, bundle); 
				}else {
					if (mInvestMoneyLayout.getVisibility() == View.VISIBLE) {
						mInvestMoneyLayout.setVisibility(View.GONE);
						mDsbjTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.bottom_ic1), null);
					}else {
						mInvestMoneyLayout.setVisibility(View.VISIBLE);
						mDsbjTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.top_ic1), null);
					}
				}
			
			}
		});
		// Both the principal and the interest detail rows open the invest list with no extras.
		mDsbjLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(MyInvestActivity.class);
				
			}
		});
		mDslxLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(MyInvestActivity.class);
				
			}
		});
		mWithdrawLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mWithdrawDetailLayout.getVisibility() == View.VISIBLE) {
					mWithdrawDetailLayout.setVisibility(View.GONE);
					mWithdrawTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.bottom_ic1), null);
				}else {
					mWithdrawDetailLayout.setVisibility(View.VISIBLE);
					mWithdrawTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.top_ic1), null);
				}
				
			}
		});
		// Opens the money detail list with status 3 for the account's frozen withdrawals.
		mAccountWithdrawLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("status", 3);
				startActivity(MoneyDetailActivity.class, bundle);
				
			}
		});
		// Opens the wallet record list with "withdraw" set, for frozen wallet withdrawals.
		mWalletWithdrawLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("withdraw", true);
				startActivity(WalletRecordActivity.class, bundle); 
				
			}
		});
	}
	
	/**
	 * Posts an empty parameter map in the background and gets back a parsed Account. The result is
	 * handled on the UI thread in onPostExecute.
	 */
	class QueryAccountInfoTask extends AsyncTask<Object, Void, Account> {
		
		@Override
		protected Account doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(UserMoneyActivity.this,
					"https://www.lending.example/api/user/account/queryAccountInfo.do", map, Account.class);
		}
		
		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			// The loading dialog is removed before the result is checked, so it closes on failure
			// as well.
			removeDialog(LOADING_DEFAULT);
			// A null result leaves the screen unfilled and the chart hidden.
			if (result != null) {
				if (result.getStatus() == 0) {
					showData(result);
				} else if (result.getMessage().equals(getString(R.string.user_unlogin))
						&& !TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
					// The retry runs only when the message matches the user_unlogin string and
					// both a stored user name and password are non-empty. A successful login
					// stores the token and starts a fresh QueryAccountInfoTask.
					new LoginAsyncTask(UserMoneyActivity.this) {

						@Override
						public void doPost(Response result) {
							// The login Response carries its status as a String, so success is
							// compared with "0", unlike the int status of Account.
							if (result != null && result.getStatus().equals("0")) {
								setLoginToken(getToken());
								new QueryAccountInfoTask().execute();
							}
						}
					}.execute(getUserName(), getPwd());
				}
			}
		}
	}

	/**
	 * Does nothing when getData() is null. Amounts arrive as strings and go through
	 * Double.parseDouble, which throws on a null or non-numeric value. The only guarded field is
	 * the wallet balance in the asset branch.
	 */
	private void showData(Account result) {
		if (result.getData() != null) {
			if (mIsInterest) {
				mDingqTxt.setText(MyUtils.setNumber(result.getData().getInterestWithoutIng()+"")+"");
				mWalletTxt.setText(MyUtils.setNumber(result.getData().getWalletInvested() + "")+"");
				double c1 = Double.parseDouble(result.getData().getUsedEnvelopeBalance());
				Double.parseDouble(result.getData().getUsingRedEnvelope());
				mDsbjTxt.setText(MyUtils.setNumber(result.getData().getUsedEnvelopeBalance() + "")+"");
				// Earnings mode splits the chart into three parts: interest without ing, wallet
				// invested and used envelope balance. For example, a1=50, b1=30 and c1=20 give
				// sum=100 and slices of 50, 30 and 20 percent.
				double a1 = Double.parseDouble(result.getData().getInterestWithoutIng());
				double b1 = Double.parseDouble(result.getData().getWalletInvested());
				double sum = MyUtils.add(a1, b1).doubleValue();
				sum = MyUtils.add(c1, sum).doubleValue();
				mDsbjTxt.setText(MyUtils.setNumber(c1+"")+"");
				mBalanceTxt.setText(MyUtils.setNumber(sum+"")+"");
				float m = (float) (a1/sum*100);
				float m1 = (float) (b1/sum*100);
				float m2 = (float) (c1/sum*100);
				PieData mPieData;
				// With a zero sum the divisions above give NaN, so three equal 33.3 slices are
				// used instead. Passing range 0 makes them all grey.
				if (sum == 0) {
					m = (float) 33.3;
					m1 = (float) 33.3;
					m2 = (float) 33.3;
					mPieData = getPieData1(3, 0, m, m1, m2);
				}else {
					mPieData = getPieData1(3, 100, m, m1, m2);
				}
				showChart(mPieChart, mPieData);
			}else {
				// Asset mode shows the total from getAsset. The chart sum below is computed
				// separately, from balance, wallet, investing and frozen-withdrawal amounts.
				mBalanceTxt.setText(MyUtils.setNumber(result.getData().getAsset() + "")+"");
				// Investing assets equal principal plus interest, for example 1000 + 25 = 1025.
				// The same BigDecimal feeds the text row and the chart slice c1.
				BigDecimal investingAssets = MyUtils.add(Double.parseDouble(result.getData().getInvestingPrincipal()),
						Double.parseDouble(result.getData().getInvestingInterest()));
				mDsbjTxt.setText(MyUtils.setNumber(investingAssets + "")+"");
				mKyyeTxt.setText(MyUtils.setNumber(result.getData().getBalance() + "")+"");
				mDslxTxt.setText(MyUtils.setNumber(result.getData().getInvestingInterest() + "")+"");
				mDsbj1Txt.setText(MyUtils.setNumber(result.getData().getInvestingPrincipal() + "")+"");
				mJlyeTxt.setText(MyUtils.setNumber(result.getData().getUsingRedEnvelope()+"")+"");
				mWithdrawTxt.setText(MyUtils.setNumber(result.getData().getWithdrawFrozen() + "")+"");
				mAccountWithdrawTxt.setText(MyUtils.setNumber(result.getData().getBalanceWithdrawFrozen() + "")+"");
				mWalletWithdrawTxt.setText(MyUtils.setNumber(result.getData().getWalletWithdrawFrozen() + "")+"");
				mSyhbTxt.setText(MyUtils.setNumber(result.getData().getRedEnvelopeBalance() + "")+"");
				// When the wallet balance is empty, the text row keeps whatever the layout already
				// held. The chart then counts the wallet as 0 below.
				if (result.getData().getWalletBanlance() != null && !TextUtils.isEmpty(result.getData().getWalletBanlance())) {
					mWalletTxt.setText(MyUtils.setNumber(result.getData().getWalletBanlance() + "")+"");
				}
				// The Dinghb total is its balance plus its unpaid interest. These amounts are
				// shown in text only and are not part of the chart sum.
				BigDecimal dinghbAssets = MyUtils.add(Double.parseDouble(result.getData().getTotolFcBalance()),
						Double.parseDouble(result.getData().getTotolFcUnpayInterest()));
				mDinghbTxt.setText(MyUtils.setNumber(dinghbAssets + "")+"");
				mDinghbDsbjTxt.setText(MyUtils.setNumber(result.getData().getTotolFcBalance() + "")+"");
				mDinghbDslxTxt.setText(MyUtils.setNumber(result.getData().getTotolFcUnpayInterest() + "")+"");
				double a1 = Double.parseDouble(result.getData().getBalance());
				// a missing wallet balance counts as zero
				double b1 = TextUtils.isEmpty(result.getData().getWalletBanlance()) ? 0
						: Double.parseDouble(result.getData().getWalletBanlance());
				// d2 is fixed at 0, so the third of the five slices is always zero in this mode.
				double d2 = 0;
				double c1 = investingAssets.doubleValue();
				double e1 = Double.parseDouble(result.getData().getWithdrawFrozen());
				// sum = balance + wallet + investing + frozen withdrawals. For example, 200, 100,
				// 1025 and 75 give 1400, so the slices are about 14.29, 7.14, 0, 73.21 and 5.36
				// percent.
				double sum = MyUtils.add(a1, b1).doubleValue();
				sum = MyUtils.add(c1, e1).doubleValue() + sum;
				sum = MyUtils.add(d2, sum).doubleValue();
				float m = (float) (a1/sum*100);
				float m1 = (float) (b1/sum*100);
				float m2 = (float) (d2/sum*100);
				float m3 = (float) (c1/sum*100);
				float m4 = (float) (e1/sum*100);
				PieData mPieData;
				// A zero sum would make every slice NaN, so five equal grey slices of 20 are drawn
				// instead.
				if (sum == 0) {
					mPieData = getPieData(5, 0, 20, 20, 20, 20, 20);
				}else {
					mPieData = getPieData(5, 100, m, m1, m2, m3, m4);
				}
				showChart(mPieChart, mPieData);
			}
			// Reached only with non-null data. The chart becomes visible and ignores touches, so
			// it is display only.
			mPieChart.setVisibility(View.VISIBLE);
			mPieChart.setTouchEnabled(false);
		}
	}
	
	/**
	 * Draws a donut with a 60 percent hole, no slice labels or values and the legend turned off.
	 * Rotation is fixed at 90 degrees with user rotation disabled, and a one-second animation runs
	 * on both axes. Values are drawn as percentages of the total, so slices that do not add up to
	 * exactly 100 still fill the circle.
	 */
	private void showChart(PieChart pieChart, PieData pieData) {  
		pieChart.setHoleRadius(60f);
		pieChart.setTransparentCircleRadius(50f) ;
		pieChart.setDescription("");
		pieChart.setDrawSliceText(false);
		pieData.setDrawValues(false);
		pieChart.setDrawCenterText(true); 
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(90f);
		pieChart.setRotationEnabled(false); 
		pieChart.setUsePercentValues(true);
		pieChart.setCenterText("");
		pieChart.setData(pieData);
		Legend mLegend = pieChart.getLegend(); 
		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART); 
		mLegend.setXEntrySpace(7f); 
		mLegend.setYEntrySpace(5f);
		mLegend.setEnabled(false);
		pieChart.animateXY(1000, 1000); 
	}
	
	/**
	 * Sends a GET with one empty "params" entry. Only the length of the returned rate list is
	 * kept, in mDinghbCount.
	 */
	class QueryDinghbInfoTask extends AsyncTask<Object, Void, DinghbInfo> {
		
		@Override
		protected DinghbInfo doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(UserMoneyActivity.this,
					"https://www.lending.example/api/fc/info", map, DinghbInfo.class);
		}
		
		@Override
		protected void onPostExecute(DinghbInfo result) {
			super.onPostExecute(result);
			// Both tasks remove the same loading dialog when they finish.
			removeDialog(LOADING_DEFAULT);
			if (result != null && result.getStatus() == 0) {
				if (result.getData() != null) {
					mDinghbCount = result.getData().getRateList().length;
				}
			}
		}
	}
	
	/**
	 * count sets only the number of blank x labels; exactly five entries are always added, at
	 * indexes 0 to 4. A range of 0 colours every slice grey, and any other value gives five
	 * distinct colours matched to the entries by position.
	 */
	private PieData getPieData(int count, int range, float quarterly1, float quarterly2, float quarterly3, float quarterly4, float quarterly5) { 
		ArrayList<String> xValues = new ArrayList<String>();  
		for (int i = 0; i < count; i++) {
			xValues.add("");
		}
		ArrayList<Entry> yValues = new ArrayList<Entry>();  
		yValues.add(new Entry(quarterly1, 0));  
		yValues.add(new Entry(quarterly2, 1));  
		yValues.add(new Entry(quarterly3, 2));  
		yValues.add(new Entry(quarterly4, 3));  
		yValues.add(new Entry(quarterly5, 4));  
		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0f); 
		ArrayList<Integer> colors = new ArrayList<Integer>();  
		if (range == 0) {
			colors.add(getResources().getColor(R.color.coloreaeaea));
			colors.add(getResources().getColor(R.color.coloreaeaea));
			colors.add(getResources().getColor(R.color.coloreaeaea));
			colors.add(getResources().getColor(R.color.coloreaeaea));
			colors.add(getResources().getColor(R.color.coloreaeaea)); 
		}else {
			colors.add(getResources().getColor(R.color.color518bef));
			colors.add(getResources().getColor(R.color.coloref7266));
			colors.add(getResources().getColor(R.color.colore1a93d));
			colors.add(getResources().getColor(R.color.color64c2b2)); 
			colors.add(getResources().getColor(R.color.colora886f4)); 
		}
		pieDataSet.setColors(colors);
		PieData pieData = new PieData(xValues, pieDataSet);
		return pieData;
	}
	
	/**
	 * Three-slice form of getPieData, used in earnings mode. Its third colour is color64c2b2,
	 * which getPieData uses for its fourth slice.
	 */
	private PieData getPieData1(int count, int range, float quarterly1, float quarterly2, float quarterly3) { 
		ArrayList<String> xValues = new ArrayList<String>();  
		for (int i = 0; i < count; i++) {
			xValues.add("");
		}
		ArrayList<Entry> yValues = new ArrayList<Entry>();  
		yValues.add(new Entry(quarterly1, 0));  
		yValues.add(new Entry(quarterly2, 1));  
		yValues.add(new Entry(quarterly3, 2));  
		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0f); 
		ArrayList<Integer> colors = new ArrayList<Integer>();  
		if (range == 0) {
			colors.add(getResources().getColor(R.color.coloreaeaea));
			colors.add(getResources().getColor(R.color.coloreaeaea));
			colors.add(getResources().getColor(R.color.coloreaeaea));
		}else {
			colors.add(getResources().getColor(R.color.color518bef));
			colors.add(getResources().getColor(R.color.coloref7266));
			colors.add(getResources().getColor(R.color.color64c2b2));
		}
		pieDataSet.setColors(colors);
		PieData pieData = new PieData(xValues, pieDataSet);
		return pieData;
	}
}
