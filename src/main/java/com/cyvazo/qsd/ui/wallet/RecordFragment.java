/*
 * Shows a paged list of wallet trading records fetched over HTTPS GET, ten records per page, with
 * pull-to-refresh and load-more. onViewCreated opens a loading dialog and requests page 1, and
 * onResume installs the pull listeners, which reset or advance mPage and start a
 * QueryRecordListTask. onPostExecute merges each page into mLists, which the adapter reads, and
 * updates the shared mPage, mPageTotal and isLoading. A failed page fetch steps mPage back, and a
 * not-logged-in message triggers a login with stored credentials followed by a retry of the same
 * page.
 */
package com.cyvazo.qsd.ui.wallet;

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

import com.cyvazo.qsd.adapter.WalletRecordAdapter;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.WalletRecord;
import com.cyvazo.qsd.bean.WalletRecordInfo;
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
 * 交易记录
 */
public class RecordFragment extends Fragment {

    private boolean isFirstIn = true;// 是否首次加载

    /**
     * Builds the fragment with the given text stored under the "msg" argument key.
     */
    public static Fragment instance(String msg) {

        RecordFragment fragment = new RecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }


    private PullToRefreshLayout mPullLayout;
    private ListView mListView;
    private WalletRecordAdapter mAdapter;
    private Dialog mDialog;

    /**
     * Holds the records the adapter displays. It is cleared when a page-1 result arrives and
     * appended to for later pages.
     */
    private List<Object> mLists = new ArrayList<Object>();

    /**
     * Holds the 1-based page last requested. Load-more increments it before the request, and a
     * failed request decrements it again.
     */
    private int mPage = 1;
    /**
     * Holds the page count from the last successful response. While it is 0, before any response,
     * load-more never requests anything.
     */
    private int mPageTotal = 0;
    /**
     * Blocks load-more from starting a second request while one is outstanding. onPostExecute
     * clears it.
     */
    private boolean isLoading = false;
    private TextView mNoDataImg;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallet_record_list, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        mListView = (ListView) view.findViewById(R.id.notice_listview);
        mNoDataImg = (TextView) view.findViewById(R.id.no_data);
        // The adapter receives this same list instance, so records appended later appear after
        // notifyDataSetChanged.
        mAdapter = new WalletRecordAdapter(mLists, RecordFragment.this.getActivity());
        mListView.setAdapter(mAdapter);

        // The dialog is only shown for the first load, but onPostExecute dismisses it on every
        // result.
        mDialog = showDialog();
        mDialog.show();
        mPage = 1;
        new QueryRecordListTask().execute(mPage);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is installed in onResume, so it is set again each time the fragment
        // resumes.
        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Marking a load in progress makes a load-more during the refresh do nothing until
                // the result arrives.
                isLoading = true;
                mPage = 1;
                new QueryRecordListTask().execute(mPage);
                // The refresh indicator closes after a fixed 500 ms, whether or not the request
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
                    if (!isLoading) {
                        // No request is made once the last page is reached. For example, with
                        // mPageTotal 3 and mPage 3, nothing is sent, but the indicator below still
                        // closes.
                        if (mPage < mPageTotal) {
                            isLoading = true;
                            mPage++;
                            new QueryRecordListTask().execute(mPage);
                        }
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
            // The page arrives as params[0] and must be an Integer. It is sent both as map entries
            // and as a prebuilt query string, for example "?pageNumber=2&pageSize=10".
            map.put("pageNumber", (Integer) params[0]);
            map.put("pageSize", "10");
            map.put("params", "?pageNumber=" + params[0] + "&pageSize=10");
            WalletRecord record = HttpHelper.getInstance().doHttpsGet(
                    RecordFragment.this.getActivity(), "https://www.wallet-service.example/api/wallet/trading_record",
                    map, WalletRecord.class);
            return record;
        }

        @Override
        protected void onPostExecute(WalletRecord result) {
            super.onPostExecute(result);
            // A detached fragment has no activity, so the method returns before touching any view,
            // dialog or preference.
            if (getActivity() == null) {
                return;
            }
            // Dismissed on every result, including null, so a failed request still clears the
            // loading dialog (unless the screen was left, see above).
            mDialog.dismiss();
            isLoading = false;

            // Clearing on page 1 makes a refresh replace the list instead of duplicating it. This
            // happens even when the result is null, which leaves the list empty.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (result != null) {

                // Only the string status "0" counts as success. Every other status goes to the
                // error branch.
                if (result.getStatus().equals("0")) {

                    if (result.getData() == null) {

                        mNoDataImg.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);

                    } else {

                        mPageTotal = result.getData().getTotalPages();
                        // The pull layout's third child is hidden on the last page or when there
                        // are no pages. For example, with 3 total pages it is visible on page 1
                        // and hidden on page 3.
                        if (mPageTotal == mPage || mPageTotal == 0) {
                            //失去响应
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

                            WalletRecordInfo[] list = result.getData().getData();
                            // Records are appended in server order, and the whole list is handed
                            // to the adapter again.
                            if (list != null && list.length > 0) {

                                for (int i = 0; i < list.length; i++) {
                                    mLists.add(list[i]);
                                }
                                mAdapter.setData(mLists, 1);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {

                    // Only this exact server message triggers a silent re-login; any other error
                    // message only steps a load-more page back.
                    if (result.getMessage().equals(getString(R.string.user_unlogin))) {

                        //如果登录用户名和密码未被清除，可以再去登录
                        String username = getActivity().getSharedPreferences(getActivity().getPackageName(),
                                Context.MODE_PRIVATE).getString("username", "");
                        String pwd = getActivity().getSharedPreferences(getActivity().getPackageName(),
                                Context.MODE_PRIVATE).getString("pwd", "");
                        // The login only runs when both stored values are non-empty. In this
                        // branch mPage is never stepped back.
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
                            new LoginAsyncTask(getActivity()) {

                                @Override
                                public void doPost(Response result) {
                                    // On a successful login with the screen still attached, the
                                    // static BaseActivity.token is stored under "token" and the
                                    // same page is queried again.
                                    if (result != null && result.getStatus().equals("0") && getActivity() != null) {
                                        // 保存更新
                                        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(),
                                                Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("token", BaseActivity.token);
                                        // commit writes synchronously, so the token is saved
                                        // before the retry starts.
                                        editor.commit();

                                        new QueryRecordListTask().execute(mPage);
                                    }
                                }

                            }.execute(username, pwd);
                        }
                    } else if (mPage > 1) {
                        // Stepping back makes the next load-more ask for the same page again. For
                        // example, if page 3 fails, mPage returns to 2 and the next pull requests
                        // page 3 once more.
                        mPage--;
                    }
                }
            } else if (mPage > 1) {
                mPage--;
            }

        }
    }

    private Dialog showDialog() {

        return ProgressBarDialog.createDialog(getActivity(), R.style.dialog_fullscreen, "加载中...", true);

    }
}
