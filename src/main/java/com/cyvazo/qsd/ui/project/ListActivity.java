/*
 * Shows a paged list of debts filtered by a status string, SELLOUT or COMPLETED, taken from the
 * launching intent or from the two tab texts. Every load goes through QueryDebtListTask, which
 * signs the parameters, posts them over HTTPS and appends the returned page to mList, or replaces
 * the list when mPage is 1. mPage and mPageTotal are shared by refresh, load-more, scroll-idle and
 * the tab switches. Each of these either resets mPage to 1 or increments it while it is below
 * mPageTotal, and onPostExecute steps mPage back when a later page fails.
 */
package com.cyvazo.qsd.ui.project;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.ProjectPublishAdapter;
import com.cyvazo.qsd.bean.Debt;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.view.MyListView;
import com.cyvazo.qsd.utils.MyFileUtils;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 记录列表
 * 
 * @ClassName: ListActivity
 */
public class ListActivity extends BaseActivity {

	private TextView mPublishTxt;// 已售罄文本框

	private TextView mCompletedTxt;// 已还款文本框

	private MyListView mListView;

	private List<DebtInfo> mList = new ArrayList<DebtInfo>();;

	private TextView mNoData;

	private ProjectPublishAdapter mAdapter;

	/**
	 * The 1-based page of the latest request. When it is 1, onPostExecute clears the list before
	 * adding rows.
	 */
	private int mPage = 1;

	/**
	 * Total pages from the last successful response. It stays 0 until one arrives, so load-more
	 * and idle-scroll start no query before the first page loads.
	 */
	private int mPageTotal = 0;

	private String mStatus = "SELLOUT";// COMPLETED已还款

	/**
	 * Set on an idle scroll and cleared in onPostExecute. While it is true, further idle-scroll
	 * events start no query.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.project_list);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		mListView = (MyListView) findViewById(R.id.project_listview);
		mNoData = (TextView) findViewById(R.id.no_data);
		mPublishTxt = (TextView) findViewById(R.id.publish_txt);
		mCompletedTxt = (TextView) findViewById(R.id.completed_txt);
	}

	@Override
	public void bindUI() {
		super.bindUI();

		mTitleTxt.setText("已售罄");
		mLeftTxt.setVisibility(View.VISIBLE);
		mLeftTxt.setText("返回");
		mLeftBtn.setVisibility(View.VISIBLE);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// A status of 1 selects SELLOUT. Any other value, including a missing key that getInt
			// reads as 0, selects COMPLETED. With no extras at all, the default SELLOUT stays.
			int status = bundle.getInt("status");
			if (status == 1) {
				// 已售罄
				mStatus = "SELLOUT";
				mTitleTxt.setText("已售罄");
			} else {
				mStatus = "COMPLETED";
				mTitleTxt.setText("已还款");
			}
		}

		// The adapter is built on mList itself, so later changes to mList only need
		// notifyDataSetChanged.
		mAdapter = new ProjectPublishAdapter(mList, ListActivity.this);
		mListView.setAdapter(mAdapter);

		mPage = 1;
		QueryDebtListTask queryDebtListTask = new QueryDebtListTask();
		queryDebtListTask.execute(mPage, mStatus);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindListener() {
		super.bindListener();

		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			public void onRefresh() {
				// The refresh waits one second off the UI thread, then queries page 1 again. It
				// resets mPage to 1 so the result replaces the list.
				new AsyncTask<Void, Void, Void>() {

					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mPage = 1;
						QueryDebtListTask queryDebtListTask = new QueryDebtListTask();
						queryDebtListTask.execute(mPage, mStatus);
						mListView.onRefreshComplete();
					}

				}.execute();
			}
		});

		// 注册加载更多的监听器
		mListView.setOnLoadMoreListener(new MyListView.IOnLoadMoreListener() {
			@Override
			public void OnLoadMore() {
				// Stops at the last page. For example, with mPage 2 and mPageTotal 2, no task
				// starts.
				if (mPage < mPageTotal) {
					mPage++;
					QueryDebtListTask queryDebtListTask = new QueryDebtListTask();
					queryDebtListTask.execute(mPage, mStatus);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are one ahead of mList indices: position 1 maps to mList.get(0).
				DebtInfo debtInfo = mList.get(position - 1);

				Bundle bundle = new Bundle();
				bundle.putSerializable("debtInfo", debtInfo);
				ListActivity.this.startActivity(
						com.cyvazo.qsd.ui.project.DetailActivity.class,
						bundle);
			}

		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// This follows the same page-limit rule as load-more, gated additionally by
					// isLoading.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& !isLoading) {
						if (mPage < mPageTotal) {
							mPage++;
							QueryDebtListTask queryDebtListTask = new QueryDebtListTask();
							queryDebtListTask.execute(mPage, mStatus);
						}
						isLoading = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.firstItemIndex = firstVisibleItem;
			}

		});

		mPublishTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStatus = "SELLOUT";
				popularData();
			}
		});

		mCompletedTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStatus = "COMPLETED";
				popularData();
			}
		});
	}

	/**
	 * 加载已售罄 和已还款 数据
	 */
	private void popularData() {
		// Resetting to page 1 makes the task clear the list, so switching tabs replaces the rows
		// instead of appending to them.
		mPage = 1;
		// Both tabs are greyed first, then only the selected one is highlighted.
		mPublishTxt.setTextColor(getResources().getColor(R.color.color999999));
		mCompletedTxt.setTextColor(getResources().getColor(R.color.color999999));

		if (mStatus.equals("SELLOUT")) {
			mPublishTxt
					.setTextColor(getResources().getColor(R.color.colorff6b20));
		} else {
			mCompletedTxt
					.setTextColor(getResources().getColor(R.color.colorff6b20));
		}

		QueryDebtListTask queryDebtListTask = new QueryDebtListTask();
		queryDebtListTask.execute(mPage, mStatus);
	}

