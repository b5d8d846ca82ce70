/*
 * Shows a paged list of red envelopes for one status value, ten per page, through a
 * RedPackAdapter. The first load happens in onViewCreated; pull-down restarts at page 1. Pull-up
 * fetches the next page only when no request is pending and the last response reported more pages.
 * All list, page and loading-flag changes happen in GetRedListTask.onPostExecute, so results are
 * applied on the UI thread in arrival order.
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

/**
 * 红包 列表fragment
 */
public class OutRedFragment extends Fragment {
    private ListView mListView;
    
    private TextView mNoData;
    private boolean isFirstIn = true;
    /**
     * 下拉刷新
     */
    private PullToRefreshLayout mPullLayout;
    /**
     * status belongs to this instance and is taken from the "msg" argument.
     */
    private String       status;
    private List<RedEnvelopeInfo> mLists = new ArrayList<>();
    private RedPackAdapter mAdapter;
    /**
     * Current page, counted from 1. Load-more raises it before requesting, and a failed request
     * lowers it again.
     */
    private int mPage = 1;
    /**
     * Page count from the latest successful response. The initial 1 prevents any load-more before
     * the first reply.
     */
    private int mPageTotal = 1;
    /**
     * Guards load-more against overlapping requests; cleared when any result arrives, successful
     * or not.
     */
    private boolean isLoading = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_record_list, null);
        return view;
    }

    /**
     * Creates a tab page whose list requests use msg as their status filter.
     */
    public static Fragment instance(String msg) {
        Fragment f=new OutRedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        // The request reads this instance's status, which onViewCreated takes from "msg".
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments status stays null, and that null is sent as the status parameter.
        if (getArguments() != null) {
            status = getArguments().getString("msg");
        }
        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        mListView = (ListView) view.findViewById(R.id.notice_listview);
        mNoData = (TextView) view.findViewById(R.id.no_data);
        mAdapter = new RedPackAdapter(mLists,getActivity(),false);
        mListView.setAdapter(mAdapter);
        mPage = 1;
        // Loads page 1 as soon as the view exists; later loads come only from pull gestures.
        new GetRedListTask().execute(mPage);
        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isLoading=true;
                mPage = 1;
                new GetRedListTask().execute(mPage);
                // Closes the refresh indicator after 500 ms, independent of the request's
                // progress.
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0,500);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    if (!isLoading) {
                        // Example: after a reply with totalPages 4 and mPage 2, pull-up sets mPage
                        // to 3 and requests page 3.
                        if (mPage < mPageTotal) {
                            isLoading = true;
                            mPage++;
                            new GetRedListTask().execute(mPage);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0,500);
            }
        });
    }
    

    class GetRedListTask extends AsyncTask<Object, Void, RedEnvelope> {
        @Override
        protected RedEnvelope doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // params[0] is the page number handed to execute.
            map.put("pageNumber", params[0]);
            map.put("status", status);
            map.put("pageSize", "10");
            return HttpHelper.getInstance().doHttpsPost(
                    getActivity(), "https://www.lendingapp.example/api/user/redEnvelope/list.do", map, RedEnvelope.class);
        }
        @Override
        protected void onPostExecute(RedEnvelope result) {
            super.onPostExecute(result);
            isLoading=false;
            // A page-1 result, from the first load or a refresh, replaces the whole list.
            if (mPage==1){
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            // Undoes the increment from a failed load-more, so the same page is requested next
            // time.
            if ((result == null || result.getStatus() != 0) && mPage > 1) {
                mPage--;
            }
            if (result != null) {
                if (result.getStatus() == 0) {
                    if(result.getData()==null){
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        return;
                    }
                    mPageTotal = result.getData().getTotalPages();
                    mPageTotal = result.getData().getTotalPages();
                    // Hides the pull layout's third child when the current page is the last or
                    // there are none, and shows it otherwise.
                    if (mPageTotal == mPage||mPageTotal==0){
                        mPullLayout.getChildAt(2).setVisibility(View.GONE);
                    }else {
                        mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
                    }
                    // An empty result shows the no-data view and skips reading the item array.
                    if (result.getData().getTotalPages()==0){
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        return;
                    }else {
                        mNoData.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    // Items are appended, so pages accumulate in request order.
                    RedEnvelopeInfo[] list=result.getData().getData();
                    for (int i=0;i<list.length;i++){
                        mLists.add(list[i]);
                    }

                    // Uses 1 as the adapter's second argument, where the coupon fragment uses 2.
                    mAdapter.setData(mLists,1);
                    mAdapter.notifyDataSetChanged();
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }
}
