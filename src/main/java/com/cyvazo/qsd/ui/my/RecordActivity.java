/*
 * Shows three tabbed pages in a ViewPager under a title bar, with a SlidingTabLayout strip bound
 * to the pager. onCreate fills mTab with one PagerItem per tab before it creates the adapter. The
 * private ViewPagerAdapter reads mTab for the page count, each page's fragment and each tab label,
 * so the list must be complete before the adapter and the tab strip are attached. An intent extra
 * can open the third page. Both the back icon and the layout around it close the activity.
 */
package com.cyvazo.qsd.ui.my;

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

public class RecordActivity extends FragmentActivity {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    public TextView mTitleTxt, mLeftBtn, mLeftTxt;
    private RelativeLayout mLeftLayout;

    /**
     * Ordered tab definitions; the index in this list is the pager position, so position 2 is the
     * third entry.
     */
    private List<PagerItem> mTab = new ArrayList<PagerItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover);

        mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);

        mTitleTxt = (TextView) findViewById(R.id.title_txt);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        // The back button's text is drawn with a typeface loaded from a font file in the app's
        // assets.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
        mLeftBtn.setTypeface(iconfont);
        mLeftTxt = (TextView) findViewById(R.id.left_txt);
        mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout);

        mLeftBtn.setVisibility(View.VISIBLE);
        mTitleTxt.setText("资金记录");
        mTab.add(new PagerItem("全部记录", "FirstPager"));
        mTab.add(new PagerItem("充值记录", "SecondPager"));
        mTab.add(new PagerItem("提现记录", "ThreePager"));
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);

        Bundle bunlde = getIntent().getExtras();
        if (bunlde != null) {
            // getBoolean returns false when the key is absent, so only an explicit true opens the
            // third tab. The strip is bound to the pager again after the page changes.
            boolean withdraw = bunlde.getBoolean("withdraw");
            if (withdraw) {
                mViewPager.setCurrentItem(2);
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
     * Wraps mTab for both the pager and the tab strip; the strip reads its labels through
     * TabItemName.getTabName.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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
