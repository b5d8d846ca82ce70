/*
 * Loads a paged list of red envelope records from the server, ten per page, and shows them in a
 * list inside a pull-to-refresh layout. Every request runs in GetRedListTask, which posts the page
 * number and the status string taken from the instance's arguments. Its onPostExecute clears the
 * list for page 1 or appends the rows of later pages. Pull down resets to page 1 and pull up asks
 * for the next page. mPage, mPageTotal and isLoading are shared between those listeners and the
 * task, so only one load-more runs at a time.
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
 * Paged red envelope list with pull to refresh and load more. The status sent to the server comes
 * from each instance's own arguments.
 */
public class RedFragment extends Fragment {

    private PullToRefreshLayout mPullLayout;
    private ListView mListView;
    private TextView mNoData;
    private boolean isFirstIn = true;
    private List<RedEnvelopeInfo> mLists = new ArrayList<>();
    /**
     * mPageTotal starts at 1, so before any reply arrives load more sees mPage < mPageTotal as
     * false and requests nothing.
     */
    private int mPage = 1, mPageTotal = 1;

    private RedPackAdapter mAdapter;

    /**
     * The msg string is stored under the "msg" argument key and sent unchanged as the status field
     * of each list request.
     */
    public static Fragment instance(String msg) {
        RedFragment fragment = new RedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_record_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        mListView = (ListView) view.findViewById(R.id.notice_listview);
        mNoData = (TextView) view.findViewById(R.id.no_data);

        mAdapter = new RedPackAdapter(mLists, getActivity(), false);
        mListView.setAdapter(mAdapter);

        mPage = 1;
        new GetRedListTask().execute(mPage);

        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always restarts at page 1, even if a load more is in flight. The
                // spinner is closed after a fixed 500 ms, not when the reply arrives.
                isLoading = true;
                mPage = 1;
                new GetRedListTask().execute(mPage);
                Handler refreshHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                };
                refreshHandler.sendEmptyMessageDelayed(0, 500);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    // Example: with mPage 2 and mPageTotal 3, page 3 is requested. At mPage 3
                    // nothing is sent, but the footer is still closed after 500 ms.
                    if (!isLoading && mPage < mPageTotal) {
                        isLoading = true;
                        mPage++;
                        new GetRedListTask().execute(mPage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Handler refreshHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                };
                refreshHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    /**
     * Set when a request starts and cleared in onPostExecute; only onLoadMore checks it.
     */
    private boolean isLoading = false;

    class GetRedListTask extends AsyncTask<Object, Void, RedEnvelope> {

        @Override
        protected RedEnvelope doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", (Integer) params[0]);
            map.put("status", getArguments().getString("msg"));
            map.put("pageSize", "10");

            return HttpHelper.getInstance().doHttpsPost(getActivity(), "https://www.lending-app.example/api/user/redEnvelope/list.do", map, RedEnvelope.class);
        }

        @Override
        protected void onPostExecute(RedEnvelope result) {
            super.onPostExecute(result);
            isLoading = false;
            // Page 1 replaces the whole list, so the list is cleared before any new rows are
            // added.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            // Rolls back the increment made in onLoadMore when a later page fails. For example, a
            // failed page 3 leaves mPage at 2, so the next pull up asks for page 3 again.
            if ((result == null || result.getStatus() != 0) && mPage > 1) {
                mPage--;
            }

            if (result != null) {
                if (result.getStatus() == 0) {
                    if (result.getData() != null) {
                        mPageTotal = result.getData().getTotalPages();

                        mPageTotal = result.getData().getTotalPages();

                        // Child 2 of the refresh layout is hidden on the last page or when there
                        // are no pages, and shown otherwise; for example, a total of 4 with mPage
                        // 4 hides it.
                        if (mPageTotal == mPage || mPageTotal == 0) {
                            mPullLayout.getChildAt(2).setVisibility(View.GONE);
                        } else {
                            mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
                        }

                        if (result.getData().getTotalPages() != 0) {
                            mNoData.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            RedEnvelopeInfo[] list = result.getData().getData();
                            for (int i = 0; i < list.length; i++) {
                                mLists.add(list[i]);
                            }
                            // The adapter is given the same list object every time, with 1 as its
                            // second argument, the value RewardActivity passes when showing red
                            // envelopes.
                            mAdapter.setData(mLists, 1);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mNoData.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
