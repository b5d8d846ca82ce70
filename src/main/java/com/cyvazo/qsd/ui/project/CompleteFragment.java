/*
 * Lists completed projects page by page with pull-to-refresh and pull-up load-more. onViewCreated
 * builds the adapter over mLists, requests page 1 and installs the refresh listener once for the
 * view. Each QueryDebtListTask result replaces the list on page 1 or appends to it. It also
 * updates mPageTotal, hides the load-more footer on the last page and shows the no-data view when
 * there are no pages. Failures step mPage back so load-more retries the same page.
 */
package com.cyvazo.qsd.ui.project;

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

import com.cyvazo.qsd.adapter.ProjectPublishAdapter;
import com.cyvazo.qsd.bean.Debt;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompleteFragment extends Fragment {
    private boolean isFirstIn = true;
    /**
     * Accumulates rows across pages; the adapter is built over this list, and page 1 results clear
     * it first.
     */
    private List<DebtInfo> mLists = new ArrayList<DebtInfo>();

    private TextView mNoData;
    private ListView mListView;
    private ProjectPublishAdapter mAdapter;
    private PullToRefreshLayout mPullLayout;

    private int mPage = 1;
    /**
     * Starts at 1, so load-more asks for nothing before the first result: page 1 is not below 1.
     */
    private int mPageTotal = 1;
    private boolean isLoading = false;

    public static Fragment instance(String msg) {
        Fragment fragment = new CompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallet_record_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        mListView = (ListView) view.findViewById(R.id.notice_listview);
        mNoData = (TextView) view.findViewById(R.id.no_data);
        mAdapter = new ProjectPublishAdapter(mLists, getActivity());
        mListView.setAdapter(mAdapter);

        mPage = 1;
        // The result is delivered later on the main thread, so setting the listener after this
        // call still happens before any result is handled.
        new QueryDebtListTask().execute(mPage);

       mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
           @Override
           public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
               // Blocks load-more while the page 1 request runs; onPostExecute clears the flag.
               isLoading = true;
               mPage = 1;
               new QueryDebtListTask().execute(mPage);
               // Closes the refresh header after a fixed 500 ms, regardless of the request.
               new Handler() {
                   @Override
                   public void handleMessage(Message msg) {
                       mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                   }
               }.sendEmptyMessageDelayed(0, 500);
           }

           @Override
           public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
               try {
                   // Example: mPage 2 and mPageTotal 5 request page 3; with mPage 5 nothing is
                   // sent and only the footer closes.
                   if (!isLoading && (mPage < mPageTotal)) {
                       isLoading = true;
                       mPage += 1;
                       new QueryDebtListTask().execute(mPage);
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

    /**
     * 查询已完成的项目列表
     */
    class QueryDebtListTask extends AsyncTask<Object, Void, Debt> {
        @Override
        protected Debt doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // params[0] must be an Integer page number or this cast throws.
            map.put("pageNumber", (int) params[0]);
            // Asks the server only for projects whose status is COMPLETED, ten per page.
            map.put("status", "COMPLETED");
            map.put("pageSize", "10");
            return HttpHelper.getInstance().doHttpsPost(getActivity(), "https://www.p2p-app.example/api/debt/queryDebtPage.do", map, Debt.class);
        }

        @Override
        protected void onPostExecute(Debt result) {
            super.onPostExecute(result);
            isLoading = false;
            // Page 1 replaces the list; notifying at once shows the emptied list even if the
            // request failed.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (result != null) {
                if (result.getStatus() == 0) { // success
                    if (result.getData() != null) {
                        mPageTotal = result.getData().getTotalPages();
                        mPageTotal = result.getData().getTotalPages();
                        // Example: totalPages 3 after page 3 hides the footer in the layout's
                        // third child; totalPages 0 hides it too.
                        if (mPageTotal == mPage || mPageTotal == 0) {
                            // 没有更多页时隐藏上拉加载区域
                            mPullLayout.getChildAt(2).setVisibility(View.GONE);
                        } else {
                            mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
                        }
                        if (result.getData().getTotalPages() == 0) {
                            mNoData.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mNoData.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            DebtInfo[] list = result.getData().getData();
                            // A null or empty rows array keeps the list as it was.
                            if (list != null && list.length > 0) {
                                for (int i = 0; i < list.length; i++) {
                                    mLists.add(list[i]);
                                }
                                // setData is not followed by a notify here; the single
                                // notifyDataSetChanged after the status checks covers it.
                                mAdapter.setData(mLists);
                            }
                        }
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    // A status other than 0 shows the empty view only on page 1; after page 1 the
                    // loaded rows stay shown.
                    if (mPage > 1) {
                        mPage -= 1;
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }
                // Runs for every non-null response, so both appended rows and the failure path
                // redraw the list.
                mAdapter.notifyDataSetChanged();
            } else if (mPage > 1) {
                mPage -= 1;
            }
        }
    }
}
