package com.cyvazo.qsd.ui.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 精选理财列表的内容容器，只作整体显示或隐藏，不带下拉刷新。
 */
public class PullToRefreshLayout1 extends RelativeLayout {

	public PullToRefreshLayout1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
