/*
 * Shows a paged list of news entries in the "ADVISE" category, with pull-to-refresh, load-more and
 * a tap to open an entry's detail screen. onViewCreated binds the adapter to the shared mList and
 * queries page 1. Refresh resets the page to 1, and load-more advances it. Each QueryNewsListTask
 * posts one page request off the UI thread. Its onPostExecute then updates mList, the page
 * counters, the footer and the empty view. Unlike the banner list, there is no loading dialog and
 * no date filter.
 */
package com.cyvazo.qsd.ui.main;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.NoticeAdapter;
import com.cyvazo.qsd.bean.News;
import com.cyvazo.qsd.bean.NewsInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdviceFragment extends Fragment
{
	private PullToRefreshLayout mPullLayout;
	private ListView mListView;
	private boolean isFirstIn = true;
	private List<NewsInfo> mList = new ArrayList<>();
	private NoticeAdapter mAdapter;
	/**
	 * 1-based number of the last requested page; onPostExecute steps it back when a later page
	 * fails.
	 */
	private int mPage = 1;
	private int mPageTotal = 1;
	/**
	 * Set when refresh or load-more starts a query and cleared in onPostExecute, so load-more
	 * cannot overlap a pending query.
	 */
	private boolean isLoading = false;
	private TextView mNoData;

	public static Fragment instance(String msg)
	{
		Fragment mFragment = new AdviceFragment();
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		mFragment.setArguments(bundle);
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
	ViewGroup container, @Nullable
	Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.wallet_record_list, null);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable
	Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		mListView = (ListView) view.findViewById(R.id.notice_listview);
		mNoData = (TextView) view.findViewById(R.id.no_data);
		
		// The adapter gets the same "ADVISE" category that the task sends to the server.
		mAdapter = new NoticeAdapter(mList, getActivity(), "ADVISE");
		mListView.setAdapter(mAdapter);
		mPage = 1;
		new QueryNewsListTask().execute(mPage);
		
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				isLoading = true;
				mPage = 1;
				new QueryNewsListTask().execute(mPage);

				// After 500 ms the refresh indicator is closed with SUCCEED, whether or not the
				// query has returned.
				new Handler()
				{
					public void handleMessage(Message msg)
					{
						mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					};
				}.sendEmptyMessageDelayed(0, 500);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				
				try
				{
					// Past the last page, or with a query pending, no request is made, but the
					// footer is still closed below.
					if (isLoading == false && mPage < mPageTotal)
					{
						isLoading = true;
						mPage++;
						new QueryNewsListTask().execute(mPage);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				new Handler()
				{
					public void handleMessage(Message msg)
					{
						mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					};
				}.sendEmptyMessageDelayed(0, 500);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes mList directly, which is also the list handed to the
				// adapter.
				NewsInfo info = mList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("newsInfo", info);
				// Type 3 is passed with the entry to the detail screen.
				bundle.putInt("type", 3);
				Intent intent = new Intent(getActivity(), HelpDetailActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
	}
	
	class QueryNewsListTask extends AsyncTask<Integer, Void, News>
	{
		
		@Override
		protected void onPreExecute()
		{
			
			super.onPreExecute();
		}
		
		@Override
		protected News doInBackground(Integer... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Sent as POST parameters, ten items per page, with the page number from the task
			// argument.
			map.put("pageNumber", params[0]);
			map.put("category", "ADVISE");
			map.put("pageSize", "10");
			News result = HttpHelper.getInstance().doHttpsPost(getActivity(), "https://www.lending.example/api/common/queryNewsPage.do", map, News.class);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(News result)
		{
			super.onPostExecute(result);
			isLoading = false;
			// A first-page result replaces the list, so refreshed data is not appended to old
			// entries.
			if (mPage == 1)
			{
				mList.clear();
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
			}
			// Captured before the rollback below, so the error branch still knows whether page 1
			// was requested.
			boolean firstPage = mPage == 1;
			// Example: load-more raised mPage from 2 to 3 and that request failed, so mPage
			// returns to 2 and the next load-more retries page 3.
			if ((result == null || result.getStatus() != 0) && mPage > 1)
			{
				mPage--;
			}
			
			if (result != null)
			{
				if (result.getStatus() == 0)
				{
					if (result.getData() != null)
					{
						mPageTotal = result.getData().getTotalPages();
						// The pull layout's child at index 2 is hidden on the last page or when
						// the total is 0, and shown otherwise.
						if (mPageTotal == mPage||mPageTotal==0)
						{
							mPullLayout.getChildAt(2).setVisibility(View.GONE);
						}
						else
						{
							mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
						}
						
						// The no-data view depends on the total count rather than on the length of
						// this page's array.
						if (result.getData().getTotalCount() != 0)
						{
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							NewsInfo[] list = result.getData().getData();
							for (int i = 0; i < list.length; i++)
							{
								mList.add(list[i]);
							}
							
							mAdapter.setData(mList);
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						
					}
					else
					{
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					
					
				}
				else
				{
					// A failed later page leaves the current list on screen; only a failed first
					// page shows the no-data view.
					if (firstPage)
					{
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}
			
		}
	}
}
