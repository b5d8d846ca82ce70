/*
 * Draggable floating icon: createFloatView adds it hidden to the activity content view at the
 * right edge. show and hide toggle its visibility, and removeFloatView detaches it. Touches move
 * it vertically once past the touch slop, and a tap without movement opens SubjectActivity with
 * the title and url stored in SharedPreferences.
 */
package com.cyvazo.qsd.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 浮在页面右侧的活动图标，可上下拖动；点击打开保存的活动页(floatUrl、floatTitle)。
 */
public class FloatView extends ImageView {
	private float mDownY;
	private int mDownTop;
	private boolean mMoved;
	private final int mTouchSlop;

	public FloatView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 把图标加到页面上(先不显示)，top为离页面顶部的像素
	 */
	public void createFloatView(String imgUrl, int top) {
		// A 60dp square: at density 3 that is 180 px, with a right margin of 30 px.
		int size = (int) (60 * getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.TOP);
		lp.topMargin = top;
		lp.rightMargin = size / 6;
		setScaleType(ScaleType.FIT_CENTER);
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(imgUrl, this);
		}
		setVisibility(View.GONE);
		// The context must be an Activity, and the content view must take FrameLayout layout
		// params, because onTouchEvent casts them.
		ViewGroup content = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView()
				.findViewById(android.R.id.content);
		content.addView(this, lp);
	}

	public void showFloatView() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void hideFloatView() {
		setVisibility(View.GONE);
	}

	public void removeFloatView() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			mDownTop = lp.topMargin;
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - mDownY;
			// Movement within the slop still counts as a tap. Once past it, the gesture stays a
			// drag until the next ACTION_DOWN.
			if (Math.abs(dy) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				int max = ((View) getParent()).getHeight() - getHeight();
				// Clamped to between 0 and parent height minus view height. With a 1000 px parent,
				// a 180 px icon, start 700 and dy 200, the result 900 becomes 820.
				lp.topMargin = Math.max(0, Math.min(max, (int) (mDownTop + dy)));
				setLayoutParams(lp);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				openActivity();
			}
			break;
		}
		// Consuming every event keeps the DOWN, MOVE and UP sequence coming to this view.
		return true;
	}

	private void openActivity() {
		// The prefs file is named after the package; missing keys give empty strings.
		SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		Bundle bundle = new Bundle();
		bundle.putString("title", sp.getString("floatTitle", ""));
		bundle.putString("url", sp.getString("floatUrl", ""));
		Intent intent = new Intent(getContext(), SubjectActivity.class);
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}
}
