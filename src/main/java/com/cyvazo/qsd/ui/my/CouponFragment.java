/*
 * Shows the user's interest coupons in a paged list with pull-to-refresh and load-more, filtered
 * by the status string given to instance(). GetRedListTask posts the page number, page size and
 * that status to the server and appends the returned coupons to mLists, which the adapter shows.
 * mPage, mPageTotal and isLoading are shared between the pull listeners, set up in onViewCreated,
 * and the task: refresh starts again at page 1, load more asks for the next page while more exist,
 * and a failed page rolls mPage back.
 */
package com.cyvazo.qsd.ui.my;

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

import com.cyvazo.qsd.adapter.RedPackAdapter;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.bean.RedEnvelopeInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponFragment extends Fragment {
	private boolean isFirstIn = true;
	private ListView mListView;
	private TextView mNoData;
	private List<RedEnvelopeInfo> mLists = new ArrayList<RedEnvelopeInfo>();
	private RedPackAdapter mAdapter;
	private int mPage = 1;
	/**
	 * Starts at 1 so load more stays idle until the first answer sets the real page count.
	 */
	private int mPageTotal =1;
	private boolean isLoading = false;
	private PullToRefreshLayout mPullLayout;
	public static Fragment instance(String message) {
		CouponFragment fragment = new CouponFragment();
		Bundle bundle = new Bundle();
		bundle.putString("msg", message);
		// Requests read this fragment's "msg" argument.
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.wallet_record_list, null);
	}
	
	
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		
		mListView = (ListView) view.findViewById(R.id.notice_listview);
		mNoData = (TextView) view.findViewById(R.id.no_data);
		// The adapter is given the same list instance that the task fills.
		mAdapter = new RedPackAdapter(mLists, getActivity(),false);
		mListView.setAdapter(mAdapter);
		//默认查询第一页
		mPage = 1;
		new GetRedListTask().execute(mPage);
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh sets isLoading so a load more during the request is ignored until the
				// task clears it.
				isLoading = true;
				mPage = 1;
				new GetRedListTask().execute(mPage);
				// The refresh indicator is closed after 500 ms, independent of the request.
				new Handler() {
					public void handleMessage(Message msg) {
						mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 500);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				try {
					if (!isLoading) {
						// Example: with mPageTotal 4 and mPage 2, mPage becomes 3 and page 3 is
						// sent; at mPage 4 nothing is sent.
						if (mPage < mPageTotal) {
							isLoading = true;
							int page = ++mPage;
							new GetRedListTask().execute(page);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}		
				// Load more is closed after 500 ms even when no request was made.
				new Handler() {
					public void handleMessage(Message msg) {
						mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 500);
			}
		});
	}
	
	
	class GetRedListTask extends AsyncTask<Object,Void,RedEnvelope>{
		/**
		 * The page this task asked for, kept so its result can be matched with the current mPage.
		 */
		private int mRequestPage;

		@Override
		protected RedEnvelope doInBackground(Object... params) {
			// Stored in the background step so onPostExecute can see which page this task fetched.
			mRequestPage = (Integer)params[0];
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("pageNumber", (Integer)params[0]);		
			data.put("pageSize", "10");
			// Sends the "msg" argument of this fragment.
			data.put("status",getArguments().getString("msg"));
			return HttpHelper.getInstance().doHttpsPost(getActivity(),
					"https://www.lending.example/api/user/interestCoupon/list", data, RedEnvelope.class);
		}
		
		@Override
		protected void onPostExecute(RedEnvelope result) {
			super.onPostExecute(result);
			isLoading = false;
			// A page-1 answer clears the list before new coupons are added, so refresh replaces
			// the rows.
			if(mPage == 1){
				mLists.clear();
				mAdapter.notifyDataSetChanged();
			}
			// Only a failed answer for the page still current, above page 1, rolls mPage back;
			// e.g. a failed page 3 with mPage 3 sets mPage to 2, while a late failure after a
			// refresh to page 1 changes nothing.
			if ((result == null || result.getStatus() != 0) && mRequestPage > 1 && mRequestPage == mPage) {
				mPage--;
			}
			if(result != null){
				if(result.getStatus() == 0){
					if(result.getData()!= null){
						mPageTotal = result.getData().getTotalPages();
						mPageTotal = result.getData().getTotalPages();
						// The third child of the pull layout is hidden when this is the last page
						// or there are no pages.
						if (mPageTotal== mPage||mPageTotal==0) {
							mPullLayout.getChildAt(2).setVisibility(View.GONE);
						}else{
							mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
						}
						if(result.getData().getTotalPages() == 0){
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else{
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							RedEnvelopeInfo[] list = result.getData().getData();
							for(int j=0; j<list.length;j++){
								mLists.add(list[j]);								
							}
							// The adapter is told again about the same list with mode 2 and then
							// redrawn.
							mAdapter.setData(mLists,2);
							mAdapter.notifyDataSetChanged();								
						}						
					}else{
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	
}
