/*
 * Shows the user's withdrawal records as a paged list with pull-to-refresh and pull-up load-more.
 * onViewCreated builds the adapter over the shared mLists and requests page 1. onResume installs
 * the listener that either resets to page 1 or asks for the next page while mPage is below
 * mPageTotal. Each QueryFundListTask result arrives on the main thread. It clears the list for
 * page 1, appends rows, updates mPageTotal and switches between the list and the no-data view. A
 * "not logged in" message starts a login with the saved username and password, then repeats the
 * same page query; other failures step mPage back so a later load-more retries that page.
 */
package com.cyvazo.qsd.ui.my;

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

import com.cyvazo.qsd.adapter.MoneyRecordAdapter;
import com.cyvazo.qsd.bean.Recharge;
import com.cyvazo.qsd.bean.RechargeLog;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WithdrawFragment extends Fragment {
    private boolean isFirstIn = true;
    /**
     * Holds every loaded row across pages; the adapter is built over this list, and a page 1
     * result clears it before appending.
     */
    private List<Object> mLists = new ArrayList<Object>();

    private TextView mNoData;
    private ListView mListView;
    private MoneyRecordAdapter mAdapter;
    private PullToRefreshLayout mPullLayout;

    /**
     * Raised before a load-more request and lowered again when that request fails, so after a
     * failure it points back at the last page that loaded.
     */
    private int mPage = 1;
    /**
     * Taken from the server's totalPages; starting at 0 blocks load-more until the first
     * successful response sets it.
     */
    private int mPageTotal = 0;
    /**
     * Stops a second load-more while one is running; onPostExecute clears it when the fragment is
     * still attached.
     */
    private boolean isLoading = false;

    public static Fragment instance(String msg) {
        Fragment fragment = new WithdrawFragment();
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
        // The adapter mode 3 passed here is passed again to setData when rows arrive.
        mAdapter = new MoneyRecordAdapter(mLists, getActivity(), 3);
        mListView.setAdapter(mAdapter);
        // Starting at page 1 makes the first result replace the list instead of appending to it.
        mPage = 1;
        new QueryFundListTask().execute(mPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, so each resume replaces the listener rather than adding another one.
        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Marks a load in progress so a load-more during the refresh is ignored until the
                // page 1 result arrives.
                isLoading = true;
                mPage = 1;
                new QueryFundListTask().execute(mPage);
                // The refresh header is closed after a fixed 500 ms, whether or not the request
                // has finished.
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
                    // Example: with mPageTotal 3 and mPage 3 nothing is requested, but the footer
                    // below still closes after 500 ms.
                    if (!isLoading && (mPage < mPageTotal)) {
                        isLoading = true;
                        mPage += 1;
                        new QueryFundListTask().execute(mPage);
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
     * 查询提现记录
     */
    class QueryFundListTask extends AsyncTask<Object, Void, Recharge> {
        @Override
        protected Recharge doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // params[0] must be an Integer page number; any other type makes this cast throw
            // inside the background task.
            map.put("pageNumber", (int) params[0]);
            map.put("queryFlag", "withdraw");
            map.put("pageSize", "10");
            return HttpHelper.getInstance().doHttpsPost(getActivity(), "https://www.p2p-app.example/api/user/account/withDrawLog.do", map, Recharge.class);
        }

        @Override
        protected void onPostExecute(Recharge result) {
            super.onPostExecute(result);
            // The screen was left while the request ran.
            if (getActivity() == null) {
                return;
            }
            isLoading = false;
            // A page 1 result, including a failed one, empties the list, so a failed refresh
            // leaves no rows behind.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (result != null) {
                if (result.getStatus().equals("0")) { // success
                    if (result.getData() != null) {
                        mPageTotal = result.getData().getTotalPages();
                        // Example: totalPages 2 after page 2 has loaded hides the footer held in
                        // the refresh layout's third child; totalPages 2 on page 1 keeps it
                        // visible.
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
                            RechargeLog[] list = result.getData().getData();
                            // A null or empty rows array leaves the list and the adapter
                            // unchanged.
                            if (list != null && list.length > 0) {
                                for (int i = 0; i < list.length; i++) {
                                    mLists.add(list[i]);
                                }
                                mAdapter.setData(mLists, 3);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    // 登录失效时用保存的账号重新登录后再查询
                    if (result.getMessage().equals(getString(R.string.user_unlogin))) {
                        // Credentials come from the app's private preferences under "username" and
                        // "pwd"; if either is empty no login is tried.
                        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);
                        String userName = settings.getString("username", "");
                        String pwd = settings.getString("pwd", "");
                        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                            new LoginAsyncTask(getActivity()) {
                                @Override
                                public void doPost(Response result) {
                                    // getActivity is checked again because the login finishes
                                    // asynchronously and the fragment may have been detached by
                                    // then.
                                    if (result != null && result.getStatus().equals("0") && getActivity() != null) {
                                        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        // Stores BaseActivity.token under "token", then repeats
                                        // the query for the same mPage.
                                        editor.putString("token", BaseActivity.token);
                                        editor.commit();
                                        new QueryFundListTask().execute(mPage);
                                    }
                                }
                            }.execute(userName, pwd);
                        } else if (mPage > 1) {
                            // Undoes the increment made in onLoadMore so the failed page is
                            // requested again; page 1 is never lowered.
                            mPage -= 1;
                        }
                    } else if (mPage > 1) {
                        mPage -= 1;
                    }
                }
            } else if (mPage > 1) {
                mPage -= 1;
            }
        }
    }
}
