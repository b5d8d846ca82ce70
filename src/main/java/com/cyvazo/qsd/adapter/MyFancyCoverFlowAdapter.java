/*
 * Supplies CoverFlowItem entries to the cover-flow widget, each shown as a single text whose
 * colour reflects the item's selected flag. setSelected updates these flags on the shared items,
 * and the next time the views are built they pick up the new colour. Views are recycled through a
 * ViewHolder kept in the tag.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvazo.qsd.bean.CoverFlowItem;
import com.cyvazo.qsd.ui.view.fancycoverflow.FancyCoverFlowAdapter;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

public class MyFancyCoverFlowAdapter extends FancyCoverFlowAdapter {
	/**
	 * This holds the very list passed to the constructor, so the flags set by setSelected are
	 * visible to anyone else holding the same items.
	 */
	private List<CoverFlowItem> mLists = new ArrayList<CoverFlowItem>();
	private Context mContext;

	public MyFancyCoverFlowAdapter(Context context, List<CoverFlowItem> list) {
		this.mContext = context;
		this.mLists = list;
	}

	/**
	 * Marks exactly the item at the given index and clears all others; an index outside the list,
	 * such as -1, clears them all. Views change colour only when they are bound again.
	 */
	public void setSelected(int position) {
		for (int i = 0; i < mLists.size(); i++) {
			mLists.get(i).setSelected(i == position);
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero items.
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (reusableView == null) {
			reusableView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fancycoverflow, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) reusableView.findViewById(R.id.rate_txt);
			reusableView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) reusableView.getTag();
		}

		CoverFlowItem item = mLists.get(position);
		viewHolder.name.setText(item.getName());
		// The colour is read from the item's flag on every bind, so a recycled view always matches
		// its current item.
		viewHolder.name.setTextColor(item.isSelected() ? 0xFFEE3C2A : 0xFF999999);
		return reusableView;
	}

	class ViewHolder {
		TextView name;
	}
}
