/*
 * Shows a paged list of fund records from the server, with pull-down to reload page one and
 * pull-up to append the next page. onViewCreated binds the shared mLists to the adapter and starts
 * the first page query behind a progress dialog, and onResume installs the listener that starts
 * later queries. Each QueryFundListTask posts a page number. Its onPostExecute clears the list
 * when the page is 1, appends the returned records, stores the total page count and switches
 * between the list and the empty view. On failure mPage is stepped back, and a not-logged-in reply
 * with stored credentials triggers a re-login that repeats the query for the same page.
 */
package com.cyvazo.qsd.ui.my;

import android.app.Dialog;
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
import android.widget.Toast;

import com.cyvazo.qsd.adapter.MoneyRecordAdapter;
import com.cyvazo.qsd.bean.Fund;
import com.cyvazo.qsd.bean.FundInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.view.ProgressBarDialog;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.cyvazo.qsd.utils.CheckNetWork;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注释：资金
 */
public class MoneyFragment extends Fragment {

    private MoneyRecordAdapter mAdapter;
    private ListView mListView;
    private PullToRefreshLayout mPullLayout;
    private TextView mNoData;//暂无数据
    private Dialog mDialog;
    private boolean isFirstIn = true;

    /**
     * Backing list shared with the adapter: page results are appended here, and it is emptied
     * whenever a page-1 response arrives.
     */
    private List<Object> mLists = new ArrayList<>();
    /**
     * Page of the latest request, starting at 1. It is raised before a load-more request and
     * lowered again when that request fails, so the next pull asks for the same page.
     */
    private int mPage = 1;
    /**
     * Set from each successful response. Load-more only requests a page while mPage is below it,
     * so at 0 nothing further is requested.
     */
    private int mPageTotal = 0;//返回的总页数
    /**
     * Set when a refresh or load-more starts and cleared when any response arrives, which blocks a
     * second load-more while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Stores the title under the "msg" argument key.
     */
    public static Fragment instance(String title) {
        MoneyFragment mf = new MoneyFragment();
        Bundle b = new Bundle();
        b.putString("msg", title);
        mf.setArguments(b);
        return mf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        return inflater.inflate(R.layout.wallet_record_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        mListView = (ListView) view.findViewById(R.id.notice_listview);
        mNoData = (TextView) view.findViewById(R.id.no_data);
        // The adapter holds the same mLists instance that the task appends to.
        mAdapter = new MoneyRecordAdapter(mLists, getActivity(),1);
        mListView.setAdapter(mAdapter);
        // The loading dialog is shown for this first query and dismissed in onPostExecute.
        mDialog = showDialog();
        mDialog.show();
        mPage = 1;
        new QueryFundListTask().execute(mPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on every resume, replacing the one set before.
        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh does not check isLoading, so it can start while a load-more request is
                // still running.
                isLoading = true;
                mPage = 1;
                new QueryFundListTask().execute(mPage);
                // The pull header is released after a fixed 500 ms, whether or not the request has
                // finished.
                new Handler() {
                    public void handleMessage(Message msg) {
                        mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }

            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    // Example: with mPageTotal 3 and mPage 3 no request is made, but the footer is
                    // still released after 500 ms.
                    if (isLoading == false && mPage < mPageTotal) {
                        isLoading = true;
                        mPage += 1;
                        new QueryFundListTask().execute(mPage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler() {
                    public void handleMessage(Message msg) {
                        mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }

        });
    }

    /**
     * Runs the query off the main thread and applies the result on it. params[0] must be an
     * Integer page number.
     */
    class QueryFundListTask extends AsyncTask<Object, Void, Fund> {
        @Override
        protected Fund doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("pageNumber", (Integer) params[0]);
            map.put("queryFlag", "capital");
            map.put("pageSize", "10");
            HttpHelper httpHelper = HttpHelper.getInstance();
            // A null result is handled below as a server or network failure.
            return httpHelper.doHttpsPost(getActivity(), "https://www.lending.example/api/user/account/queryFundPage.do", map, Fund.class);
        }

        @Override
        protected void onPostExecute(Fund result) {
            super.onPostExecute(result);
            // The screen was left while the request ran.
            if (getActivity() == null) {
                return;
            }
            mDialog.dismiss();
            isLoading = false;
            // This runs for any page-1 response, including a failed one, so a failed refresh
            // leaves the list empty.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (result != null) {
                // Status "0" counts as success.
                if (result.getStatus().equals("0")) {
                    if (result.getData() != null) {
                        mPageTotal = result.getData().getTotalPages();
                        // The child at index 2 of the pull layout is hidden on the last page or
                        // when there are no pages. Example: total 5 and page 5 hides it, while
                        // total 5 and page 2 shows it.
                        if(mPageTotal == mPage || mPageTotal == 0){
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
                            FundInfo[] list = result.getData().getData();
                            // Records are appended in the order received, and an empty array
                            // leaves the list unchanged.
                            if (null != list && list.length > 0) {
                                for (int i = 0; i < list.length; i++) {
                                    mLists.add(list[i]);
                                }
                                mAdapter.setData(mLists,1);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }else {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    // A not-logged-in reply is detected by comparing the message text with a
                    // string resource.
                    if (result.getMessage().equals(getString(R.string.user_unlogin))) {
                        // Credentials are read from the app-private preferences named after the
                        // package.
                        String uid = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE).getString("username", "");
                        String pwd = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE).getString("pwd", "");
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pwd)) {
                            new LoginAsyncTask(getActivity()) {
                                @Override
                                public void doPost(Response result) {
                                    // After a successful re-login, and only while the fragment is
                                    // still attached, the new token is saved and the query is
                                    // rerun for the current mPage.
                                    if (result != null && result.getStatus().equals("0") && getActivity() != null) {
                                        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("token", BaseActivity.token);
                                        editor.commit();
                                        new QueryFundListTask().execute(mPage);
                                    }
                                }
                            }.execute(uid, pwd);
                        } else if (mPage > 1) {
                            mPage -= 1;
                        }
                    } else if (mPage > 1) {
                        mPage -= 1;
                    }
                }
            } else {
                // Example: load-more raised mPage from 2 to 3, and a null result returns it to 2,
                // so the next pull requests page 3 again.
                if (mPage > 1) {
                    mPage -= 1;
                }
                // The network check picks which toast to show: the server-error text or the
                // no-connection text.
                boolean networkok = CheckNetWork.detect(getActivity());
                if (networkok) {
                    Toast.makeText(getActivity(), getString(R.string.server_error_msg), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_unconnect_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Creates the loading dialog with the fullscreen dialog style; the caller shows it.
     */
    private Dialog showDialog() {
        return ProgressBarDialog.createDialog(getActivity(),
                R.style.dialog_fullscreen, "加载中...", false);
    }
}
