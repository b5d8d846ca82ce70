/*
 * Shows a paged list of banner entries fetched from a remote endpoint, with pull-to-refresh and
 * load-more. onViewCreated binds the adapter to the shared mLists, shows a loading dialog and
 * queries page 1. Refresh resets the page to 1, and load-more advances it. Each
 * QueryActivityListTask fetches one page off the UI thread. Its onPostExecute then updates mLists,
 * the page counters, the footer and the empty view. The fields mPage, mPageTotal and isLoading are
 * shared between the listeners and the tasks.
 */
package com.cyvazo.qsd.ui.main;

import android.app.Dialog;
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

import com.cyvazo.qsd.adapter.ActiveAdapter;
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.view.ProgressBarDialog;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActiveFragment extends Fragment
{
	private PullToRefreshLayout mPullLayout;
	private ListView mListView;
	private boolean isFirstIn = true;
	private List<BannerInfo> mLists = new ArrayList<>();
	private ActiveAdapter mAdapter;
	/**
	 * 1-based number of the last requested page; onPostExecute steps it back when a later page
	 * fails.
	 */
	private int mPage = 1;
	/**
	 * Total page count from the last successful non-empty response; load-more only starts while
	 * mPage is below it.
	 */
	private int mPageTotal = 1;
	/**
	 * Set when refresh or load-more starts a query and cleared in onPostExecute, so a second
	 * load-more cannot start while one is pending.
	 */
	private boolean isLoading = false;
	private TextView mNoData;
	private Dialog mDialog;

	/**
	 * Creates the fragment with the given text stored under the "msg" argument key.
	 */
	public static Fragment instance(String msg)
	{
		Fragment mFragment = new ActiveFragment();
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
		
		mAdapter = new ActiveAdapter(mLists, getActivity());
		mListView.setAdapter(mAdapter);

		// The dialog is shown only here, for the first load; later tasks just dismiss it again.
		mDialog = showDialog();
		mDialog.show();
		
		new QueryActivityListTask().execute(mPage);
		
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				isLoading = true;
				mPage = 1;
				new QueryActivityListTask().execute(mPage);
				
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
						new QueryActivityListTask().execute(mPage);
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
	}
	
	private Dialog showDialog()
	{
		Dialog loadingDialog = ProgressBarDialog.createDialog(getActivity(), R.style.dialog_fullscreen, "加载中...", false);
		return loadingDialog;
	}
	
	class QueryActivityListTask extends AsyncTask<Integer, Void, BannerPage>
	{
		
		@Override
		protected void onPreExecute()
		{
			
			super.onPreExecute();
		}
		
		@Override
		protected BannerPage doInBackground(Integer... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The whole query string travels as one "params" entry, with ten items per page and
			// the page number taken from the task argument.
			map.put("params", "?deviceType=1&status=-1&businessType=1&positionType=101&pageNumber=" + params[0] + "&pageSize=10");
			BannerPage result = HttpHelper.getInstance().doHttpsGet(getActivity(), "https://www.lending.example/api/common/queryBannerPage", map, BannerPage.class);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(BannerPage result)
		{
			super.onPostExecute(result);
			// With no activity the fragment is detached, so the method returns before touching
			// views or the dialog.
			if (getActivity() == null)
			{
				return;
			}
			// Every task that finishes while the screen is shown dismisses the dialog, including
			// later refresh and load-more runs where it is already hidden.
			mDialog.dismiss();
			isLoading = false;

			// A first-page result replaces the list rather than appending to it.
			if(mPage == 1)
			{
				mLists.clear();
				mAdapter.notifyDataSetChanged();
			}
			// Captured before the rollback below, so the error branch still knows whether page 1
			// was requested.
			boolean firstPage = mPage == 1;
			// Example: load-more raised mPage from 2 to 3 and page 3 failed, so mPage returns to 2
			// and the next load-more asks for page 3 again.
			if ((result == null || result.getStatus() != 0) && mPage > 1)
			{
				mPage--;
			}


			if (result != null)
			{
				if (result.getStatus() == 0)
				{
					
					// An empty data array switches to the no-data view even on later pages.
					if (result.getData() != null&&result.getData().getData().length>0)
					{
							mPageTotal = result.getData().getTotalPages();
							// The pull layout's child at index 2 is hidden on the last page or
							// when the total is 0, and shown otherwise.
							if (mPageTotal == mPage || mPageTotal == 0)
							{
								mPullLayout.getChildAt(2).setVisibility(View.GONE);
							}
							else
							{
								mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
							}
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							
							for (int i = 0; i < result.getData().getData().length; i++)
							{
								Calendar curCal = Calendar.getInstance();
								Calendar calPutAway = Calendar.getInstance();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								try
								{
									curCal.setTime(new Date());
									// If parsing fails, calPutAway keeps the time it was created
									// with, which is set before curCal's new Date().
									calPutAway.setTime(sdf.parse(result.getData().getData()[i].getPutawayDate()));
								}
								catch (ParseException e)
								{
									e.printStackTrace();
								}
									//日期小于当前日期显示
								if(calPutAway.compareTo(curCal)<0)
								{
									mLists.add(result.getData().getData()[i]);
								}
							}
							
							mAdapter.setData(mLists);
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
