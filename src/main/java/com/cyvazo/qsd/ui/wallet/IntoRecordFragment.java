/*
 * Shows wallet trading records (request type=1) in a pull-to-refresh list, fetched over HTTPS GET
 * ten records per page. onViewCreated builds the adapter over mLists and fetches page 1. The
 * listener set in onResume resets to page 1 on refresh, and on load-more it advances the page
 * while no load is running and pages remain. Each QueryRecordListTask reads mPage again in
 * onPostExecute to decide whether to clear the list, append to it or step the page back, so mPage,
 * mPageTotal, isLoading and mLists are shared between the listener and the tasks. When the server
 * reports the user as logged out, the task logs in again with stored credentials and retries the
 * same page.
 */
package com.cyvazo.qsd.ui.wallet;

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

import com.cyvazo.qsd.adapter.WalletRecordAdapter;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.WalletRecord;
import com.cyvazo.qsd.bean.WalletRecordInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntoRecordFragment extends Fragment {
    private PullToRefreshLayout mPullLayout;
    private ListView mListView;
    private TextView mNoDataImg;
    private WalletRecordAdapter mAdapter;
    private boolean isFirstIn = true;
    /**
     * The one list handed to the adapter; tasks append to it, and it is cleared only when a page-1
     * result arrives.
     */
    private List<Object> mLists = new ArrayList<Object>();
    private int mPage = 1;
    /**
     * Starts at 0, so load-more requests nothing until a response has set the total page count.
     */
    private int mPageTotal = 0;
    /**
     * Guards against overlapping load-more requests; onPostExecute clears it whenever the fragment
     * is still attached.
     */
    private boolean isLoading = false;

    /**
     * Builds the fragment with msg stored in its argument bundle under the key "msg".
     */
    public static Fragment instance(String msg) {
        Fragment fragment = new IntoRecordFragment();
        Bundle b = new Bundle();
        b.putString("msg", msg);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallet_record_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        mListView = ((ListView) view.findViewById(R.id.notice_listview));
        mNoDataImg =  ((TextView)view.findViewById(R.id.no_data));

        mAdapter = new WalletRecordAdapter(mLists,getActivity());
        mListView.setAdapter(mAdapter);

        // Page 1 makes the first result clear mLists before filling it.
        mPage = 1;
        new QueryRecordListTask().execute(mPage);
    }

    @Override
    public void onResume() {
        super.onResume();

        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Setting isLoading here makes a load-more started during a refresh do nothing;
                // page 1 makes the result replace the list.
                isLoading = true;
                mPage = 1;
                new QueryRecordListTask().execute(mPage);

                // The spinner is closed after a fixed 500 ms, whether or not the request has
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

                    // Example: with mPageTotal 3, pages 2 and 3 can be requested; at mPage 3 the
                    // test fails and only the spinner is closed.
                    if (!isLoading && mPage < mPageTotal) {
                        isLoading = true;
                        mPage++;
                        new QueryRecordListTask().execute(mPage);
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


    class QueryRecordListTask extends AsyncTask<Object, Void, WalletRecord> {
        @Override
        protected WalletRecord doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // params[0] must be an Integer page number; the "params" entry repeats it in a query
            // string that also adds type=1.
            map.put("pageNumber", (Integer) params[0]);
            map.put("pageSize", "10");
            map.put("params", "?pageNumber=" + params[0] + "&pageSize=10&type=1");
            return HttpHelper.getInstance().doHttpsGet(getActivity(), "https://www.wallet-service.example/api/wallet/trading_record", map, WalletRecord.class);
        }

        @Override
        protected void onPostExecute(WalletRecord result) {
            super.onPostExecute(result);
            // If the fragment is detached by the time the request ends, the result is dropped
            // before any view or field is touched.
            if (getActivity() == null) {
                return;
            }
            isLoading = false;
            // Clearing here rather than before the request keeps old rows visible until the page-1
            // response comes back, including a failed one.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }

            if (result != null) {
                if (result.getStatus().equals("0")) {
                    if (result.getData() != null) {
                        mPageTotal = result.getData().getTotalPages();
                        // Hide the load-more view once the last page is reached
                        if (mPageTotal == mPage || mPageTotal == 0) {
                            mPullLayout.getChildAt(2).setVisibility(View.GONE);
                        } else {
                            mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
                        }
                        // Zero pages means no records, so the empty-state text replaces the list.
                        if (result.getData().getTotalPages() == 0) {
                            mNoDataImg.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mNoDataImg.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);

                            WalletRecordInfo[] list = result.getData().getData();
                            if (list != null && list.length > 0) {
                                for (int i = 0; i < list.length; i++) {
                                    mLists.add(list[i]);
                                }
                                // setData receives the whole accumulated list, not only the new
                                // page.
                                mAdapter.setData(mLists, 1);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        mNoDataImg.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else if (result.getMessage().equals(getString(R.string.user_unlogin))) {
                    // Session expired: log in again with the stored credentials and retry
                    SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);
                    // If either stored value is empty, nothing is retried and mPage is not stepped
                    // back.
                    String account = sp.getString("username", "");
                    String password = sp.getString("pwd", "");

                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                        LoginAsyncTask loginAsyncTask = new LoginAsyncTask(getActivity()) {
                            @Override
                            public void doPost(Response result) {
                                if (result != null && result.getStatus().equals("0") && getActivity() != null) {
                                    SharedPreferences setings = getActivity().getSharedPreferences(getActivity().getPackageName(),
                                            getActivity().MODE_PRIVATE);
                                    SharedPreferences.Editor localEditor = setings.edit();
                                    // BaseActivity.token is read only after a successful login and
                                    // saved under "token".
                                    localEditor.putString("token", BaseActivity.token);
                                    localEditor.commit();

                                    // Retries with the current mPage, so the page that failed is
                                    // requested again.
                                    new QueryRecordListTask().execute(mPage);
                                }
                            }
                        };
                        loginAsyncTask.execute(account, password);
                    }
                } else if (mPage > 1) {
                    // Any other failure on a later page steps mPage back so the next load-more
                    // asks for the same page; e.g. a failed page 3 leaves mPage at 2.
                    mPage--;
                }
            } else if (mPage > 1) {
                // A null result is handled the same way as a failed status: mPage steps back
                // unless it is already page 1.
                mPage--;
            }
        }
    }
}