	/**
	 * 获取债权列表
	 */
	class QueryDebtListTask extends AsyncTask<Object, Void, Debt> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected Debt doInBackground(Object... params) {

			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			long timestamp = System.currentTimeMillis();
			dataMap.put("pageNumber", (Integer) params[0]);
			dataMap.put("status", (String) params[1]);
			dataMap.put("pageSize", "20");
			dataMap.put("from", "android");
			dataMap.put("timestamp", timestamp + "");

			// These five keys, in this order, go to MyFileUtils.sort together with the timestamp
			// to build the string that is hashed. The sign entry is added afterwards and is not
			// part of that string.
			String[] keys = new String[] { "status", "pageNumber", "pageSize",
					"from", "timestamp" };
			String valuesStr = MyFileUtils.sort(keys, timestamp + "", dataMap);
			// The signature is MyFileUtils.Encrypt with the algorithm name SHA-256, applied to the
			// sorted values wrapped in the same constant on both sides.
			dataMap.put(
					"sign",
					MyFileUtils.Encrypt("SIGN_SALT_PLACEHOLDER" + valuesStr
							+ "SIGN_SALT_PLACEHOLDER", "SHA-256"));

			// Runs off the UI thread. A null result is handled in onPostExecute by msgPromit.
			return HttpHelper.getInstance().doHttpsPost(ListActivity.this,
					"https://www.lender.example/api/debt/queryDebtPage.do", dataMap, Debt.class);
		}

		@Override
		protected void onPostExecute(Debt debtInfo) {
			super.onPostExecute(debtInfo);
			removeDialog(LOADING_DEFAULT);
			isLoading = false;
			// On page 1 the old rows are cleared before any result check, so a failed refresh also
			// empties the list.
			if (mPage == 1) {
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
			boolean firstPage = mPage == 1;
			// A null or failed page after the first rolls mPage back, so the next load asks for
			// the same page again. For example, a failure on page 3 leaves mPage at 2.
			if ((debtInfo == null || debtInfo.getStatus() != 0) && mPage > 1) {
				mPage--;
			}
			

			if (debtInfo != null) {
				if (debtInfo.getStatus() == 0) {
					
					if(debtInfo.getData() != null){
						// mPageTotal is updated by every status-0 response that has data,
						// including an empty one.
						mPageTotal = debtInfo.getData().getTotalPages();
						// Zero pages means an empty result. The empty text depends on the current
						// status, and the method returns before any rows are added.
						if (debtInfo.getData().getTotalPages() == 0) {
							if (mStatus.equals("SELLOUT")) {
								mNoData.setText("暂无履约中项目");
							} else {
								mNoData.setText("暂无已还款项目");
							}

							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							return;
						}
						mNoData.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// Items are appended, so page 2 follows page 1. setData receives the same
						// mList instance the adapter was built on.
						DebtInfo[] itemList = debtInfo.getData().getData();
						if (itemList != null && itemList.length > 0) {
							for (int i = 0; i < itemList.length; i++) {
								mList.add(itemList[i]);
							}
							mAdapter.setData(mList);
							mAdapter.notifyDataSetChanged();
						}
					}else{
						// Status 0 without a data object shows the empty view but leaves its text
						// unchanged.
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				} else {
					// A failure on page 1 hides the already cleared list. A failure on a later
					// page keeps the current rows and only shows the server message.
					if (firstPage) {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					showMessage(debtInfo.getMessage());
				}
			} else {
				msgPromit();
			}
		}
	}
}
