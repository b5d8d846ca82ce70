/*
 * Shows a fixed array of strings, and in selection mode it colours the chosen entry differently
 * from the rest. setSelect stores both the mode and the chosen index, and the views read them the
 * next time they are bound.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatro.demo.R;

/**
 * A list of texts, one of which can be marked as the selected one.
 */
public class StringAdapter extends BaseAdapter {
	private String[] mStrings;
	private Context mContext;
	private boolean isSelect;
	/**
	 * An index of -1 means nothing is chosen.
	 */
	private int mPosition = -1;

	public StringAdapter(Context context, String[] strings, boolean isSelect) {
		this.mContext = context;
		this.mStrings = strings;
		this.isSelect = isSelect;
	}

	/**
	 * The highlight needs both a true flag and a matching index; calling this with false turns it
	 * off whatever index is stored.
	 */
	public void setSelect(boolean isSelect, int position) {
		this.isSelect = isSelect;
		this.mPosition = position;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows.
		return mStrings != null ? mStrings.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mStrings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.string_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.string_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null entry is shown as empty text.
		viewHolder.text.setText(mStrings[position] != null ? mStrings[position] : "");
		// The colour is set on every bind so a recycled row loses an earlier highlight.
		viewHolder.text.setTextColor(isSelect && position == mPosition ? 0xFFEE3C2A : 0xFF333333);
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
