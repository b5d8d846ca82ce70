/*
 * Shows the user's fixed-term investments in a two-page tabbed pager and lets the user sort the
 * listed orders by creation time or end date. onCreate binds the views and fills mTab before
 * building the adapter. It then starts a background query for today's repayment summary and wires
 * the click handlers. The sort headers sort nothing here; they broadcast an investSearch intent
 * carrying a field and a direction. The mflag1 and mflag2 fields remember each header's next
 * direction, and a receiver registered in onResume resets them on SearchShow or SearchHide until
 * onDestroy unregisters it.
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
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Invest;
import com.cyvazo.qsd.bean.PagerItem;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.view.SlidingTabLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class MyInvestActivity extends FragmentActivity {

	/**
	 * ViewPagerAdapter reads this list for the page count, the tab titles and the fragments, so it
	 * must be filled before the adapter is set.
	 */
	private List<PagerItem> mTab = new ArrayList<PagerItem>();
    private ViewPager mViewPager;

    private TextView mRepayCalTxt, mInvestTimeTxt, mRepayTimeTxt;
    
    public TextView mTitleTxt, mLeftBtn, mLeftTxt, mRightTxt;
    
    private RelativeLayout mLeftLayout, mRepayTimeLayout, mInvestTimeLayout;
    private LinearLayout mSearchLayout, mRepayLayout;
    private ImageView mImg01, mImg02, mImg03, mImg04;
    
    protected BroadcastReceiver   mReceiver;
    
    /**
     * These fields hold each sort header's next direction. If mflag1 is 1, the next creation-time
     * click sends asc; if it is 2, desc. If mflag2 is 1, the next end-date click sends desc; if it
     * is 2, asc.
     */
    private int mflag1 = 1, mflag2 = 1;
    
    private SlidingTabLayout mTabLayout;
    

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover);

        mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);
        mTitleTxt = (TextView) findViewById(R.id.title_txt);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
        mLeftBtn.setTypeface(iconfont);
        mLeftTxt = (TextView) findViewById(R.id.left_txt);
        mRightTxt = (TextView) findViewById(R.id.right_txt);
        mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        mRepayCalTxt = (TextView) findViewById(R.id.repay_num_txt);
        mRepayLayout = (LinearLayout) findViewById(R.id.repay_num_layout);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mInvestTimeLayout = (RelativeLayout) findViewById(R.id.invest_time_layout);
        mRepayTimeLayout = (RelativeLayout) findViewById(R.id.repay_time_layout);
        
        mInvestTimeTxt = (TextView) findViewById(R.id.invest_time_txt);
        mRepayTimeTxt = (TextView) findViewById(R.id.repay_time_txt);
        mImg01 = (ImageView) findViewById(R.id.img01);
    	mImg02 = (ImageView) findViewById(R.id.img02);
    	mImg03 = (ImageView) findViewById(R.id.img03);
    	mImg04 = (ImageView) findViewById(R.id.img04);
    	mSearchLayout.setVisibility(View.VISIBLE);

        mLeftBtn.setVisibility(View.VISIBLE);
        mTitleTxt.setText("定期投资");
        mRightTxt.setText("全部订单");
        mRightTxt.setTextColor(getResources().getColor(R.color.color518bee));
        mRightTxt.setVisibility(View.VISIBLE);

        // Order matters: index 0 is the first tab, and index 1 is the tab selected when
        // investCompleted is set.
        mTab.add(new PagerItem("在投中", "FirstPager"));
        mTab.add(new PagerItem("已还款", "INVEST"));
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        
        // Bundle.getBoolean returns false when the key is absent, so only an explicit true extra
        // jumps to the second page.
        Bundle bunlde = getIntent().getExtras();
        if ( bunlde != null ) {
	        boolean investCompleted = bunlde.getBoolean("investCompleted");
	        if (investCompleted) {
	        	mViewPager.setCurrentItem(1);
	        	// setViewPager is called again after setCurrentItem, so the tab strip is bound
	        	// once page 1 is already current.
	        	mTabLayout.setViewPager(mViewPager);
	        }
        }
        
        // Runs once per creation. Its result can only make the repayment banner visible, never
        // hide it.
        new QueryRepayInvestListTask().execute();
        
        mLeftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        
        mLeftLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();	
			}
        	
        });
        
        mRightTxt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyInvestActivity.this, InvestActivity.class));
			}
        	
        });
        
        // Opens the same orders screen as the right text, but with a today flag in the extras.
        mRepayLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInvestActivity.this, InvestActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("today", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
        	
        });
        
        // Highlights this header, resets the end-date arrows and sets mflag2 to 1, so the next
        // end-date click sends desc. Example: the first click flips mflag1 from 1 to 2 and sends
        // gmtCreated asc; a second click flips it back and sends desc.
        mInvestTimeLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mInvestTimeTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
				mRepayTimeTxt.setTextColor(getResources().getColor(R.color.color333333));
				mImg03.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top));
				mImg04.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom1));

				mflag2 = 1;
				Intent intent = new Intent("com.cyvazo.qsd.investSearch");
				intent.putExtra("OrderFiled", "gmtCreated");
				if ( mflag1 == 1 ) {
					mflag1 = 2;
					mImg01.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top1));
					mImg02.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom1));
					intent.putExtra("OrderDirection", "asc");
				} else {
					mflag1 = 1;
					mImg01.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top));
					mImg02.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom));
					intent.putExtra("OrderDirection", "desc");
				}
				sendBroadcast(intent);
			}
        	
        });
        
        // Mirrors the creation-time header, but sets mflag1 to 2, so a later creation-time click
        // sends desc. Example: the first click flips mflag2 from 1 to 2 and sends endDate desc; a
        // second click sends asc.
        mRepayTimeLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mInvestTimeTxt.setTextColor(getResources().getColor(R.color.color333333));
				mRepayTimeTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
				mImg01.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top));
				mImg02.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom1));

				mflag1 = 2;
				Intent intent = new Intent("com.cyvazo.qsd.investSearch");
				intent.putExtra("OrderFiled", "endDate");
				if ( mflag2 == 1 ) {
					mflag2 = 2;
					mImg03.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top));
					mImg04.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom));
					intent.putExtra("OrderDirection", "desc");
				} else {
					mflag2 = 1;
					mImg03.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top1));
					mImg04.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom1));
					intent.putExtra("OrderDirection", "asc");
				}
				sendBroadcast(intent);
			}
        	
        });
    }
    

    public void onResume() {
		super.onResume(); 
		
		// The null check keeps each resume from registering another receiver. The receiver stays
		// registered through pauses until onDestroy.
		if ( mReceiver == null ) {
			// Resets the sort order to descending whenever the search bar is shown or hidden
			mReceiver = new BroadcastReceiver() {
	
				@SuppressLint("NewApi")
				public void onReceive(Context context, Intent intent) {
					// Only two actions are in the filter, so the else branch handles SearchHide.
					// SearchShow highlights creation time and sets both flags to 1, so the next
					// creation-time click sends asc.
					if ( intent.getAction().equals("com.cyvazo.qsd.SearchShow") ) {
						mInvestTimeTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
						mRepayTimeTxt.setTextColor(getResources().getColor(R.color.color333333));
						mImg03.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top));
						mImg04.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom1));
						
						mflag2 = 1;
						Intent intent1 = new Intent("com.cyvazo.qsd.investSearch");
						intent1.putExtra("OrderFiled", "gmtCreated");
						mflag1 = 1;
						mImg01.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top));
						mImg02.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom));
						intent1.putExtra("OrderDirection", "desc");
						sendBroadcast(intent1);
					} else {
						// SearchHide highlights end date and sets both flags to 2. After that, the
						// next end-date click sends asc and a creation-time click sends desc.
						mInvestTimeTxt.setTextColor(getResources().getColor(R.color.color333333));
						mRepayTimeTxt.setTextColor(getResources().getColor(R.color.coloree3c2a));
						mImg01.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top));
						mImg02.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom1));
						
						mflag1 = 2;
						Intent intent1 = new Intent("com.cyvazo.qsd.investSearch");
						intent1.putExtra("OrderFiled", "endDate");
						mflag2 = 2;
						mImg03.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_top));
						mImg04.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_bottom));
						intent1.putExtra("OrderDirection", "desc");
						sendBroadcast(intent1);
					}
					
				}
				
			};
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cyvazo.qsd.SearchShow");
			filter.addAction("com.cyvazo.qsd.SearchHide");
			
			registerReceiver(mReceiver, filter);
		}
	}
    
    public void onDestroy() {
		super.onDestroy(); 
		// Nulling the field after unregistering matches the null check in onResume, so a later
		// onResume would register afresh.
		if ( mReceiver != null ) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
    
    /**
     * A non-static inner class, so onPostExecute can reach the activity's views on the UI thread.
     */
    class QueryRepayInvestListTask extends AsyncTask<Object, Void, Invest> {

		@Override
		protected Invest doInBackground(Object... arg0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Runs off the UI thread and posts an empty parameter map. A null result is tolerated
			// by the check in onPostExecute.
			return HttpHelper.getInstance().doHttpsPost(MyInvestActivity.this, "https://www.lender.example/api/user/order/queryRepayInvest", map, Invest.class);
		}
    	
		@Override
		protected void onPostExecute(Invest result) {
			super.onPostExecute(result);
			
			// The banner is shown only for status 0 with non-null data and a nonzero debt count.
			// Any other result, including a failed request returning null, leaves mRepayLayout's
			// visibility as the layout set it.
			if ( result != null && result.getStatus() == 0 ) {
				if ( result.getData() != null && result.getData().getDebtNum() != 0 ) {
					// Built as HTML so the leading non-breaking-space entities render as
					// indentation before the count and the total.
					String str = "&nbsp;&nbsp;今日还本付息" + result.getData().getDebtNum() + "笔，本息共计" + result.getData().getTotalReapyAmount();
					mRepayCalTxt.setText(Html.fromHtml(str));
					mRepayLayout.setVisibility(View.VISIBLE);
				}
			}
			
		}
    	
    }

    /**
     * Serves the pager entirely from mTab: the page count, the fragments, and the tab titles that
     * SlidingTabLayout asks for through TabItemName.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName{

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position. So createFragment runs once per page while those fragments are kept.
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
