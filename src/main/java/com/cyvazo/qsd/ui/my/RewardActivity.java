/*
 * Shows the user's unused red envelopes or interest coupons in one pull-to-refresh list. Two tabs
 * switch between them through mStatus: 1 means red envelopes and any other value means coupons.
 * bindUI reads the starting status from the intent extras and starts the first list request and
 * the used/expired count request; the tab listeners call popularData to repeat both for the new
 * status. GetRedListTask picks its endpoint from mStatus when it runs and fills mList page by
 * page. A reply that reports a logged-out user triggers a re-login with stored credentials,
 * followed by a reload of page 1.
 */
package com.cyvazo.qsd.ui.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.RedPackAdapter;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.bean.RedEnvelopeInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.view.MyListView;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RewardActivity extends BaseActivity {

    private MyListView mListView;
    private TextView mRedPackTxt, mCouponTxt, mUsedTxt, mNoData;
    private LinearLayout mUsedLayout;
    private RedPackAdapter mAdapter;

    private List<RedEnvelopeInfo> mList = new ArrayList<>();
    /**
     * mPageTotal starts at 0, so scrolling cannot request page 2 until a reply has set the real
     * page count.
     */
    private int mPage = 1, mPageTotal = 0;

    private boolean isLoading = false;
    /**
     * True only when the extras set backMine while the screen opens in red envelope mode; it makes
     * back open MainTab.
     */
    private boolean mBackMine = false;

    /**
     * 1 selects red envelopes and the coupon tab sets 2. Every check here treats any value other
     * than 1 as coupons.
     */
    private int mStatus = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.reward);
    }

    @Override
    public void populateUI() {
        super.populateUI();

        mListView = (MyListView) findViewById(R.id.reward_listview);
        mNoData = (TextView) findViewById(R.id.no_data);
        mRedPackTxt = (TextView) findViewById(R.id.redpack_txt);
        mCouponTxt = (TextView) findViewById(R.id.coupon_txt);
        mUsedLayout = (LinearLayout) findViewById(R.id.used_layout);
        mUsedTxt = (TextView) findViewById(R.id.used_coupon_txt);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("我的奖励");
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightTxt.setText("奖励说明");
        mRightTxt.setVisibility(View.VISIBLE);

        mAdapter = new RedPackAdapter(mList, this, false);
        mListView.setAdapter(mAdapter);

        // Without extras nothing is loaded here and the titles stay as set above; requests then
        // start only when a tab is tapped.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt gives 0 when "status" is missing, and 0 falls into the coupon branch.
            mStatus = bundle.getInt("status");

            // The loading dialog is removed by whichever task finishes first, the list task or the
            // count task, since both call removeDialog.
            showDialog(LOADING_DEFAULT);
            new GetRedListTask().execute(mPage);

            if (mStatus == 1) {
                mTitleTxt.setText("红包");
                mRightTxt.setText("红包说明");
                new QueryRedPackCountTask().execute();
                mBackMine = bundle.getBoolean("backMine");
            } else {
                mTitleTxt.setText("加息券");
                mRightTxt.setText("加息券说明");
                new QueryCouponCountTask().execute();
            }
        }
    }

    @Override
    public void bindListener() {
        super.bindListener();
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainTab asking for index 3 and also stores 3 under the "index" key in the
                // preferences named after the package before leaving.
                if (mBackMine) {
                    Intent intent = new Intent(RewardActivity.this, MainTab.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 3);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("index", 3).commit();
                } else
                    finish();
            }
        });

        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole left area behaves exactly like the back icon, including the MainTab
                // path.
                mLeftBtn.performClick();
            }
        });

        mRightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Picks the title and the rule page address from string resources according to the
                // current status.
                if (mStatus == 1) {
                    bundle.putString("title", "红包说明");
                    bundle.putString("url", getResources().getString(R.string.redEnvelope_rule));
                } else {
                    bundle.putString("title", "加息券说明");
                    bundle.putString("url", getResources().getString(R.string.rate_rule));
                }
                startActivity(AgreeActivity.class, bundle);
            }
        });

        mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 and reloads. A separate task closes the refresh header after a
                // fixed 500 ms sleep, whenever the list reply arrives.
                isLoading = true;
                mPage = 1;
                new GetRedListTask().execute(mPage);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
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
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    // Load more runs only when scrolling stops and no request is pending; for
                    // example, mPage 1 with mPageTotal 3 requests page 2.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (isLoading)
                            return;
                        if (mPage < mPageTotal) {
                            mPage++;
                            new GetRedListTask().execute(mPage);
                        }
                        isLoading = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes the first visible position to the list view on every scroll event.
                mListView.firstItemIndex = firstVisibleItem;
            }
        });

        mRedPackTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = 1;
                popularData();
            }
        });

        mCouponTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = 2;
                popularData();
            }
        });

        mUsedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("status", mStatus);
                startActivity(UsedRewardActivity.class, bundle);
            }
        });
    }

    /**
     * Resets both tab labels to grey, highlights the selected one, refreshes its used/expired
     * counts and reloads its list from page 1. mStatus must already hold the new value, because
     * every task reads it.
     */
    private void popularData() {
        mCouponTxt.setTextColor(getResources().getColor(R.color.color999999));
        mRedPackTxt.setTextColor(getResources().getColor(R.color.color999999));
        if (mStatus == 1) {
            new QueryRedPackCountTask().execute();
            mRedPackTxt.setTextColor(getResources().getColor(R.color.colorff6b20));
        } else {
            new QueryCouponCountTask().execute();
            mCouponTxt.setTextColor(getResources().getColor(R.color.colorff6b20));
        }
        mPage = 1;
        new GetRedListTask().execute(mPage);
    }

    class GetRedListTask extends AsyncTask<Object, Void, RedEnvelope> {

        @Override
        protected RedEnvelope doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", (Integer) params[0]);
            // Only unused items are listed here; used and expired ones are only counted, by the
            // count tasks.
            map.put("status", "UNUSED");
            map.put("pageSize", "10");

            // mStatus is read when the background work runs, so a tab switch before then changes
            // the endpoint of a page that is already queued.
            return mStatus == 1 ? HttpHelper.getInstance().doHttpsPost(RewardActivity.this, "https://www.lending-app.example/api/user/redEnvelope/list.do", map, RedEnvelope.class) :
                    HttpHelper.getInstance().doHttpsPost(RewardActivity.this, "https://www.lending-app.example/api/user/interestCoupon/list", map, RedEnvelope.class);
        }

        @Override
        protected void onPostExecute(RedEnvelope result) {
            super.onPostExecute(result);
            removeDialog(LOADING_DEFAULT);
            isLoading = false;
            // Page 1 replaces the list. firstPage is kept so the error branch below can tell a
            // first-page failure from a later one.
            if (mPage == 1) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
            boolean firstPage = mPage == 1;
            // Undoes the scroll listener's increment when a later page fails. For example, a
            // failed page 3 leaves mPage at 2, so scrolling asks for page 3 again.
            if ((result == null || result.getStatus() != 0) && mPage > 1) {
                mPage--;
            }

            if (result != null) {
                if (result.getStatus() == 0) {
                    if (result.getData() != null) {
                        mPageTotal = result.getData().getTotalPages();
                        if (result.getData().getTotalPages() != 0) {
                            mNoData.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            RedEnvelopeInfo[] list = result.getData().getData();
                            for (int i = 0; i < list.length; i++) {
                                mList.add(list[i]);
                            }
                            mAdapter.setData(mList, mStatus);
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
                    // A reply whose message equals the user_unlogin string triggers a re-login
                    // only when both the stored user name and password are non-empty. In that
                    // branch no message is shown either way.
                    if (result.getMessage().equals(getString(R.string.user_unlogin))) {
                        if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
                            new LoginAsyncTask(RewardActivity.this) {
                                @Override
                                public void doPost(Response result) {
                                    // The login reply's status is a string, so success is compared
                                    // with "0". The new token is stored and page 1 is fetched
                                    // again, which clears any rows already shown.
                                    if (result != null && result.getStatus().equals("0")) {
                                        RewardActivity.this.setLoginToken(RewardActivity.getToken());
                                        mPage = 1;
                                        new GetRedListTask().execute(mPage);
                                    }
                                }
                            }.execute(getUserName(), getPwd());
                        }
                    } else
                        showMessage(result.getMessage());
                    // On page 1 the list is hidden for any error reply, even after a retry is started.
                    if (firstPage) {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }
            } else {
                // A null result means no usable reply came back. It is reported through msgPromit,
                // and the page counter has already been rolled back above if it was past 1.
                msgPromit();
            }
        }
    }

    /**
     * Filled by QueryRedPackCountTask. usedNum is written on the background thread, read in
     * onPostExecute, and keeps its previous value if the used request fails.
     */
    int usedNum = 0, expiredNum = 0;

    class QueryRedPackCountTask extends AsyncTask<Object, Void, RedEnvelope> {

        @Override
        protected RedEnvelope doInBackground(Object... params) {
            // Two requests with pageSize 1 run one after the other, since only totalCount is read:
            // first the used count, then the expired count, whose reply is returned.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", 1);
            map.put("status", "EXPIRED");
            map.put("pageSize", "1");

            HashMap<String, Object> usedMap = new HashMap<String, Object>();
            usedMap.put("pageNumber", 1);
            usedMap.put("status", "USED");
            usedMap.put("pageSize", "1");
            RedEnvelope usedResponse = HttpHelper.getInstance().doHttpsPost(RewardActivity.this, "https://www.lending-app.example/api/user/redEnvelope/list.do", usedMap, RedEnvelope.class);
            if (usedResponse != null && usedResponse.getStatus() == 0 && usedResponse.getData() != null) {
                usedNum = usedResponse.getData().getTotalCount();
            }

            return HttpHelper.getInstance().doHttpsPost(RewardActivity.this, "https://www.lending-app.example/api/user/redEnvelope/list.do", map, RedEnvelope.class);
        }

        @Override
        protected void onPostExecute(RedEnvelope result) {
            super.onPostExecute(result);
            removeDialog(LOADING_DEFAULT);
            // The summary text changes only when the expired request succeeds; a failed used
            // request still shows the previous or zero used count.
            if (result != null && result.getStatus() == 0 && result.getData() != null) {
                expiredNum = result.getData().getTotalCount();

                mUsedTxt.setText("已使用红包" + usedNum + "个，已过期红包" + expiredNum + "个，点击查看");
            }
        }
    }

    /**
     * Coupon counts, kept apart from the red envelope counts above.
     */
    int usedNum1 = 0, expiredNum1 = 0;

    class QueryCouponCountTask extends AsyncTask<Object, Void, RedEnvelope> {

        @Override
        protected RedEnvelope doInBackground(Object... params) {
            // Same pattern as the red envelope count: the used total is fetched first and the
            // expired total is returned, both from the coupon endpoint.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", 1);
            map.put("status", "EXPIRED");
            map.put("pageSize", "1");

            HashMap<String, Object> usedMap = new HashMap<String, Object>();
            usedMap.put("pageNumber", 1);
            usedMap.put("status", "USED");
            usedMap.put("pageSize", "1");
            RedEnvelope usedResponse = HttpHelper.getInstance().doHttpsPost(RewardActivity.this, "https://www.lending-app.example/api/user/interestCoupon/list", usedMap, RedEnvelope.class);
            if (usedResponse != null && usedResponse.getStatus() == 0 && usedResponse.getData() != null) {
                usedNum1 = usedResponse.getData().getTotalCount();
            }

            return HttpHelper.getInstance().doHttpsPost(RewardActivity.this, "https://www.lending-app.example/api/user/interestCoupon/list", map, RedEnvelope.class);
        }

        @Override
        protected void onPostExecute(RedEnvelope result) {
            super.onPostExecute(result);
            removeDialog(LOADING_DEFAULT);
            // As for red envelopes, the text is updated only when the expired reply has status 0
            // and non-null data.
            if (result != null && result.getStatus() == 0 && result.getData() != null) {
                expiredNum1 = result.getData().getTotalCount();
                mUsedTxt.setText("已使用加息券" + usedNum1 + "个，已过期加息券" + expiredNum1 + "个，点击查看");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed through the back icon, so it makes the same choice
        // between MainTab and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mLeftBtn.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
