/*
 * Pull-to-refresh ListView: a header is added as position 0 and hidden by a negative top padding,
 * and onTouchEvent tracks the pull distance while the list is at its top, moving a small state
 * machine through pull, release, refreshing and done while updating header text and padding.
 * Releasing past the header height calls onRefresh, and the caller ends it with onRefreshComplete.
 * An upward swipe longer than the touch slop that ends with the last row visible calls the
 * load-more listener. The list registers itself as scroll listener to keep firstItemIndex current.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView。第0行是刷新头部，所以数据行从位置1开始。
 * 另设OnScrollListener的页面须自己把firstVisibleItem写回firstItemIndex。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/**
	 * Finger movement is divided by this, so the header moves half as far as the finger.
	 */
	private static final int RATIO = 2;

	/**
	 * Written by onScroll; pull tracking only starts while this is 0.
	 */
	public int firstItemIndex;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True once the current gesture has a pull start point in startY; reset on UP and CANCEL.
	 */
	private boolean isRecored;
	private int startY;
	/**
	 * Y at touch-down, compared with the UP position to detect an upward swipe for load-more.
	 */
	private int downY;
	private int touchSlop;
	private OnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		headView.setGravity(Gravity.CENTER_HORIZONTAL);
		tipsTextview = new TextView(context);
		tipsTextview.setTextSize(14);
		tipsTextview.setTextColor(Color.parseColor("#666666"));
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setTextSize(11);
		lastUpdatedTextView.setTextColor(Color.parseColor("#999999"));
		headView.addView(tipsTextview);
		headView.addView(lastUpdatedTextView);
		tipsTextview.setText("下拉刷新");
		// Measured with unspecified specs before any layout so the header's natural height is
		// known up front.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Includes top and bottom padding: with a 60 px measured height and 30 px padding this is
		// 120, the top padding becomes -120+30 = -90, and the header's visible height is 60-90+30
		// = 0.
		headContentHeight = headView.getMeasuredHeight() + 2 * padding;
		headView.setPadding(0, -headContentHeight + padding, 0, padding);
		// Added as a non-selectable header, so adapter rows start at list position 1.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			if (firstItemIndex == 0 && state != REFRESHING) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull can begin mid-gesture if the list reaches the top while the finger is still
			// moving.
			if (!isRecored && firstItemIndex == 0 && state != REFRESHING) {
				isRecored = true;
				startY = y;
			}
			// Without a refresh listener the header never moves, so no refresh can start.
			if (isRecored && state != REFRESHING && refreshListener != null) {
				// E.g. with headContentHeight 120, a 300 px drag gives distance 150, which passes
				// 120 and switches to release-to-refresh; setHeadPadding(30) then shows the whole
				// header plus 30 px of extra space.
				int distance = (y - startY) / RATIO;
				if (distance > 0) {
					changeHeaderViewByState(distance >= headContentHeight ? RELEASE_To_REFRESH : PULL_To_REFRESH);
					setHeadPadding(distance - headContentHeight);
				} else if (state != DONE) {
					changeHeaderViewByState(DONE);
					setHeadPadding(-headContentHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The refreshing state keeps padding 0 so the full header stays visible until
			// onRefreshComplete.
			if (state == RELEASE_To_REFRESH) {
				changeHeaderViewByState(REFRESHING);
				setHeadPadding(0);
				refreshListener.onRefresh();
			} else if (state == PULL_To_REFRESH) {
				changeHeaderViewByState(DONE);
				setHeadPadding(-headContentHeight);
			} else if (loadMoreListener != null && state == DONE && downY - y > touchSlop
					&& getAdapter() != null && getLastVisiblePosition() >= getAdapter().getCount() - 1) {
				loadMoreListener.OnLoadMore();
			}
			isRecored = false;
			break;
		}
		// Always passes the event on so normal scrolling still works.
		return super.onTouchEvent(event);
	}

	private void setHeadPadding(int top) {
		// The same base padding as in the constructor is added, so
		// setHeadPadding(-headContentHeight) restores the hidden resting state.
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		headView.setPadding(0, top + padding, 0, padding);
	}

	private void changeHeaderViewByState(int newState) {
		state = newState;
		switch (state) {
		case RELEASE_To_REFRESH:
			tipsTextview.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	/**
	 * 刷新结束，收起头部并记下刷新时间
	 */
	public void onRefreshComplete() {
		// Resets the state to DONE so the next pull is accepted again.
		changeHeaderViewByState(DONE);
		setHeadPadding(-headContentHeight);
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}
}
