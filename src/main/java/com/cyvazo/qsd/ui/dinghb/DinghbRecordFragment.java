/*
 * Shows a paged list of records fetched over HTTPS, loading page 1 when the view is created and
 * more pages through the pull-to-refresh and load-more gestures. Each fetch runs in
 * QueryDinghbRecordListTask, which reads the shared mPage field. Its onPostExecute merges the rows
 * into mLists, the list the adapter displays, toggles the empty-state view and updates mPageTotal.
 * A load-more is skipped while any fetch is running. When the server reports the user as not
 * logged in, the saved credentials are used to log in again and the same page is fetched once
 * more.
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
import android.support.v4.app.FragmentActivity;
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
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 定活宝记录列表
 */
public class DinghbRecordFragment extends Fragment {

    private ListView mListView;
    private TextView mNoDataImg;
    private boolean isFirstIn = true;
    private PullToRefreshLayout mPullLayout;
    /**
     * Backing list shared with the adapter; it is cleared whenever a page-1 result arrives and
     * appended to for later pages.
     */
    private List<Object> mLists = new ArrayList<Object>();
    private DinghbRecordAdapter mAdapter;
    /**
     * Number of the page most recently requested, starting at 1; it is stepped back by one when a
     * later page fails, so the next load-more asks for that page again.
     */
    private int mPage = 1;
    /**
     * Total pages reported by the last successful response; it stays 0 until then, so load-more
     * requests nothing before the first page arrives.
     */
    private int mPageTotal = 0;
    private Dialog mDialog;
    /**
     * Set when a refresh or load-more fetch starts and cleared in onPostExecute; load-more
     * requests nothing while it is true.
     */
    private boolean isLoading = false;

    /**
     * Stores the given text in the arguments under the key "msg".
     */
    public static Fragment instance(String msg) {
        Fragment fragment = new DinghbRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wallet_record_list, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        mListView = (ListView) view.findViewById(R.id.notice_listview);
        mNoDataImg = (TextView) view.findViewById(R.id.no_data);
        mAdapter = new DinghbRecordAdapter(mLists, getActivity());
        mListView.setAdapter(mAdapter);
        // The dialog covers the first load and is dismissed in onPostExecute, which also runs when
        // the result is null.
        mDialog = showDialog();
        mDialog.show();
        new QueryDinghbRecordListTask().execute(mPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered again on every resume.
        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isLoading = true;
                // Resetting to page 1 makes onPostExecute clear the old rows before adding the
                // fresh ones.
                mPage = 1;
                new QueryDinghbRecordListTask().execute(mPage);
                // The refresh indicator is closed after a fixed 500 ms, whether or not the fetch
                // has finished.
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
                    // 开始下载更多数据

                    if (!isLoading && mPage < mPageTotal) {
                        // A fetch starts only when none is running and another page exists; with
                        // mPage 2 and mPageTotal 3 this asks for page 3, and with mPage 3 nothing
                        // is requested.
                        isLoading = true;
                        mPage += 1;
                        new QueryDinghbRecordListTask().execute(mPage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // As with refresh, the load-more footer is closed after 500 ms, even when no
                // request was made.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    private Dialog showDialog() {
        return ProgressBarDialog.createDialog(getActivity(), R.style.dialog_fullscreen, "加载中...", true);
    }

    /**
     * Takes the page number as its single argument and returns the parsed response or null;
     * onPostExecute applies it to the list on the UI thread.
     */
    class QueryDinghbRecordListTask extends AsyncTask<Object, Void, DinghbRecord> {

        @Override
        protected DinghbRecord doInBackground(Object... arg0) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // arg0[0] must be the Integer page passed to execute.
            params.put("pageNumber", (Integer) arg0[0]);
            params.put("pageSize", "10");
            params.put("params", "?pageNumber=" + arg0[0] + "&pageSize=15&recordType=1");
            HttpHelper httpHelper = HttpHelper.getInstance();
            return (DinghbRecord) httpHelper.doHttpsGet(getActivity(),"https://www.finance-app.example/api/fc/record", params,
                    DinghbRecord.class);
        }

        @Override
        protected void onPostExecute(DinghbRecord arg0) {
            super.onPostExecute(arg0);
            // The fragment may have been detached while the request ran; in that case no view is
            // touched.
            if (getActivity() == null) {
                return;
            }
            mDialog.dismiss();
            isLoading = false;
            // A page-1 result replaces the whole list, so the old rows are dropped before any new
            // ones are added.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            // On a null result the empty view is shown only for page 1, and later pages step mPage
            // back so the next load-more retries the same page.
            if (arg0 == null) {
                if (mPage == 1) {
                    mNoDataImg.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                if (mPage > 1) {
                    mPage--;
                }
                return;
            }

            // Status "0" marks a successful response; any other status goes to the error branch
            // below.
            if (arg0.getStatus().equals("0")) {

                if (arg0.getData() != null) {
                    mPageTotal = arg0.getData().getTotalPages();
                    // The third child of the pull layout is hidden on the last page or when there
                    // are no pages; with mPageTotal 3, mPage 3 hides it and mPage 2 shows it.
                    if (mPageTotal == mPage || mPageTotal == 0) {
                        mPullLayout.getChildAt(2).setVisibility(View.GONE);
                    } else {
                        mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
                    }
                    if (mPageTotal == 0) {
                        mNoDataImg.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mNoDataImg.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // The new rows are appended, so the earlier pages stay above them.
                        DinghbRecordInfo[] list=arg0.getData().getData();
                        if (list != null && list.length > 0) {
                            for (int i=0;i<list.length;i++) {
                                mLists.add(list[i]);
                            }
                            mAdapter.setData(mLists, 2);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A success without a data object is shown as an empty list.
                    mNoDataImg.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            } else {
                if (mPage == 1) {
                    mNoDataImg.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                // Not logged in: log in again with the saved credentials, then reload the page
                if (arg0.getMessage().equals(DinghbRecordFragment.this.getString(R.string.user_unlogin))) {
                    // Credentials come from the app's private preferences, named after the
                    // package. Both must be non-empty for the re-login to run; otherwise nothing
                    // is retried and mPage is left unchanged.
                    String phone = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("username", "");
                    String pwd = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("pwd", "");
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
                        new LoginAsyncTask(getActivity()) {

                            @Override
                            public void doPost(Response info) {
                                // After a successful login the token held in BaseActivity.token is
                                // saved under "token", and the current mPage is requested again.
                                if (info != null && info.getStatus().equals("0") && getActivity() != null) {
                                    SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor localEditor = settings.edit();
                                    localEditor.putString("token", BaseActivity.token);
                                    localEditor.commit();
                                    new QueryDinghbRecordListTask().execute(mPage);
                                }
                            }
                        }.execute(phone, pwd);
                    }
                } else if (mPage > 1) {
                    // The re-login path above retries this same page instead.
                    mPage--;
                }
            }
        }
    }

}
