/*
 * Builds the timeline rows of one investment: each OrderInterest gives a row's date, and the row's
 * position picks its label. The first and last rows also take an amount from the InvestInfo set
 * alongside the list, and they leave it blank while that info is missing. Rows are recycled
 * through a ViewHolder kept in the tag, so every bind resets the amount text.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvazo.qsd.bean.InvestInfo;
import com.cyvazo.qsd.bean.OrderInterest;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row 0 is the purchase (its end date is the order's creation date); the rows after it are the
 * interest payments, the last of which also returns the principal.
 */
public class InvestBuyAdapter extends BaseAdapter {
	private List<OrderInterest> mLists = new ArrayList<OrderInterest>();
	private Context mContext;
	/**
	 * Stays null until setData is called, and while it is null the first and last rows show no
	 * amount.
	 */
	private InvestInfo mInfo;

	public InvestBuyAdapter(List<OrderInterest> list, Context context) {
		this.mLists = list;
		this.mContext = context;
	}

	/**
	 * The list and the investment are replaced together so the labels and amounts always describe
	 * the same order.
	 */
	public void setData(List<OrderInterest> list, InvestInfo info) {
		this.mLists = list;
		this.mInfo = info;
	}

	@Override
	public int getCount() {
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
					R.layout.invest_buy_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.repay_num_txt);
			viewHolder.time = (TextView) convertView.findViewById(R.id.repay_time_txt);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.amount_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OrderInterest order = mLists.get(position);
		viewHolder.time.setText(order.getEndDate());
		// Cleared first because middle rows set no amount and a recycled view may still hold text
		// from the first or last row.
		viewHolder.amount.setText("");
		// The position-0 check comes first, so a one-row list shows only the purchase row and
		// never the maturity row.
		if (position == 0) {
			viewHolder.name.setText("投资成功");
			if (mInfo != null) {
				viewHolder.amount.setText("投资" + MyUtils.getNumber(mInfo.getInvestAmount() + "") + "元");
			}
		} else if (position == mLists.size() - 1) {
			// The final row takes the principal and the total payable interest from mInfo, not
			// from its OrderInterest.
			viewHolder.name.setText("到期还本付息");
			if (mInfo != null) {
				viewHolder.amount.setText("本金" + MyUtils.getNumber(mInfo.getInvestAmount() + "") + "元，收益"
						+ MyUtils.setNumber(mInfo.getPayableInterest() + "") + "元");
			}
		} else {
			// Middle rows are numbered by their position; with four rows the labels are purchase,
			// period 1, period 2 and maturity.
			viewHolder.name.setText("第" + position + "期付息");
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView amount;
	}
}
