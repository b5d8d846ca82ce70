/*
 * Shows a two-page "discover" screen with a sliding tab strip and an optional notice banner at the
 * top. onCreate builds the pages from mTab through ViewPagerAdapter and binds them to the tab
 * strip. onResume reads two preference flags. "showEmergMes" decides whether QueryNewsListTask
 * fetches the latest notice into mNewsInfo. "discorverNotice" jumps once to the second page.
 * Tapping the banner opens HelpDetailActivity for the stored notice. The back key needs two
 * presses within 2000 ms, and the second press clears cached preference entries before finishing.
 */
package com.cyvazo.qsd.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvazo.qsd.bean.News;
import com.cyvazo.qsd.bean.NewsInfo;
import com.cyvazo.qsd.bean.PagerItem;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.ui.view.SlidingTabLayout;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class DiscoverActivity extends FragmentActivity{
	
	private SlidingTabLayout mTabLayout;
	private ViewPager mViewPager;
	public TextView mTitleTxt;
	private Button mMesCloseBtn;
	private RelativeLayout mMesLayout;
	public TextView mMesContent;
	/**
	 * The adapter reads count, fragments and tab names from this list, so entries must be added
	 * before setAdapter.
	 */
	private List<PagerItem> mTab = new ArrayList<PagerItem>();
	/**
	 * Starts as an empty NewsInfo, so a banner click before any successful query sends that
	 * object's default title and id.
	 */
	private NewsInfo mNewsInfo = new NewsInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover);
		mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
		mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);
		mTitleTxt = (TextView) findViewById(R.id.title_txt);
		mMesCloseBtn = (Button) findViewById(R.id.close_mes_btn);
		mMesLayout = (RelativeLayout) findViewById(R.id.top_mes_layout);
		mMesContent = (TextView) findViewById(R.id.mes_content);
		mTitleTxt.setText("发现");
		
		// The add order fixes page positions: "动态" is index 0 and "消息" is index 1, the page
		// onResume can jump to.
		mTab.add(new PagerItem("动态", "FirstPager"));
		mTab.add(new PagerItem("消息", "SecondPager"));
		mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		// Bound after setAdapter so the strip can read the pages and their names through the
		// adapter's TabItemName methods.
		mTabLayout.setViewPager(mViewPager);
		mMesCloseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMesLayout.setVisibility(View.GONE);
				// Persisting false makes later onResume calls skip the query and hide the banner
				// until the flag is set true again.
				getSharedPreferences(getPackageName(), 0).edit().putBoolean("showEmergMes", false).commit();
			}
		});
		mMesLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Title and id come from the first item of the last successful query, or the
				// defaults of the initial empty NewsInfo.
				bundle.putInt("type", 3);
				bundle.putString("title", mNewsInfo.getTitle());
				bundle.putInt("id", mNewsInfo.getId());
				Intent intent = new Intent(DiscoverActivity.this, HelpDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A missing key reads as false, so the banner is hidden and no request is made.
		if(getSharedPreferences(getPackageName(), 0).getBoolean("showEmergMes", false)) {
			new QueryNewsListTask().execute();
		}
		else {
			mMesLayout.setVisibility(View.GONE);
		}
		if(getSharedPreferences(getPackageName(), 0).getBoolean("discorverNotice",false)) {
			// The flag is cleared before jumping, so only this resume forces page 1; the strip is
			// then bound again after the page switch.
			getSharedPreferences(getPackageName(), 0).edit().putBoolean("discorverNotice", false).commit();
			mViewPager.setCurrentItem(1);
			mTabLayout.setViewPager(mViewPager);
		}
	}
	/**
	 * Set by the first back press and reset by run1 2000 ms later; a back press while it is true
	 * exits.
	 */
	boolean logout = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (logout) {
				SharedPreferences settings = getSharedPreferences(this.getPackageName(), 0); 
				SharedPreferences.Editor editor = settings.edit();
				// Empties the cached strings and sets "index" to 0, the key MainTab restores its
				// tab from in onResume.
				editor.putString("DebtBlock", "");
				editor.putString("SevenRate", "");
				editor.putString("walletBanner", "");
				editor.putString("news", "");
				editor.putString("HomeDebt", "");
				editor.putString("Account", "");
				editor.putString("HomeTab", "");
				editor.putInt("index", 0);
				editor.commit();
				this.finish();
			}else{
				logout=true;
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				// Opens the 2000 ms window for the second press.
				handler1.postDelayed(run1, 2000);
			}
		}else{
			// Only non-back keys reach default handling; back is always consumed by returning
			// true.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	Handler handler1 = new Handler();
	
	Runnable run1 = new Runnable() {
		
		@Override
		public void run() {
			logout=false;
			
		}
	};
	private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment from the matching PagerItem each time the pager asks for this
			// position.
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
	class QueryNewsListTask extends AsyncTask<Integer,Void,News>{

		@Override
		protected News doInBackground(Integer... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// Asks for page 1 with a page size of 1 in the notice category, so only the list's
			// first entry is used.
			paramMap.put("pageNumber", "1");
			paramMap.put("category", "PROVISIONAL_NOTICE");
			paramMap.put("pageSize", "1");
			News res = HttpHelper.getInstance().doHttpsPost(DiscoverActivity.this, "https://api.sample-host.example/api/common/queryNewsPage.do", paramMap, News.class);
			return res;
		}
		@Override
		protected void onPostExecute(News result) {
			super.onPostExecute(result);
			// Hiding first means a null result, a non-zero status, null data or an empty list all
			// leave the banner hidden.
			mMesLayout.setVisibility(View.GONE);
			if (result != null && result.getStatus() == 0) {
				if (result.getData() != null) {
					NewsInfo[] list = result.getData().getData();
					if (list != null && list.length > 0) {
						mMesLayout.setVisibility(View.VISIBLE);
						// Kept so a banner click can pass this notice's title and id.
						mNewsInfo = list[0];
						mMesContent.setText("【公告】"+list[0].getTitle());
					}
				}
			}
		}
		
	}
}
