/*
 * Shows DebtRecordInfo records as read-only rows of phone, invested amount in yuan and creation
 * time; no click handling is attached. A row is inflated only when no recycled view is given, and
 * its child views are cached in a ViewHolder kept in the row's tag.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DebtRecordInfo;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

public class BidRecordAdapter extends BaseAdapter {
	private List<DebtRecordInfo> mLists = new ArrayList<DebtRecordInfo>();
	private Context mContext;

	public BidRecordAdapter(List<DebtRecordInfo> list, Context context) {
		this.mLists = list;
		this.mContext = context;
	}

	/**
	 * Swaps in the new list reference; the widget redraws only when it is told that the data
	 * changed.
	 */
	public void setData(List<DebtRecordInfo> list) {
		this.mLists = list;
	}

	@Override
	public int getCount() {
		// A null list gives a count of zero rather than an exception.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bid_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.phone = (TextView) convertView.findViewById(R.id.phone_txt);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.amount_txt);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on every bind, so nothing from a recycled row's previous record is
		// left behind.
		DebtRecordInfo info = mLists.get(position);
		viewHolder.phone.setText(info.getPhone());
		// The amount is joined to the unit suffix in its own string form, with no MyUtils
		// formatting.
		viewHolder.amount.setText(info.getInvestAmount() + "元");
		viewHolder.time.setText(info.getGmtCreated());
		return convertView;
	}

	class ViewHolder {
		TextView phone;
		TextView amount;
		TextView time;
	}
}
