/*
 * Lists completed orders page by page inside a PullToRefreshLayout. onViewCreated loads page 1, a
 * refresh resets to page 1, and load-more requests the next page while mPage is below mPageTotal.
 * Each QueryInvestListTask sends the current sort field and direction, and its onPostExecute
 * either replaces mLists on page 1 or appends to it. A receiver registered in onResume and
 * unregistered in onDestroy takes new sort settings from the "com.cyvazo.qsd.investSearch"
 * broadcast and reloads from page 1. If a response's message matches the not-logged-in string, the
 * task opens LoginActivity instead of retrying.
 */
package com.cyvazo.qsd.ui.my;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.InvestAdapter;
import com.cyvazo.qsd.bean.Invest;
import com.cyvazo.qsd.bean.InvestInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvestCompletedFragment extends Fragment {
	private ListView mListView;
	private TextView mNoData;
	private InvestAdapter mAdapter;
	private boolean isFirstIn = true;
	private List<InvestInfo> mLists = new ArrayList<InvestInfo>();
	private int mPage = 1;
	/**
	 * Starts at 1, so load-more requests nothing until the first response sets the real total.
	 */
	private int mPageTotal = 1;
	private PullToRefreshLayout mPullLayout;
	protected BroadcastReceiver mReceiver;
	private boolean isLoading = false;
	/**
	 * Sort sent with each query; it defaults to gmtCreated descending and is replaced by the
	 * broadcast extras.
	 */
	private String mOrderFiled = "gmtCreated";
	private String mOrderDirection = "desc";

	/**
	 * Builds the fragment with a "msg" string in its arguments.
	 */
	public static Fragment instance(String msg) {
		InvestCompletedFragment investCompletedFragment = new InvestCompletedFragment();
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		investCompletedFragment.setArguments(bundle);
		return investCompletedFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wallet_record_list, null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check keeps repeated onResume calls from registering a second receiver;
		// onDestroy clears the field after unregistering.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {

				@SuppressLint("NewApi")
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("com.cyvazo.qsd.investSearch")) {
						mOrderFiled = intent.getStringExtra("OrderFiled");
						mOrderDirection = intent.getStringExtra("OrderDirection");
						// A new sort order invalidates the pages already loaded, so the list
						// reloads from page 1.
						mPage = 1;
						new QueryInvestListTask().execute(mPage);
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cyvazo.qsd.investSearch");
			getActivity().registerReceiver(mReceiver, filter);
		}

	}

	public void onDestroy() {

		super.onDestroy();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		mListView = (ListView) view.findViewById(R.id.notice_listview);
		mNoData = (TextView) view.findViewById(R.id.no_data);

		mAdapter = new InvestAdapter(mLists, getActivity());
		mListView.setAdapter(mAdapter);
		mPage = 1;
		new QueryInvestListTask().execute(mPage);
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isLoading = true;
				mPage = 1;
				new QueryInvestListTask().execute(mPage);
				// Ends the refresh animation after 500 ms, independent of when the query returns.
				new Handler() {

					public void handleMessage(Message msg) {
						mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					};
				}.sendEmptyMessageDelayed(0, 500);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				try {
					// With mPage 1 and mPageTotal 3 this requests page 2; at 3 of 3 only the
					// delayed footer finish runs.
					if (!isLoading && mPage < mPageTotal) {
						isLoading = true;
						mPage++;
						new QueryInvestListTask().execute(mPage);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				new Handler() {

					public void handleMessage(Message msg) {
						mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					};
				}.sendEmptyMessageDelayed(0, 500);

			}
		});
	}

	class QueryInvestListTask extends AsyncTask<Object, Void, Invest> {

		@Override
		protected Invest doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pageNumber", (Integer) params[0]);
			// The status is always COMPLETED here, unlike the activity, which sends the selected
			// tab.
			map.put("status", "COMPLETED");
			map.put("pageSize", "10");
			map.put("orderField", mOrderFiled);
			map.put("orderDirection", mOrderDirection);
			return HttpHelper.getInstance().doHttpsPost(getActivity(),
					"https://www.lending-app.example/api/user/order/queryInvestPage.do", map, Invest.class);
		}

		@Override
		protected void onPostExecute(Invest result) {
			super.onPostExecute(result);
			// The screen was left while the request ran.
			if (getActivity() == null) {
				return;
			}
			isLoading = false;
			if (mPage == 1) {
				mLists.clear();
				mAdapter.notifyDataSetChanged();
			}
			// Captured before the step-back below, so an error on page 1 still shows the empty
			// text.
			boolean firstPage = mPage == 1;
			// A failed later page steps mPage back so the next load-more asks for it again, for
			// example from 3 back to 2.
			if ((result == null || result.getStatus() != 0) && mPage > 1) {
				mPage--;
			}
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						mPageTotal = result.getData().getTotalPages();
						// Hides the third child of the pull layout on the last page or when there
						// are no pages: mPageTotal 3 with mPage 3 hides it, and mPage 2 shows it.
						if (mPageTotal == mPage || mPageTotal == 0) {
							View footerView = mPullLayout.getChildAt(2);
							footerView.setVisibility(View.GONE);
						} else {
							mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
						}
						if (result.getData().getTotalPages() == 0) {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							InvestInfo[] list = result.getData().getData();
							if (list != null && list.length > 0) {
								for (int i = 0; i < list.length; i++) {
									mLists.add(list[i]);
								}

								mAdapter.setData(mLists);
								// A fresh first page scrolls back to the top and checks the first
								// row.
								if (mPage == 1) {
									mListView.requestFocus();
									mListView.setItemChecked(0, true);
									mListView.setSelection(0);
									mListView.smoothScrollToPosition(0);
								}

								mAdapter.notifyDataSetChanged();
							}
						}

					} else {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}

				} else {
					// An expired session is detected by the message text and sends the user to
					// LoginActivity; nothing reloads afterwards from this task.
					if (result.getMessage().equals(getActivity().getResources().getString(R.string.user_unlogin))) {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
					if (firstPage) {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
