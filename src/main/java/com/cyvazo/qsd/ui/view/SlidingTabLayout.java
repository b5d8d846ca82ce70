/*
 * Tab strip for a ViewPager: setViewPager builds one equal-weight TextView tab per adapter page
 * and registers a page listener. That listener stores the current position and scroll offset,
 * which dispatchDraw uses to draw a bottom line, optional dividers and an indicator that slides
 * between adjacent tabs; selecting a page also recolours the tab texts and sends a broadcast
 * carrying the new page index. Tab clicks move the pager, which then calls back through the same
 * listener.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.demo.R;

/**
 * ViewPager的标签栏：每页一个等宽标签，选中页标签下画指示线，随翻页滑动。
 * 适配器实现TabItemName时标签取getTabName，否则取getPageTitle。
 * 换页时发广播com.cyvazo.qsd.rewardChange（extra pos为新页序号），优惠券界面据此切换已使用/已过期的计数。
 */
public class SlidingTabLayout extends LinearLayout {
	private static final int NORMAL_TEXT_COLOR = Color.parseColor("#666666");

	private int indicatorColor;
	private int indicatorHeight;
	private int dividerColor;
	private int dividerWidth;
	private int dividerMargin;
	private int bottomLineColor;
	private int bottomLineHeight;
	/**
	 * Shared by all drawing in dispatchDraw; its colour is set before each shape.
	 */
	private final Paint mPaint = new Paint();

	private ViewPager mViewPager;
	/**
	 * Page whose tab the indicator starts from; together with mSelectionOffset it gives the
	 * indicator position.
	 */
	private int mSelectedPosition;
	private float mSelectionOffset;
	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// During a swipe, position is the left page and the offset the fraction towards the
			// next, so the indicator moves smoothly.
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			mSelectionOffset = 0f;
			updateTabColors();
			invalidate();
			// Receivers get the new page index in the int extra "pos".
			getContext().sendBroadcast(new Intent("com.cyvazo.qsd.rewardChange").putExtra("pos", position));
		}
	};

	public interface TabItemName {
		String getTabName(int position);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
		indicatorColor = a.getColor(R.styleable.SlidingTabLayout_indicatorColor, Color.parseColor("#ee3c2a"));
		indicatorHeight = a.getDimensionPixelSize(R.styleable.SlidingTabLayout_indicatorHeight, (int) (2 * density));
		dividerColor = a.getColor(R.styleable.SlidingTabLayout_dividerColor, Color.parseColor("#eaeaea"));
		dividerWidth = a.getDimensionPixelSize(R.styleable.SlidingTabLayout_dividerWidth, 0);
		dividerMargin = a.getDimensionPixelSize(R.styleable.SlidingTabLayout_dividerMargin, (int) (12 * density));
		bottomLineColor = a.getColor(R.styleable.SlidingTabLayout_bottomLineColor, Color.parseColor("#eaeaea"));
		bottomLineHeight = a.getDimensionPixelSize(R.styleable.SlidingTabLayout_bottomLineHeight, 1);
		a.recycle();
	}

	public void setViewPager(ViewPager viewPager) {
		// Detaches from the previous pager first so it no longer drives this strip.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mViewPager = viewPager;
		// Tabs are rebuilt from scratch; a pager without an adapter leaves the strip with no tabs
		// and only the bottom line.
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				TextView tab = new TextView(getContext());
				tab.setGravity(Gravity.CENTER);
				tab.setTextSize(15);
				// For adapters implementing TabItemName, getTabName takes the place of
				// getPageTitle.
				CharSequence title = adapter instanceof TabItemName ? ((TabItemName) adapter).getTabName(i)
						: adapter.getPageTitle(i);
				tab.setText(title);
				final int position = i;
				tab.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(position);
					}
				});
				addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
			}
		}
		viewPager.addOnPageChangeListener(mPageListener);
		// The listener only reports later changes, so the current page is read from the pager
		// directly.
		mSelectedPosition = viewPager.getCurrentItem();
		mSelectionOffset = 0f;
		updateTabColors();
		invalidate();
	}

	/**
	 * The selected tab's text uses the indicator colour, the others a fixed colour.
	 */
	private void updateTabColors() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == mSelectedPosition ? indicatorColor : NORMAL_TEXT_COLOR);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int height = getHeight();
		mPaint.setColor(bottomLineColor);
		canvas.drawRect(0, height - bottomLineHeight, getWidth(), height, mPaint);
		int count = getChildCount();
		if (dividerWidth > 0) {
			mPaint.setColor(dividerColor);
			// Dividers go after every tab but the last, inset by dividerMargin at top and bottom.
			for (int i = 0; i < count - 1; i++) {
				View child = getChildAt(i);
				canvas.drawRect(child.getRight(), dividerMargin, child.getRight() + dividerWidth, height - dividerMargin,
						mPaint);
			}
		}
		// Skips the indicator when no tab exists at the stored position, e.g. before tabs are
		// built.
		if (mSelectedPosition < count) {
			View selected = getChildAt(mSelectedPosition);
			float left = selected.getLeft();
			float right = selected.getRight();
			// E.g. tabs at 0-200 and 200-400 with offset 0.25: left 0+200*0.25 = 50 and right
			// 200+200*0.25 = 250.
			if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
				View next = getChildAt(mSelectedPosition + 1);
				left += (next.getLeft() - left) * mSelectionOffset;
				right += (next.getRight() - right) * mSelectionOffset;
			}
			mPaint.setColor(indicatorColor);
			canvas.drawRect(left, height - indicatorHeight, right, height, mPaint);
		}
	}
}
