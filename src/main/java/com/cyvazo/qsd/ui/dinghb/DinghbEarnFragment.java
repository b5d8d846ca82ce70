/*
 * A fragment that shows a paged list of records fetched over HTTPS, with pull-to-refresh and
 * load-more. The pages are 1-based; each QueryDinghbRecordListTask fetches mPage and appends the
 * result to mLists, the list that DinghbRecordAdapter displays. Refresh resets mPage to 1, which
 * makes onPostExecute clear the list first, and load-more increments it while more pages remain.
 * On failure a later page is rolled back, or, when the server reports the user as logged out,
 * stored credentials are used to log in again and the same page is retried.
 */
package com.cyvazo.qsd.ui.dinghb;

import android.app.Dialog;
import android.content.Context;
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

import com.cyvazo.qsd.adapter.DinghbRecordAdapter;
import com.cyvazo.qsd.bean.DinghbRecord;
import com.cyvazo.qsd.bean.DinghbRecordInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.view.ProgressBarDialog;
import com.cyvazo.qsd.ui.view.pullDown.PullDownScrollView;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DinghbEarnFragment extends Fragment implements PullDownScrollView.RefreshListener{
	private PullToRefreshLayout mPullLayout;
	private ListView mListView;
	private TextView mNoDataImg;
	private boolean isFirstIn=true;// 是否第一次进入
	/**
	 * Owned by the fragment and handed to the adapter, so items are appended here and the adapter
	 * is only notified.
	 */
	private List<Object> mLists=new ArrayList<Object>();
	private int mPage=1;//页码
	/**
	 * Taken from each successful response; 0 means the server has no records.
	 */
	private int mPageTotal=0;//页数
	/**
	 * Guards load-more against starting a second fetch; it is set before a task starts and cleared
	 * in onPostExecute, and refresh does not check it.
	 */
	private boolean isLoading=false;
	private Dialog mDialog;
	private DinghbRecordAdapter mAdapter;
	private PullDownScrollView mPullDownScrollView;
	
	/**
	 * 实例化
	 * @param msgid
	 */
	public static Fragment instance(String msgid){
		DinghbEarnFragment fragment = new DinghbEarnFragment();
		Bundle bundle = new Bundle();
		// The id is stored under the "msg" argument key.
		bundle.putString("msg", msgid);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wallet_record_list, null);
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		mListView = (ListView) view.findViewById(R.id.notice_listview);
		mNoDataImg = (TextView) view.findViewById(R.id.no_data);
		mAdapter = new DinghbRecordAdapter(mLists, getActivity());
		mListView.setAdapter(mAdapter);
		// The progress dialog covers the first load and is dismissed in onPostExecute.
		mDialog = showDialog();
		mDialog.show();
		new QueryDinghbRecordListTask().execute(mPage);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// 设置下拉刷新监听器
        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            	 isLoading=true;
                 mPage = 1;
            	 new QueryDinghbRecordListTask().execute(mPage);  
                 // The refresh indicator closes after 500 ms whether or not the request has
                 // finished.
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
    					// With mPage 2 and mPageTotal 3, page 3 is fetched; at mPage 3 nothing is
    					// fetched, but the indicator below is still closed.
    					if(!isLoading&&mPage<mPageTotal){
    	            		isLoading=true;
    	            		mPage++;
    	            		new QueryDinghbRecordListTask().execute(mPage);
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
	
	
	
	
		
	@Override
	public void onRefresh(PullDownScrollView view) {
		isLoading=true;
        mPage = 1;
   	 	// Same page-1 reset as the pull layout's refresh, but the header is closed after 2 s with
   	 	// a timestamp.
   	 	new QueryDinghbRecordListTask().execute(mPage);  
		//刷新、加载数据代码
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 结束刷新
				mPullDownScrollView.finishRefresh("上次刷新时间:"+new Date().toLocaleString());
			}
		}, 2000l);
	}

	private Dialog showDialog(){
		return ProgressBarDialog.createDialog(getActivity(), R.style.dialog_fullscreen, "加载中...", true);
	}
	 /**
     * 记录查询服务
     * 
     */
	 class QueryDinghbRecordListTask extends AsyncTask<Object, Void, DinghbRecord> {
		 
			@Override
			protected DinghbRecord doInBackground(Object... params) {

				HashMap<String, Object> map =new HashMap<String, Object>();
				// params[0] is the page number; it is also embedded in the ready-made query string
				// stored under "params".
				map.put("pageNumber", params[0]);
				map.put("pageSize", "10");
				map.put("params", "?pageNumber=" + (params[0]) + "&pageSize=15&recordType=4");
				DinghbRecord result=HttpHelper.getInstance().doHttpsGet(getActivity(),"https://www.lender.example/api/fc/record", map,
						DinghbRecord.class);
				return result;
			}

			@Override
			protected void onPostExecute(DinghbRecord result) {
				super.onPostExecute(result);
				// Stops here if the fragment is detached, since every step below needs the
				// activity or its views.
				if (getActivity() == null) {
					return;
				}
				mDialog.dismiss();
				isLoading=false;
				// Clearing on page 1 makes a refresh replace the list rather than add to it; this
				// happens before the result is checked, so a failed refresh leaves the list empty.
				if(mPage==1){
					mLists.clear();
					mAdapter.notifyDataSetChanged();
				}
				if (result != null) {
					if (result.getStatus().equals("0")) {
						if (result.getData()!=null){
							mPageTotal=result.getData().getTotalPages();
							
							// The third child of the pull layout is hidden on the last page or
							// when there are no pages, e.g. total 3 with mPage 3.
							if (mPageTotal == mPage  || mPageTotal==0) {
								mPullLayout.getChildAt(2).setVisibility(View.GONE);
							} else {
								mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
							}
						
							if (mPageTotal==0) {
								mNoDataImg.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}else{
								mNoDataImg.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								DinghbRecordInfo[] list=result.getData().getData();
								if (list!=null&&list.length>0) {
									for (int i = 0; i < list.length; i++) {
										mLists.add(list[i]);
									}
									mAdapter.setData(mLists,2);
									mAdapter.notifyDataSetChanged();
								}
								
							}
						}else{
							mNoDataImg.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					} else {
						if (mPage == 1) {
							mNoDataImg.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						// Re-login is tried only when the message equals the logged-out string and
						// both stored credentials are non-empty.
						if (result.getMessage().equals(getString(R.string.user_unlogin))) {
							// 重新登录
							String loginName = getActivity().getSharedPreferences(getActivity().getPackageName(),
									Context.MODE_PRIVATE).getString("username", "");
							String loginPwd = getActivity().getSharedPreferences(getActivity().getPackageName(),
									Context.MODE_PRIVATE).getString("pwd", "");
							if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd)) {
								new LoginAsyncTask(getActivity()) {
									@Override
									public void doPost(Response result) {
										// On success the static BaseActivity token is saved and
										// the same mPage is requested again, so the page is not
										// rolled back in this path.
										if (result != null && result.getStatus().equals("0") && getActivity() != null) {
											SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = settings.edit();
											editor.putString("token", BaseActivity.token);
											editor.commit();
											new QueryDinghbRecordListTask().execute(mPage);
										}
									}
								}.execute(new String[]{loginName, loginPwd});
							}
						} else if (mPage > 1) {
							// The re-login path above retries this same page instead.
							mPage--;
						}
					}
				}else{
					// A null result means the request produced nothing; a failed later page is
					// rolled back so the next load-more asks for it again, e.g. a failed page 3
					// sets mPage to 2 and the next load-more requests 3.
					if (mPage == 1) {
						mNoDataImg.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					if (mPage > 1) {
						mPage--;
					}
				}
			}

		}
	 
	
	 
}
