/*
 * Shows the wallet screen: account balances, a line chart of recent daily rates, and entry points
 * for the "into" and "out" money flows. Views are looked up in populateUI, styled in bindUI, and
 * wired up in bindListener. GetSevenTask fills the chart once on bind, and QueryWalletInfoTask
 * refreshes the balance on every resume when a login token exists. Each click handler first reads
 * cached bank-card and trade-password states. It calls the server only when those are unknown,
 * writes any answer back to the cache, and then opens the target screen or a FocusActivity with a
 * numeric dialogType.
 */
package com.cyvazo.qsd.ui.wallet;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SevenRate;
import com.cyvazo.qsd.bean.WalletInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.MyMarkerView;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class WalletActivity extends BaseActivity{

	/**
	 * The RelativeLayout buttons hold the full into/out logic; the Button twins mIntoBtn1 and
	 * mOutBtn1 only forward their clicks to them through performClick.
	 */
	private RelativeLayout mIntoBtn;
	private RelativeLayout mOutBtn;
	private Button mIntoBtn1;
	private Button mOutBtn1;
	private Button mStateBtn;
	private LineChart mLineChart;
	private TextView mAccountTxt;
	private TextView mYesdayEarnTxt;
	private TextView mAllEarnTxt;
	/**
	 * Shows the first entry's rate. When that entry has a promotion rate, it shows
	 * "base+promotion" instead.
	 */
	private TextView mRateTxt;
	private LinearLayout mRateLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.wallet);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		// Every view found here is dereferenced later by bindUI, bindListener and the async tasks,
		// so each id must exist in the wallet layout.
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
		mRateLayout = (LinearLayout) findViewById(R.id.wallet_rate_layout);
	}

	@SuppressLint("NewApi") 
	@Override
	public void bindUI() {
		super.bindUI();
		// The chart stays hidden until GetSevenTask gets a response with status 0, so a failed
		// load leaves no empty chart on screen.
		mLineChart.setVisibility(View.GONE);
		mTitleTxt.setText("日薪宝");
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setTextColor(getResources().getColor(R.color.white));
		mRightTxt.setVisibility(View.VISIBLE);
		// The string resource is a glyph, drawn with the icon font set two lines below rather than
		// as plain text.
		mRightTxt.setText(getResources().getString(R.string.icon_record_wallet));
		mRightTxt.setTextColor(getResources().getColor(R.color.white));
		mRightTxt.setTextSize(24);
		Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");  
		mRightTxt.setTypeface(iconFont);
		
		mLineChart.setDescription("");  
		mLineChart.getLegend().setEnabled(false);
		
		mLineChart.setAlpha(0.8f);
		//边框颜色  
		mLineChart.setBorderColor(getResources().getColor(R.color.colorf3f3f3));
		//启用所有手势 
		mLineChart.setTouchEnabled(true);
		// 能否拖动，若禁用，缩放也会跟着禁用  
        mLineChart.setDragEnabled(false);  
        // 能否缩放  
        mLineChart.setScaleEnabled(false);  
        // 能否双指缩放  
        mLineChart.setPinchZoom(false); 
        mLineChart.setBackgroundColor(Color.WHITE);
        mLineChart.setDrawGridBackground(true);
        mLineChart.setGridBackgroundColor(Color.WHITE);
        // 当值改变时，是否自动调整Y轴的最大或最小值  
        mLineChart.setAutoScaleMinMaxEnabled(true);
        // set the marker to the chart  
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);  
        // The marker view is what the highlight set after loading in onPostExecute shows over the
        // chosen point.
        mLineChart.setMarkerView(mv);
        XAxis xAxis = mLineChart.getXAxis();  
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  
        xAxis.setYOffset(10f);
        xAxis.setGridColor(getResources().getColor(R.color.coloreaeaea));
        xAxis.setDrawGridLines(true);
        //设置x轴间间隔数  
        xAxis.setSpaceBetweenLabels(0);  
        xAxis.setTextSize(10f);  
        xAxis.setTextColor(getResources().getColor(R.color.color999999)); 
        xAxis.setAxisLineColor(getResources().getColor(R.color.coloreaeaea));
        
        // The dialog is removed at the start of GetSevenTask.onPostExecute, so it closes whether
        // the call succeeds, fails or returns null.
        showDialog(LOADING_DEFAULT);
        new GetSevenTask().execute();
	}
	/**
	 * Fetches the recent rate list in the background and, on the UI thread, fills the rate text,
	 * the axes and the chart data.
	 */
	class GetSevenTask extends AsyncTask<Object, Void,SevenRate>{

		@Override
		protected SevenRate doInBackground(Object... params) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			// The server is asked for seven days; the chart draws as many points as the response
			// actually holds.
			map.put("days","7");
			return HttpHelper.getInstance().doHttpsPost(WalletActivity.this, "https://www.wallet-service.example/api/wallet/rateList.do", map,SevenRate.class);
		}
		@Override
		protected void onPostExecute(SevenRate result) {
			super.onPostExecute(result);
			// Removed before any branching so that every outcome, including a null result, closes
			// the loading dialog.
			removeDialog(LOADING_DEFAULT);
			if(result!=null){
				if(result.getStatus()==0){
					mLineChart.setVisibility(View.VISIBLE);
					// Status 0 with no data makes the chart visible but sets no data on it.
					if(result.getData()!=null&&result.getData().length>0){
						String[] yValues=new String[result.getData().length];
						String[] xValues=new String[result.getData().length];
						// min and max both start at the first rate and are widened by the loop
						// below; only max feeds the axis range.
						String min=result.getData()[0].getRate();
						String max=result.getData()[0].getRate();
						mRateTxt.setText(min);
						SevenRate.Data[] data = result.getData();
						// A promotion only counts when it is non-null, non-empty and not the zero
						// strings "0.0000" or "0.0". Any other value switches the label to the
						// split form.
						if(data[0].getPromotionRate()!=null&&!TextUtils.isEmpty(data[0].getPromotionRate())&&!data[0].getPromotionRate().equals("0.0000")&&!data[0].getPromotionRate().equals("0.0")){
							String promateRate = data[0].getPromotionRate();
							// Trims a four-decimal value whose last two digits are "00" to two
							// decimals, so "1.2500" becomes "1.25", while "1.2567" and "1.25" stay
							// as they are.
							if(promateRate.substring(promateRate.indexOf(".")+1, promateRate.length()).length()==4&&promateRate.substring(promateRate.indexOf(".")+3, promateRate.length()).equals("00")){
								promateRate=promateRate.substring(0, promateRate.indexOf(".")+3);
							}
							// The first part of the label comes from MyUtils.sub applied to the
							// parsed rate and promotion rate. It then gets the same
							// four-to-two-decimal trim, and the label becomes that part, "+", and
							// the promotion text.
							String sub = "" + MyUtils.sub(Double.parseDouble(data[0].getRate()), Double.parseDouble(data[0].getPromotionRate()));
							if(sub.substring(sub.indexOf(".")+1, sub.length()).length()==4&&sub.substring(sub.indexOf(".")+3, sub.length()).equals("00")){
								sub=sub.substring(0, sub.indexOf(".")+3);
							}
							mRateTxt.setText(sub+"+"+promateRate);
						}
						// Each rate string is parsed with Double.parseDouble, so a non-numeric
						// rate throws on the UI thread.
						for(int i=0;i<yValues.length;i++){
							String rate=result.getData()[i].getRate();
							if(Double.parseDouble(min)>Double.parseDouble(rate)){
								min=rate;
							}
							if(Double.parseDouble(max)<Double.parseDouble(rate)){
								max=rate;
							}
							yValues[i]=result.getData()[i].getRate();
							String date=result.getData()[i].getRateDate();
							// Keeps the text after the first hyphen, so a date of the form
							// YYYY-MM-DD is labelled MM-DD.
							xValues[i]=date.substring(date.indexOf("-")+1, date.length());
						}
						
						YAxis yAxis=mLineChart.getAxisLeft();
						yAxis.setStartAtZero(false);
						yAxis.enableGridDashedLine(0f, 0f, 0f);
						yAxis.setDrawGridLines(true);
						yAxis.setGridColor(getResources().getColor(R.color.coloreaeaea));
						yAxis.setDrawLimitLinesBehindData(false);
						yAxis.setTextSize(10f);
						yAxis.setTextColor(getResources().getColor(R.color.color999999));
						yAxis.setLabelCount(6, true);
						yAxis.setEnabled(true);
						// The axis runs from 0 to the largest rate plus 10. A peak of 4.5 gives a
						// top of 14.5, split by the forced label count of 6 into steps of 2.9.
						yAxis.setAxisMaxValue(Float.parseFloat(max)+10);
						yAxis.setAxisMinValue(0f);
						// Labels keep at most two decimals and drop trailing zeros, so 2.9 prints
						// as "2.9" and 5.8000001 prints as "5.8".
						final DecimalFormat format=new DecimalFormat("#.##");
						yAxis.setValueFormatter(new YAxisValueFormatter(){
							@Override
							public String getFormattedValue(float value, YAxis yAxis) {
								return format.format(value);
							}
						});
						
						// The right axis is enabled but its text uses the white color resource on
						// the white chart background, so only its axis line shows.
						YAxis rightAxis=mLineChart.getAxisRight();
						rightAxis.setEnabled(true);
						rightAxis.setDrawGridLines(false);
						rightAxis.setGridColor(getResources().getColor(R.color.coloreaeaea));
						rightAxis.setTextColor(getResources().getColor(R.color.white));
						rightAxis.setAxisLineColor(getResources().getColor(R.color.coloreaeaea));
						
						// yLabels holds the rates in reverse order while the date labels are
						// sorted ascending as text. Point i matches date i only when the server
						// lists days newest first and the trimmed dates sort correctly as strings.
						String[] yLabels=new String[yValues.length];
						if(yValues!=null&&yValues.length>0){
							for(int i=0;i<yValues.length;i++){
								yLabels[i]=yValues[yValues.length-1-i];
							}
							Arrays.sort(xValues);
							// setData must run before the lines below, which act on the LineData
							// it installs. Turning highlighting on for that data re-enables it on
							// the set that setData turned off, so the right-most visible point can
							// be highlighted.
							setData(xValues, yLabels);
							// 设置是否可以高亮显示  
				            ((LineData) mLineChart.getData()).setHighlightEnabled(true);  
				            // 加载完成时，高亮显示最右侧可见的点  
				            mLineChart.highlightValue(mLineChart.getHighestVisibleXIndex(), 1);
							// redraw  
							mLineChart.invalidate();  
							mLineChart.getHighestVisibleXIndex();
						}
					}
				}else{
					// A non-zero status only shows the server message; the chart stays hidden.
					showMessage(result.getMessage());
				}
			}else{
				// A null result means the call produced no parsed response, and msgPromit handles
				// that case.
				msgPromit();
			}
		}
		
	}
	//设置显示的数据  
    private void setData(String[] tick,String[] rates) {  
        // Builds one line data set from parallel arrays: tick[i] becomes x label i and rates[i]
        // becomes the y value at index i. Both arrays are expected to be the same length.
        ArrayList<String> xVals = new ArrayList<String>();  
        //设置x轴数据  
        int xLength=tick.length;  
        for (int i = 0; i < xLength; i++) {  
            xVals.add(tick[i]);  
        }  
        // 设置y轴数据  
        ArrayList<Entry> yVals = new ArrayList<Entry>();  
          
        int yLength=rates.length;  
        for (int i = 0; i < yLength; i++) {  
            // Float.parseFloat throws on a non-numeric rate; a value such as "3.45" becomes an
            // entry of 3.45 at x index i.
            yVals.add(new Entry(Float.parseFloat(rates[i]), i));  
        }  
          
        // 把数据集合存放到 LineDataSet 中 便于修改  
        LineDataSet set1 = new LineDataSet(yVals, "DataSet Line");  
        // 绘制平滑曲线  
        set1.setDrawCubic(true);  
        // With cubic drawing on and the intensity at 0, the curve has no smoothing between points.
        set1.setCubicIntensity(0f);  
        // 绘制填充颜色  
        set1.setDrawFilled(true);  
        set1.setDrawCircles(true);//是否绘制小圆  
        set1.setDrawCircleHole(true);//设置填充小圆空心  
        // Highlighting is off here, but the caller turns it back on through LineData after this
        // method returns.
        set1.setHighlightEnabled(false);  
        set1.setHighLightColor(Color.TRANSPARENT);  
        set1.setFillColor(getResources().getColor(R.color.color518bee));
        set1.setCircleColor(getResources().getColor(R.color.color518bee));
        set1.setLineWidth(2f);  
        set1.setCircleSize(4f);  
        set1.setColor(getResources().getColor(R.color.color518bee));
        // Point values are not drawn on the line; they appear through the marker view when a point
        // is highlighted.
        set1.setDrawValues(false);
        // 创建LineData对象  
        LineData data = new LineData(xVals, set1);  
        // Replaces any earlier data on the chart; the caller must still call invalidate to redraw.
        mLineChart.setData(data);  
    }  
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so balances refresh after an into or out flow
		// finishes. Without a token nothing is queried and the previous texts stay.
		if(!TextUtils.isEmpty(getLoginToken())){
			new QueryWalletInfoTask().execute();
		}
	}
	
	/**
	 * Loads balance, yesterday's interest and total interest. If the session has expired and
	 * credentials are stored, it logs in again and retries itself.
	 */
	class QueryWalletInfoTask extends AsyncTask<Object, Void, WalletInfo>{

		@Override
		protected WalletInfo doInBackground(Object... params) {
			// The request carries no parameters; the session is expected to identify the user.
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WalletActivity.this, "https://www.wallet-service.example/api/wallet/info.do", map, WalletInfo.class);
		}

		@Override
		protected void onPostExecute(WalletInfo result) {
			super.onPostExecute(result);
			if(result!=null){
				if(result.getStatus()==0){
					if(result.getData()!=null){
						mAccountTxt.setText(result.getData().getBalance());
						// A zero interest shows the placeholder text instead of "0"; any other
						// value is printed through string concatenation.
						if(result.getData().getYesterdayInterest()!=0){
							mYesdayEarnTxt.setText(result.getData().getYesterdayInterest()+"");
						}else{
							mYesdayEarnTxt.setText("暂无收益");
						}
						mAllEarnTxt.setText(result.getData().getInterest()+"");
					}
				}else{
					// Re-login happens only when the message equals the unlogged string resource
					// exactly and a user name and password are both stored. Otherwise a failed
					// status is ignored without a message.
					if(result.getMessage().equals(getString(R.string.user_unlogin))&&!TextUtils.isEmpty(getUserName())&&!TextUtils.isEmpty(getPwd())){
						new LoginAsyncTask(WalletActivity.this) {
							@Override
							public void doPost(Response result) {
								// The login response status is compared as the string "0", unlike
								// the integer status checked on WalletInfo.
								if(result!=null&&result.getStatus().equals("0")){
									// The fresh token is stored before the retry so that the new
									// QueryWalletInfoTask request runs with it.
									setLoginToken(WalletActivity.getToken());
									new QueryWalletInfoTask().execute();
								}
							}
						}.execute(getUserName(),getPwd());
					}
				}
			}
		}
		
	}	
	@Override
	public void bindListener() {
		super.bindListener();
		
		// Opens the rate screen without any login check, unlike the into, out and record buttons.
		mRateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(WalletRateActivity.class);
			}
		});
		mLineChart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		mStateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(WalletRuleActivity.class);
			}
		});
		mIntoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Users without a token go straight to the login screen.
				if(getLoginToken()!=null&&!TextUtils.isEmpty(getLoginToken())){
					// A non-empty cached status lets the flow decide without a network call. An
					// empty one makes it fetch the card list from the server first.
					String statuString = getBankCardStatus();
					Bundle bundle=new Bundle();
					if(!TextUtils.isEmpty(statuString)){
						// Cached status "0" opens FocusActivity with dialogType 6, "1" moves on to
						// the trade-password check, and "2" uses dialogType 5. Any other value
						// uses dialogType 2 here.
						if(statuString.equals("0")){//未绑定银行卡
							bundle.putInt("dialogType",6);
							startActivity(FocusActivity.class,bundle);
						}else if(statuString.equals("1")){
							// The cached trade-password state is 1 for set and 2 for not set. Any
							// other value means unknown and triggers the server check below.
							int status = TradePwdExists();
							if(status==1){
								startActivity(IntoActivity.class);
							}else if(status==2){
								bundle.putInt("dialogType",4);
								startActivity(FocusActivity.class,bundle);
							}else{
							// This runs only when the cached state is unknown. The answer is
							// written back, so later clicks skip the request.
							new AsyncTask<Object, Void, Response>() {
								@Override
								protected Response doInBackground(Object... params) {
									HashMap<String, Object> map=new HashMap<String, Object>();
									return HttpHelper.getInstance().doHttpsPost(WalletActivity.this, "https://www.wallet-service.example/api/user/safety/tradePasswordExists.do", map, Response.class);
								}

								@Override
								protected void onPostExecute(Response result) {
									super.onPostExecute(result);
									// The state is first set to 3 and only replaced by 1 or 2 when
									// a response arrives. A null response leaves it at 3, so the
									// next click asks the server again.
									TradePwdExists(3);
									if(result!=null){
										if(result.getStatus().equals("0")){
											TradePwdExists(1);
											startActivity(IntoActivity.class);
										}else{
											WalletActivity.this.TradePwdExists(2);
											// This reuses the bundle created in the click handler,
											// which is still empty on this path.
											bundle.putInt("dialogType",4);
											startActivity(FocusActivity.class,bundle);
										}
									}
								}
							}.execute();
							}
						}else if(statuString.equals("2")){
							bundle.putInt("dialogType",5);
							startActivity(FocusActivity.class,bundle);
						}else{
							bundle.putInt("dialogType",2);
							startActivity(FocusActivity.class,bundle);
						}
					}else{
					// With no cached card status the card list is fetched, and the first card's
					// status chooses the same branches as the cached string.
					showDialog(LOADING_DEFAULT);
					new AsyncTask<String, Void,BankCard>() {
						@Override
						protected BankCard doInBackground(String... arg0) {
							HashMap<String, Object> map=new HashMap<String, Object>();
							return HttpHelper.getInstance().doHttpsPost(WalletActivity.this, "https://www.wallet-service.example/api/member/bankCard.do", map, BankCard.class);
						}
						@Override
						protected void onPostExecute(BankCard result) {
							super.onPostExecute(result);
							removeDialog(LOADING_DEFAULT);
							if(result!=null){
								if(result.getStatus()==0){
									if(result.getData()!=null&&result.getData().length>0){
										// Only the first card is examined; any other cards in the
										// array are ignored.
										BankCard.Data info=result.getData()[0];
										final Bundle bundle=new Bundle();
										switch (info.getStatus()) {
										case 0://不存在
											bundle.putInt("dialogType",6);
											startActivity(FocusActivity.class,bundle);
											break;
										case 1://存在
											int status = TradePwdExists();
											if(status==1){
												startActivity(IntoActivity.class);
											}else if(status==2){
												bundle.putInt("dialogType",4);
												startActivity(FocusActivity.class,bundle);
											}else{
											new AsyncTask<Object, Void, Response>() {
												@Override
												protected Response doInBackground(Object... params) {
													HashMap<String, Object> map=new HashMap<String, Object>();
													return HttpHelper.getInstance().doHttpsPost(WalletActivity.this, "https://www.wallet-service.example/api/user/safety/tradePasswordExists.do", map, Response.class);
												}

												@Override
												protected void onPostExecute(Response result) {
													super.onPostExecute(result);
													TradePwdExists(3);
													if(result!=null){
														if(result.getStatus().equals("0")){
															TradePwdExists(1);
															startActivity(IntoActivity.class);
														}else{
															WalletActivity.this.TradePwdExists(2);
															bundle.putInt("dialogType",4);
															startActivity(FocusActivity.class,bundle);
														}
													}
												}
											}.execute();
											}
											break;
										case 2://待审核
											bundle.putInt("dialogType",5);
											startActivity(FocusActivity.class,bundle);
											break;
										// Any other card status does nothing, so the click has no
										// visible effect.
										default:
											break;
										}
									}else{
										// An empty or missing card list is treated like the
										// fallback status and opens dialogType 2.
										final Bundle bundle=new Bundle();
										bundle.putInt("dialogType", 2);
										startActivity(FocusActivity.class,bundle);
									}
								}else{
									// A message ending with the unlogged string clears the stored
									// token and password before finishActivity is called with
									// LoginActivity. The message is shown in every failure case.
									if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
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
					// Without a token, the login screen opens instead of the into flow.
					startActivity(LoginActivity.class);
				}
			}
		});
		
		mIntoBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates so both into buttons share one flow.
				mIntoBtn.performClick();
			}
		});
		
		// Mirrors the into flow but opens OutActivity and uses dialogType 1 as its fallback
		// instead of 2.
		mOutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(getLoginToken()!=null&&!TextUtils.isEmpty(getLoginToken())){
					String statuString = getBankCardStatus();
					Bundle bundle=new Bundle();
					if(!TextUtils.isEmpty(statuString)){
						if(statuString.equals("0")){//未绑定银行卡
							bundle.putInt("dialogType",6);
							startActivity(FocusActivity.class,bundle);
						}else if(statuString.equals("1")){
							int status = TradePwdExists();
							if(status==1){
								// The balance is passed as the text currently shown. Before
								// QueryWalletInfoTask has filled it, this is whatever the layout
								// holds.
								bundle.putString("money", mAccountTxt.getText().toString());
								startActivity(OutActivity.class,bundle);
							}else if(status==2){
								bundle.putInt("dialogType",4);
								startActivity(FocusActivity.class,bundle);
							}else{
							new AsyncTask<Object, Void, Response>() {
								@Override
								protected Response doInBackground(Object... params) {
									HashMap<String, Object> map=new HashMap<String, Object>();
									return HttpHelper.getInstance().doHttpsPost(WalletActivity.this, "https://www.wallet-service.example/api/user/safety/tradePasswordExists.do", map, Response.class);
								}

								@Override
								protected void onPostExecute(Response result) {
									super.onPostExecute(result);
									TradePwdExists(3);
									if(result!=null){
										if(result.getStatus().equals("0")){
											TradePwdExists(1);
											bundle.putString("money", mAccountTxt.getText().toString());
											startActivity(OutActivity.class,bundle);
										}else{
											WalletActivity.this.TradePwdExists(2);
											bundle.putInt("dialogType",4);
											startActivity(FocusActivity.class,bundle);
										}
									}
								}
							}.execute();
							}
						}else if(statuString.equals("2")){
							bundle.putInt("dialogType",5);
							startActivity(FocusActivity.class,bundle);
						}else{
							// The out flow falls back to dialogType 1 for unknown cached card
							// statuses.
							bundle.putInt("dialogType",1);
							startActivity(FocusActivity.class,bundle);
						}
					}else{
					showDialog(LOADING_DEFAULT);
					new AsyncTask<String, Void,BankCard>() {
						@Override
						protected BankCard doInBackground(String... arg0) {
							HashMap<String, Object> map=new HashMap<String, Object>();
							return HttpHelper.getInstance().doHttpsPost(WalletActivity.this, "https://www.wallet-service.example/api/member/bankCard.do", map, BankCard.class);
						}
						@Override
						protected void onPostExecute(BankCard result) {
							super.onPostExecute(result);
							removeDialog(LOADING_DEFAULT);
							if(result!=null){
								if(result.getStatus()==0){
									if(result.getData()!=null&&result.getData().length>0){
										BankCard.Data info=result.getData()[0];
										final Bundle bundle=new Bundle();
										switch (info.getStatus()) {
										case 0://不存在
											bundle.putInt("dialogType",6);
											startActivity(FocusActivity.class,bundle);
											break;
										case 1://存在
											int status = TradePwdExists();
											if(status==1){
												bundle.putString("money", mAccountTxt.getText().toString());
												startActivity(OutActivity.class,bundle);
											}else if(status==2){
												bundle.putInt("dialogType",4);
												startActivity(FocusActivity.class,bundle);
											}else{
											new AsyncTask<Object, Void, Response>() {
												@Override
												protected Response doInBackground(Object... params) {
													HashMap<String, Object> map=new HashMap<String, Object>();
													return HttpHelper.getInstance().doHttpsPost(WalletActivity.this, "https://www.wallet-service.example/api/user/safety/tradePasswordExists.do", map, Response.class);
												}

												@Override
												protected void onPostExecute(Response result) {
													super.onPostExecute(result);
													TradePwdExists(3);
													if(result!=null){
														if(result.getStatus().equals("0")){
															TradePwdExists(1);
															bundle.putString("money", mAccountTxt.getText().toString());
															startActivity(OutActivity.class,bundle);
														}else{
															WalletActivity.this.TradePwdExists(2);
															bundle.putInt("dialogType",4);
															startActivity(FocusActivity.class,bundle);
														}
													}
												}
											}.execute();
											}
											break;
										case 2://待审核
											bundle.putInt("dialogType",5);
											startActivity(FocusActivity.class,bundle);
											break;
										default:
											break;
										}
									}else{
										final Bundle bundle=new Bundle();
										// An empty card list in the out flow also opens dialogType
										// 1.
										bundle.putInt("dialogType", 1);
										startActivity(FocusActivity.class,bundle);
									}
								}else{
									if(result.getMessage().endsWith(getString(R.string.user_unlogin))){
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
		mOutBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates so both out buttons share one flow.
				mOutBtn.performClick();
			}
		});
		
		mRightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record screen needs a login token; without one the login screen opens.
				if(getLoginToken()!=null&&!TextUtils.isEmpty(getLoginToken())){
					startActivity(WalletRecordActivity.class);
				}else{
					startActivity(LoginActivity.class);
				}
			}
		});
	}
	
	/**
	 * Checks on the server whether a trade password exists, then opens the into or out screen
	 * depending on the flag given to the constructor. Unlike the inline checks, it does not update
	 * the cached trade-password state.
	 */
	class TradePasswordExistsTask extends AsyncTask<Object, Void, Response>{
		int flag;
		public TradePasswordExistsTask(int flag) {
			this.flag=flag;
		}
		@Override
		protected Response doInBackground(Object... params) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(WalletActivity.this, "https://www.wallet-service.example/api/user/safety/tradePasswordExists.do", map, Response.class);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if(result!=null){
				if(result.getStatus().equals("0")){
					// A flag of 1 opens IntoActivity; any other value opens OutActivity with the
					// displayed balance as "money".
					if(flag==1){
						startActivity(IntoActivity.class);
					}else{
						Bundle bundle=new Bundle();
						bundle.putString("money", mAccountTxt.getText().toString());
						startActivity(OutActivity.class,bundle);
					}
				}else{
				Bundle bundle=new Bundle();
				bundle.putInt("dialogType",4);//没设置交易密码
				startActivity(FocusActivity.class,bundle);
				}
			}
		}
	}
	
}
