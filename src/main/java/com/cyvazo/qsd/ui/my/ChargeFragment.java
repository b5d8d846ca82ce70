/*
 * Shows the user's top-up history as a paged list with pull-to-refresh and load-more.
 * QueryFundListTask posts the wanted page number to the server and appends the returned records to
 * mLists, which the adapter shows. mPage, mPageTotal and isLoading are shared between the pull
 * listeners and the task: refresh resets to page 1, load more asks for the next page only when
 * none is loading and more pages exist, and a failed page moves mPage back. When the server
 * reports a lost login, the task logs in again with the saved credentials, saves the new token and
 * repeats the same page.
 */
package com.cyvazo.qsd.ui.my;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.MoneyRecordAdapter;
import com.cyvazo.qsd.bean.Recharge;
import com.cyvazo.qsd.bean.RechargeLog;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChargeFragment extends Fragment {
	private boolean isFirstIn = true;
	private ListView mListView;
	private TextView mNoData;
	private List<Object> mLists = new ArrayList<Object>();
	private MoneyRecordAdapter mAdapter;
	/**
	 * The page last asked for; it is raised before the request is sent and lowered again if that
	 * request fails.
	 */
	private int mPage = 1;
	/**
	 * Zero until the first answer arrives, so load more does nothing before then.
	 */
	private int mPageTotal = 0;
	/**
	 * Blocks a second load more while one is running; cleared when a task finishes.
	 */
	private boolean isLoading = false;
	private PullToRefreshLayout mPullLayout;
	public static Fragment instance(String message) {
		ChargeFragment fragment = new ChargeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("msg", message);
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
		// The adapter holds the same mLists instance, so the task only has to add records and
		// notify it.
		mAdapter = new MoneyRecordAdapter(mLists, getActivity(),2);
		mListView.setAdapter(mAdapter);
		//默认查询第一页充值记录
		mPage = 1;
		new QueryFundListTask().execute(mPage);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume; each call replaces the listener on the same layout.
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isLoading = true;
				mPage = 1;
				new QueryFundListTask().execute(mPage);
				// The refresh indicator is closed after 500 ms whether or not the request has
				// finished yet.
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
						// Example: with mPageTotal 3 and mPage 2, mPage becomes 3 and page 3 is
						// requested; at mPage 3 nothing is sent.
						if (mPage < mPageTotal) {
							isLoading = true;
							int page = ++mPage;
							new QueryFundListTask().execute(page);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}		
				// Load more is also closed after 500 ms, even when no request was started.
				new Handler() {
					public void handleMessage(Message msg) {
						mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 500);
			}
		});
	}
	
	class QueryFundListTask extends AsyncTask<Object,Void,Recharge>{

		@Override
		protected Recharge doInBackground(Object... params) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("pageNumber", (Integer)params[0]);		
			data.put("queryFlag", "recharge");
			// Ten records per page; the server is asked for top-up records only.
			data.put("pageSize", "10");
			return HttpHelper.getInstance().doHttpsPost(getActivity(),
					"https://www.lending.example/api/user/account/rechargeLog.do", data, Recharge.class);
		}
		
		@Override
		protected void onPostExecute(Recharge result) {
			super.onPostExecute(result);
			// The screen was left while the request ran.
			if (getActivity() == null) {
				return;
			}
			isLoading = false;
			// A page-1 answer replaces the list instead of adding to it, so refresh does not show
			// old rows twice.
			if(mPage == 1){
				mLists.clear();
				mAdapter.notifyDataSetChanged();
			}
			if(result != null){
				if(result.getStatus().equals("0")){
					if(result.getData()!= null){
						mPageTotal = result.getData().getTotalPages();
						// The third child of the pull layout is hidden on the last page or when
						// there are no pages; e.g. totalPages 3 with mPage 3 hides it.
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
							RechargeLog[] list = result.getData().getData();
							if(list != null && list.length >0){
								for(int j=0; j<list.length;j++){
									mLists.add(list[j]);								
								}
								mAdapter.setData(mLists,2);
								mAdapter.notifyDataSetChanged();								
							}
						}						
					}else{
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}else{
					if(result.getMessage().equals(getString(R.string.user_unlogin))){
						// Credentials are read from the app's own preferences file, named after
						// the package.
						String userName = getActivity().getSharedPreferences(getActivity().getPackageName(), 0).getString("username", "");
						String pwd = getActivity().getSharedPreferences(getActivity().getPackageName(), 0).getString("pwd", "");
						if (!TextUtils.isEmpty(userName)&& !TextUtils.isEmpty(pwd)) {
							new LoginAsyncTask(getActivity()) {

								@Override
								public void doPost(Response result) {
									if (result != null) {
										if (result.getStatus().equals("0") && getActivity() != null) {
											SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
											SharedPreferences.Editor editor = settings.edit();
											// The token that the login stored in
											// BaseActivity.token is saved before the same page is
											// requested again.
											editor.putString("token", BaseActivity.token);
											editor.commit();
											new QueryFundListTask().execute(mPage);
										} 
									}

								}

							}.execute(new String[] { userName, pwd });
						}else if(mPage > 1){
							mPage--;
						}
					}else if(mPage > 1){
						mPage--;
					}
				}
			}else if(mPage > 1){
				mPage--;
			}
		}
	}
}
