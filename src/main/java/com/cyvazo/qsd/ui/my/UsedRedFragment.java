/*
 * Shows one page-by-page list of red envelope records fetched from a server endpoint, with
 * pull-to-refresh and load-more. onViewCreated wires the views and adapter, then starts
 * GetRedListTask for page 1. The refresh listener restarts at page 1, and the load-more listener
 * moves to the next page. The task posts the page number, the fragment's "msg" argument as status,
 * and a page size of 10. onPostExecute then fills the shared mLists, which the adapter displays.
 * mPage, mPageTotal and isLoading are shared between the listeners and the task.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * mPage is the page most recently requested; mPageTotal comes from the last successful response,
 * and isLoading stops load-more from starting a second fetch.
 */
public class UsedRedFragment  extends Fragment{
private ListView mListView;
private TextView mNoData;
private RedPackAdapter mAdapter;
private PullToRefreshLayout mPullLayout;
private boolean isFirstIn = true;
private List<RedEnvelopeInfo> mLists = new ArrayList<RedEnvelopeInfo>();
private int mPage = 1;
private int mPageTotal = 1;
private boolean isLoading = false;
	
	/** 
     * 初始化配置Fragment 
     */  
    public static Fragment instance(String msg) {  
    	UsedRedFragment fragment = new UsedRedFragment();
        Bundle bundle = new Bundle();  
        bundle.putString("msg", msg);
        // Requests read each fragment's own "msg" argument.
        fragment.setArguments(bundle);  
        return fragment;  
    }  
    @Override
    public View onCreateView( LayoutInflater inflater,
    		@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	 View view = inflater.inflate(R.layout.wallet_record_list, null); 
    	 
    	 
    	return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	mPullLayout=(PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		mListView = (ListView)view.findViewById(R.id.notice_listview);
		mNoData = (TextView)view.findViewById(R.id.no_data);
		mAdapter = new RedPackAdapter(mLists,getActivity(),false);
		mListView.setAdapter(mAdapter );
		
		mPage = 1;
		// params[0] is cast to Integer in doInBackground, so execute must be given the page as an
		// Integer.
		new GetRedListTask().execute(mPage);
		
		
		mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isLoading = true;
				mPage = 1;
				new GetRedListTask().execute(mPage);
				// The Handler is created on the main thread and ends the refresh animation after
				// 500 ms, whether or not the task has finished.
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED); 
						

					};
				}.sendEmptyMessageDelayed(0, 500);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				try{
					 // For example, with mPage 2 and mPageTotal 3, page 3 is fetched; at mPage 3
					 // nothing is requested and only the footer animation ends.
					 if(!isLoading&&mPage < mPageTotal ){
						 isLoading = true;
						 mPage++;
						 new GetRedListTask().execute(mPage);
					 }
					 }catch(Exception e){
						 e.printStackTrace();
					 }
					new Handler() {
						public void handleMessage(android.os.Message msg) {
							mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							
							 
						};
					}.sendEmptyMessageDelayed(0,500);
			}});
    }
    class GetRedListTask extends AsyncTask<Object, Void, RedEnvelope>{

		@Override
		protected RedEnvelope doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pageNumber", (Integer)params[0]);
			map.put("status", getArguments().getString("msg"));
			map.put("pageSize", "10");
			RedEnvelope redList = HttpHelper.getInstance().doHttpsPost(getActivity(), "https://www.lending-app.example/api/user/redEnvelope/list.do", map,
	        		RedEnvelope.class);
			return redList;
		}

		@Override
		protected void onPostExecute(RedEnvelope result) {
			super.onPostExecute(result);
			isLoading = false;
			// Page 1 clears the list before the result is checked, so a failed refresh leaves the
			// list empty.
			if(mPage == 1){
				mLists.clear();
				mAdapter.notifyDataSetChanged();
			}
			
			if(result!=null&&result.getStatus()==0){
				if(result.getData()!=null){
					mPageTotal = result.getData().getTotalPages();
					
					// The layout's third child is hidden on the last page or when there are no
					// pages; for example, with 3 total pages it is hidden once mPage reaches 3.
					if(mPageTotal == mPage||mPageTotal==0){
						mPullLayout.getChildAt(2).setVisibility(View.GONE);
					}else{
						mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
					}
					if(result.getData().getTotalPages()==0){
						mNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}else{
						mNoData.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						RedEnvelopeInfo[] list = result.getData().getData();
						// Items are appended in server order after those from earlier pages.
						for(int i= 0;i<list.length;i++){
							mLists.add(list[i]);
						}
						mAdapter.setData(mLists,1);
						mAdapter.notifyDataSetChanged();
					}
					
				}else{
					mNoData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				
			
			}else if(mPage > 1){
				mPage--;
			}
				 
		}
    	}
}
