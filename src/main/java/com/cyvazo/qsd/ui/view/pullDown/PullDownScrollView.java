package com.cyvazo.qsd.ui.view.pullDown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新的外层容器：内容(通常是ScrollView)滚到顶部后继续下拉，露出setPullDownElastic给的头部，
 * 拉过头部高度松手即刷新，刷新完由finishRefresh收起。
 */
public class PullDownScrollView extends LinearLayout {
	private RefreshListener mRefreshListener;
	private IPullDownElastic mElastic;
	private int mState = IPullDownElastic.DONE;
	private float mDownY;
	private int mTouchSlop;

	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setPullDownElastic(IPullDownElastic elastic) {
		if (mElastic != null) {
			removeView(mElastic.getElasticLayout());
		}
		mElastic = elastic;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, elastic.getElasticHeight());
		lp.topMargin = -elastic.getElasticHeight();
		addView(elastic.getElasticLayout(), 0, lp);
	}

	/**
	 * 结束刷新，收起头部；lastUpdate显示为上次刷新时间，空串则不显示
	 */
	public void finishRefresh(String lastUpdate) {
		if (mElastic == null) {
			return;
		}
		mElastic.setLastUpdateText(lastUpdate);
		changeState(IPullDownElastic.DONE);
		setHeaderMargin(-mElastic.getElasticHeight());
	}

	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mElastic.getElasticLayout()) {
				return child;
			}
		}
		return null;
	}

	private void setHeaderMargin(int margin) {
		View header = mElastic.getElasticLayout();
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		header.setLayoutParams(lp);
	}

	private void changeState(int state) {
		if (state == mState) {
			return;
		}
		boolean turn = (mState == IPullDownElastic.PULL_To_REFRESH && state == IPullDownElastic.RELEASE_To_REFRESH)
				|| (mState == IPullDownElastic.RELEASE_To_REFRESH && state == IPullDownElastic.PULL_To_REFRESH);
		mState = state;
		mElastic.changeElasticState(state, turn);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			View content = getContent();
			if (ev.getY() - mDownY > mTouchSlop && (content == null || !content.canScrollVertically(-1))) {
				mDownY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return super.onTouchEvent(ev);
		}
		int height = mElastic.getElasticHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int pull = Math.max(0, (int) ((ev.getY() - mDownY) / 2));
			setHeaderMargin(pull - height);
			changeState(pull >= height ? IPullDownElastic.RELEASE_To_REFRESH : IPullDownElastic.PULL_To_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == IPullDownElastic.RELEASE_To_REFRESH && mRefreshListener != null) {
				changeState(IPullDownElastic.REFRESHING);
				setHeaderMargin(0);
				mRefreshListener.onRefresh(this);
			} else {
				changeState(IPullDownElastic.DONE);
				setHeaderMargin(-height);
			}
			break;
		}
		return true;
	}
}
