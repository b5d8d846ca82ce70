/*
 * Shows a paged list of investment records for one debt, driven by pull-to-refresh and load-more
 * gestures. The first view setup and each gesture start a QueryDebtListTask for mPage. Its
 * onPostExecute clears mList on page 1, appends the returned records, stores mPageTotal and
 * switches between the list and the empty-state view. mPage, mPageTotal and isLoading are shared
 * between the listeners and the task.
 */
package com.cyvazo.qsd.ui.project;

import android.content.Intent;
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

import com.cyvazo.qsd.adapter.BidRecordAdapter;
import com.cyvazo.qsd.bean.DebtRecord;
import com.cyvazo.qsd.bean.DebtRecordInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordFragment extends Fragment{
	private TextView mNoData;
	private ListView mListView;
	private PullToRefreshLayout mPullLayout;
	private BidRecordAdapter mAdapter;
	private List<DebtRecordInfo> mList= new ArrayList<DebtRecordInfo>();
	/**
	 * mPage is the last page requested, starting at 1, and mPageTotal is the page count from the
	 * last successful response.
	 */
	private int mPage=1,mPageTotal=1;
	/**
	 * Set by refresh and load-more and cleared in onPostExecute; while it is true, load-more
	 * starts no request.
	 */
	private boolean isLoading=false;
	public static Fragment instance(String msg){
		RecordFragment f=new RecordFragment();
		Bundle b=new Bundle();
		b.putString("msg",msg);
		// The query task reads the id from the arguments bundle.
		
		f.setArguments(b);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.wallet_record_list, null);
		return view;
	}
	@Override
	public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullLayout=(PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		mListView=(ListView)view.findViewById(R.id.notice_listview);
		mNoData=(TextView)view.findViewById(R.id.no_data);
		mAdapter=new BidRecordAdapter(mList, getActivity());
		mListView.setAdapter(mAdapter);
		// 获取列表数据
		new QueryDebtListTask().execute(mPage);
		
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Marking a load in progress stops load-more from starting while page 1 is being
				// fetched.
				isLoading = true;
				mPage = 1;
				// 获取列表数据
				new QueryDebtListTask().execute(mPage);
				// Only refresh sends this broadcast; the first load and load-more do not.
				getActivity().sendBroadcast(new Intent("com.cyvazo.qsd.recordCount"));
				// The indicator closes after a fixed 500 ms on the main thread, whether or not the
				// request has finished.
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
						// Example: with mPage 2 and mPageTotal 3 this requests page 3; at mPage 3
						// nothing is requested, but the indicator still closes below.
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
	// 获取列表数据
		class QueryDebtListTask extends AsyncTask<Object, Void, DebtRecord> {

			@Override
			protected DebtRecord doInBackground(Object... params) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				// Page size is fixed at 10 and sent as a string; the page number is the value
				// passed to execute.
				paramMap.put("debtId", getArguments().getString("msg"));
				
				paramMap.put("pageNumber",(Integer)params[0]);
				paramMap.put("pageSize", "10");
				return HttpHelper.getInstance().doHttpsPost(getActivity(), "https://www.lending-app.example/api/debt/queryDebtInvestPage.do", paramMap, DebtRecord.class);
			}

			@Override
			protected void onPostExecute(DebtRecord result) {
				super.onPostExecute(result);
				isLoading = false;
				// 第一页对List数据进行清空
				if (mPage == 1) {
					// Uses mPage as it is when the result arrives, so a refresh result empties the
					// list before its rows are appended.
					mList.clear();
					mAdapter.notifyDataSetChanged();
				}
				if (result != null) {
					if (result.getStatus() == 0) {// 服务器返回数据成功
						if(result.getData() !=null){
							
							mPageTotal = result.getData().getTotalPages();
							// With mPageTotal 3, the pull layout's third child is hidden once page
							// 3 arrives, or at once when there are no pages, and shown otherwise.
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
								DebtRecordInfo[] list = result.getData().getData();
								int len=list.length;
								for (int i=0; i<len; i++) {
									mList.add(list[i]);
								}
								mAdapter.setData(mList);
								mAdapter.notifyDataSetChanged();
							}
						}else{
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						
					}else{
						// A non-zero status on a later page rolls mPage back so the next load-more
						// asks for that page again; on page 1 the empty view is shown instead.
						if (mPage > 1) {
							mPage--;
						} else {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				} else if (mPage > 1) {
					// A failed load-more steps back so the same page is requested again.
					mPage--;
				}
			}

			
		}
}
