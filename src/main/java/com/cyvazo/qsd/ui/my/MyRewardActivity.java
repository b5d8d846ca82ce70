/*
 * Shows the user's coupons in two swipeable tabs: red envelopes at position 0 and interest coupons
 * at position 1, each built by a PagerItem with the UNUSED filter. On creation two background
 * tasks each post two one-item list requests, one for USED and one for EXPIRED, and keep only each
 * response's totalCount in four shared count fields. mStatus records the current category (1 or
 * 2). It picks which pair of counts the summary line shows and which category the used-reward
 * screen opens. The summary switches when a rewardChange broadcast arrives with a pos extra; that
 * receiver is registered in onResume and removed in onDestroy.
 */
package com.cyvazo.qsd.ui.my;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.PagerItem;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.view.SlidingTabLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description 优惠券界面（红包和加息券）
 */
@SuppressLint("NewApi")
public class MyRewardActivity extends FragmentActivity {

    public TextView mLeftBtn;
    public TextView mTitleTxt;
    public TextView mRightBtn;
    private RelativeLayout mLeftLayout;
    protected BroadcastReceiver mReceiver;
    private TextView mUsedTxt;
    private SlidingTabLayout mTabLayout;
    private List<PagerItem> mTab = new ArrayList<>();
    private ViewPager mViewPager;
    /**
     * Starts at 1, so the red-envelope summary is used unless the intent asks for coupons. The
     * receiver, both count tasks and the used-layout click all read it.
     */
    private int mStatus = 1;//1是红包 2是加息券
    private LinearLayout mUsedLayout;
    private boolean mBackMine = false;
    /**
     * usedNum and expiredNum hold red-envelope counts; usedNum1 and expiredNum1 hold
     * interest-coupon counts. They stay 0 until the matching request succeeds, so a broadcast
     * handled earlier shows zeros.
     */
    int usedNum = 0;
    int expiredNum = 0;
    int usedNum1 = 0;
    int expiredNum1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_reward);
        mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);
        mTitleTxt = (TextView) findViewById(R.id.title_txt);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.right_txt);
        mUsedTxt = (TextView) findViewById(R.id.used_coupon_txt);
        mUsedLayout = (LinearLayout) findViewById(R.id.used_layout);

        // The left button's text is drawn with the icon font loaded from assets.
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
        mLeftBtn.setTypeface(typeface1);
        mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText("优惠券说明");
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleTxt.setText("优惠券");
        // Tab order matters: position 0 must be red envelopes and 1 interest coupons. This matches
        // mStatus values 1 and 2 and the receiver's pos check.
        mTab.add(new PagerItem("红包", "UNUSED"));
        mTab.add(new PagerItem("加息券", "UNUSED"));
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        // Started without waiting for results. Each task only writes the summary if mStatus still
        // names its category when it finishes.
        new QueryRedPackCountTask().execute();
        new QueryCouponCountTask().execute();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean isCoupon = bundle.getBoolean("isCoupon");
            // isCoupon jumps straight to the coupon tab. mStatus is set as well, so the coupon
            // count task, not the red-envelope one, fills the summary.
            if (isCoupon) {
                mViewPager.setCurrentItem(1);
                mStatus = 2;
            }
            mBackMine = bundle.getBoolean("backMine");
        }
        // With backMine set, back opens MainTab with index 3 and also stores index 3 in the shared
        // preferences named after the package. Otherwise it only closes this screen.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (mBackMine) {
                    Intent in = new Intent(MyRewardActivity.this, MainTab.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 3);
                    in.putExtras(bundle);
                    startActivity(in);
                    MyRewardActivity.this.finish();
                    getSharedPreferences(getPackageName(), 0).edit().putInt("index", 3).commit();
                } else {
                    MyRewardActivity.this.finish();
                }
            }
        });
        // The whole left area forwards to the back button, so both targets navigate identically.
        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftBtn.performClick();
            }
        });
        // Opens the used/expired list for the current category, passing mStatus as status (1 red
        // envelopes, 2 interest coupons).
        mUsedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("status", mStatus);
                Intent in = new Intent(MyRewardActivity.this, UsedRewardActivity.class);
                in.putExtras(bundle);
                startActivity(in);
            }
        });
        // Opens AgreeActivity with the coupon rule string resource passed as its url extra.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "优惠券说明");
            bundle.putString("url", MyRewardActivity.this.getResources().getString(R.string.yhq_rule));
            Intent intent = new Intent(MyRewardActivity.this, AgreeActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check stops repeated onResume calls from registering a second receiver. It
        // stays registered while paused and is dropped only in onDestroy.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @SuppressLint("NewApi")
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.cyvazo.qsd.rewardChange")) {
                        // pos defaults to 1, so a broadcast without it selects coupons; any value
                        // except 0 is treated as the coupon tab.
                        int pos = intent.getIntExtra("pos", 1);
                        if (pos == 0) {
                            mStatus = 1;
                            mUsedTxt.setText("已使用红包" + usedNum + "个，已过期红包" + expiredNum + "个，点击查看");
                        } else {
                            mStatus = 2;
                            mUsedTxt.setText("已使用加息券" + usedNum1 + "个，已过期加息券" + expiredNum1 + "个，点击查看");
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.cyvazo.qsd.rewardChange");
            registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Hardware back reuses the back button's logic so both paths navigate the same way; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mLeftBtn.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves pager pages and tab titles from mTab by position; SlidingTabLayout reads the titles
     * through TabItemName.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is already
            // held by the fragment manager.
            return mTab.get(position).createFragment();
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after unregistering so the receiver is never unregistered twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Interest-coupon counts: the USED request runs first and only its totalCount is kept, in
     * usedNum1. The EXPIRED response is returned to onPostExecute, which stores expiredNum1.
     * pageSize 1 keeps each response small because only the total is read.
     */
    class QueryCouponCountTask extends AsyncTask<Object, Void, RedEnvelope> {
        @Override
        protected RedEnvelope doInBackground(final Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", 1);
            map.put("status", "EXPIRED");
            map.put("pageSize", "1");
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("pageNumber", 1);
            map1.put("status", "USED");
            map1.put("pageSize", "1");
            RedEnvelope debt = HttpHelper.getInstance().doHttpsPost(
                    MyRewardActivity.this, "https://www.lendingapp.example/api/user/interestCoupon/list", map1,
                    RedEnvelope.class);
            // A null or non-zero-status response leaves usedNum1 unchanged, but the expired
            // request is still made.
            if (debt != null) {
                if (debt.getStatus() == 0) {
                    usedNum1 = debt.getData().getTotalCount();
                }
            }
            return HttpHelper.getInstance().doHttpsPost(
                    MyRewardActivity.this, "https://www.lendingapp.example/api/user/interestCoupon/list", map,
                    RedEnvelope.class);
        }

        @Override
        protected void onPostExecute(RedEnvelope result) {
            super.onPostExecute(result);
            // Removes managed dialog id 3 before any result check, so it goes away on failure too.
            removeDialog(3);
            if (result != null) {
                if (result.getStatus() == 0) {
                    expiredNum1 = result.getData().getTotalCount();
                    // Text changes only while the coupon category is current; otherwise the counts
                    // wait in the fields for the next broadcast.
                    if (mStatus==2) {

                        mUsedTxt.setText("已使用加息券"+ usedNum1+"个，已过期加息券"+ expiredNum1+"个，点击查看");
                    }

                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }


    /**
     * Same two-request pattern as the coupon task, against the red-envelope list, filling usedNum
     * and expiredNum.
     */
    class QueryRedPackCountTask extends AsyncTask<Object, Void, RedEnvelope> {
        @Override
        protected RedEnvelope doInBackground(final Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNumber", 1);
            map.put("status", "EXPIRED");
            map.put("pageSize", "1");
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("pageNumber", 1);
            map1.put("status", "USED");
            map1.put("pageSize", "1");
            RedEnvelope debt = HttpHelper.getInstance().doHttpsPost(
                    MyRewardActivity.this, "https://www.lendingapp.example/api/user/redEnvelope/list.do", map1,
                    RedEnvelope.class);
            if (debt != null) {
                if (debt.getStatus() == 0) {
                    usedNum = debt.getData().getTotalCount();
                }
            }
            return HttpHelper.getInstance().doHttpsPost(
                    MyRewardActivity.this, "https://www.lendingapp.example/api/user/redEnvelope/list.do", map,
                    RedEnvelope.class);
        }

        @Override
        protected void onPostExecute(RedEnvelope result) {
            super.onPostExecute(result);
            removeDialog(3);
            if (result != null) {
                if (result.getStatus() == 0) {
                    expiredNum = result.getData().getTotalCount();
                    // Written only while the red-envelope category is current.
                    if (mStatus==1) {
                        mUsedTxt.setText("已使用红包"+ usedNum+"个，已过期红包"+ expiredNum+"个，点击查看");
                    }

                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

}
