/*
 * First-launch guide: a ViewPager shows four full-screen images, and the close button appears only
 * on the last page. Closing records the guide as seen in my_pref, then moves on to either the
 * gesture unlock screen or the main tabs.
 */
package com.cyvazo.qsd.ui.protal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.eldatro.demo.R;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends BaseActivity {
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	private static final int[] GUIDE_IMGS = { R.drawable.guide_01, R.drawable.guide_02,
			R.drawable.guide_03, R.drawable.guide_04 };
	private ViewPager mGuidePages;
	private Button mCloseBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreated(R.layout.activity_guide);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mGuidePages = (ViewPager) findViewById(R.id.guidePages);
		mCloseBtn = (Button) findViewById(R.id.btn_close_guide);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		mGuidePages.setAdapter(new GuideAdapter());
		// Hidden at start; the page listener below is what reveals it.
		mCloseBtn.setVisibility(View.GONE);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		mGuidePages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Visible only at index GUIDE_IMGS.length - 1, which is page 3 of 0 to 3; swiping
				// back hides it again.
				mCloseBtn.setVisibility(position == GUIDE_IMGS.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WelcomeActivity.isFirstEnter 读取同一个键
				getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit()
						.putString(KEY_GUIDE_ACTIVITY, "false").commit();
				// Both a gesture key and a login token are needed to go to GestureActivity; if
				// either is missing, MainTab opens.
				if (!TextUtils.isEmpty(getGestureKey()) && !TextUtils.isEmpty(getLoginToken())) {
					finishActivity(GestureActivity.class);
				} else {
					finishActivity(MainTab.class);
				}
			}
		});
	}

	/**
	 * Creates a fresh ImageView per position and uses that view itself as the page key. That is
	 * why isViewFromObject compares identity and destroyItem removes the same object.
	 */
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_IMGS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(GuideActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(GUIDE_IMGS[position]);
			// Added to the container before returning, as ViewPager expects instantiateItem to do.
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
