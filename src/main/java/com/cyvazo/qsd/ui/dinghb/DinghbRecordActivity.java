/*
 * Shows a record screen with a title, a back control and a ViewPager of four tabs linked to a
 * SlidingTabLayout. onCreate fills mTab with PagerItem entries holding a tab title and a key. The
 * private FragmentPagerAdapter reads that list by position to build each page's fragment and its
 * tab name. Tapping mLeftBtn or mLeftLayout finishes the activity.
 */
package com.cyvazo.qsd.ui.dinghb;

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
public class DinghbRecordActivity extends FragmentActivity {
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    public TextView mTitleTxt;
    public TextView mLeftBtn;
    public TextView mLeftTxt;
    private RelativeLayout mLeftLayout;
    private List<PagerItem> mTab = new ArrayList<PagerItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_record);
        mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);
        mTitleTxt = (TextView) findViewById(R.id.title_txt);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        // The icon font is loaded from assets on each onCreate, so mLeftBtn's text draws with its
        // glyphs.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
        mLeftBtn.setTypeface(iconFont);
        mLeftTxt = (TextView) findViewById(R.id.left_txt);
        mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        mTitleTxt.setText("交易记录");
        mLeftBtn.setVisibility(View.VISIBLE);
        // Order here is page order; getItem, getCount and getTabName all index mTab, so it must be
        // filled before the adapter is set.
        mTab.add(new PagerItem("全部", "DinghbAll"));
        mTab.add(new PagerItem("转入", "DinghbInto"));
        mTab.add(new PagerItem("转出", "DinghbOut"));
        mTab.add(new PagerItem("收益", "DinghbEarn"));
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Serves pages and tab titles from the same mTab entries, so a page and its tab name always
     * share a position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // after that the fragment manager reuses the one it has.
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
