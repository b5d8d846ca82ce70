/*
 * Shows a paged list of debt projects with status "PUBLISH", fetched 20 at a time from an HTTPS
 * endpoint, plus counts of "SELLOUT" and "COMPLETED" projects in two summary text views. bindUI
 * creates the adapter over mList and starts the first page load and the count query. After that,
 * idle scrolling requests the next page and pull-to-refresh reloads page 1. QueryDebtListTask
 * appends each page to mList, which the adapter also holds, and steps mPage back when a load
 * fails. onResume and onPause time the visit and report it through ActionAsyncTask, and Back must
 * be pressed twice within two seconds to finish.
 */
package com.cyvazo.qsd.ui.main;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.cyvazo.qsd.ui.view.MyListView;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectListActivity extends BaseActivity {

	private MyListView mListView;
	private List<DebtInfo> mList = new ArrayList<DebtInfo>();
	private ProjectPublishAdapter mAdapter;
	private View mFooterView;
	private TextView mProjectTxt;
	/**
	 * One-based number of the last page requested; it is raised before a load and lowered again if
	 * that load fails.
	 */
	private int mPage = 1;
	private TextView mNoData;
	/**
	 * Total pages reported by the server; it stays 0 until a load succeeds, so idle scrolling
	 * requests no further page before then.
	 */
	private int mPageTotal = 0;
	private String mStatus = "PUBLISH";
	/**
	 * Blocks further paging requests. It is set on any idle scroll, even when no page is
	 * requested, and is cleared only when a list load finishes.
	 */
	private boolean isLoading = false;
	private int sellNum = 0;
	/**
	 * Written on the count task's background thread and read in its onPostExecute.
	 */
	private int completedNum = 0;
	private TextView mProject1Txt;

	private long mStart = System.currentTimeMillis();// 行为统计 开始时间
	private String mComeFrom = "";// 行为统计 从哪个页面来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.onCreated(R.layout.project_publish);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mListView = (MyListView) this.findViewById(R.id.project_publish_listview);
		mNoData = (TextView) this.findViewById(R.id.no_data);
		mProject1Txt=(TextView)this.findViewById(R.id.project1_txt);

	}

	@SuppressLint("NewApi")
	@Override
	public void bindUI() {
		super.bindUI();
		this.mTitleTxt.setText("钱时代-精选理财");
		mLeftLayout.setEnabled(false);
		this.mAdapter = new ProjectPublishAdapter(mList, this);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.project_footerview, null);
		mProjectTxt = (TextView) mFooterView.findViewById(R.id.project_txt);
		// The footer is added as not selectable, so list item clicks skip it; taps reach it only
		// through its own click listener.
		mListView.addFooterView(mFooterView, null, false);
		mListView.setAdapter(this.mAdapter);
		mFooterView.setVisibility(View.GONE);
		mProject1Txt.setVisibility(View.GONE);
		this.mPage = 1;
		mStatus = "PUBLISH";
		// Both tasks show and remove the same LOADING_DEFAULT dialog.
		new QueryDebtListTask().execute(this.mPage, mStatus);
		new QueryDebtListCountTask().execute("SELLOUT");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mStart = System.currentTimeMillis();// 行为统计 开始时间
		mComeFrom = getComeFrom();// 行为统计 从哪个页面来

		new QueryDebtListCountTask().execute("SELLOUT");
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(ListActivity.class);

			}
		});
		mProject1Txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(ListActivity.class);

			}
		});
		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Waits one second off the main thread and then reloads page 1; onRefreshComplete
				// is called as soon as that load starts, not when it finishes.
				new AsyncTask<Void, Void, Void>() {
					@Override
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
						mFooterView.setVisibility(View.GONE);
						mProject1Txt.setVisibility(View.GONE);
						mPage = 1;
						new QueryDebtListTask().execute(mPage, mStatus);
						mListView.onRefreshComplete();
					}
				}.execute();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int partPos, long arg3) {
				// the list header occupies position 0
				int pos = partPos - 1;
				// With one header row, a tap at adapter position 3 opens mList index 2.
				DebtInfo dInfo = mList.get(pos);
				Bundle bundle = new Bundle();
				bundle.putSerializable("debtInfo", dInfo);
				bundle.putString("comeFrom", getString(R.string.a2));
				// Recorded before leaving, so the detail screen's visit report names this page as
				// its source.
				setComeFrom(getString(R.string.a2));
				startActivity(DetailActivity.class, bundle);

			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.firstItemIndex = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& !isLoading) {
						// Example: with mPage 1 and mPageTotal 3, an idle scroll requests page 2;
						// once mPage reaches 3, idle scrolls request nothing.
						if (mPage < mPageTotal) {
							mPage++;
							new QueryDebtListTask().execute(mPage, mStatus);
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
		long end = System.currentTimeMillis();// 行为统计 结束 时间
		// Time on screen in whole seconds, truncated; 90500 ms gives 90.
		long duration = (end - mStart) / 1000;
		new ActionAsyncTask(this) {
		}.execute(mComeFrom, getString(R.string.a2), duration + "");
		setComeFrom(getString(R.string.a2));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// The first Back press only arms logout and shows a toast, and the second press within two
		// seconds finishes the activity; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (logout) {
				setComeFrom("");
				finish();
			} else {
				logout = true;
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				handler1.postDelayed(run1, 2000);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	boolean logout;
	Handler handler1 =new Handler();
	// resets the double-back-to-exit state
	Runnable run1=new Runnable() {
		@Override
		public void run() {
			logout=false;
		}
	};

	class QueryDebtListTask extends AsyncTask<Object, Void, Debt> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected Debt doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Parameters arrive as page number (Integer) then status (String), matching the
			// execute calls.
			map.put("pageNumber", (Integer) params[0]);
			map.put("status", (String) params[1]);
			map.put("pageSize", "20");
			return HttpHelper.getInstance().doHttpsPost(
					ProjectListActivity.this,
					"https://api-host.example/api/debt/queryDebtPage.do", map, Debt.class);
		}

		@Override
		protected void onPostExecute(Debt result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			isLoading = false;
			// A page-1 load empties the list first, so a refresh replaces the contents instead of
			// appending to them.
			if (mPage == 1) {
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
			boolean firstPage = mPage == 1;
			// Example: if page 3 fails, mPage goes back to 2, so the next idle scroll asks for
			// page 3 again.
			if ((result == null || result.getStatus() != 0) && mPage > 1) {
				mPage--;
			}
			if (result != null) {
				if (result.getStatus() == 0) {
					if (result.getData() != null) {
						mPageTotal = result.getData().getTotalPages();
						// Zero total pages means nothing is on sale, so the empty text and the
						// summary view replace the list.
						if (result.getData().getTotalPages() != 0) {
							mProject1Txt.setVisibility(View.GONE);
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							DebtInfo[] list = result.getData().getData();
							for (int i = 0; i < list.length; i++) {
								mList.add(list[i]);
							}
							mAdapter.setData(mList);
							mAdapter.notifyDataSetChanged();
						} else {
							mNoData.setText("暂无销售中项目");
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							mProject1Txt.setVisibility(View.VISIBLE);
						}
					} else {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				} else {
					if (firstPage) {
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					showMessage(result.getMessage());
				}
			} else {
				msgPromit();
			}
		    // The footer is shown only when the last page is page 1 and more than 4 projects
		    // exist. For example, totalCount 5 over 1 page shows the footer, while totalCount 3
		    // shows the summary text instead. In every other case the summary text is shown and
		    // the footer is hidden.
		    if(mPage==mPageTotal){
		    	if(mPage==1){
		    		if (result != null && result.getData() != null
		    				&& result.getData().getTotalCount() > 4) {
		                mProject1Txt.setVisibility(View.GONE);
		                mFooterView.setVisibility(View.VISIBLE);
		    		}else{
		    			mProject1Txt.setVisibility(View.VISIBLE);
		    		}
		    		
		    	}else{
		    		mProject1Txt.setVisibility(View.VISIBLE);
		    		mFooterView.setVisibility(View.GONE);
		    	}
		    }else{
		    	mProject1Txt.setVisibility(View.VISIBLE);
	    		mFooterView.setVisibility(View.GONE);
		    }

                }
    }

	class QueryDebtListCountTask extends AsyncTask<Object, Void, Debt> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(LOADING_DEFAULT);
        }

        @Override
        protected Debt doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // A page size of 1 keeps the reply small, since only totalCount is read.
            map.put("pageNumber", 1);
            map.put("status", (String) params[0]);
            map.put("pageSize", "1");
            HashMap<String, Object> completedMap = new HashMap<String, Object>();
            completedMap.put("pageNumber", 1);
            completedMap.put("status", "COMPLETED");
            completedMap.put("pageSize", "1");
            // The two count requests run one after the other on the background thread: first
            // COMPLETED here, then the requested status.
            Debt completedResult = HttpHelper.getInstance().doHttpsPost(ProjectListActivity.this, "https://api-host.example/api/debt/queryDebtPage.do",
                    completedMap, Debt.class);
            if(completedResult != null && completedResult.getStatus() == 0) {
                // If the request fails, completedNum keeps its earlier value, which starts at 0.
                completedNum = completedResult.getData().getTotalCount();
            }
            return HttpHelper.getInstance().doHttpsPost(ProjectListActivity.this, "https://api-host.example/api/debt/queryDebtPage.do", map, Debt.class);
        }

        @Override
        protected void onPostExecute(Debt result) {
            super.onPostExecute(result);
            removeDialog(LOADING_DEFAULT);

            if (result != null) {
                if (result.getStatus() == 0) {

                    sellNum = result.getData().getTotalCount();
                    // The same summary goes to the footer and to the separate text view, so
                    // whichever is visible shows the current counts.
                    mProjectTxt.setText("履约中项目" + sellNum+"个，已还款项目"+completedNum + "个，点击查看");
                    mProject1Txt.setText("履约中项目" + sellNum+"个，已还款项目"+completedNum + "个，点击查看");
                }
            }
        }
    }

}
