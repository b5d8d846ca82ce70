/*
 * Shows a paged list of debts with status SELLOUT, using pull-to-refresh and load-more paging.
 * onViewCreated resets mPage and requests page 1. Refresh restarts at page 1, and load-more
 * advances mPage while it is below mPageTotal, each through a QueryDebtListTask. onPostExecute
 * clears mLists on page 1, appends rows, updates mPageTotal and the empty-state view, and notifies
 * the adapter on every outcome.
 */
package com.cyvazo.qsd.ui.project;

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

import com.cyvazo.qsd.adapter.ProjectPublishAdapter;
import com.cyvazo.qsd.bean.Debt;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelloutFragment extends Fragment {
	private ListView mListView;
	private PullToRefreshLayout mPullLayout;
	private ProjectPublishAdapter mAdapter;
	private boolean isFirstIn=true;
	private TextView mNoData;
	/**
	 * Shared with the adapter; the task only clears and appends to it, so rows accumulate across
	 * pages until the next page-1 result.
	 */
	private List<DebtInfo> mLists = new ArrayList<DebtInfo>();
	private int mPage = 1, mPageTotal = 1;
	private boolean isLoading = false;

	public static Fragment instance(String msg) {
		SelloutFragment f = new SelloutFragment();
		Bundle b = new Bundle();
		b.putString("msg", msg);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wallet_record_list, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullLayout=(PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		mListView = (ListView) view.findViewById(R.id.notice_listview);
		mNoData=(TextView)view.findViewById(R.id.no_data);
		mAdapter = new ProjectPublishAdapter(mLists, getActivity());
		mListView.setAdapter(mAdapter);
		// mPage is a field, so a recreated view would otherwise keep the last page; resetting it
		// makes this first request page 1 and lets onPostExecute clear old rows.
		mPage = 1;
		// 查询数据
		new QueryDebtListTask().execute(mPage);
		
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Blocks load-more until the page-1 result arrives; the indicator closes after 500
				// ms regardless.
				isLoading=true;
				mPage=1;
				new QueryDebtListTask().execute(mPage);
				new Handler(){
					public void handleMessage(android.os.Message msg) {
						mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					};
				}.sendEmptyMessageDelayed(0, 500);
				
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				try {
					if (!isLoading) {
						// Example: after page 2 of 3 has loaded, load-more requests page 3; once
						// mPage equals mPageTotal no request is made.
						if (mPage < mPageTotal) {
							isLoading = true;
							mPage++;
							new QueryDebtListTask().execute(mPage);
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

	// 查询数据
	class QueryDebtListTask extends AsyncTask<Object, Void, Debt> {

		@Override
		protected Debt doInBackground(Object... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("pageNumber", (Integer)params[0]);
			// The server is asked for SELLOUT debts only, ten per page, with the page number
			// passed to execute.
			paramMap.put("status","SELLOUT");
			paramMap.put("pageSize", "10");
			return HttpHelper.getInstance().doHttpsPost(getActivity(), "https://www.lending-app.example/api/debt/queryDebtPage.do", paramMap, Debt.class);
		}

		@Override
		protected void onPostExecute(Debt result) {
			super.onPostExecute(result);
			isLoading = false;
			// 第一页对List数据进行清空
			if (mPage == 1) {
				// The clear only shows once notifyDataSetChanged runs at the end of either branch
				// below.
				mLists.clear();
			}
			if (result != null) {
				if (result.getStatus() == 0) {// 服务器返回数据成功
					if(result.getData() != null){
						
						mPageTotal = result.getData().getTotalPages();
	                    // With 3 pages, the pull layout's third child is hidden once page 3 is
	                    // loaded or when there are no pages.
	                    if (mPageTotal == mPage || mPageTotal == 0) {
	                        mPullLayout.getChildAt(2).setVisibility(View.GONE);
	                    } else {
	                        mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
	                    }
						
						if (result.getData().getTotalPages() == 0) {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							DebtInfo[] list = result.getData().getData();
							// An empty or missing page leaves the rows as they are while still
							// showing the list view.
							if(list !=null && list.length>0){
								int len=list.length; 
								for (int i=0; i<len; i++) {
									mLists.add(list[i]);
								}
								mAdapter.setData(mLists);
							}
						}
						
					}else{
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}else{
					if (mPage > 1) {
						mPage--;
					} else {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// A null result on a later page undoes the increment from load-more; on page 1 the
				// list stays cleared.
				if (mPage > 1) {
					mPage--;
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		
	}
}
