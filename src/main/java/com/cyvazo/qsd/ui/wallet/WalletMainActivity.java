/*
 * Drives the wallet home screen. It shows the balance and earnings and plots a seven-day rate
 * chart. Deposit and withdrawal taps pass through login, bank-card and trade-password checks
 * before the matching screen opens. populateUI looks up views, bindUI styles the chart and starts
 * the rate query behind a loading dialog, and onResume refreshes the balance and the Dinghb count
 * each time the screen returns. Each network call runs in an AsyncTask whose onPostExecute updates
 * views on the main thread, sharing the login token and password, the bank-card status, the
 * trade-password flag and mDinghbCount.
 */
package com.cyvazo.qsd.ui.wallet;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.DinghbInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SevenRate;
import com.cyvazo.qsd.bean.WalletInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.dinghb.DinghbActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.MyMarkerView;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WalletMainActivity extends BaseActivity {
	
	/**
	 * The Button versions of deposit and withdrawal only forward their clicks to the
	 * RelativeLayout versions, mIntoBtn and mOutBtn, so each flow's checks live in a single
	 * handler.
	 */
	private Button mIntoBtn1;
	private Button mOutBtn1;
	private Button mStateBtn;
	private LineChart mLineChart;
	
	private TextView mAccountTxt;
	private TextView mYesdayEarnTxt;
	private TextView mAllEarnTxt;
	private TextView mRateTxt;
	private TextView mRateTxt1;
	private TextView mIconDinghb;
	private TextView mDinghbTxt;
	private Button mDinghbBtn;
	
	private RelativeLayout mIntoBtn;
	private RelativeLayout mOutBtn;
	private RelativeLayout mRateLayout1;
	
	/**
	 * Length of the Dinghb rate list from the last successful QueryDinghbInfoTask. It stays 0
	 * until one succeeds and is passed as the "count" extra when the Dinghb button opens
	 * DinghbActivity.
	 */
	private int mDinghbCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.wallet1);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		// Every id must exist in the wallet1 layout; a missing one leaves its field null, and the
		// first use in bindUI or bindListener would throw a NullPointerException.
		mIntoBtn = (RelativeLayout) findViewById(R.id.into_btn);
		mOutBtn = (RelativeLayout) findViewById(R.id.out_btn);
		mIntoBtn1 = (Button) findViewById(R.id.into_btn1);
		mOutBtn1 = (Button) findViewById(R.id.out_btn1);
		mStateBtn = (Button) findViewById(R.id.help_btn);
		mLineChart = (LineChart) findViewById(R.id.chart1);
		mAccountTxt = (TextView) findViewById(R.id.account_balance_txt);
		mYesdayEarnTxt = (TextView) findViewById(R.id.yesday_earn_txt);
		mAllEarnTxt = (TextView) findViewById(R.id.all_earn_txt);
		mRateTxt = (TextView) findViewById(R.id.jrnhsy_txt);
		mRateTxt1 = (TextView) findViewById(R.id.jrnhsy_txt1);
		mIconDinghb = (TextView) findViewById(R.id.icon_dinghb);
		mDinghbBtn = (Button) findViewById(R.id.dinghb_btn);
		mRateLayout1 = (RelativeLayout) findViewById(R.id.rate_layout);
		mDinghbTxt = (TextView) findViewById(R.id.dinghb_ic);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindUI() {
		super.bindUI();
		// The chart stays hidden until GetSevenTask receives a status-0 reply; a null or failed
		// response leaves it hidden.
		mLineChart.setVisibility(View.GONE);
		mTitleTxt.setText("日薪宝");
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setVisibility(View.VISIBLE);
		mRightTxt.setText(getResources().getString(R.string.icon_record_wallet));
		mRightTxt.setTextColor(getResources().getColor(R.color.color333333));
		mRightTxt.setTextSize(24);
		// The icon font lets the glyph strings in mIconDinghb and the record button
		// (icon_record_wallet) render as icons rather than as raw characters.
		Typeface tf = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		mIconDinghb.setTypeface(tf);
		mRightTxt.setTypeface(tf);
		mLineChart.setDescription("");
		
		mLineChart.getLegend().setEnabled(false);
		
		mLineChart.setAlpha(0.8f);
		mLineChart.setBorderColor(getResources().getColor(R.color.colorf3f3f3));
		// enable touch gestures
		mLineChart.setTouchEnabled(true);
		
		// disable scaling and dragging
		mLineChart.setDragEnabled(false);
		mLineChart.setScaleEnabled(false);
		mLineChart.setPinchZoom(false);
		mLineChart.setBackgroundColor(Color.WHITE);
		mLineChart.setDrawGridBackground(true);
		mLineChart.setGridBackgroundColor(Color.WHITE);
		mLineChart.setAutoScaleMinMaxEnabled(true);
		// The marker view supplies the popup the chart draws at a touched or highlighted point.
		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
		mLineChart.setMarkerView(mv);
		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setYOffset(10f);
		xAxis.setGridColor(getResources().getColor(R.color.coloreaeaea));
		xAxis.setDrawGridLines(true);
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setTextSize(10f);
		xAxis.setTextColor(getResources().getColor(R.color.color999999));
		xAxis.setAxisLineColor(getResources().getColor(R.color.coloreaeaea));

		// Dialog 3 is dismissed by whichever of GetSevenTask or QueryDinghbInfoTask finishes
		// first, since both call removeDialog(LOADING_DEFAULT).
		showDialog(LOADING_DEFAULT);
		// The rate chart is loaded once per creation, so it is not refreshed on resume, unlike the
		// balance and the Dinghb count.
		new GetSevenTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Wallet info needs a login token, so it is only queried when one is stored; the Dinghb
		// query runs on every resume either way.
		if(!TextUtils.isEmpty(getLoginToken())){
			new QueryWalletInfoTask().execute();
		}
		new QueryDinghbInfoTask().execute();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		// Opens DinghbActivity with the latest count; if the info query has not yet succeeded, the
		// count passed is 0.
		mDinghbBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("count", mDinghbCount);
				startActivity(DinghbActivity.class, bundle);
			}
		});
		
		// The text label forwards its taps to the button so both share one handler.
		mDinghbTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDinghbBtn.performClick();
			}
		});
		
		mRateLayout1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(WalletRateActivity.class);
			}
		});
		
		mLineChart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		
		mStateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(WalletRuleActivity.class);
			}
		});
		
		// Deposit flow. With no token it opens login. Otherwise stored status "0" opens
		// FocusActivity with dialogType 6, "1" goes on to the trade-password check, "2" uses
		// dialogType 5, and any other value uses dialogType 2. An empty status first fetches the
		// bank card from the server and routes on the first card's status.
		mIntoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getLoginToken() != null && !TextUtils.isEmpty(getLoginToken())){
					String status = getBankCardStatus();
					Bundle bundle = new Bundle();
					if(!TextUtils.isEmpty(status)){
						if(status.equals("0")){//未绑卡
							bundle.putInt("dialogType", 6);
							startActivity(FocusActivity.class, bundle);
							return;
						}else if(status.equals("1")){//已绑卡
							// TradePwdExists() is read as a flag: 1 opens IntoActivity at once, 2
							// opens the dialogType 4 screen, and any other value asks the server.
							int isPwd = TradePwdExists();
							if(isPwd ==  1){
								startActivity(IntoActivity.class);
								return;
							}else if(isPwd == 2){
								bundle.putInt("dialogType", 4);
								startActivity(FocusActivity.class, bundle);
								return;
							}else{
								// The flag is reset to 3 first and then set to 1 or 2 from the
								// reply. For example, status "0" sets 1 and opens IntoActivity. A
								// null reply leaves 3, so that tap shows nothing and the next tap
								// asks the server again.
								new AsyncTask<Object, Void, Response>() {

									@Override
									protected Response doInBackground(Object... params) {
										Map<String, Object> map = new HashMap<String, Object>();
										return HttpHelper.getInstance().doHttpsPost(WalletMainActivity.this, "https://www.p2p-wallet.example/api/user/safety/tradePasswordExists.do", map, Response.class);
									}

									@Override
									protected void onPostExecute(Response result) {
										super.onPostExecute(result);
										TradePwdExists(3);
										if(result != null){
											if(result.getStatus().equals("0")){
												TradePwdExists(1);//有交易密码的
												startActivity(IntoActivity.class);
											}else{
												TradePwdExists(2);//无交易密码的
												Bundle bundle = new Bundle();
												bundle.putInt("dialogType", 4);
												startActivity(FocusActivity.class,bundle);
											}
										}
									}
								}.execute();
							}
						}else if(status.equals("2")){//未审核
							bundle.putInt("dialogType", 5);
							startActivity(FocusActivity.class, bundle);
							return;
						}else{
							bundle.putInt("dialogType", 2);
							startActivity(FocusActivity.class, bundle);
							return;
						}
					}else{
						// With no stored status, the loading dialog is shown while the card list
						// loads; onPostExecute removes it before any branching.
						showDialog(LOADING_DEFAULT);
						new AsyncTask<String, Void, BankCard>(){

							@Override
							protected BankCard doInBackground(String... params) {
								Map<String, Object> map = new HashMap<String, Object>();
								return HttpHelper.getInstance().doHttpsPost(WalletMainActivity.this, "https://www.p2p-wallet.example/api/member/bankCard.do", map, BankCard.class);
							}

							@Override
							protected void onPostExecute(BankCard result) {
								super.onPostExecute(result);
								removeDialog(LOADING_DEFAULT);
								if(result != null){
									// Only the first card in the array decides the route. A null
									// or empty array opens dialogType 2, the same fallback the
									// stored-status branch uses.
									if(result.getStatus() == 0){//查询成功
										if(result.getData() != null && result.getData().length > 0){
											BankCard.Data card = result.getData()[0];
											Bundle bundle = new Bundle();
											// Card status values other than 0, 1 or 2 reach
											// default and do nothing. The stored-status branch
											// above instead sends unknown values to dialogType 2.
											switch (card.getStatus()) {
											case 0://未绑卡
												bundle.putInt("dialogType", 6);
												startActivity(FocusActivity.class, bundle);
												break;
											case 1://已绑卡
												int isPwd = TradePwdExists();
												if(isPwd ==  1){
													startActivity(IntoActivity.class);
													return;
												}else if(isPwd == 2){
													bundle.putInt("dialogType", 4);
													startActivity(FocusActivity.class, bundle);
													return;
												}else{
													// Same server check as in the stored-status branch:
													// the flag is reset to 3, then set to 1 or 2 from a
													// non-null reply.
													new AsyncTask<Object, Void, Response>() {

														@Override
														protected Response doInBackground(Object... params) {
															Map<String, Object> map = new HashMap<String, Object>();
															return HttpHelper.getInstance().doHttpsPost(WalletMainActivity.this, "https://www.p2p-wallet.example/api/user/safety/tradePasswordExists.do", map, Response.class);
														}

														@Override
														protected void onPostExecute(Response result) {
															super.onPostExecute(result);
															TradePwdExists(3);
															if(result != null){
																if(result.getStatus().equals("0")){
																	TradePwdExists(1);//有交易密码的
																	startActivity(IntoActivity.class);
																}else{
																	TradePwdExists(2);//无交易密码的
																	Bundle bundle = new Bundle();
																	bundle.putInt("dialogType", 4);
																	startActivity(FocusActivity.class,bundle);
																}
															}
														}
													}.execute();
												}
												break;
											case 2://未审核
												bundle.putInt("dialogType", 5);
												startActivity(FocusActivity.class, bundle);
												break;
											default:
												break;
											}
										}else{
											Bundle bundle = new Bundle();
											bundle.putInt("dialogType", 2);
											startActivity(FocusActivity.class, bundle);
										}
									}else{
										// When a non-zero status's message ends with the
										// user_unlogin string, the token and stored password are
										// cleared and finishActivity is called with LoginActivity.
										// The message is shown for every non-zero status. With the
										// password cleared, QueryWalletInfoTask's automatic
										// re-login no longer runs.
										if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
											//登录失效
											//不自动登录
											setLoginToken("");
											setPwd("");
											finishActivity(LoginActivity.class);
										}
										showMessage(result.getMessage());
									}
								}else{
									// A null result is reported through msgPromit.
									msgPromit();
								}
							}
							
						}.execute();
					}
				}else{
					startActivity(LoginActivity.class);
				}
			}
		});
		mIntoBtn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIntoBtn.performClick();
			}
		});
		// Withdrawal flow, mirroring the deposit handler. When a trade password exists, the
		// balance text currently on screen goes to OutActivity as "money", so it reflects the last
		// QueryWalletInfoTask result or the layout's initial text.
		mOutBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getLoginToken() != null && !TextUtils.isEmpty(getLoginToken())){
					String status = getBankCardStatus();
					Bundle bundle = new Bundle();
					if(!TextUtils.isEmpty(status)){
						if(status.equals("0")){//未绑卡
							bundle.putInt("dialogType", 6);
							startActivity(FocusActivity.class, bundle);
							return;
						}else if(status.equals("1")){//已绑卡
							int isPwd = TradePwdExists();
							if(isPwd ==  1){
								bundle.putString("money", mAccountTxt.getText().toString());
								startActivity(OutActivity.class, bundle);
								return;
							}else if(isPwd == 2){
								bundle.putInt("dialogType", 4);
								startActivity(FocusActivity.class, bundle);
								return;
							}else{
								new AsyncTask<Object, Void, Response>() {

									@Override
									protected Response doInBackground(Object... params) {
										Map<String, Object> map = new HashMap<String, Object>();
										return HttpHelper.getInstance().doHttpsPost(WalletMainActivity.this, "https://www.p2p-wallet.example/api/user/safety/tradePasswordExists.do", map, Response.class);
									}

									@Override
									protected void onPostExecute(Response result) {
										super.onPostExecute(result);
										TradePwdExists(3);
										if(result != null){
											if(result.getStatus().equals("0")){
												TradePwdExists(1);//有交易密码的
												// This reuses the bundle created for this tap in the
												// outer handler; the else branch builds a fresh one
												// for the dialog.
												bundle.putString("money", mAccountTxt.getText().toString());
												startActivity(OutActivity.class, bundle);
											}else{
												TradePwdExists(2);//无交易密码的
												Bundle bundle = new Bundle();
												bundle.putInt("dialogType", 4);
												startActivity(FocusActivity.class,bundle);
											}
										}
									}
								}.execute();
							}
						}else if(status.equals("2")){//未审核
							bundle.putInt("dialogType", 5);
							startActivity(FocusActivity.class, bundle);
							return;
						}else{
							// The fallback for an unrecognised stored status uses dialogType 1
							// here, where deposit uses 2.
							bundle.putInt("dialogType", 1);
							startActivity(FocusActivity.class, bundle);
							return;
						}
					}else{
						showDialog(LOADING_DEFAULT);
						new AsyncTask<String, Void, BankCard>(){

							@Override
							protected BankCard doInBackground(String... params) {
								Map<String, Object> map = new HashMap<String, Object>();
								return HttpHelper.getInstance().doHttpsPost(WalletMainActivity.this, "https://www.p2p-wallet.example/api/member/bankCard.do", map, BankCard.class);
							}

							@Override
							protected void onPostExecute(BankCard result) {
								super.onPostExecute(result);
								removeDialog(LOADING_DEFAULT);
								if(result != null){
									if(result.getStatus() == 0){//查询成功
										if(result.getData() != null && result.getData().length > 0){
											BankCard.Data card = result.getData()[0];
											Bundle bundle = new Bundle();
											switch (card.getStatus()) {
											case 0://未绑卡
												bundle.putInt("dialogType", 6);
												startActivity(FocusActivity.class, bundle);
												break;
											case 1://已绑卡
												int isPwd = TradePwdExists();
												if(isPwd ==  1){
													bundle.putString("money", mAccountTxt.getText().toString());
													startActivity(OutActivity.class, bundle);
													return;
												}else if(isPwd == 2){
													bundle.putInt("dialogType", 4);
													startActivity(FocusActivity.class, bundle);
													return;
												}else{
													new AsyncTask<Object, Void, Response>() {

														@Override
														protected Response doInBackground(Object... params) {
															Map<String, Object> map = new HashMap<String, Object>();
															return HttpHelper.getInstance().doHttpsPost(WalletMainActivity.this, "https://www.p2p-wallet.example/api/user/safety/tradePasswordExists.do", map, Response.class);
														}

														@Override
														protected void onPostExecute(Response result) {
															super.onPostExecute(result);
															TradePwdExists(3);
															if(result != null){
																if(result.getStatus().equals("0")){
																	TradePwdExists(1);//有交易密码的
																	bundle.putString("money", mAccountTxt.getText().toString());
																	startActivity(OutActivity.class, bundle);
																}else{
																	TradePwdExists(2);//无交易密码的
																	Bundle bundle = new Bundle();
																	bundle.putInt("dialogType", 4);
																	startActivity(FocusActivity.class,bundle);
																}
															}
														}
													}.execute();
												}
												break;
											case 2://未审核
												bundle.putInt("dialogType", 5);
												startActivity(FocusActivity.class, bundle);
												break;
											default:
												break;
											}
										}else{
											Bundle bundle = new Bundle();
											// The card-list fallback also uses dialogType 1,
											// matching this handler's stored-status fallback.
											bundle.putInt("dialogType", 1);
											startActivity(FocusActivity.class, bundle);
										}
									}else{
										if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
											//登录失效
											//不自动登录
											setLoginToken("");
											setPwd("");
											finishActivity(LoginActivity.class);
										}
										showMessage(result.getMessage());
									}
								}else{
									msgPromit();
								}
							}
							
						}.execute();
					}
				}else{
					startActivity(LoginActivity.class);
				}
			}
		});
		mOutBtn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOutBtn.performClick();
			}
		});
		// Transaction records need a login; without a token the tap opens login instead.
		mRightTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getLoginToken() != null && !TextUtils.isEmpty(getLoginToken())){
					startActivity(WalletRecordActivity.class);
				}else{
					startActivity(LoginActivity.class);
				}
			}
		});
	}
	
	/**
	 * Builds one filled line from the two arrays: the first array becomes the x-axis labels, and
	 * each entry of the second is parsed with Float.parseFloat and placed at x index i. Both
	 * arrays should have the same length, and a non-numeric value throws NumberFormatException.
	 */
	private void setData(String[] xAValues, String[] values) {
		
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < xAValues.length; i++)
			xVals.add(xAValues[i]);
		
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		
		for (int i = 0; i < values.length; i++) {
			yVals.add(new Entry(Float.parseFloat(values[i]), i));
		}
		
		LineDataSet set1 = new LineDataSet(yVals, "DataSet Line");
		
		set1.setDrawCubic(true);
		set1.setCubicIntensity(0.0f);//控制曲线的拐点的角度
		set1.setDrawFilled(true);
		set1.setDrawCircles(true);
		
		set1.setDrawCircleHole(true);

		// Highlighting is off on the set itself; GetSevenTask turns it on for the whole LineData
		// after calling setData.
		set1.setHighlightEnabled(false);

		set1.setHighLightColor(Color.TRANSPARENT);
		set1.setFillColor(getResources().getColor(R.color.color518bee));
		set1.setCircleColor(getResources().getColor(R.color.color518bee));
		set1.setLineWidth(2f);
		set1.setCircleSize(4f);

		// line color
		set1.setColor(getResources().getColor(R.color.color518bee));
		set1.setDrawValues(false);
		
		// Setting the data does not redraw by itself; GetSevenTask calls invalidate afterwards.
		LineData data = new LineData(xVals, set1);
		
		// set data
		mLineChart.setData(data);
	}

	/**
	 * Requests seven days of rates with "days" set to "7". It shows the first entry's rate in the
	 * rate text and draws the chart with a left axis running from 0 to the highest rate plus 10.
	 */
	class GetSevenTask extends AsyncTask<Object, Void, SevenRate>{

		@Override
		protected SevenRate doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("days", "7");
			return HttpHelper.getInstance().doHttpsPost(WalletMainActivity.this, "https://www.p2p-wallet.example/api/wallet/rateList.do", map, SevenRate.class);
		}

		@Override
		protected void onPostExecute(SevenRate result) {
			super.onPostExecute(result);
			// The loading dialog is removed before any branching, so every outcome, including a
			// null result, closes it.
			removeDialog(LOADING_DEFAULT);
			if(result != null){
				if(result.getStatus() == 0){//执行成功
					mLineChart.setVisibility(View.VISIBLE);;
					if(result.getData() != null && result.getData().length > 0){
						String[] values = new String[result.getData().length];
						String[] labels = new String[result.getData().length];
						// min and max start at the first rate, and the loop below widens them.
						// mRateTxt is set here, so it shows the first rate, not the minimum.
						String min = result.getData()[0].getRate();
						String max = result.getData()[0].getRate();
						mRateTxt.setText(min);
						mRateTxt1.setVisibility(View.VISIBLE);
						SevenRate.Data[] datas = result.getData();
						// A promotion rate counts only when it is non-empty and is not "0.0000" or
						// "0.0"; strings such as "0" or "0.00" pass this test.
						if(datas[0].getPromotionRate() != null && !TextUtils.isEmpty(datas[0].getPromotionRate()) && !datas[0].getPromotionRate().equals("0.0000") && !datas[0].getPromotionRate().equals("0.0")){
							String temp = datas[0].getPromotionRate();
							// Trims a four-decimal string ending in "00" to two decimals. For
							// "1.2300", the part after the point is "2300", of length 4, and the
							// part from point+3 is "00", so the result is "1.23". "1.2345" is kept
							// as it is.
							if(temp.substring(temp.indexOf(".") + 1, temp.length()).length() == 4 && temp.substring(temp.indexOf(".") + 3, temp.length()).equals("00")){
								temp = temp.substring(0, temp.indexOf(".") + 3);
							}
							// Combines the rate and the promotion rate through MyUtils.sub, then
							// applies the same two-decimal trimming.
							String baseRate = MyUtils.sub(Double.parseDouble(datas[0].getRate()), Double.parseDouble(datas[0].getPromotionRate())) + "";
							if(baseRate.substring(baseRate.indexOf(".") + 1, baseRate.length()).length() == 4 && baseRate.substring(baseRate.indexOf(".") + 3, baseRate.length()).equals("00")){
								baseRate = baseRate.substring(0, baseRate.indexOf(".") + 3);
							}
						}
						for(int i=0;i<values.length;i++){
							// Each rate is parsed as a double; a non-numeric rate throws and ends
							// onPostExecute before the axes and chart data are set.
							if(Double.parseDouble(min) > Double.parseDouble(result.getData()[i].getRate())){
								min = result.getData()[i].getRate();
							}
							if(Double.parseDouble(max) < Double.parseDouble(result.getData()[i].getRate())){
								max = result.getData()[i].getRate();
							}
							values[i] = result.getData()[i].getRate();
							String temp = result.getData()[i].getRateDate();
							// Drops everything up to and including the first '-', so a
							// "yyyy-MM-dd" date becomes an "MM-dd" label.
							labels[i] = temp.substring(temp.indexOf("-") + 1, temp.length());
						}
						
						YAxis leftAxis = mLineChart.getAxisLeft();
						leftAxis.setStartAtZero(false);
						leftAxis.enableGridDashedLine(0, 0, 0);
						leftAxis.setDrawGridLines(true);
						leftAxis.setGridColor(getResources().getColor(R.color.coloreaeaea));
						leftAxis.setDrawLimitLinesBehindData(false);
						leftAxis.setTextSize(10);
						leftAxis.setTextColor(getResources().getColor(R.color.color999999));
						leftAxis.setLabelCount(6, true);
						leftAxis.setEnabled(true);
						// The axis spans 0 to max + 10, with six evenly forced labels. With a
						// highest rate of 4.5, the range is 0 to 14.5 and labels fall every 2.9.
						leftAxis.setAxisMaxValue(Float.parseFloat(max) + 10);
						leftAxis.setAxisMinValue(0);
						// Labels show at most two decimals and drop trailing zeros, so 2.0 prints
						// as "2" and 2.9 as "2.9".
						final DecimalFormat format = new DecimalFormat("#.##");
						leftAxis.setValueFormatter(new YAxisValueFormatter() {
							
							@Override
							public String getFormattedValue(float value, YAxis yAxis) {
								return format.format(value);
							}
						});
						
						YAxis rightAxis = mLineChart.getAxisRight();
						rightAxis.setEnabled(true);
						rightAxis.setDrawGridLines(false);
						rightAxis.setGridColor(getResources().getColor(R.color.coloreaeaea));
						// Right-axis labels are white on the white chart background, so they do
						// not show, while the axis line still frames the chart.
						rightAxis.setTextColor(getResources().getColor(R.color.white));
						rightAxis.setAxisLineColor(getResources().getColor(R.color.coloreaeaea));
						
						String[] xAValues = new String[values.length];
						if(values != null && values.length > 0){
							
							for(int i=0;i<values.length;i++){
								// Reverses the rates while the labels are sorted ascending below.
								// Labels and values line up only if the server lists rates from
								// newest date to oldest. The label sort is by string order.
								xAValues[i] = values[values.length - 1 - i];
							}
							Arrays.sort(labels);
							setData(labels, xAValues);
							((LineData)mLineChart.getData()).setHighlightEnabled(true);
							mLineChart.highlightValue(mLineChart.getHighestVisibleXIndex(), 1);
							// dont forget to refresh the drawing
							mLineChart.invalidate();
							// 最大显示x轴个数
							int count = mLineChart.getHighestVisibleXIndex();
						}
					}
				}else{
					showMessage(result.getMessage());
				}
			}else{
				msgPromit();
			}
		}
	}
	
	/**
	 * Standalone trade-password check. On status "0", flag 1 opens IntoActivity and any other flag
	 * opens OutActivity with the shown balance; a non-"0" status opens dialogType 4, and a null
	 * response does nothing. Unlike the inline checks, it never updates the TradePwdExists flag.
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response>{

		int flag;
		
		public TradePasswordExistsTask(int flag){
			this.flag = flag;
		}
		@Override
		protected Response doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WalletMainActivity.this, "https://www.p2p-wallet.example/api/user/safety/tradePasswordExists.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			if(response != null){
				if(response.getStatus().equals("0")){
					if(flag ==1){
						startActivity(IntoActivity.class);
					}else{
						Bundle bundle = new Bundle();
						bundle.putString("money", mAccountTxt.getText().toString());
						startActivity(OutActivity.class, bundle);
					}
				}else{
					//弹出设置密码
					Bundle bundle = new Bundle();
					bundle.putInt("dialogType", 4);
					startActivity(FocusActivity.class,bundle);
				}
			}
		}
	}
	
	/**
	 * Fetches Dinghb info by GET with an empty "params" value. Only a status-0 reply with data
	 * changes mDinghbCount; any other reply keeps the previous count without a message.
	 */
	class QueryDinghbInfoTask extends AsyncTask<Object, Void, DinghbInfo>{

		@Override
		protected DinghbInfo doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(WalletMainActivity.this, "https://www.p2p-wallet.example/api/fc/info", map, DinghbInfo.class);
		}

		@Override
		protected void onPostExecute(DinghbInfo result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if(result != null){
				if(result.getStatus() == 0){
					if(result.getData() != null){
						// getRateList() must be non-null here, because its length is read
						// directly.
						mDinghbCount = result.getData().getRateList().length;
					}
				}
			}
		}
	}

	/**
	 * Loads the balance, yesterday's interest and total interest into the header texts. On an
	 * expired-login reply it logs in again with the stored user name and password, then starts a
	 * new query on success.
	 */
	class QueryWalletInfoTask extends AsyncTask<Object, Void, WalletInfo> {

		@Override
		protected WalletInfo doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WalletMainActivity.this, "https://www.p2p-wallet.example/api/wallet/info.do", map, WalletInfo.class);
		}

		@Override
		protected void onPostExecute(WalletInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getStatus() == 0) {// 执行成功
					if(result.getData() != null){
						mAccountTxt.setText(result.getData().getBalance());
						// Exactly zero interest shows the placeholder text; any other value is
						// shown by string concatenation, so 1.5 appears as "1.5".
						if(result.getData().getYesterdayInterest() != 0.0){
							mYesdayEarnTxt.setText(result.getData().getYesterdayInterest()+"");
						}else{
							mYesdayEarnTxt.setText("暂无收益");
						}
						mAllEarnTxt.setText(result.getData().getInterest()+"");
					}
				} else {
					// This check uses equals, while the button handlers use endsWith. Other
					// non-zero statuses are dropped without a message.
					if(result.getMessage().equals(getString(R.string.user_unlogin))){
						//登录失效
						if(!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())){
							new LoginAsyncTask(WalletMainActivity.this) {
								
								@Override
								public void doPost(Response result) {
									if(result != null && result.getStatus().equals("0")){
										// The token comes from the LoginAsyncTask instance and is
										// stored before a new QueryWalletInfoTask starts; a fresh
										// task is needed because an AsyncTask can execute only
										// once.
										setLoginToken(getToken());
										new QueryWalletInfoTask().execute();
										//重新加载
									}
								}
							}.execute(new String[]{getUserName(),getPwd()});
						}
					}
				}
			}
		}
	}
}
