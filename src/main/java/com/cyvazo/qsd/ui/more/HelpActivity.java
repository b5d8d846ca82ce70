/*
 * Shows a paged list of help entries fetched over HTTPS for the "category" extra, titled by
 * whether that category is FAQ. bindUI loads page 1 behind a loading dialog, pull-to-refresh
 * reloads page 1, and scrolling to idle requests the next page while mPage is below mPageTotal.
 * QueryNewsListTask posts the page number and category, then on the UI thread replaces or extends
 * mList and switches between the list and the no-data view. Tapping a row opens HelpDetailActivity
 * with the chosen entry.
 */
package com.cyvazo.qsd.ui.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.NoticeAdapter;
import com.cyvazo.qsd.bean.News;
import com.cyvazo.qsd.bean.NewsInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.view.MyListView;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公告
 * 
 */
public class HelpActivity extends BaseActivity{
	
	private MyListView mListView;
	private NoticeAdapter mAdapter;
	private String mCategory;
	private List<NewsInfo> mList = new ArrayList<NewsInfo>();
	/**
	 * Last requested page, 1-based; raised before a scroll load and lowered again if that later
	 * page fails.
	 */
	private int mPage = 1;
	/**
	 * Taken from the last successful response; starting at 1 means no next page is requested until
	 * a response raises it.
	 */
	private int mPageTotal = 1;
	/**
	 * Set when a refresh or scroll load starts and cleared only in onPostExecute, so scroll-idle
	 * events do nothing while it is true.
	 */
	private boolean isLoading = false;
	private TextView mNoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.notice);
	}

	
	@Override
	public void populateUI() {
		super.populateUI();
		mListView = (MyListView) findViewById(R.id.notice_listview);
		mNoData = (TextView) findViewById(R.id.no_data);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		
		mTitleTxt.setText("帮助中心");
		mLeftBtn.setVisibility(View.VISIBLE);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCategory = bundle.getString("category");
			if(mCategory.equals("FAQ")){
				mTitleTxt.setText("常见问题");
			}else{
				mTitleTxt.setText("平台公告");
			}
		}

		mAdapter = new NoticeAdapter(mList, this, mCategory);
		mListView.setAdapter(mAdapter);
		
		showDialog(LOADING_DEFAULT);
		mPage = 1;
		new QueryNewsListTask().execute(new Integer[]{mPage});
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mLeftTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			public void onRefresh() {
				isLoading = true;
				mPage = 1;
				new QueryNewsListTask().execute(new Integer[]{mPage});
				// 模拟加载数据
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {

						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mListView.onRefreshComplete();
					}
				}.execute();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					if (scrollState == SCROLL_STATE_IDLE) {
						if (!isLoading) {
							// At the last page no request starts, but isLoading is still set, so
							// later scroll-idle events do nothing until a refresh's query
							// completes.
							if (mPage < mPageTotal) {
								mPage++;
								new QueryNewsListTask().execute(new Integer[]{mPage});
							}
							isLoading = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.firstItemIndex = firstVisibleItem;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is shifted down by one before indexing mList, e.g. position 1 reads
				// mList.get(0).
				NewsInfo info = mList.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("newsInfo", info);
				// HelpDetailActivity receives type 2 for FAQ entries and 3 for any other category.
				if(mCategory.equals("FAQ")){
					bundle.putInt("type", 2);
				}else{
					bundle.putInt("type", 3);
				}
				startActivity(HelpDetailActivity.class, bundle);
			}
		});
	}
	
	
	
	class QueryNewsListTask extends AsyncTask<Integer, Void, News>{

		@Override
		protected News doInBackground(Integer... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("pageNumber", params[0]);
			paramsMap.put("category", mCategory);
			// pageSize is sent as a string while pageNumber is sent as the Integer passed to
			// execute.
			paramsMap.put("pageSize", "10");

			
			// 发送http request
			HttpHelper httpHelper = HttpHelper.getInstance();
			News result = httpHelper.doHttpsPost(HelpActivity.this, "https://www.lending-app.example/api/common/queryNewsPage.do", paramsMap,
					News.class);
			return result;
		}
		
		@Override
		protected void onPostExecute(News result) {
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			
			isLoading = false;
			// Page 1 results replace the list; later pages are appended below.
			if(mPage==1){
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
			// Captured so the error branch below can tell whether the empty view should replace
			// the list.
			boolean firstPage = mPage == 1;
			// Undoes the increment from a failed later page, e.g. a failed page 3 leaves mPage at
			// 2 so the next scroll idle asks for page 3 again.
			if ((result == null || result.getStatus() != 0) && mPage > 1) {
				mPage--;
			}
			if (result!=null) {
				if (result.getStatus() == 0) {
					if(result.getData()!=null){
						mPageTotal = result.getData().getTotalPages();
						if(result.getData().getTotalCount()!=0){
							mNoData.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							
							NewsInfo[] newsInfos = result.getData().getData();
							for (int i = 0; i < newsInfos.length; i++) {
								mList.add(newsInfos[i]);
							}
							mAdapter.setData(mList);
							mAdapter.notifyDataSetChanged();
						}else{
							mNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}else{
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
				// A null response leaves the list and views as they were and only shows a prompt.
				msgPromit();
			}
		}
	}
}
