/*
 * Lists activity banners page by page in a pull-to-refresh list. Page requests run in
 * QueryActivityListTask, while mPage, mPageTotal and isLoading are shared between that task and
 * the refresh and scroll listeners to gate the scroll path to one load at a time. Results are
 * appended to mLists after dropping entries whose put-away time is not yet past, and a page-1
 * result replaces the list. A failed later page rolls mPage back so the same page is asked for
 * again on the next scroll.
 */
package com.cyvazo.qsd.ui.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.ActiveAdapter;
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.view.MyListView;
import com.eldatro.demo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActiveActivity extends BaseActivity {

    private MyListView mListView;
    private ActiveAdapter mAdapter;
    /**
     * Backing list shared with the adapter; filled in onPostExecute and cleared whenever a page-1
     * result arrives.
     */
    private List<BannerInfo> mLists = new ArrayList<BannerInfo>();
    /**
     * Page last requested, 1-based; onPostExecute reads this field rather than the task argument
     * to decide whether to clear the list.
     */
    private int mPage = 1;
    /**
     * Total pages from the last non-empty reply; starts at 1 so no further page is requested
     * before the first reply.
     */
    private int mPageTotal = 1;
    /**
     * Set while a load is running or once no further page exists; cleared only in onPostExecute.
     */
    private boolean isLoading = false;
    private TextView mNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.notice);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        mListView = (MyListView) findViewById(R.id.notice_listview);
        mNoData = (TextView) findViewById(R.id.no_data);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        mTitleTxt.setText("活动列表");
        mLeftBtn.setVisibility(View.VISIBLE);
        mAdapter = new ActiveAdapter(mLists, this);
        mListView.setAdapter(mAdapter);
        new QueryActivityListTask().execute(mPage);
    }

    @Override
    public void bindListener() {
        super.bindListener();
        mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 1 so the result replaces the list instead of being
                // appended.
                isLoading = true;
                mPage = 1;
                new QueryActivityListTask().execute(mPage);
                // Separate delay task that only closes the refresh header after about 500 ms,
                // independent of when the data arrives.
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
                    // The next page is requested only when scrolling stops and no load is pending.
                    // Example: mPage 2 with mPageTotal 3 fetches page 3; at mPage 3 nothing is
                    // fetched, but isLoading is still set, so later idle events do nothing until
                    // some task's onPostExecute clears it, such as after a refresh.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (!isLoading) {
                            if (mPage < mPageTotal) {
                                mPage++;
                                new QueryActivityListTask().execute(mPage);
                            }

                            isLoading = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Copies the first visible index into the list's public field on every scroll.
                mListView.firstItemIndex = firstVisibleItem;

            }
        });
    }

    class QueryActivityListTask extends AsyncTask<Integer, Void, BannerPage> {

        @Override
        protected void onPreExecute() {
            showDialog(LOADING_DEFAULT);
            super.onPreExecute();
        }

        @Override
        protected BannerPage doInBackground(Integer... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "1");
            map.put("status", "-1");
            // Paging values go both as map entries and as a prebuilt query string under params;
            // both carry the same page number.
            map.put("pageNumber", params[0]);
            map.put("pageSize", "10");
            map.put("category", "1");

            map.put("params", "?type=1&status=-1&pageNumber=" + params[0] + "&pageSize=10&category=1");

                BannerPage result = HttpHelper.getInstance().doHttpsGet(ActiveActivity.this, "https://www.lending.example/api/common/banner_page", map, BannerPage.class);
            return result;
        }

        @Override
        protected void onPostExecute(BannerPage result) {
            super.onPostExecute(result);
            removeDialog(LOADING_DEFAULT);
            isLoading = false;
            // A page-1 result clears the old entries before the reply is checked, so a failed
            // refresh leaves an empty list.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            boolean firstPage = mPage == 1;
            // A failed later page undoes the increment: a failed page 3 sets mPage back to 2, and
            // the next idle scroll asks for page 3 again.
            if ((result == null || result.getStatus() != 0) && mPage > 1) {
                mPage--;
            }
            if (result != null) {
                if (result.getStatus() == 0) {
                    // An empty page shows the no-data view and hides the list, even on a page
                    // after the first.
                    if (result.getData() != null && result.getData().getData().length > 0) {
                        // Total pages is updated only from a non-empty reply.
                        mPageTotal = result.getData().getTotalPages();
                        mNoData.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < result.getData().getData().length; i++) {
                            // Each entry's put-away time is parsed as yyyy-MM-dd HH:mm:ss and
                            // compared with the current time; only entries whose time is already
                            // past are added.
                            Calendar curCal = Calendar.getInstance();
                            Calendar calPutAway = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                curCal.setTime(new Date());
                                calPutAway.setTime(sdf.parse(result.getData().getData()[i].getPutawayDate()));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (calPutAway.compareTo(curCal) < 0) {
                                mLists.add(result.getData().getData()[i]);
                            }
                        }

                        mAdapter.setData(mLists);
                        mAdapter.notifyDataSetChanged();

                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    // An error status hides the list only on the first page; later pages keep what
                    // is shown and just display the server message.
                    if (firstPage) {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    showMessage(result.getMessage());
                }
            } else {
                // A null result, such as a failed request, shows the generic prompt.
                msgPromit();
            }
        }
    }

}
