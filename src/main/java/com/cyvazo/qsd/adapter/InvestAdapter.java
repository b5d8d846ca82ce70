/*
 * Shows a user's investments as rows with title, annual rate, duration in days, invested amount,
 * payable interest and creation time. Rates and amounts are turned into strings and formatted by
 * MyUtils before their unit is added. Rows are recycled through a ViewHolder kept in the tag.
 * Tapping a row opens InvestDetailActivity, which receives only the order number.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvazo.qsd.bean.InvestInfo;
import com.cyvazo.qsd.ui.my.InvestDetailActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

public class InvestAdapter extends BaseAdapter {
	private List<InvestInfo> mLists = new ArrayList<InvestInfo>();
	private Context mContext;

	public InvestAdapter(List<InvestInfo> list, Context context) {
		this.mLists = list;
		this.mContext = context;
	}

	/**
	 * Only the list reference is replaced; the widget must be told that the data changed before it
	 * shows the new rows.
	 */
	public void setData(List<InvestInfo> list) {
		this.mLists = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
					R.layout.invest_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.invest_name);
			viewHolder.rate = (TextView) convertView.findViewById(R.id.rate_txt);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.duration_txt);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.amount_txt);
			viewHolder.interest = (TextView) convertView.findViewById(R.id.lixi_txt);
			viewHolder.time = (TextView) convertView.findViewById(R.id.invest_time_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// final so the listener below captures the record bound to this row; rebinding a recycled
		// row replaces the listener.
		final InvestInfo info = mLists.get(position);
		viewHolder.name.setText(info.getDebtTitle());
		// The numeric rate is first turned into a string by concatenation, because
		// MyUtils.getNumber takes text.
		viewHolder.rate.setText(MyUtils.getNumber(info.getAnnualRate() + "") + "%");
		viewHolder.duration.setText(info.getDuration() + "天");
		viewHolder.amount.setText(MyUtils.getNumber(info.getInvestAmount() + "") + "元");
		// Payable interest is formatted through MyUtils.setNumber, while the rate and the invested
		// amount use getNumber.
		viewHolder.interest.setText(MyUtils.setNumber(info.getPayableInterest() + "") + "元");
		viewHolder.time.setText(info.getGmtCreated());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The order number is the only extra passed to the detail screen.
				bundle.putString("orderNo", info.getOrderNo());
				Intent intent = new Intent(mContext, InvestDetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView rate;
		TextView duration;
		TextView amount;
		TextView interest;
		TextView time;
	}
}
