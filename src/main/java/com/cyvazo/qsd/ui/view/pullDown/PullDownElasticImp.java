package com.cyvazo.qsd.ui.view.pullDown;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * PullDownScrollView的下拉头部：箭头、进度圈、提示语和上次刷新时间。
 */
public class PullDownElasticImp implements IPullDownElastic {
	private LinearLayout mLayout;
	private TextView mArrow;
	private ProgressBar mProgressBar;
	private TextView mTips;
	private TextView mLastUpdate;
	private int mHeight;

	public PullDownElasticImp(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeight = (int) (60 * density);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setGravity(Gravity.CENTER);

		int iconSize = (int) (24 * density);
		mArrow = new TextView(context);
		mArrow.setGravity(Gravity.CENTER);
		mArrow.setTextSize(18);
		mArrow.setTextColor(Color.parseColor("#999999"));
		mArrow.setText("↓");
		mLayout.addView(mArrow, new LinearLayout.LayoutParams(iconSize, iconSize));

		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		mLayout.addView(mProgressBar, new LinearLayout.LayoutParams(iconSize, iconSize));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mTips = new TextView(context);
		mTips.setTextSize(14);
		mTips.setTextColor(Color.parseColor("#666666"));
		mLastUpdate = new TextView(context);
		mLastUpdate.setTextSize(11);
		mLastUpdate.setTextColor(Color.parseColor("#999999"));
		mLastUpdate.setVisibility(View.GONE);
		texts.addView(mTips);
		texts.addView(mLastUpdate);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (10 * density);
		mLayout.addView(texts, lp);
		changeElasticState(DONE, false);
	}

	@Override
	public void showLastUpdate(int visibility) {
		mLastUpdate.setVisibility(visibility);
	}

	@Override
	public void showProgressBar(int visibility) {
		mProgressBar.setVisibility(visibility);
	}

	@Override
	public void showArrow(int visibility) {
		mArrow.setVisibility(visibility);
	}

	@Override
	public void setLastUpdateText(String text) {
		mLastUpdate.setText(text);
		showLastUpdate(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void startAnimation(Animation anim) {
		mArrow.startAnimation(anim);
	}

	@Override
	public void clearAnimation() {
		mArrow.clearAnimation();
	}

	@Override
	public View getElasticLayout() {
		return mLayout;
	}

	@Override
	public void setTips(String tips) {
		mTips.setText(tips);
	}

	/**
	 * isInAnimation为true时箭头转向(下拉与松开之间切换)
	 */
	@Override
	public void changeElasticState(int state, boolean isInAnimation) {
		switch (state) {
		case RELEASE_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			setTips("松开刷新");
			if (isInAnimation) {
				startAnimation(rotate(0, -180));
			}
			break;
		case PULL_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			setTips("下拉刷新");
			if (isInAnimation) {
				startAnimation(rotate(-180, 0));
			}
			break;
		case REFRESHING:
			clearAnimation();
			showArrow(View.GONE);
			showProgressBar(View.VISIBLE);
			setTips("正在刷新...");
			break;
		case DONE:
			clearAnimation();
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			setTips("下拉刷新");
			break;
		}
	}

	private Animation rotate(float from, float to) {
		RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	public int getElasticHeight() {
		return mHeight;
	}
}
