/*
 * Shows a savings-product screen that fetches product info over HTTPS, displays the user's totals
 * and builds matching rate and day rows, one per entry of the returned rate list. A range slider
 * picks an entry; the picked duration and rate are kept in two fields and handed to IntoActivity
 * when the user proceeds. Proceeding passes through a gate: login token first, then the cached
 * bank-card status (fetched when empty), then the cached trade-password status (asked from the
 * server when neither 1 nor 2), with each failing step opening FocusActivity with a dialogType.
 * onResume runs a lighter task that only refreshes the totals. When the server reports the user as
 * not logged in, both query tasks log in again with the stored name and password and then rerun
 * the full info query.
 */
package com.cyvazo.qsd.ui.dinghb;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.DinghbInfo;
import com.cyvazo.qsd.bean.RateList;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.RangeSliderView;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DinghbActivity extends BaseActivity {
	/**
	 * 定活宝界面
	 */
	private Button mStateBtn;
	/**
	 * Tappable area that starts the deposit gate; mIntoBtn1 forwards its clicks here, so both
	 * controls behave the same.
	 */
	private RelativeLayout mIntoBtn;
	private Button mIntoBtn1;
	/**
	 * mRateTxt shows the selected entry's reward rate, and mRateTxt1 is made visible once a rate
	 * has been set.
	 */
	private TextView mAccountTxt,mAllEarnTxt, mRateTxt, mRateTxt1;
	private TextView mIconDinghb;
	private RangeSliderView mSliderView;
	/**
	 * Four fixed label pairs from the layout; only setData and the slide listener installed in
	 * bindListener touch them, and that listener is replaced once the rate list loads.
	 */
	private TextView mDhbRate1,mDhbRate2,mDhbRate3,mDhbRate4,mDhbDay1,mDhbDay2,mDhbDay3,mDhbDay4;
	private TextView mRateRangeTxt;
	private RelativeLayout mRateLayout;
	/**
	 * Refilled with one inflated dinghb_rate_item per rate entry, so child i of each container
	 * belongs to slider index i.
	 */
	private LinearLayout mRatesLayout,mDaysLayout;
	/**
	 * mViewList and mViewList1 hold the rows added to mRatesLayout and mDaysLayout, in the same
	 * order, so the slide listener can fetch a row by slider index.
	 */
	private List<View> mViewList = new ArrayList<View>();
	private List<View> mViewList1 = new ArrayList<View>();
	/**
	 * Duration and rate of the selected entry, sent as the "duration" and "rate" extras to
	 * IntoActivity; they are null until the rate list arrives, and a deposit tap before then sends
	 * nulls.
	 */
	private String mDuration,mRate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.dinghb);
	}	
	
	@Override
	public void populateUI() {
		super.populateUI();
		mIntoBtn = (RelativeLayout) findViewById(R.id.into_btn);
		mIntoBtn1 = (Button) findViewById(R.id.into_btn1);
		mStateBtn = (Button) findViewById(R.id.help_btn);
		mAccountTxt=(TextView) findViewById(R.id.account_balance_txt);
		mAllEarnTxt=(TextView) findViewById(R.id.earn_txt);
		mRateTxt= (TextView) findViewById(R.id.jrnhsy_txt);
		mRateTxt1= (TextView) findViewById(R.id.jrnhsy_txt1);
		mIconDinghb = (TextView) findViewById(R.id.icon_dinghb);
		mSliderView= (RangeSliderView) findViewById(R.id.range_slider_view);
		mDhbRate1= (TextView) findViewById(R.id.dhb_rate1);
		mDhbRate2= (TextView) findViewById(R.id.dhb_rate2);
		mDhbRate3= (TextView) findViewById(R.id.dhb_rate3);
		mDhbRate4 = (TextView) findViewById(R.id.dhb_rate4);
		
		mDhbDay1= (TextView) findViewById(R.id.dhb_day1);
		mDhbDay2 = (TextView) findViewById(R.id.dhb_day2);
		mDhbDay3 = (TextView) findViewById(R.id.dhb_day3);
		mDhbDay4 = (TextView) findViewById(R.id.dhb_day4);
		
		mRateRangeTxt=(TextView) findViewById(R.id.rate_range_txt);
		
		mRateLayout = (RelativeLayout)findViewById(R.id.rate_layout);
		mRatesLayout = (LinearLayout) findViewById(R.id.rate1_layout);
		mDaysLayout = (LinearLayout) findViewById(R.id.day_layout);
	}

	@SuppressLint("NewApi") 
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("定活宝");
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setVisibility(View.VISIBLE);
		mRightTxt.setText(getResources().getString(R.string.icon_record_wallet));
		mRightTxt.setTextColor(getResources().getColor(R.color.color333333));
		mRightTxt.setTextSize(24);
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		mIconDinghb.setTypeface(iconfont);
		mRightTxt.setTypeface(iconfont);
		
		// A caller may pass "count" to size the slider before the server's list arrives;
		// Bundle.getInt returns 0 when the key is absent, and QueryDinghbInfoTask later sets the
		// count to the list length.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int count = bundle.getInt("count");
			mSliderView.setRangeCount(count);
		}
		
		// Dialog 3 stays up until a task's onPostExecute calls removeDialog(LOADING_DEFAULT).
		showDialog(LOADING_DEFAULT);
		// This task also builds the rate rows, while onResume starts QueryDinghbTotalsTask against
		// the same endpoint, which refreshes only the two totals and leaves the rows alone.
		new QueryDinghbInfoTask().execute();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		new QueryDinghbTotalsTask().execute();
	}
	
	/**
	 * Greys the fixed labels and then turns the dhb_rate1 label of every row in both containers
	 * black, clearing an old highlight before the bindListener slide listener marks the new index.
	 */
	private void setData(){
		mDhbRate1.setTextColor(getResources().getColor(R.color.color999999));
		mDhbRate2.setTextColor(getResources().getColor(R.color.color999999));
		mDhbRate3.setTextColor(getResources().getColor(R.color.color999999));
		mDhbRate4.setTextColor(getResources().getColor(R.color.color999999));
		
		mDhbDay1.setTextColor(getResources().getColor(R.color.color999999));
		mDhbDay2.setTextColor(getResources().getColor(R.color.color999999));
		mDhbDay3.setTextColor(getResources().getColor(R.color.color999999));
		mDhbDay4.setTextColor(getResources().getColor(R.color.color999999));
		
		
		
		// Each child is a dinghb_rate_item, so the lookup finds the row's first label; in rows
		// built for a list length other than 4 that label is GONE, so its new colour is not seen.
		for (int i = 0; i < mRatesLayout.getChildCount(); i++) {
			View view = mRatesLayout.getChildAt(i);
			TextView txt = (TextView) view.findViewById(R.id.dhb_rate1);
			txt.setTextColor(Color.BLACK);
			
		}
		for (int i = 0; i < mDaysLayout.getChildCount(); i++) {
			View view = mDaysLayout.getChildAt(i);
			TextView txt = (TextView) view.findViewById(R.id.dhb_rate1);
			txt.setTextColor(Color.BLACK);
			
		}
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		
		mRateLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		

		    // Marks row index in both containers and, for indices 0 to 3, the matching fixed pair;
		    // getChildAt returns null for an index with no row, so the slider range must not
		    // exceed the row count. Unlike the listener installed when rates load, this one leaves
		    // mDuration and mRate unchanged.
		    mSliderView.setOnSlideListener(new RangeSliderView.OnSlideListener() {
				@Override
				public void onSlide(int index) {
					setData();
					
					View view = mRatesLayout.getChildAt(index);
					TextView txt = (TextView) view.findViewById(R.id.dhb_rate1);
					txt.setTextColor(getResources().getColor(R.color.coloree3c2a));
					
					View view1 = mDaysLayout.getChildAt(index);
					TextView txt1 = (TextView) view1.findViewById(R.id.dhb_rate1);
					txt1.setTextColor(getResources().getColor(R.color.coloree3c2a));
					
						// Index 4 or more has no fixed label pair and falls to default.
						switch (index) {
						case 0:
							mDhbRate1.setTextColor(getResources().getColor(R.color.coloree3c2a));
							mDhbDay1.setTextColor(getResources().getColor(R.color.coloree3c2a));
							break;
						case 1:
							mDhbRate2.setTextColor(getResources().getColor(R.color.coloree3c2a));
							mDhbDay2.setTextColor(getResources().getColor(R.color.coloree3c2a));
							break;
						case 2:
							mDhbRate3.setTextColor(getResources().getColor(R.color.coloree3c2a));
							mDhbDay3.setTextColor(getResources().getColor(R.color.coloree3c2a));
							break;
						case 3:
							mDhbRate4.setTextColor(getResources().getColor(R.color.coloree3c2a));
							mDhbDay4.setTextColor(getResources().getColor(R.color.coloree3c2a));
							break;
						default:
							break;
						}
						
					
				}

			});
		
		mStateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(DinghbRuleActivity.class);
			}
		});
		mIntoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-empty token continues; otherwise LoginActivity opens and no request
				// is made.
				if (getLoginToken() != null
						&& !TextUtils.isEmpty(getLoginToken())) {
					// Cached card status: "0" opens dialogType 6, "1" goes on to the password
					// check, "2" opens dialogType 5, any other non-empty value opens dialogType 2,
					// and an empty status sends the bank-card request below.
					String status = getBankCardStatus();
					Bundle bundle = new Bundle();
					if (!TextUtils.isEmpty(status)) {
						if (status.equals("0")) {
							bundle.putInt("dialogType", 6);
							startActivity(FocusActivity.class, bundle);
						} else if (status.equals("1")) {
							// Cached password status: 1 opens IntoActivity with the selected
							// duration and rate, 2 opens dialogType 4, and any other value asks
							// the server.
							int pwdStatus = TradePwdExists();
							if (pwdStatus == 1) {
								Bundle bundle1 = new Bundle();
								bundle1.putString("duration", mDuration);
								bundle1.putString("rate", mRate);
								startActivity(IntoActivity.class,bundle1);
							} else if (pwdStatus == 2) {
								bundle.putInt("dialogType", 4);
								startActivity(FocusActivity.class, bundle);
							} else {
								new AsyncTask<Object, Void, Response>() {
									@Override
									protected Response doInBackground(
											Object... arg0) {
										HashMap<String, Object> params = new HashMap<String, Object>();
										return HttpHelper
												.getInstance()
												.doHttpsPost(
														DinghbActivity.this,
														"https://www.finance-portal.example/api/user/safety/tradePasswordExists.do",
														params, Response.class);
									}

									@Override
									protected void onPostExecute(Response result) {
										super.onPostExecute(result);
										// Writes 3 first and then 1 or 2 by the response; on a
										// null response it stays 3 and nothing opens, and since 3
										// is neither 1 nor 2 the next tap asks the server again.
										TradePwdExists(3);
										if (result != null) {
											// A string status of "0" counts as the password
											// existing; any other status opens the dialogType 4
											// prompt.
											if (result.getStatus().equals("0")) {
												TradePwdExists(1);
												Bundle bundle1 = new Bundle();
												bundle1.putString("duration", mDuration);
												bundle1.putString("rate", mRate);
												startActivity(IntoActivity.class,bundle1);
											} else {
												TradePwdExists(2);
												bundle.putInt("dialogType", 4);
												startActivity(	FocusActivity.class, bundle);
											}
										}
									}
								}.execute();
							}
						} else if (status.equals("2")) {
							bundle.putInt("dialogType", 5);
							startActivity(FocusActivity.class, bundle);
						} else {
							bundle.putInt("dialogType", 2);
							startActivity(FocusActivity.class, bundle);
						}
					} else {
						// The loading dialog covers only this card request and is removed first
						// thing in onPostExecute.
						showDialog(LOADING_DEFAULT);
						new AsyncTask<String, Void, BankCard>() {
							@Override
							protected BankCard doInBackground(String... params) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								return HttpHelper.getInstance().doHttpsPost(
										DinghbActivity.this,
										"https://www.finance-portal.example/api/member/bankCard.do", map,
										BankCard.class);
							}

							@Override
							protected void onPostExecute(BankCard result) {
								super.onPostExecute(result);
								removeDialog(LOADING_DEFAULT);
								// Clears the cached card before parsing, so the cache holds only
								// what this response yields.
								setBankCard("", "");
								if (result != null) {
									if (result.getStatus() == 0) {
										if (result.getData() != null
												&& result.getData().length > 0) {
											// Only the first card is used; its int status is
											// cached as a string, e.g. 1 becomes "1", so later
											// taps take the cached branch above without another
											// request.
											BankCard.Data info = result.getData()[0];
											setBankCard(info.getCardNo(), info
													.getStatus() + "");
											Bundle bundle = new Bundle();
											// Same mapping as the cached branch; there is no
											// default, so a status other than 0, 1 or 2 is cached
											// but opens nothing.
											switch (info.getStatus()) {
											case 0:
												bundle.putInt("dialogType", 6);
												startActivity(
														FocusActivity.class,
														bundle);
												break;
											case 1:
												int pwdStatus = TradePwdExists();
												if (pwdStatus == 1) {
													Bundle bundle1 = new Bundle();
													bundle1.putString("duration", mDuration);
													bundle1.putString("rate", mRate);
													startActivity(IntoActivity.class,bundle1);
												} else if (pwdStatus == 2) {
													bundle.putInt("dialogType",4);
													startActivity(FocusActivity.class, bundle);
												} else {
													// Same password request and status handling as the
													// cached-card path above: 3 is stored first, then 1
													// or 2 from the response.
													new AsyncTask<Object, Void, Response>() {
														@Override
														protected Response doInBackground(Object... arg0) {
															HashMap<String, Object> params = new HashMap<String, Object>();
															return HttpHelper.getInstance().doHttpsPost(DinghbActivity.this,
																			"https://www.finance-portal.example/api/user/safety/tradePasswordExists.do", params, Response.class);
														}

														@Override
														protected void onPostExecute(
																Response result) {
															super.onPostExecute(result);
															TradePwdExists(3);
															if (result != null) {
																if (result.getStatus().equals("0")) {
																	TradePwdExists(1);
																	Bundle bundle1 = new Bundle();
																	bundle1.putString("duration", mDuration);
																	bundle1.putString("rate", mRate);
																	startActivity(
																			IntoActivity.class,bundle1);
																} else {
																	TradePwdExists(2);
																	bundle.putInt("dialogType",4);
																	startActivity(
																			FocusActivity.class,
																			bundle);
																}
															}
														}
													}.execute();
												}
												break;
											case 2:
												bundle.putInt("dialogType", 5);
												startActivity(
														FocusActivity.class,
														bundle);
												break;
											}
										} else {
											// An empty or missing card list caches status "3",
											// which on later taps lands in the cached else branch
											// and opens dialogType 2 again without a request.
											setBankCard("", "3");
											Bundle bundle = new Bundle();
											bundle.putInt("dialogType", 2);
											startActivity(FocusActivity.class,bundle);
										}
									} else {
										// A message ending in the user_unlogin string clears the
										// stored token and password and calls
										// finishActivity(LoginActivity.class); the message is
										// shown in every non-zero case.
										if (result.getMessage()
												.endsWith(
														getString(R.string.user_unlogin))) {
											setLoginToken("");
											setPwd("");
											finishActivity(LoginActivity.class);
										}
										showMessage(result.getMessage());
									}
								} else {
									// A null result means the request produced nothing, and
									// msgPromit is shown instead of a server message.
									msgPromit();
								}
							}
						}.execute();
					}
				} else {
					startActivity(LoginActivity.class);
				}
			}
		});
		
		
		mIntoBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the whole gate of mIntoBtn rather than duplicating it.
				mIntoBtn.performClick();
				
				
			}
		});
		
		mRightTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record screen needs a non-empty token, with the same check as the deposit
				// gate; otherwise LoginActivity opens.
				if (getLoginToken() != null&& !TextUtils.isEmpty(getLoginToken())) {
					startActivity(DinghbRecordActivity.class);
				} else {
					startActivity(LoginActivity.class);
				}
				
			}
		});
	}
	
	/**
	 * Refreshes only the totals, which is why onResume uses it: it never touches the slider, the
	 * rows or the selection fields.
	 */
	class QueryDinghbTotalsTask extends AsyncTask<Object, Void, DinghbInfo> {
		
		@Override
		protected DinghbInfo doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Each request carries a "params" entry with an empty string value.
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(
					DinghbActivity.this, "https://www.finance-portal.example/api/fc/info", map,
					DinghbInfo.class);
		}
		
		@Override
		protected void onPostExecute(DinghbInfo result) {
			super.onPostExecute(result);
			// Dismisses the loading dialog whatever the outcome, including a null result.
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() == null) {
						return;
					}
					// Amounts appear only while a token is held; without one both fields show "-",
					// even if the response held data.
					if (!TextUtils.isEmpty(getLoginToken())) {
						mAccountTxt.setText(result.getData().getTotalAmount()+"");
						mAllEarnTxt.setText(result.getData().getTotalInterest()+"");
					}else{
						mAccountTxt.setText("-");
						mAllEarnTxt.setText("-");
					}
				}else if (result.getMessage().equals(getString(R.string.user_unlogin))) {
					if (!TextUtils.isEmpty(getUserName())&& !TextUtils.isEmpty(getPwd())) {
						new LoginAsyncTask(DinghbActivity.this) {
							@Override
							public void doPost(Response result) {
								if (result != null&& result.getStatus().equals("0")) {
									// On a "0" login status the token that LoginAsyncTask holds
									// statically is saved, and the full info task reruns, not this
									// totals task, so the rows are rebuilt too.
									DinghbActivity.this.setLoginToken(DinghbActivity.getToken());
									new QueryDinghbInfoTask().execute();
								}
							}
						}.execute(getUserName(), getPwd());
					}
				}
			}
		}
	}
	
	
	/**
	 * The full load: totals, selection defaults, the slider range, the banner text and both row
	 * containers.
	 */
	class QueryDinghbInfoTask extends AsyncTask<Object, Void, DinghbInfo> {

		@Override
		protected DinghbInfo doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", "");
			return HttpHelper.getInstance().doHttpsGet(
					DinghbActivity.this, "https://www.finance-portal.example/api/fc/info", map,
					DinghbInfo.class);
		}

		@Override
		protected void onPostExecute(DinghbInfo result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						if (!TextUtils.isEmpty(getLoginToken())) {
							mAccountTxt.setText(result.getData().getTotalAmount()+"");
							mAllEarnTxt.setText(result.getData().getTotalInterest()+"");
						}else{
							mAccountTxt.setText("-");
							mAllEarnTxt.setText("-");
						}
						
						// Declared final so the slide listener created below can index it later.
						final RateList[] rates = result.getData().getRateList();
						if (rates != null && rates.length > 0) {
							
							// The default selection is the first entry, matching the first row
							// highlighted in the loop.
							mDuration = rates[0].getDuration();
							mRate = rates[0].getRewardRate();
							
							mSliderView.setRangeCount(rates.length);
							mRateTxt.setText(rates[0].getRewardRate());
							mRateTxt1.setVisibility(View.VISIBLE);
							// The banner takes the last entry as the top offer, e.g. entries for
							// 30, 90 and 180 days give the 180-day duration and its rate, so the
							// list is expected to end with the longest term.
							mRateRangeTxt.setText("定制存入"+rates[rates.length-1].getDuration()+"天最高可享利率"+rates[rates.length-1].getRewardRate()+"%");
							
							// Clearing views and both lists first keeps containers and lists in
							// step when the task reruns after a re-login.
							mRatesLayout.removeAllViews();
							mDaysLayout.removeAllViews();
							mViewList.clear();
							mViewList1.clear();
							for (int i = 0; i < rates.length; i++) {
								
								// Two separate rows are inflated per entry because one view can
								// sit in only one parent.
								View view = LayoutInflater.from(DinghbActivity.this).inflate(R.layout.dinghb_rate_item, null);
								TextView txt01 = (TextView) view.findViewById(R.id.dhb_rate1);
								TextView txt02 = (TextView) view.findViewById(R.id.dhb_rate2);
								TextView txt03 = (TextView) view.findViewById(R.id.dhb_rate3);
									
								View view1 = LayoutInflater.from(DinghbActivity.this).inflate(R.layout.dinghb_rate_item, null);
								TextView txt11 =(TextView) view1.findViewById(R.id.dhb_rate1);
								TextView txt12 = (TextView) view1.findViewById(R.id.dhb_rate2);
								TextView txt13 = (TextView) view1.findViewById(R.id.dhb_rate3);
									
									
								// The label used depends on the list length: 4 entries fill
								// dhb_rate1, 3 fill dhb_rate2, and any other length fills
								// dhb_rate3, e.g. a 2-entry list shows dhb_rate3 with dhb_rate1
								// set GONE.
								if (rates.length == 4) {
										
									txt01.setText(rates[i].getRewardRate()+"%");
									mRatesLayout.addView(view);
									mViewList.add(view);
									
									txt11.setText(rates[i].getDuration()+"天");
									mDaysLayout.addView(view1);
									mViewList1.add(view1);
									// Highlights the first row in each container to match the
									// default selection.
									if (i == 0) {
										txt01.setTextColor(getResources().getColor(R.color.coloree3c2a));
										txt11.setTextColor(getResources().getColor(R.color.coloree3c2a));
									}
								} else if (rates.length == 3) {
									
									txt02.setVisibility(View.VISIBLE);
									txt01.setVisibility(View.GONE);
									txt02.setText(rates[i].getRewardRate()+ "%");
									mRatesLayout.addView(view);
									mViewList.add(view);
									
									txt12.setVisibility(View.VISIBLE);
									txt11.setVisibility(View.GONE);
									txt12.setText(rates[i].getDuration()+ "天");
									mDaysLayout.addView(view1);
									mViewList1.add(view1);
									if (i == 0) {
										txt02.setTextColor(getResources().getColor(R.color.coloree3c2a));
										txt12.setTextColor(getResources().getColor(R.color.coloree3c2a));
									}
								} else {
										
									txt03.setVisibility(View.VISIBLE);
									txt01.setVisibility(View.GONE);
									txt03.setText( rates[i].getRewardRate()+ "%");
									mRatesLayout.addView(view);
									mViewList.add(view);
									
									txt13.setVisibility(View.VISIBLE);
									txt11.setVisibility(View.GONE);
									txt13.setText(rates[i].getDuration() + "天");
									mDaysLayout.addView(view1);
									mViewList1.add(view1);
									if (i == 0) {
										txt03.setTextColor(getResources().getColor(R.color.coloree3c2a));
										txt13.setTextColor(getResources().getColor(R.color.coloree3c2a));
									}
								}
							
								// Set on each pass, so the last one wins; every copy captures the
								// same rates array, and each replaces the bindListener listener
								// for good.
								mSliderView.setOnSlideListener(new RangeSliderView.OnSlideListener() {
									@Override
									public void onSlide(int index) {
										
										// Updates the shown rate and the selection fields, so a
										// later deposit tap sends the entry the user slid to.
										mRateTxt.setText(rates[index].getRewardRate());
										mRateTxt1.setVisibility(View.VISIBLE);
										
										mDuration = rates[index].getDuration();
										mRate = rates[index].getRewardRate();
										
										// Resets and highlights all three labels of every row, so
										// the colours come out right whichever label the list
										// length made visible.
										for (int i = 0; i < mViewList.size(); i++) {
											
											View view = mViewList.get(i);
											TextView txt = (TextView) view.findViewById(R.id.dhb_rate1);
											TextView txt01 = (TextView) view.findViewById(R.id.dhb_rate2);
											TextView txt02 = (TextView) view.findViewById(R.id.dhb_rate3);
											
											
											txt.setTextColor(getResources().getColor(R.color.color999999));
											txt01.setTextColor(getResources().getColor(R.color.color999999));
											txt02.setTextColor(getResources().getColor(R.color.color999999));
											
											if (i==index) {
												txt.setTextColor(getResources().getColor(R.color.coloree3c2a));
												txt01.setTextColor(getResources().getColor(R.color.coloree3c2a));
												txt02.setTextColor(getResources().getColor(R.color.coloree3c2a));
											}
											
											View view1 = mViewList1.get(i);
											TextView txt1 = (TextView) view1.findViewById(R.id.dhb_rate1);
											TextView txt11 = (TextView) view1.findViewById(R.id.dhb_rate2);
											TextView txt12 = (TextView) view1.findViewById(R.id.dhb_rate3);
											
											txt1.setTextColor(getResources().getColor(R.color.color999999));
											txt11.setTextColor(getResources().getColor(R.color.color999999));
											txt12.setTextColor(getResources().getColor(R.color.color999999));
											
											if (i==index) {
												txt1.setTextColor(getResources().getColor(R.color.coloree3c2a));
												txt11.setTextColor(getResources().getColor(R.color.coloree3c2a));
												txt12.setTextColor(getResources().getColor(R.color.coloree3c2a));
											}
										}
									}
								});
							}
							
						}
					}
					
				}else if (result.getMessage().equals(getString(R.string.user_unlogin))) {
					if (!TextUtils.isEmpty(getUserName())&& !TextUtils.isEmpty(getPwd())) {
						new LoginAsyncTask(DinghbActivity.this) {
							@Override
							public void doPost(Response result) {
								if (result != null&& result.getStatus().equals("0")) {
									DinghbActivity.this.setLoginToken(DinghbActivity.getToken());
									new QueryDinghbInfoTask().execute();
								}
							}
						}.execute(getUserName(), getPwd());
					}
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * Makes the same password request as the inline tasks in the deposit gate but leaves the
	 * cached TradePwdExists value as it is.
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response> {
		@Override
		protected Response doInBackground(Object... arg0) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(DinghbActivity.this,
					"https://www.finance-portal.example/api/user/safety/tradePasswordExists.do", params, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (result != null) {
				// A "0" status opens IntoActivity with the current selection, any other status
				// opens dialogType 4, and a null result opens nothing.
				if (result.getStatus().equals("0")) {
					Bundle bundle1 = new Bundle();
					bundle1.putString("duration", mDuration);
					bundle1.putString("rate", mRate);
					startActivity(IntoActivity.class,bundle1);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("dialogType", 4);
					startActivity(FocusActivity.class, bundle);
				}
			}
		}
	}
}
