/*
 * ExpandableListView with no added behaviour; it only declares the listener type that supplies the
 * pinned group-header view and updates it for the first visible group position.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 分组列表；OnHeaderUpdateListener提供置顶的组头视图，并按第一个可见组更新它。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
