/*
 * Binds SevenRate.Data entries to rows that each show a date, a rate and a progress bar. The bar
 * is scaled against a maximum rate string supplied through setData. Rows are recycled through a
 * ViewHolder kept in the tag.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvazo.qsd.bean.SevenRate;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per day: the date, the rate and a bar whose length is the rate against the highest rate.
 */
public class WalletRateAdapter extends BaseAdapter {
	private List<SevenRate.Data> mLists = new ArrayList<SevenRate.Data>();
	private Context mContext;
	/**
	 * Stays null until setData supplies it; while it is null or empty, every bar stays at zero.
	 */
	private String mMaxRate;

	public WalletRateAdapter(List<SevenRate.Data> list, Context context) {
		this.mLists = list;
		this.mContext = context;
	}

	/**
	 * The list and its maximum are set together so the bars are scaled against the same data they
	 * show.
	 */
	public void setData(List<SevenRate.Data> list, String maxRate) {
		this.mLists = list;
		this.mMaxRate = maxRate;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
					R.layout.wallet_rate_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView.findViewById(R.id.rate_date_txt);
			viewHolder.rate = (TextView) convertView.findViewById(R.id.rate_value_txt);
			viewHolder.bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SevenRate.Data data = mLists.get(position);
		viewHolder.date.setText(data.getRateDate());
		viewHolder.rate.setText(data.getRate() + "%");
		// Starts at zero so that a missing or non-positive maximum leaves the bar empty.
		int progress = 0;
		// The check for a positive maximum keeps the division below from ever dividing by zero.
		if (!TextUtils.isEmpty(mMaxRate) && Double.parseDouble(mMaxRate) > 0) {
			// The rate is scaled to a percentage of the maximum and rounded, so 3.5 against a
			// maximum of 4.2 gives 3.5*100/4.2 = 83.3, which is set as 83; the highest rate gives
			// 100.
			progress = (int) Math.round(Double.parseDouble(data.getRate()) * 100 / Double.parseDouble(mMaxRate));
		}
		viewHolder.bar.setProgress(progress);
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView rate;
		ProgressBar bar;
	}
}
