/*
 * Hosts a two-tab "used / expired" pager under a SlidingTabLayout and picks red-envelope or coupon
 * tabs from the "status" intent extra. onCreate fills mTab first, then sets the adapter. The
 * adapter reads each tab's title and fragment from mTab by position. Both back controls close the
 * activity.
 */
package com.cyvazo.qsd.ui.my;

import android.annotation.SuppressLint;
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

@SuppressLint("NewApi")
public class UsedRewardActivity extends FragmentActivity {

	private RelativeLayout mLeftLayout;

	public TextView mLeftBtn;
	public TextView mTitleTxt;
	private SlidingTabLayout mTabLayout;


	private ViewPager mViewPager;
	private List<PagerItem> mTab = new ArrayList<PagerItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover);

		mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
		mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);
		mTitleTxt = (TextView)findViewById(R.id.title_txt);
		mLeftBtn = (TextView)findViewById(R.id.left_btn);
		// The typeface is loaded from an asset font and applied to the left button's text.
		Typeface typeFace =Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		mLeftBtn.setTypeface(typeFace);
		mLeftLayout = (RelativeLayout)findViewById(R.id.left_layout);
		 mLeftBtn.setVisibility(View.VISIBLE);
		 
		 Bundle bundle = getIntent().getExtras();
		 // Without extras, mTab stays empty and the title is never set, so the pager shows no
		 // pages.
		 if(bundle != null){
			 int status = bundle.getInt("status");
			 // Only status 1 selects red-envelope tabs; any other value, including a missing key
			 // (getInt returns 0), selects coupon tabs.
			 if(status ==1){
				 mTitleTxt.setText("我的红包");
				mTab.add(new PagerItem("已使用", "USED_RED"));
				mTab.add(new PagerItem("已过期", "EXPIRED_RED"));
			 }
			 else{
				 mTitleTxt.setText("我的加息券");
				mTab.add(new PagerItem("已使用", "USED_COUPON"));
				mTab.add(new PagerItem("已过期", "EXPIRED_COUPON")); 
			 }

		
		 }
		 // The adapter must be set after mTab is filled, because getCount reads mTab's size.
		 mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
			mTabLayout.setViewPager(mViewPager);
		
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
	 * Implements TabItemName so the SlidingTabLayout can get each tab's label from mTab.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for that
			// position, so createFragment runs once per tab while the manager keeps it.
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
