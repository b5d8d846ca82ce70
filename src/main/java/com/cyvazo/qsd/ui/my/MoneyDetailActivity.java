/*
 * Shows a paged list of money records: capital, recharge or withdrawal, chosen by the "status"
 * extra (1, 2 or 3). bindUI sets the title and loads page 1. Pull-down reloads page 1, and pull-up
 * fetches the next page while mPage is below mPageTotal. Capital pages come from
 * QueryCapitalListTask, and recharge or withdrawal pages from QueryFundListTask. Both post
 * pageNumber, queryFlag and a pageSize of 10 and append rows to the shared mLists shown by
 * MoneyRecordAdapter. mPage, mPageTotal and isLoading are shared between the listeners and the
 * tasks' onPostExecute, which runs on the main thread.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.MoneyRecordAdapter;
import com.cyvazo.qsd.bean.Fund;
import com.cyvazo.qsd.bean.FundInfo;
import com.cyvazo.qsd.bean.Recharge;
import com.cyvazo.qsd.bean.RechargeLog;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 资金明细 (资金、充值、提现)
 *
 */
public class MoneyDetailActivity extends BaseActivity {

	private ListView mListView;
	private PullToRefreshLayout mPullLayout;
	private MoneyRecordAdapter mAdapter;
	private TextView mNoData;
	/**
	 * One-based page last requested; it is rolled back by one when a later page fails.
	 */
	private int mPage = 1;
	/**
	 * Total pages from the last successful response. It is 0 until one arrives, so load-more
	 * requests nothing before that.
	 */
	private int mPageTotal = 0;
	/**
	 * Set by refresh and load-more and cleared in onPostExecute, so a second load-more is ignored
	 * while a request is pending.
	 */
	private boolean isLoading = false;
	/**
	 * 1、资金记录 2、充值记录 3、提现记录
	 */
	private int mStatus = 1;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.money_detail);
	};

	@Override
	public void populateUI() {
		super.populateUI();
		mPullLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mListView = (ListView) findViewById(R.id.notice_listview);
		mNoData = (TextView) findViewById(R.id.no_data);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("资金记录");
		mLeftBtn.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key gives 0, which keeps the "资金记录" title. Since 0 is not 1,
			// QueryFundListTask runs, returns null, and the failure branch shows the empty view.
			mStatus = bundle.getInt("status");

			switch (mStatus) {
			case 1:
				mTitleTxt.setText("资金记录");
				break;
			case 2:
				mTitleTxt.setText("充值记录");
				break;
			case 3:
				mTitleTxt.setText("提现记录");
				break;
			}
		}
		// mLists is already created by its field initializer before bindUI runs. setData later
		// replaces the adapter's mode with mStatus.
		mAdapter = new MoneyRecordAdapter(mLists, this,1);
		mListView.setAdapter(mAdapter);
		mPage = 1;
		if (mStatus == 1) {
			new QueryCapitalListTask().execute(mPage);
		} else {
			new QueryFundListTask().execute(mPage);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mLeftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLeftBtn.performClick();
			}
		});
		
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Resetting to page 1 makes onPostExecute clear the old rows before appending the
				// new ones.
				isLoading = true;
				mPage = 1;
				if (mStatus == 1) {
					new QueryCapitalListTask().execute(mPage);
				} else {
					new QueryFundListTask().execute(mPage);
				}
				
				// The refresh indicator closes after 500 ms whether or not the request has
				// finished.
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 500);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				try {
					if (!isLoading) {
						// For example, mPage 2 of mPageTotal 3 fetches page 3; at 3 of 3 nothing
						// is requested, but the indicator still closes after 500 ms.
						if (mPage < mPageTotal) {
							isLoading = true;
							mPage++;
							if (mStatus == 1) {
								new QueryCapitalListTask().execute(mPage);
							} else {
								new QueryFundListTask().execute(mPage);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 500);
			}
		});
	}

	/**
	 * Holds FundInfo or RechargeLog items across pages; it is emptied only when a page-1 result
	 * arrives.
	 */
	private List<Object> mLists = new ArrayList<Object>();

	/** 资金条目 **/
	class QueryCapitalListTask extends AsyncTask<Object, Void, Fund> {

		@Override
		protected Fund doInBackground(Object... params) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("pageNumber", (Integer) params[0]);
			hashMap.put("queryFlag", "capital");
			hashMap.put("pageSize", "10");
			return HttpHelper.getInstance().doHttpsPost(
					MoneyDetailActivity.this, "https://www.lending-platform.example/api/user/account/queryFundPage.do",
					hashMap, Fund.class);
		}

		protected void onPostExecute(Fund result) {
			super.onPostExecute(result);
			isLoading = false;
			// Old rows stay visible until the page-1 response comes back, and they are cleared
			// even if it failed.
			if (mPage == 1) {
				mLists.clear();
				mAdapter.notifyDataSetChanged();
			}
			// Taken before the rollback below. Otherwise a failed page 2, rolled back to 1, would
			// look like a first page and hide rows already shown.
			boolean firstPage = mPage == 1;
			if ((result == null || !result.getStatus().equals("0")) && mPage > 1) {
				mPage--;
			}
			if (result != null) {
				if (result.getStatus().equals("0")) {
					if (result.getData() != null) {
						// Child 2 of the pull layout is shown while more pages remain. It is
						// hidden on the last page or when there are none, e.g. totalPages 3 with
						// mPage 3.
						mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
						mPageTotal = result.getData().getTotalPages();
						if (mPageTotal == mPage || mPageTotal == 0) {
							mPullLayout.getChildAt(2).setVisibility(View.GONE);
						}
						if (result.getData().getData() != null && result.getData().getData().length > 0) {
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							FundInfo[] list = result.getData().getData();
							if (list != null && list.length > 0) {
							for (int i = 0; i < list.length; i++) {
								mLists.add(list[i]);
							}
							mAdapter.setData(mLists,mStatus);
							mAdapter.notifyDataSetChanged();
							}
						} else {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				}else if (firstPage) {
					mNoData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} else {
				// A null result prompts the user and hides child 2, so no further load-more is
				// offered from this state.
				msgPromit();
				if (firstPage) {
					mNoData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				mPullLayout.getChildAt(2).setVisibility(View.GONE);
			}
		}

	}

	/** 资金条目 充值 提现 **/
	class QueryFundListTask extends AsyncTask<Object, Void, Recharge> {

		@Override
		protected Recharge doInBackground(Object... params) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The status picks the endpoint and queryFlag; both responses parse into Recharge.
			if (mStatus == 2) {
				hashMap.put("pageNumber", (Integer) params[0]);
				hashMap.put("queryFlag", "recharge");
				hashMap.put("pageSize", "10");
				return HttpHelper.getInstance().doHttpsPost(
						MoneyDetailActivity.this, "https://www.lending-platform.example/api/user/account/rechargeLog.do",
						hashMap, Recharge.class);
			} else if (mStatus == 3) {
				hashMap.put("pageNumber", (Integer) params[0]);
				hashMap.put("queryFlag", "withdraw");
				hashMap.put("pageSize", "10");
				return HttpHelper.getInstance().doHttpsPost(
						MoneyDetailActivity.this,
						"https://www.lending-platform.example/api/user/account/withDrawLog.do", hashMap, Recharge.class);
			}
			// A null result goes to the failure branch, which prompts the user and shows the empty
			// view on page 1.
			return null;
		}

		protected void onPostExecute(Recharge result) {
			super.onPostExecute(result);
			isLoading = false;
			if (mPage == 1) {
				mLists.clear();
				mAdapter.notifyDataSetChanged();
			}
			boolean firstPage = mPage == 1;
			// Same page rollback and display rules as the capital task, applied to RechargeLog
			// rows.
			if ((result == null || !result.getStatus().equals("0")) && mPage > 1) {
				mPage--;
			}
			if (result != null) {
				if (result.getStatus().equals("0")) {
					if (result.getData() != null) {
						mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
						mPageTotal = result.getData().getTotalPages();
						if (mPageTotal == mPage || mPageTotal == 0) {
							mPullLayout.getChildAt(2).setVisibility(View.GONE);
						}
						 if (result.getData().getData() != null && result.getData().getData().length > 0) {
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							RechargeLog[] list = result.getData().getData();
							if (list != null && list.length > 0) {
							for (int i = 0; i < list.length; i++) {
								mLists.add(list[i]);
							}
							mAdapter.setData(mLists,mStatus);
							mAdapter.notifyDataSetChanged();
							}
						} else {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				}else if (firstPage) {
					mNoData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} else {
				msgPromit();
				if (firstPage) {
					mNoData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				mPullLayout.getChildAt(2).setVisibility(View.GONE);
			}
		}

	}
}
