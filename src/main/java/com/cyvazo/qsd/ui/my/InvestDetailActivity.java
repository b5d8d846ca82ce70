/*
 * Shows one investment order. On start it posts the order number from the launching extras to a
 * query endpoint, then fills the rate, amount, term, payable-interest and order-number views. It
 * also lists the order's interest rows under an added first row that carries the creation date.
 * Tapping the agreement layout requests a document and opens a help-detail screen with the
 * returned content. When either request returns the not-logged-in message, a login runs with the
 * stored credentials and, on status "0", the same request is sent again. The visit is timed from
 * onResume to onPause and reported with its referring page.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.InvestBuyAdapter;
import com.cyvazo.qsd.bean.InvestDetail;
import com.cyvazo.qsd.bean.InvestInfo;
import com.cyvazo.qsd.bean.OrderInterest;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.ActionAsyncTask;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvestDetailActivity extends BaseActivity {
	private TextView mOrderNoTxt, mRateTxt, mTzjeTxt,mDaysTxt, mPayTxt;
	private LinearLayout mLayout;
	private ListView mListView;
	private InvestBuyAdapter mAdapter;
	private String mOrderNo;
	/**
	 * The adapter holds this same list instance, and the query task appends rows into it before
	 * calling notifyDataSetChanged.
	 */
	private List<OrderInterest> mLists=new ArrayList<OrderInterest>();
	/**
	 * Set at construction and reset in each onResume. onPause subtracts it to get the time spent
	 * on the page.
	 */
	private long mStart= System.currentTimeMillis();
	/**
	 * Read from the extras in bindUI, replaced by getComeFrom() in onResume, and sent as the
	 * referrer in onPause's report.
	 */
	private String mComeFrom = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.invest_detail);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mListView= (ListView) findViewById(R.id.invest_buy_listview);
		mRateTxt = (TextView) findViewById(R.id.rate_txt);
		mTzjeTxt = (TextView) findViewById(R.id.tzje_txt);
		mDaysTxt = (TextView) findViewById(R.id.days_txt);
		mPayTxt = (TextView) findViewById(R.id.zsy_txt);
		mLayout = (LinearLayout) findViewById(R.id.pact1_layout);
		mOrderNoTxt = (TextView) findViewById(R.id.orderno_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mLeftTxt.setVisibility(View.VISIBLE);
		mLeftTxt.setText("返回");
		mLeftBtn.setVisibility(View.VISIBLE);
		mAdapter = new InvestBuyAdapter(mLists, this);
		mListView.setAdapter(mAdapter);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras no query runs and mOrderNo stays null, so a later agreement request sends
		// null as orderNumber.
		if(bundle!=null){
			mComeFrom = bundle.getString("comeFrom");
			mOrderNo = bundle.getString("orderNo");
			new QueryInvestInfoTask().execute(mOrderNo);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mComeFrom = getComeFrom();
		// Each resume-to-pause span is measured on its own. For example, resuming at 10 000 ms and
		// pausing at 72 500 ms reports 62 seconds.
		mStart = System.currentTimeMillis();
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
		mLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AsyncTask<Void, Void, Response>(){

					@Override
					protected Response doInBackground(Void... params) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("orderNumber", mOrderNo);

						return HttpHelper.getInstance().doHttpsPost(InvestDetailActivity.this,
								"https://www.lender.example/api/user/account/proPdf.do", map, Response.class);
					}

					@Override
					protected void onPostExecute(Response result) {
						super.onPostExecute(result);
						if (null != result) {
							// This Response status is a string compared with "0". Its data becomes
							// the content of a type-4 help-detail screen.
							if(result.getStatus().equals("0")){
								Bundle bundle = new Bundle();
								bundle.putString("content", result.getData());
								bundle.putInt("type", 4);
								bundle.putString("comeFrom", getString(R.string.b3));
								// Records this page through setComeFrom before starting the next
								// activity.
								setComeFrom(getString(R.string.b3));
								startActivity(HelpDetailActivity.class, bundle);
							}else{
								if(result.getMessage().equals(getString(R.string.user_unlogin))){
									// Log in again with the saved credentials, then retry
									if(!TextUtils.isEmpty(getUserName())&&!TextUtils.isEmpty(getPwd())){
										new LoginAsyncTask(InvestDetailActivity.this){
											@Override
											public void doPost(Response result) {
												if(null!=result){
													if(result.getStatus().equals("0")){
														setLoginToken(getToken());
														// Re-runs this click listener, so the document
														// request is sent again after the token is saved.
														mLayout.performClick();
													}
												}
											}
										}.execute(getUserName(),getPwd());
									}
								}else{
									showMessage(result.getMessage());
								}
								
							}
						}
					}
					
				}.execute();

			}
		});
	}
	@Override
	public void finish() {
		super.finish();
		// Records this page through setComeFrom after the activity is finished.
		setComeFrom(getString(R.string.b3));
	}
	@Override
	protected void onPause() {
		super.onPause();
		long end = System.currentTimeMillis();
		// Seconds spent on this page
		long duration = (end-mStart)/1000;
		// Reports the referrer, this page's name and the duration as a string.
		new ActionAsyncTask(InvestDetailActivity.this){
		}.execute(mComeFrom,getString(R.string.b3),""+duration);
	}
	class QueryInvestInfoTask extends AsyncTask<Object, Void, InvestDetail>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected InvestDetail doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The caller always passes mOrderNo, which is cast back to String here.
			map.put("orderNo", (String)(params[0]));

			return HttpHelper.getInstance().doHttpsPost(InvestDetailActivity.this,
					"https://www.lender.example/api/user/order/queryInvestInfo.do", map, InvestDetail.class);
		}

		@Override
		protected void onPostExecute(InvestDetail result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if(null!=result){
				// InvestDetail carries a numeric status compared with 0, unlike the string status
				// of Response.
				if(result.getStatus()==0){
					if(result.getData()!=null){
						InvestInfo info = result.getData();
						if(info!=null){
							mTitleTxt.setText(info.getDebtTitle());
							mRateTxt.setText(MyUtils.getNumber(""+info.getAnnualRate())+"%");
							mDaysTxt.setText(info.getDuration()+"天");
							mTzjeTxt.setText(MyUtils.getNumber(info.getInvestAmount()+"")+"元");
							// Payable interest is formatted with setNumber, while rate and amount
							// use getNumber.
							mPayTxt.setText(MyUtils.setNumber(info.getPayableInterest()+"")+"元");
							mOrderNoTxt.setText(info.getOrderNo()+"");
							
		                   OrderInterest[] list = result.getData().getOrderInterestList();
		                   // Rows are added only when the interest list has at least one entry. A
		                   // null or empty list leaves the list view empty.
		                   if(list!=null&&list.length>0){
		                	   // First row shows the order creation date
		                	   OrderInterest order = new OrderInterest();
		                	   // The added row has only its end date set, to the order's creation
		                	   // time. Inserted at index 0, it comes before the interest rows, so
		                	   // three interest rows give four entries.
		                	   order.setEndDate(info.getGmtCreated());
		                	   mLists.add(0,order);
		                	   
		                	   for(int i = 0;i<list.length;i++){
		                		   mLists.add(list[i]);
		                	   }
		                	   mAdapter.setData(mLists, info);
		                	   mAdapter.notifyDataSetChanged();
		                   }
						}
					}
				}else{
					if(result.getMessage().equals(getString(R.string.user_unlogin))){
						// Unlike the click path, no empty-credential check is made here before
						// logging in.
						new LoginAsyncTask(InvestDetailActivity.this){
							@Override
							public void doPost(Response result) {
								if(null!=result){
									if(result.getStatus().equals("0")){
										setLoginToken(getToken());
										// A new task instance is created because an AsyncTask can
										// be executed only once.
										new QueryInvestInfoTask().execute(mOrderNo);
									}
								}
							}
						}.execute(getUserName(),getPwd());
					}else{
						showMessage(result.getMessage());
					}
					
				}
			}else{
				// A null result, with no parsed response, goes to msgPromit instead of a server
				// message.
				msgPromit();
			}
		}
		
	}

}
