/*
 * Shows a paged list of account records under three tabs, chosen by mStatus: capital records,
 * recharge logs and withdrawal logs. bindUI loads page 1 of the capital tab. Tab clicks go through
 * popularData, pull-to-refresh reloads page 1, and an idle scroll asks for the next page while
 * mPage is below mPageTotal. Capital pages are fetched by QueryFundListTask and recharge or
 * withdrawal pages by RechargeLogTask; both post the page number, tab flag and a page size of 20,
 * then append results to the shared mLists that the adapter shows. All requests share mPage,
 * mPageTotal and isLoading, and onPause reports the seconds spent on the screen.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.MoneyRecordAdapter;
import com.cyvazo.qsd.bean.Fund;
import com.cyvazo.qsd.bean.FundInfo;
import com.cyvazo.qsd.bean.Recharge;
import com.cyvazo.qsd.bean.RechargeLog;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.ActionAsyncTask;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.view.MyListView;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoneyRecordActivity extends BaseActivity {
    private MyListView mListView;
    private MoneyRecordAdapter mAdapter;
    private TextView mChargeTxt, mWithdrawTxt, mNoData, mCapitalTxt;
    /**
     * Single backing list handed to the adapter. It holds FundInfo or RechargeLog items depending
     * on the tab, is cleared whenever a page-1 response arrives, and is appended to for later
     * pages.
     */
    private List<Object> mLists = new ArrayList<Object>();
    /**
     * 1-based page last requested; a failed load-more request steps it back by one so the same
     * page is asked for again.
     */
    private int mPage = 1;
    /**
     * Total pages from the latest successful response; while it stays 0 the scroll listener asks
     * for no further pages.
     */
    private int mPageTotal = 0;
    /**
     * Current tab, "capital", "recharge" or "withdraw". Each task reads it again in its background
     * and result steps rather than taking it from its params.
     */
    private String mStatus = "capital";

    /**
     * Set when the scroll listener handles an idle scroll and cleared at the start of each task's
     * onPostExecute; while set, idle scrolls start no new page.
     */
    private boolean isLoading = false;
    /**
     * Taken when the activity object is constructed; onPause measures time on screen from here.
     */
    private long mStart = System.currentTimeMillis();
    private String mComeFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.money_record_list);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        mListView = (MyListView) findViewById(R.id.record_listview);
        mChargeTxt = (TextView) findViewById(R.id.charge_txt);
        mWithdrawTxt = (TextView) findViewById(R.id.withdraw_txt);
        mNoData = (TextView) findViewById(R.id.no_data);
        mCapitalTxt = (TextView) findViewById(R.id.capital_txt);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("资金记录");
        mLeftTxt.setVisibility(View.VISIBLE);
        mLeftTxt.setText("返回");
        mLeftBtn.setVisibility(View.VISIBLE);
        // The adapter is given mLists itself, so adding to mLists and then calling
        // notifyDataSetChanged is how new rows appear.
        mAdapter = new MoneyRecordAdapter(mLists, this);
        mListView.setAdapter(mAdapter);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mComeFrom = bundle.getString("comeFrom");
        }
        // Whatever getComeFrom() returns is the value kept, replacing the extra read above;
        // onPause sends it as the first ActionAsyncTask argument.
        mComeFrom = getComeFrom();

        // Initial load is page 1 of the capital tab, matching mStatus's starting value.
        new QueryFundListTask().execute(mPage, mStatus);
    }

    @Override
    public void bindListener() {
        super.bindListener();

        mLeftTxt.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The one-second sleep runs off the UI thread, so the wait does not block the
                // screen; the reload itself starts afterwards in onPostExecute on the UI thread.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Refresh always restarts at page 1, so the task's onPostExecute clears
                        // mLists before adding rows. onRefreshComplete below is called as soon as
                        // the task is started, not when its response arrives.
                        mPage = 1;
                        if (mStatus.equals("recharge"))
                            new RechargeLogTask().execute(mPage, mStatus);
                        else if (mStatus.equals("withdraw"))
                            new RechargeLogTask().execute(mPage, mStatus);
                        else
                            new QueryFundListTask().execute(mPage, mStatus);
                        // 刷新列表
                        mListView.onRefreshComplete();
                    }

                }.execute();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView,
                                             int scrollState) {
                try {
                    // Paging is triggered only when scrolling comes to rest, not on every scroll
                    // callback.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (!isLoading) {
                            // Example: with mPageTotal 3 and mPage 2, page 3 is requested; with
                            // mPage 3, nothing is requested.
                            if (mPage < mPageTotal) {
                                mPage++;

                                if (mStatus.equals("recharge"))
                                    new RechargeLogTask().execute(mPage, mStatus);
                                else if (mStatus.equals("withdraw"))
                                    new RechargeLogTask().execute(mPage, mStatus);
                                else
                                    new QueryFundListTask().execute(mPage, mStatus);
                            }
                            // This flag is set whether or not a page was requested, and only a
                            // task's onPostExecute clears it.
                            isLoading = true;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps MyListView's firstItemIndex equal to the first visible row on every scroll
                // callback.
                mListView.firstItemIndex = firstVisibleItem;

            }
        });

        mChargeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = "recharge";
                popularData();
            }
        });

        mWithdrawTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mStatus = "withdraw";
                popularData();
            }
        });

        mCapitalTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mStatus = "capital";
                popularData();
            }
        });
    }

    /**
     * Switches to the tab in mStatus. It resets to page 1, greys all three tab labels, highlights
     * the chosen one and starts the task for that tab; the page-1 response then clears the old
     * rows.
     */
    private void popularData() {
        mPage = 1;
        mChargeTxt.setTextColor(getResources().getColor(R.color.color999999));
        mWithdrawTxt.setTextColor(getResources().getColor(R.color.color999999));
        mCapitalTxt.setTextColor(getResources().getColor(R.color.color999999));
        if (mStatus.equals("recharge")) {
            mChargeTxt.setTextColor(getResources().getColor(R.color.colorff6b20));
            new RechargeLogTask().execute(mPage, mStatus);
        } else if (mStatus.equals("withdraw")){
            new RechargeLogTask().execute(mPage, mStatus);
            mWithdrawTxt.setTextColor(getResources().getColor(R.color.colorff6b20));
        } else {
            mCapitalTxt.setTextColor(getResources().getColor(R.color.colorff6b20));
            new QueryFundListTask().execute(mPage, mStatus);
        }
    }
    /**
     * Loads one page. Params are the page number (Integer) and the queryFlag (String), in that
     * order, because doInBackground casts them by position.
     */
    class QueryFundListTask extends AsyncTask<Object, Void, Fund> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown here and dismissed at the start of onPostExecute.
            showDialog(LOADING_DEFAULT);
        }

        @Override
        protected Fund doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", (Integer) params[0]);
            map.put("queryFlag", (String) params[1]);
            map.put("pageSize", "20");
            // The endpoint is chosen from mStatus at run time, while params[1] only fills
            // queryFlag. pageSize is sent as the string "20" and pageNumber as an Integer.
            if (mStatus.equals("recharge") ) {
                return HttpHelper.getInstance().doHttpsPost(
                        MoneyRecordActivity.this, "https://www.lender.example/api/user/account/rechargeLog.do",
                        map, Fund.class);

            } else if (mStatus.equals("withdraw")){
                return HttpHelper.getInstance().doHttpsPost(
                        MoneyRecordActivity.this, "https://www.lender.example/api/user/account/withDrawLog.do",
                        map, Fund.class);

            } else
                return HttpHelper.getInstance().doHttpsPost(
                        MoneyRecordActivity.this,
                        "https://www.lender.example/api/user/account/queryFundPage.do",
                        map, Fund.class);
        }

        @Override
        protected void onPostExecute(Fund result) {
            super.onPostExecute(result);
            removeDialog(LOADING_DEFAULT);
            isLoading = false;
            // A page-1 response, whether it succeeds or fails, empties the list first, so
            // refreshes and tab switches never mix old and new rows.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            // Captured before mPage may be decremented. Example: a failed page-2 response drops
            // mPage to 1, yet firstPage stays false, so the rows already shown are not hidden.
            boolean firstPage = mPage == 1;
            // Status "0" is the only success value. When a later page fails, mPage goes back (for
            // example from 3 to 2), so the next idle scroll asks for page 3 again.
            if ((result == null || !result.getStatus().equals("0")) && mPage > 1) {
                mPage--;
            }
            if (result != null) {
                if (result.getStatus().equals("0")) {
                    if (result.getData() != null) {
                        mPageTotal = result.getData().getTotalPages();
                        // A total of 0 pages means there are no records, so the no-data text
                        // replaces the list; its wording is set here only when mStatus is
                        // "capital".
                        if (result.getData().getTotalPages() == 0) {
                            if (mStatus.equals("capital"))
                                mNoData.setText("暂无资金记录");
                            mNoData.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mNoData.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            FundInfo[] data = result.getData().getData();
                            // A null or empty data array leaves the list as it is, with no adapter
                            // update.
                            if (data != null && data.length > 0) {
                                for (int i = 0; i < data.length; i++) {
                                    mLists.add(data[i]);
                                }
                                // Mode 1 is passed for capital records; RechargeLogTask passes 2
                                // for recharge rows and 3 for withdrawal rows.
                                mAdapter.setData(mLists, 1);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    // A message equal to the user_unlogin string triggers a fresh login with the
                    // saved user name and password when both are present. On a "0" login status,
                    // the new token is stored and page 1 is reloaded. Without saved credentials,
                    // no message is shown.
                    if (result.getMessage().equals(
                            getString(R.string.user_unlogin))) {
                        if (!TextUtils.isEmpty(getUserName())
                                && !TextUtils.isEmpty(getPwd())) {
                            new LoginAsyncTask(MoneyRecordActivity.this) {
                                @Override
                                public void doPost(Response result) {
                                    if (result != null
                                            && result.getStatus().equals("0")) {
                                        setLoginToken(MoneyRecordActivity.getToken());
                                        mPage = 1;
                                        new QueryFundListTask().execute(mPage,
                                                mStatus);
                                    }
                                }
                            }.execute(getUserName(), getPwd());
                        }
                    } else
                        showMessage(result.getMessage());
                    // On page 1 the list is hidden after any failed status, including one that
                    // triggered a fresh login.
                    if (firstPage) {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }

            } else {
                // A null result means the request itself failed, so the list is not changed here; a
                // load-more page count was already stepped back above.
                msgPromit();
            }
        }
    }

    /**
     * Loads one page of recharge or withdrawal logs. It has no re-login path, so any failed status
     * just shows the server message.
     */
    class RechargeLogTask extends AsyncTask<Object, Void, Recharge> {

        @Override
        protected Recharge doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", (Integer) params[0]);
            map.put("queryFlag", (String) params[1]);
            map.put("pageSize", "20");
            // mStatus "recharge" selects the recharge log endpoint; any other value selects the
            // withdrawal log endpoint.
            return mStatus.equals("recharge") ? HttpHelper.getInstance().doHttpsPost(MoneyRecordActivity.this, "https://www.lender.example/api/user/account/rechargeLog.do",
                map, Recharge.class) : HttpHelper.getInstance().doHttpsPost(MoneyRecordActivity.this, "https://www.lender.example/api/user/account/withDrawLog.do",
                        map, Recharge.class);
        }

        @Override
        protected void onPostExecute(Recharge result) {
            super.onPostExecute(result);
            removeDialog(LOADING_DEFAULT);
            isLoading = false;
            // Same paging rules as QueryFundListTask: page 1 clears the rows, and a failed later
            // page steps mPage back.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            boolean firstPage = mPage == 1;
            if ((result == null || !result.getStatus().equals("0")) && mPage > 1) {
                mPage--;
            }
            if (result != null) {
                if (result.getStatus().equals("0")) {
                    if (result.getData() != null) {
                        mPageTotal = result.getData().getTotalPages();
                        if (result.getData().getTotalPages() == 0) {
                            // The empty-state wording follows the tab, recharge or withdrawal.
                            if (mStatus.equals("recharge")) {
                                mNoData.setText("暂无充值记录");
                            } else
                                mNoData.setText("暂无提现记录");
                            mNoData.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mNoData.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            RechargeLog[] data = result.getData().getData();
                            if (data != null && data.length > 0) {
                                for (int i = 0; i < data.length; i++) {
                                    mLists.add(data[i]);
                                }
                                // Mode 2 is given for recharge rows and 3 for withdrawal rows,
                                // matching the tab that produced them.
                                if (mStatus.equals("recharge"))
                                    mAdapter.setData(mLists, 2);
                                else
                                    mAdapter.setData(mLists, 3);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    // Hiding happens only on page 1, so a failed load-more keeps the existing rows
                    // visible while the server message is shown.
                    if (firstPage) {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    showMessage(result.getMessage());
                }

            } else {
                msgPromit();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, the R.string.b5 value is stored through setComeFrom; onPause passes the
        // same string as ActionAsyncTask's second argument.
        setComeFrom(getString(R.string.b5));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Seconds on screen, truncated by integer division: 95,400 ms gives 95. mStart is never
        // reset, so each pause reports the total time since the activity object was created, sent
        // as a string after mComeFrom and the b5 string.
        long diff = (System.currentTimeMillis() - mStart) / 1000;
        new ActionAsyncTask(MoneyRecordActivity.this) {
        }.execute(mComeFrom, getString(R.string.b5), diff + "");
    }
}
