/*
 * Shows a paged list of records of type 2, fetched from a remote record endpoint, with
 * pull-to-refresh and load-more. onViewCreated shows a progress dialog and starts
 * QueryDinghbRecordListTask for page 1. The listener installed in onResume restarts at page 1 on
 * refresh, and on load-more advances mPage while it is below mPageTotal. Each task's onPostExecute
 * clears or appends to mLists, updates mPageTotal, switches between the list and the empty view,
 * and resets isLoading. mPage is shared state that is set before a task starts and read again when
 * its result arrives.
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
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DinghbIntoFragment extends Fragment {
    private boolean isFirstIn = true;
    //数据列表
    private List<Object> mLists = new ArrayList<Object>();
    //当前页数
    private int mPage = 1;
    //数据总页数
    private int mPageTotal = 0;
    private PullToRefreshLayout mPullLayout;
    private ListView mListView;
    private TextView mNoDataImg;
    private DinghbRecordAdapter mAdapter;
    //数据是否正在加载
    private boolean isLoading = false;
    /**
     * Progress dialog created and shown only for the first load, then dismissed by each
     * onPostExecute that runs while the fragment is attached.
     */
    private Dialog mDialog;

    /**
     * Builds the fragment with msg stored under the "msg" argument key, so the framework can
     * recreate it with the same arguments.
     */
    public static Fragment instance(String msg) {
        Fragment f = new DinghbIntoFragment();
        Bundle b = new Bundle();
        b.putString("msg", msg);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied; the
        // fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.wallet_record_list, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views must be found before the first task runs, because onPostExecute uses
        // mPullLayout, mListView and mNoDataImg.
        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        mListView = (ListView) view.findViewById(R.id.notice_listview);
        mNoDataImg = (TextView) view.findViewById(R.id.no_data);
        // The adapter is handed mLists, the same list that onPostExecute clears and appends to,
        // and it is given that list again through setData.
        mAdapter = new DinghbRecordAdapter(mLists, getActivity());
        mListView.setAdapter(mAdapter);
        mDialog = showDialog();
        mDialog.show();
        // First load; mPage starts at 1, so this result clears mLists before adding rows.
        new QueryDinghbRecordListTask().execute(mPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both callbacks end the pull animation on a fixed 500 ms timer, not when the task
        // finishes, and always report SUCCEED.
        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // isLoading blocks load-more until this page-1 task's onPostExecute clears it.
                isLoading = true;
                // Setting mPage back to 1 makes onPostExecute drop the old rows before it adds the
                // new ones.
                mPage = 1;
                new QueryDinghbRecordListTask().execute(mPage);
                // A no-argument Handler binds to the calling thread's looper, here the UI thread,
                // so handleMessage runs there after the delay.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 500);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    // Does nothing while a load is in flight or the last known page is already
                    // shown. For example, mPage 3 with mPageTotal 3 starts no task, but the finish
                    // message below is still sent.
                    if (!isLoading) {
                        if (mPage < mPageTotal) {
                            isLoading = true;
                            // mPage is advanced before the request so onPostExecute sees the page
                            // that was asked for; failure paths step it back.
                            mPage = mPage + 1;
                            new QueryDinghbRecordListTask().execute(mPage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 加载操作
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    /**
     * Creates the fullscreen, cancelable-flagged progress dialog but does not show it; the caller
     * shows it.
     */
    private Dialog showDialog() {
        return ProgressBarDialog.createDialog(getActivity(), R.style.dialog_fullscreen, "加载中...", true);
    }

    /**
     * 查询记录列表
     */
    class QueryDinghbRecordListTask extends AsyncTask<Object, Void, DinghbRecord> {

        /**
         * Runs off the UI thread. params[0] must be an Integer page number, or the cast throws
         * ClassCastException. The query string carries the page, a page size of 15 and recordType
         * 2.
         */
        @Override
        protected DinghbRecord doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", (Integer) params[0]);
            map.put("pageSize", "10");
            map.put("params", "?pageNumber=" + params[0] + "&pageSize=" + 15 + "&recordType=" + 2);
            DinghbRecord res = HttpHelper.getInstance().
                    doHttpsGet(getActivity(), "https://www.lending.example/api/fc/record", map, DinghbRecord.class);
            return res;
        }

        @Override
        protected void onPostExecute(DinghbRecord result) {
            super.onPostExecute(result);
            // Returns early when the fragment is detached, before touching views or calling
            // getString, which need an attached activity.
            if (getActivity() == null) {
                return;
            }
            // Runs on every result, including later pages, when the dialog was already dismissed
            // by the first load.
            mDialog.dismiss();
            isLoading = false;
            // On page 1, from the first load or a refresh, old rows are cleared before the result
            // is checked, so a failed refresh leaves the list empty.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (result != null) {
                if (result.getStatus().equals("0")) {//请求成功
                    if (result.getData() != null) {
                        // mPageTotal is updated from every successful response and is the bound
                        // onLoadMore checks.
                        mPageTotal = result.getData().getTotalPages();
                        // The third child of the pull layout is shown only while more pages
                        // remain. For example, mPageTotal 4 with mPage 2 shows it, and mPage 4
                        // hides it.
                        if (mPageTotal == mPage || mPageTotal == 0) {
                            mPullLayout.getChildAt(2).setVisibility(View.GONE);
                        } else {
                            mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
                        }
                        // Zero total pages counts as empty even if the data array holds entries.
                        if (mPageTotal == 0) {
                            mNoDataImg.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mNoDataImg.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            DinghbRecordInfo[] temp = result.getData().getData();
                            // A null or empty array changes no rows, and the list stays visible
                            // with what it already had.
                            if (temp != null && temp.length > 0) {
                                for (int i = 0; i < temp.length; i++) {
                                    mLists.add(temp[i]);
                                }
                                // Rows are appended in server order, so page N+1 follows page N.
                                mAdapter.setData(mLists, 2);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Success with no data object shows the empty view, but mLists is cleared
                        // only when mPage is 1.
                        mNoDataImg.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {//请求失败
                    // Failures past page 1 keep the rows already shown.
                    if (mPage == 1) {
                        mNoDataImg.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    // Only a failure whose message equals the not-logged-in string triggers a
                    // silent re-login; any other failure steps back mPage (empty view on page 1 only).
                    if (result.getMessage().equals(getString(R.string.user_unlogin))) {
                        //token过期，重新登陆
                        String userName = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("username", "");
                        // Both credentials come from the private preferences file named after the
                        // package; if either is missing or empty, no re-login happens and mPage is
                        // left as it is.
                        String pwd = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("pwd", "");
                        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                            new LoginAsyncTask(getActivity()) {
                                @Override
                                public void doPost(Response result) {
                                    // The login callback checks getActivity again because the
                                    // fragment may have been detached while the login ran.
                                    if (result != null && result.getStatus().equals("0") && getActivity() != null) {
                                        //登录成功，保存token
                                        SharedPreferences settings = getActivity().
                                                getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        // Saves BaseActivity.token under "token" with a
                                        // synchronous commit before the same page is requested
                                        // again.
                                        editor.putString("token", BaseActivity.token);
                                        editor.commit();
                                        //重新获取数据
                                        new QueryDinghbRecordListTask().execute(mPage);
                                    }
                                }
                            }.execute(userName, pwd);
                        }
                    } else if (mPage > 1) {
                        // The re-login path above retries this same page instead.
                        mPage--;
                    }
                }
            } else {
                // A null result gets the empty view on page 1 and a step back of mPage after it,
                // like a failed status, but with no re-login check.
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
