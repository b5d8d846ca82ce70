/*
 * Shows three lists of debt projects fetched by status PUBLISH, SELLOUT and COMPLETED, each with
 * its own list and ProjectPublishAdapter. All three are refetched from page 1 on every resume and
 * after pull-to-refresh. QueryDebtListTask posts a page number and status in the background, then
 * fills the matching list and toggles its view against one shared no-data label. Only the PUBLISH
 * list loads further pages, driven by its scroll listener through mPage, mPageTotal and isLoading,
 * which every task shares. Back must be pressed twice within two seconds to finish, and onPause
 * reports the seconds spent on screen.
 */
package com.cyvazo.qsd.ui.main;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvazo.qsd.adapter.ProjectPublishAdapter;
import com.cyvazo.qsd.bean.Debt;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.ActionAsyncTask;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.project.DetailActivity;
import com.cyvazo.qsd.ui.project.ListActivity;
import com.cyvazo.qsd.ui.view.pullDown.PullDownElasticImp;
import com.cyvazo.qsd.ui.view.pullDown.PullDownScrollView;
import com.cyvazo.qsd.ui.view.pullDown.PullListView;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProjectActivity extends BaseActivity implements PullDownScrollView.RefreshListener {
	/**
	 * mList holds PUBLISH rows, mList1 holds SELLOUT rows and mList2 holds COMPLETED rows; each is
	 * the list its adapter was built with.
	 */
	private List<DebtInfo> mList = new ArrayList<DebtInfo>();
	private List<DebtInfo> mList1 = new ArrayList<DebtInfo>();
	private List<DebtInfo> mList2 = new ArrayList<DebtInfo>();
	private ProjectPublishAdapter mAdapter, mAdapter1,mAdapter2;
	private PullDownScrollView mPullDownScrollView;
	private PullListView mListView, mListView1, mListView2;
	/**
	 * mPage is one counter shared by all three statuses; mPageTotal is written only from PUBLISH
	 * responses.
	 */
	private int mPage = 1, mPageTotal = 0;
	private String mStatus = "PUBLISH";
	/**
	 * Set by the scroll listener and cleared only in onPostExecute, so paging waits for a
	 * response.
	 */
	private boolean isLoading = false;
	private TextView mNoData;
	/**
	 * Reset in onResume and read in onPause to measure time on this screen.
	 */
	private long mStart = System.currentTimeMillis();
	private RelativeLayout mSellLayout,mCompleteLayout;
	private String mComeFrom = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.project);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
		mListView = (PullListView) findViewById(R.id.project_publish_listview);
		mListView1 = (PullListView) findViewById(R.id.project_sellout_listview);
		mListView2 = (PullListView) findViewById(R.id.project_complete_listview);
		mNoData = (TextView) findViewById(R.id.no_data);
		mSellLayout = (RelativeLayout) findViewById(R.id.rl1);
		mCompleteLayout = (RelativeLayout) findViewById(R.id.rl2);
	}

	@SuppressLint("NewApi") 
	@Override
	public void bindUI() {
		super.bindUI();
		mTitleTxt.setText("金禾-精选理财");
		mLeftLayout.setEnabled(false);
		
		mAdapter = new ProjectPublishAdapter(mList, this);
		mAdapter1 = new ProjectPublishAdapter(mList1, this);
		mAdapter2 = new ProjectPublishAdapter(mList2, this);
		
		mListView.setAdapter(mAdapter);
		mListView1.setAdapter(mAdapter1);
		mListView2.setAdapter(mAdapter2);
	

		// 下拉刷新状态
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));

		mPage = 1;
		// The dialog stays up until the first task to finish calls removeDialog.
		showDialog(LOADING_DEFAULT);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mStart = System.currentTimeMillis();
		mComeFrom = getComeFrom();
		
		// All three lists are refetched on every resume starting again from page 1.
		mPage = 1;
		// The three tasks run independently and may finish in any order, each reading the shared
		// mPage.
		new QueryDebtListTask().execute(mPage,"PUBLISH");
		new QueryDebtListTask().execute(mPage,"SELLOUT");
		new QueryDebtListTask().execute(mPage,"COMPLETED");
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		mSellLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("status", 1);
				// The sold-out tile opens ListActivity with status 1; the completed tile below
				// uses 2.
				startActivity(ListActivity.class, bundle);
			}
		});
		
		mCompleteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("status", 2);
				startActivity(ListActivity.class, bundle);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is shifted down by one before indexing mList, so a reported
				// position of 1 opens mList[0].
				DebtInfo info = mList.get(position-1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("debtInfo", info);
				bundle.putString("comeFrom", getString(R.string.a2));
				
				setComeFrom(getString(R.string.a2));
				startActivity(DetailActivity.class, bundle);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// A scroll state of 0 is SCROLL_STATE_IDLE; from mPage 1 with mPageTotal 3,
					// this requests page 2.
					if (scrollState == 0 && !isLoading) {
						if (mPage < mPageTotal) {
							mPage++;
							new QueryDebtListTask().execute(mPage,mStatus);
						}
						// isLoading is set even when no page is requested, so at the last page it
						// stays set until another task result clears it.
						isLoading = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					// onScroll runs the same guard, so a next page can be requested without
					// waiting for the scroll to stop.
					if (!isLoading) {
						if (mPage < mPageTotal) {
							mPage++;
							new QueryDebtListTask().execute(mPage,mStatus);
						}
						isLoading = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		long end = System.currentTimeMillis();
		// Elapsed milliseconds become whole seconds, e.g. 90500 becomes 90.
		long time = (end-mStart)/1000;
		
		// Sends the screen the user came from, this screen's name and the seconds spent here.
		new ActionAsyncTask(this){
			
		}.execute(mComeFrom,getString(R.string.a2),time+"");	
			
		// Records this screen as the source for whichever screen opens next.
		setComeFrom(getString(R.string.a2));
		
	}

	/**
	 * Expects params[0] to be an Integer page and params[1] a String status; other types fail the
	 * casts.
	 */
	class QueryDebtListTask extends AsyncTask<Object, Void, Debt> {
		private String status;

		@Override
		protected Debt doInBackground(Object... params) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("pageNumber", (Integer) params[0]);
			param.put("status", (String) params[1]);
			// status is kept so onPostExecute knows which list the result belongs to.
			status = (String) params[1];
			// PUBLISH pages hold 20 rows; the other statuses, fetched only as page 1, hold 5.
			if (status.equals("PUBLISH")) {
				param.put("pageSize", "20");
			} else {
				param.put("pageSize", "5");
			}
			return HttpHelper.getInstance().doHttpsPost(ProjectActivity.this, "https://www.loanhub.example/api/debt/queryDebtPage.do", param,
					Debt.class);
		}

		@Override
		protected void onPostExecute(Debt result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			isLoading = false;
			// SELLOUT and COMPLETED are only fetched as page 1, so their lists are cleared on
			// every response. PUBLISH is cleared only when mPage is 1, so later pages append.
			if (status.equals("SELLOUT")) {
				mList1.clear();
				mAdapter1.notifyDataSetChanged();
			} else if (status.equals("COMPLETED")) {
				mList2.clear();
				mAdapter2.notifyDataSetChanged();
			}
			if (mPage == 1 && status.equals("PUBLISH")) {
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
			boolean firstPage = mPage == 1;
			// A failed PUBLISH page rolls mPage back, so the next scroll asks for it again, e.g. a
			// failed page 3 leaves mPage at 2.
			if ((result == null || result.getStatus() != 0) && mPage > 1 && status.equals("PUBLISH")) {
				mPage--;
			}
			
			if (result != null) {
				if (status.equals("PUBLISH")) {
					if (result.getStatus() == 0) {
						if (result.getData() != null) {
							mPageTotal = result.getData().getTotalPages();
							// Zero total pages means no rows, so the shared label gets this
							// status's message. Whichever response arrives last sets that label's
							// visibility.
							if (result.getData().getTotalPages() != 0) {
								mNoData.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								DebtInfo[] data = result.getData().getData();
								for (int i = 0; i < data.length; i++) {
									mList.add(data[i]);
								}
								mAdapter.setData(mList);
								mAdapter.notifyDataSetChanged();
							} else {
								mNoData.setText("暂无销售中项目");
								mNoData.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}

						} else {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}

						// A fresh first page scrolls the list back to the top.
						if (mPage == 1) {
							mListView.setSelection(0);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// Only a first-page failure hides the list; a failed later page keeps the
						// rows already loaded.
						if (firstPage) {
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						showMessage(result.getMessage());
					}
				} else if (status.equals("SELLOUT")) {
					if (result.getStatus() == 0) {
						if (result.getData() != null) {
							if (result.getData().getTotalPages() != 0) {
								mNoData.setVisibility(View.GONE);
								mListView1.setVisibility(View.VISIBLE);
								DebtInfo[] data = result.getData().getData();
								for (int i = 0; i < data.length; i++) {
									mList1.add(data[i]);
								}
								mAdapter1.setData(mList1);
								mAdapter1.notifyDataSetChanged();
							} else {
								mNoData.setText("暂无已售罄项目");
								mNoData.setVisibility(View.VISIBLE);
								mListView1.setVisibility(View.GONE);
							}
						} else {
							mNoData.setVisibility(View.VISIBLE);
							mListView1.setVisibility(View.GONE);
						}
						
						mAdapter1.notifyDataSetChanged();
					} else {
						mNoData.setVisibility(View.VISIBLE);
						mListView1.setVisibility(View.GONE);
						showMessage(result.getMessage());
					}
				}else {
					if (result.getStatus() == 0) {
						if (result.getData() != null) {
							if (result.getData().getTotalPages() != 0) {
								mNoData.setVisibility(View.GONE);
								mListView2.setVisibility(View.VISIBLE);
								DebtInfo[] data = result.getData().getData();
								for (int i = 0; i < data.length; i++) {
									mList2.add(data[i]);
								}
								mAdapter2.setData(mList2);
								mAdapter2.notifyDataSetChanged();
							} else {
								mNoData.setText("暂无已还款项目");
								mNoData.setVisibility(View.VISIBLE);
								mListView2.setVisibility(View.GONE);
							}
						} else {
							mNoData.setVisibility(View.VISIBLE);
							mListView2.setVisibility(View.GONE);
						}
						mAdapter2.notifyDataSetChanged();
						
					} else {
						mNoData.setVisibility(View.VISIBLE);
						mListView2.setVisibility(View.GONE);
						showMessage(result.getMessage());
					}
				}
			} else {
				// A null result goes to msgPromit and leaves the lists as cleared above.
				msgPromit();
			}
		}
	}

	/**
	 * logout is true only between a first back press and run1 clearing it 2000 ms later.
	 */
	boolean logout;
	Handler handler1 = new Handler();
	Runnable run1 = new Runnable() {

		@Override
		public void run() {
			logout = false;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (logout) {
				// The source is cleared before leaving so no stale value carries over.
				setComeFrom("");
				finish();
			} else {
				logout = true;
				Toast.makeText(ProjectActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				// A second back press within this 2000 ms window finishes the activity.
				handler1.postDelayed(run1, 2000);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// The refetch starts 2000 ms after the pull, after the refresh header shows the current
		// time.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullDownScrollView.finishRefresh("上次刷新时间:" + new Date().toLocaleString());
				mPage = 1;
				new QueryDebtListTask().execute(mPage,"PUBLISH");
				new QueryDebtListTask().execute(mPage,"SELLOUT");
				new QueryDebtListTask().execute(mPage,"COMPLETED");
				// All three lists stay hidden until each response makes its own list visible
				// again.
				mListView.setVisibility(View.GONE);
				mListView1.setVisibility(View.GONE);
				mListView2.setVisibility(View.GONE);
			}
		}, 2000);
	}

}
