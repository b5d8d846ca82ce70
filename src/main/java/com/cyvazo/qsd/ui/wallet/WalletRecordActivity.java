/*
 * Hosts four record tabs (all, transfer in, transfer out, earnings) in a ViewPager linked to a
 * SlidingTabLayout. Each tab's fragment comes from PagerItem.createFragment. Boolean intent extras
 * can open the transfer-out or earnings tab first, and both the back glyph and its surrounding
 * layout close the screen.
 */
package com.cyvazo.qsd.ui.wallet;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.PagerItem;
import com.cyvazo.qsd.ui.view.SlidingTabLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录
 */
public class WalletRecordActivity extends FragmentActivity {

    public TextView mTitleTxt;
    public TextView mLeftBtn;
    public TextView mLeftTxt;
    private RelativeLayout mLeftLayout;

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * The order of this list fixes the page positions. The adapter reads it for the page count,
     * the fragments and the tab titles.
     */
    private List<PagerItem> mTab = new ArrayList<PagerItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_record);

        mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);
        mTitleTxt = (TextView) findViewById(R.id.title_txt);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);

        // The back button shows a glyph from a bundled icon font loaded from assets.
        Typeface iconfont = Typeface.createFromAsset(getAssets(),
                "iconfont/iconfont1.ttf");
        mLeftBtn.setTypeface(iconfont);
        mLeftTxt = (TextView) findViewById(R.id.left_txt);
        mLeftBtn.setTextColor(getResources().getColor(R.color.white));
        mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        mTitleTxt.setText("交易记录");
        mLeftBtn.setVisibility(View.VISIBLE);

        // The intent extras below rely on these positions: 2 for 转出 and 3 for 收益.
        mTab.add(new PagerItem("全部", "WalletAll"));
        mTab.add(new PagerItem("转入", "WalletInto"));
        mTab.add(new PagerItem("转出", "WalletOut"));
        mTab.add(new PagerItem("收益", "WalletEarn"));
        mViewPager.setAdapter(new ViewPagerAdapter(
                getSupportFragmentManager()));
        // Linking after setAdapter lets the tab strip take its names from the adapter.
        mTabLayout.setViewPager(mViewPager);

        Bundle bunlde = getIntent().getExtras();

        if (bunlde != null) {

            // A missing key reads as false, so with no flags the first tab stays selected.
            boolean withdraw = bunlde.getBoolean("withdraw");
            boolean walletEarn = bunlde.getBoolean("walletEarn");
            if (withdraw) {
                mViewPager.setCurrentItem(2);
                mTabLayout.setViewPager(mViewPager);
            }

            // When both flags are set, this one runs last, so the earnings tab wins.
            if (walletEarn) {
                mViewPager.setCurrentItem(3);
                mTabLayout.setViewPager(mViewPager);
            }

        }


        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    /**
     * Bridges mTab to both the pager and the tab strip, which asks for titles through TabItemName.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements
            SlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment for a position is not
            // already held by the fragment manager.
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
}
