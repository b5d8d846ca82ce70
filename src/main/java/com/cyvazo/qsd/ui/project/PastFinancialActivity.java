/*
 * Two-tab pager screen. It extends FragmentActivity directly, so it finds and wires its own title
 * bar. mTab holds one PagerItem per tab. ViewPagerAdapter takes the page count, each page's
 * fragment and each tab title from it, and the adapter implements SlidingTabLayout.TabItemName so
 * the strip can read those titles.
 */
package com.cyvazo.qsd.ui.project;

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

public class PastFinancialActivity extends FragmentActivity {
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    public TextView mLeftBtn;
    public TextView mLeftTxt;
    public TextView mTitleTxt;
    private RelativeLayout mLeftLayout;
    /**
     * List order sets tab positions: the first item added is page 0.
     */
    private List<PagerItem> mTab = new ArrayList<PagerItem>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover);
        mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);

		/* 添加title	 */
        mTitleTxt = (TextView) findViewById(R.id.title_txt);
        mTitleTxt.setText("往期理财");
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        // Loads an icon font from assets so the left button's text shows as a glyph;
        // createFromAsset throws if the font file is missing.
        Typeface t = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
        mLeftBtn.setTypeface(t);
        mLeftTxt = (TextView) findViewById(R.id.left_txt);
        mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout);

        mLeftBtn.setVisibility(View.VISIBLE);

        // Entries are added before the adapter is set, so getCount returns 2 from the first layout
        // pass.
        mTab.add(new PagerItem("履约中", "FirstPager"));
        mTab.add(new PagerItem("已还款", "SecondPager"));

        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The tab strip is attached after the pager has its adapter.
        mTabLayout.setViewPager(mViewPager);

        // The left button and the left layout each finish the activity; the left text gets no
        // listener.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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

    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so createFragment normally runs once per tab.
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
    protected void onResume() {
        super.onResume();

    }

}
