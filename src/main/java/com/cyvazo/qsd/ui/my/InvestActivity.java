/*
 * Shows the user's orders as a paged list filtered by the "ING" or "COMPLETED" tab, or, when the
 * extras set "today" to true, one unpaged list from a second endpoint with the current date as the
 * title. bindUI starts the first load behind the loading dialog, and pull-to-refresh,
 * scroll-to-idle and the two tabs each start a QueryInvestListTask or QueryRepayInvestListTask.
 * Each task's onPostExecute fills the shared mList and updates the adapter and the empty-view
 * text. The listeners and the tasks share mPage, mPageTotal, mStatus and isLoading, and
 * onPostExecute runs on the main thread. If a response's message matches the not-logged-in string,
 * the task logs in again in the background with the stored credentials and, on success, repeats
 * the same query.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.InvestAdapter;
import com.cyvazo.qsd.bean.Invest;
import com.cyvazo.qsd.bean.InvestInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.view.MyListView;
import com.eldatro.demo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：投资明细页面
 */
public class InvestActivity extends BaseActivity {
	private MyListView mListView;
	private List<InvestInfo> mList = new ArrayList<InvestInfo>();
	private InvestAdapter mAdapter;
	private TextView mInvestIngTxt, mInvestCompletedTxt, mNoData;
	/**
	 * One-based page last requested; a load of page 1 replaces the list, and a failed load of a
	 * later page steps this back.
	 */
	private int mPage = 1;
	/**
	 * Total pages from the last successful paged response; it stays 0 until then, so scrolling
	 * requests no further page before the first load returns.
	 */
	private int mPageTotal = 0;
	/**
	 * Status filter sent with each paged query; the tabs switch it between "ING" and "COMPLETED".
	 */
	private String mStatus = "ING";
	/**
	 * Set by refresh and by scroll-to-idle, and cleared when either task finishes; scrolling
	 * requests no page while it is true.
	 */
	private boolean isLoading = false;
	/**
	 * True selects QueryRepayInvestListTask for the first load and for each refresh.
	 */
	private boolean mToday = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.onCreated(R.layout.invest_list);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mListView = (MyListView) findViewById(R.id.invest_listview);
		mInvestIngTxt = (TextView) findViewById(R.id.invest_ing_txt);
		mInvestCompletedTxt = (TextView) findViewById(R.id.invest_completed_txt);
		mNoData = (TextView) findViewById(R.id.no_data);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		// Default title; today mode replaces it with the formatted current date.
		mTitleTxt.setText("全部订单");
		mLeftBtn.setVisibility(View.VISIBLE);
		mAdapter = new InvestAdapter(mList, InvestActivity.this);
		mListView.setAdapter(mAdapter);
		// Dialog id 3 stays up until one of the list tasks calls removeDialog(LOADING_DEFAULT) in onPostExecute.
		showDialog(LOADING_DEFAULT);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mToday = bundle.getBoolean("today");
			// An extras bundle without "today" set to true loads the paged list of all orders.
			if (mToday) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				mTitleTxt.setText(sdf.format(new Date()));
				new QueryRepayInvestListTask().execute();
			} else {
				new QueryInvestListTask().execute(mPage);
			}
			
		}else{
			new QueryInvestListTask().execute(mPage);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();

		mLeftTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InvestActivity.this.finish();
			}
		});

		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLeftTxt.performClick();
			}
		});

		mLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLeftTxt.performClick();
			}
		});

		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// In paged mode a refresh restarts from page 1, and in today mode it reloads the
				// whole list.
				isLoading = true;
				if (mToday) {
					new QueryRepayInvestListTask().execute();
				}else{
					mPage = 1;
					new QueryInvestListTask().execute(mPage);
				}
				
				// Waits 500 ms and then ends the refresh animation, whether or not the query has
				// returned.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mListView.onRefreshComplete();
					}

				}.execute();

			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// Fetches the next page once scrolling stops and no load is running: with
					// mPage 2 and mPageTotal 3 it requests page 3, and with 3 of 3 it requests
					// nothing.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
						if (mPage < mPageTotal) {
							mPage++;
							new QueryInvestListTask().execute(mPage);
						}
						isLoading = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Keeps MyListView's firstItemIndex in step with the first visible row.
				mListView.firstItemIndex = firstVisibleItem;

			}
		});

		mInvestIngTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStatus = "ING";
				popularData();
			}
		});

		mInvestCompletedTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStatus = "COMPLETED";
				popularData();
			}
		});
	}

	/**
	 * Highlights the selected tab and reloads from page 1; QueryInvestListTask sends mStatus as
	 * the status to list.
	 */
	private void popularData() {
		mInvestIngTxt.setTextColor(getResources().getColor(R.color.color999999));
		mInvestCompletedTxt.setTextColor(getResources().getColor(R.color.color999999));
		if (mStatus.equals("ING")) {
			mInvestIngTxt.setTextColor(getResources().getColor(R.color.colorff6b20));
		} else {
			mInvestCompletedTxt.setTextColor(getResources().getColor(R.color.colorff6b20));
		}

		mPage = 1;
		new QueryInvestListTask().execute(mPage);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through mLeftTxt, so it finishes the activity the same way the title back
		// button does.
		case KeyEvent.KEYCODE_BACK:
			mLeftTxt.performClick();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	class QueryInvestListTask extends AsyncTask<Object, Void, Invest> {

		@Override
		protected Invest doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// params[0] must be an Integer page number; the page size is fixed at 10 and is sent
			// as a string.
			map.put("pageNumber", (Integer) params[0]);
			map.put("pageSize", "10");
			map.put("status", mStatus);
			return HttpHelper.getInstance().doHttpsPost(InvestActivity.this,
					"https://www.lending-app.example/api/user/order/queryOrderPage.do", map,
					Invest.class);
		}

		@Override
		protected void onPostExecute(Invest result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			isLoading = false;
			// Page 1 starts a new list, so earlier rows are cleared before the results are
			// appended.
			if (mPage == 1) {
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						mPageTotal = result.getData().getTotalPages();
						// A total of 0 pages means there are no orders, so the empty text is shown
						// instead of the list.
						if (result.getData().getTotalPages() == 0) {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							InvestInfo[] list = result.getData().getData();
							if (list != null && list.length > 0) {
								// Later pages append, so after loading page 2 the list holds the
								// first 20 rows.
								for (int i = 0; i < list.length; i++) {
									mList.add(list[i]);
								}

								mAdapter.setData(mList);
								mAdapter.notifyDataSetChanged();
							}
						}
					} else {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}

				} else {
					boolean firstPage = mPage == 1;
					// Detects an expired session by comparing the message text with the
					// user_unlogin resource; a new login is tried only when both the stored user
					// name and the password are non-empty.
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(InvestActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null && result.getStatus().equals("0")) {
										// Stores the new token before repeating the query for the
										// same mPage.
										InvestActivity.this.setLoginToken(InvestActivity.getToken());
										new QueryInvestListTask().execute(mPage);
									}
								}
							}.execute(getUserName(), getPwd());
						}

					} else {
						// 异常逻辑
						showMessage(result.getMessage());
						// Steps back so the next scroll retries the failed page: a failure on page
						// 3 leaves mPage at 2.
						if (mPage > 1) {
							mPage--;
						}
					}
					// Any non-zero status, including the re-login case, hides the list on page 1
					// until a later successful load shows it again.
					if (firstPage) {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			} else {
				// A null result gets the same step back as a failed later page, and then msgPromit
				// is called.
				if (mPage > 1) {
					mPage--;
				}
				msgPromit();
			}
		}
	}
	
	/**
	 * Posts an empty parameter map with no paging, so each result replaces the whole list.
	 */
	class QueryRepayInvestListTask extends AsyncTask<Object, Void, Invest> {

		@Override
		protected Invest doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(InvestActivity.this,
					"https://www.lending-app.example/api/user/order/queryRepayInvest", map,
					Invest.class);
		}

		@Override
		protected void onPostExecute(Invest result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			isLoading = false;
			// The list is cleared before every result because each response holds the complete
			// list.
			mList.clear();
			mAdapter.notifyDataSetChanged();
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						mNoData.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						InvestInfo[] list = result.getData().getData();
						if (list != null && list.length > 0) {
							for (int i = 0; i < list.length; i++) {
								mList.add(list[i]);
							}

							mAdapter.setData(mList);
							mAdapter.notifyDataSetChanged();
						} else {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					} else {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}

				} else {
					if (result.getMessage().equals(getString(R.string.user_unlogin))) {
						if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
							new LoginAsyncTask(InvestActivity.this) {
								@Override
								public void doPost(Response result) {
									if (result != null && result.getStatus().equals("0")) {
										InvestActivity.this.setLoginToken(InvestActivity.getToken());
										new QueryRepayInvestListTask().execute();
									}
								}
							}.execute(getUserName(), getPwd());
						}

					} else {
						// 异常逻辑
						showMessage(result.getMessage());
					}
					// Any non-zero status hides the list, including the case where a new login has
					// just been started.
					mNoData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} else {
				msgPromit();
			}
		}
	}
}
