/*
 * Shows the investment records of one debt, chosen by the "debtId" extra, as a paged list.
 * populateUI finds the views. bindUI builds the adapter over mList, reads the debt id and requests
 * page 1 behind a loading dialog. bindListener adds pull-to-refresh and a load-more that runs when
 * scrolling stops. Each request is signed: the parameters and a timestamp are turned into a sorted
 * string, wrapped in a key and hashed with SHA-256. Results replace mList on page 1, append on
 * later pages and step mPage back on failure.
 */
package com.cyvazo.qsd.ui.project;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.BidRecordAdapter;
import com.cyvazo.qsd.bean.DebtRecord;
import com.cyvazo.qsd.bean.DebtRecordInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.view.MyListView;
import com.cyvazo.qsd.utils.MyFileUtils;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BidRecordActivity extends BaseActivity {
    /**
     * Stays 0 when the intent has no extras, in which case no request is made.
     */
    private long mDebtId;

    private TextView mNoData;
    private MyListView mListView;
    private BidRecordAdapter mAdapter;

    private List<DebtRecordInfo> mList = new ArrayList<DebtRecordInfo>();

    private int mPage = 1;
    private int mPageTotal = 0;
    private boolean isLoading = false;
    private long mStart = System.currentTimeMillis();

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.bid_record_list);
    }

    /**
     * 初始化控件
     */
    @Override
    public void populateUI() {
        super.populateUI();
        mListView = (MyListView) findViewById(R.id.bid_listview);
        mNoData = (TextView) findViewById(R.id.no_data);
    }

    /**
     * 绑定数据
     */
    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("投资记录");

        mLeftBtn.setVisibility(View.VISIBLE);
        mAdapter = new BidRecordAdapter(mList, this);
        mListView.setAdapter(mAdapter);

        Bundle bundle = getIntent().getExtras();
        // Without extras no dialog is shown and nothing loads, so the adapter stays empty.
        if (bundle != null) {
            mDebtId = bundle.getLong("debtId");
            // The dialog is removed in onPostExecute for every outcome, success or failure.
            showDialog(LOADING_DEFAULT);
            // Arguments go in the order page, then debt id; doInBackground reads them as params[0]
            // int and params[1] long.
            new QueryDebtListTask().execute(mPage, mDebtId);
        }
    }

    /**
     * 监听
     */
    @Override
    public void bindListener() {
        super.bindListener();
        mLeftTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = true;
                mPage = 1;
                new QueryDebtListTask().execute(mPage, mDebtId);
                // This task only sleeps 500 ms and then closes the refresh header on the main
                // thread, independent of when the query finishes.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mListView.onRefreshComplete();
                    }
                }.execute();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                try {
                    // Any stop of scrolling triggers the check, not only reaching the end of the
                    // list; the page bound is the only limit.
                    if (i == SCROLL_STATE_IDLE) {
                        if (!isLoading) {
                            // 当不滚动的时候
                            if (mPage < mPageTotal) {
                                mPage += 1;
                                new QueryDebtListTask().execute(mPage, mDebtId);
                            }
                            isLoading = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Keeps MyListView's firstItemIndex in step with the first visible row on every
                // scroll event.
                mListView.firstItemIndex = i;
            }
        });
    }

    /**
     * 投资记录列表
     */
    class QueryDebtListTask extends AsyncTask<Object, Void, DebtRecord> {
        @Override
        protected DebtRecord doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // One timestamp is both sent as "timestamp" and passed to sort, so the signed string
            // matches the values sent.
            long time = System.currentTimeMillis();
            map.put("debtId", (long) params[1]);
            map.put("pageNumber", (int) params[0]);
            map.put("pageSize", "10");
            map.put("from", "android");
            map.put("timestamp", time + "");
            // Lists the keys that enter the signature; "sign" is added only after hashing, so it
            // is not part of the signed string.
            String[] arrays = {"debtId", "pageNumber", "pageSize", "from", "timestamp"};
            // 签名：排序后的参数串前后拼接密钥再做 SHA-256
            String str = MyFileUtils.sort(arrays, time + "", map);
            str = MyFileUtils.Encrypt("YOUR_SIGN_KEY" + str + "YOUR_SIGN_KEY", "SHA-256");
            // The digest is sent with the other parameters under "sign".
            map.put("sign", str);
            return HttpHelper.getInstance().doHttpsPost(BidRecordActivity.this, "https://www.p2p-app.example/api/debt/queryDebtInvestPage.do", map, DebtRecord.class);
        }

        @Override
        protected void onPostExecute(DebtRecord result) {
            super.onPostExecute(result);
            // Removed before any checks so the dialog closes even when the result is null.
            removeDialog(LOADING_DEFAULT);
            isLoading = false;
            if (mPage == 1) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (result != null) {
                if (result.getStatus() == 0) {
                    if (result.getData() != null) {
                        mPageTotal = result.getData().getTotalPages();
                        if (result.getData().getTotalPages() != 0) {
                            mNoData.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            DebtRecordInfo[] list = result.getData().getData();
                            for (int i = 0; i < list.length; i++) {
                                mList.add(list[i]);
                            }
                            // The whole accumulated list is passed to the adapter each time, not
                            // only the new page.
                            mAdapter.setData(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mNoData.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    if (mList.isEmpty()) {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    if (mPage > 1) {
                        mPage -= 1;
                    }
                    // A server error shows the empty view only when no rows are loaded, and shows
                    // the server's message.
                    showMessage(result.getMessage());
                }
            } else {
                // A null result steps the page back just like a server error, but shows
                // BaseActivity's generic prompt instead of a server message.
                if (mPage > 1) {
                    mPage -= 1;
                }
                msgPromit();
            }
        }
    }
}
