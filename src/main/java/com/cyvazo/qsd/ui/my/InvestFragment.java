/*
 * Shows a paged list of in-progress investment orders fetched from a server, with pull-to-refresh,
 * load-more and re-sorting through a broadcast. onViewCreated binds the list to an adapter backed
 * by the shared mLists, opens a progress dialog and starts the first page load. Refresh, load-more
 * and the receiver registered in onResume each set mPage and launch a QueryInvestListTask. The
 * task posts the page number and sort fields in the background, then onPostExecute clears the list
 * on page 1, appends the rows, steps mPage back on failure and switches the empty view and the
 * load-more footer. mPage, mPageTotal, isLoading and the sort fields are shared between these
 * callbacks and the task.
 */
package com.cyvazo.qsd.ui.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.adapter.InvestAdapter;
import com.cyvazo.qsd.bean.Invest;
import com.cyvazo.qsd.bean.InvestInfo;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.view.ProgressBarDialog;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvestFragment extends Fragment {

    private PullToRefreshLayout mPullLayout;
    private ListView mListView;
    private TextView mNoData;
    private InvestAdapter mAdapter;
    private Dialog mDialog;
    private boolean isFirstIn = true;
    //广播接收者
    protected BroadcastReceiver mReceiver;

    /**
     * The same list instance is passed to the adapter, so clearing or adding here changes what it
     * shows once it is notified.
     */
    private List<InvestInfo> mLists = new ArrayList<InvestInfo>();
    /**
     * mPage is 1-based; mPageTotal starts at 1, so load-more sends nothing until a reply reports
     * more than one page.
     */
    private int mPage = 1;
    private int mPageTotal = 1;

    // 是否正在分页加载
    private boolean isLoading = false;

    /**
     * Sort field and direction go with every request; the defaults order by creation time, newest
     * first, and the broadcast extras replace them.
     */
    private String mOrderFiled = "gmtCreated";
    private String mOrderDirection = "desc";


    /**
     * The argument is stored in the fragment arguments under the key msg.
     */
    public static Fragment instance(String msg) {
        Fragment fragment = new InvestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallet_record_list, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on each return to the fragment, so this guard creates and registers the
        // receiver only once; it stays registered until onDestroy.
        if (null == mReceiver){
            // 注册接收者广播
            mReceiver = new BroadcastReceiver() {
             @SuppressLint("NewApi")
             @Override
             public void onReceive(Context context, Intent intent) {
                 // 根据action处理
                 if (intent.getAction().equals("com.cyvazo.qsd.investSearch")) {
                     mOrderFiled = intent.getStringExtra("OrderFiled");
                     mOrderDirection = intent.getStringExtra("OrderDirection");
                     // Resetting to page 1 makes onPostExecute clear the list, so the new sort
                     // order reloads from the top.
                     mPage = 1;
                     new QueryInvestListTask().execute(mPage);
                 }
             }
         };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cyvazo.qsd.investSearch");

            getActivity().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mReceiver){
            // Nulling the field lets a later onResume register a fresh receiver.
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);

        mListView = (ListView) view.findViewById(R.id.notice_listview);

        mNoData = (TextView)view.findViewById(R.id.no_data);
        mAdapter = new InvestAdapter(mLists, getActivity());
        mListView.setAdapter(mAdapter);

        // The dialog covers only the first load and is dismissed in onPostExecute.
        mDialog = showDialog();
        mDialog.show();
        mPage = 1;
        new QueryInvestListTask().execute(mPage);

        mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Setting isLoading blocks load-more until the refresh reply arrives and clears
                // it.
                isLoading = true;
                mPage = 1;
                new QueryInvestListTask().execute(mPage);
                //设置刷新和分页的延迟
                Handler handler= new Handler(){
                    public void handleMessage(Message msg) {
                        mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    };
                };
                // The refresh indicator closes after 500 ms whether or not the request has
                // returned.
                handler.sendEmptyMessageDelayed(0,500);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    // With mPage 2 and mPageTotal 3 page 3 is requested; at mPage 3 nothing is
                    // sent, but the footer still closes after 500 ms.
                    if (!isLoading && mPage < mPageTotal){
                        isLoading = true;
                        mPage = mPage + 1;
                        new QueryInvestListTask().execute(mPage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //设置刷新和分页的延迟
                Handler handler= new Handler(){
                    public void handleMessage(Message msg) {
                        mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    };
                };
                handler.sendEmptyMessageDelayed(0,500);
            }
        });
    }

    private Dialog showDialog()
    {
        Dialog pbDialog = ProgressBarDialog.createDialog(getActivity(), R.style.dialog_fullscreen, "加载中...", false);
        return pbDialog;
    }

    class QueryInvestListTask extends AsyncTask<Object, Void, Invest> {
        // 后台任务，执行完doInBackground()方法后 就会自动执行onPostExecute()方法
        @Override
        protected Invest doInBackground(Object... params) {
            HttpHelper helper = HttpHelper.getInstance();
            /* 封装数据 */
            HashMap<String, Object> reqValue = new HashMap<String, Object>();
            // params[0] must be an Integer page number; the page size is sent as the string 10 and
            // the status as ING.
            reqValue.put("pageNumber",(Integer)params[0]);
            reqValue.put("status","ING");
            reqValue.put("pageSize","10");
            // The sort fields are read on the background thread when the task runs, so they
            // reflect the latest broadcast.
            reqValue.put("orderField",mOrderFiled);
            reqValue.put("orderDirection",mOrderDirection);
            return helper.doHttpsPost(getActivity(), "https://www.lender.example/api/user/order/queryInvestPage.do", reqValue, Invest.class);

        }

        @Override
        protected void onPostExecute(Invest result) {
            super.onPostExecute(result);
            // Once the fragment is detached there is no activity for the views or resources, so
            // the reply is dropped.
            if (getActivity() == null) {
                return;
            }
            // While the screen is shown, the dialog is dismissed on every reply, including the null
            // result of a failed request, so the first-load spinner does not stay open.
            mDialog.dismiss();
            isLoading = false;
            // A page 1 reply replaces the whole list rather than appending to it.
            if (mPage == 1) {
                mLists.clear();
                mAdapter.notifyDataSetChanged();
            }
            boolean firstPage = mPage == 1;
            // A failed load-more steps the page back, e.g. a failed page 3 leaves mPage at 2 so
            // the next load-more asks for page 3 again.
            if ((result == null || result.getStatus() != 0) && mPage > 1) {
                mPage--;
            }
            if (result != null) {
                if (result.getStatus() == 0) {
                    if(result.getData()!=null){
                        mPageTotal = result.getData().getTotalPages();
                        // The footer view at child index 2 is hidden on the last page or when
                        // there are no pages, e.g. totalPages 4 at mPage 4 hides it.
                        if (mPageTotal == mPage||mPageTotal==0) {

                            mPullLayout.getChildAt(2).setVisibility(View.GONE);
                        } else {
                            mPullLayout.getChildAt(2).setVisibility(View.VISIBLE);
                        }

                        // Zero total pages means no orders, so the empty view replaces the list.
                        if(result.getData().getTotalPages()==0){
                            mNoData.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }else{
                            mNoData.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            InvestInfo[] list = result.getData().getData();
                            // Rows are appended in server order; an empty or null array leaves the
                            // list unchanged.
                            if(list!=null&&list.length>0){
                                for (int i = 0;i < list.length ; i++){
                                    mLists.add(list[i]);
                                }


                                mAdapter.setData(mLists);
                                // Only a first-page load scrolls back to the top and checks the
                                // first row.
                                if(mPage == 1){
                                    mListView.requestFocus();
                                    mListView.setItemChecked(0,true);
                                    mListView.setSelection(0);
                                    mListView.smoothScrollToPosition(0);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        // A success status with no data part is treated as empty.
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }else {
                    // When the server message matches the not-logged-in text, the login screen is
                    // opened; on page 1 the empty view is still shown below it.
                    if(result.getMessage().equals(getActivity().getResources().getString(R.string.user_unlogin))){
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    // On a later page the rows already loaded stay visible after an error.
                    if (firstPage) {
                        mNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
