/*
 * Shows RedEnvelopeInfo entries as either red envelopes or interest coupons, as the class comment
 * describes, using one row layout for both. mType decides which fields fill the discount, name and
 * rule views, and isUse decides whether the use button appears. Rows are recycled through a
 * ViewHolder kept in the tag.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvazo.qsd.bean.RedEnvelopeInfo;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * type 1 lists red envelopes (an amount), 2 interest coupons (a rate for some days); isUse marks
 * the list the user picks one from for an investment.
 */
public class RedPackAdapter extends BaseAdapter {
	private List<RedEnvelopeInfo> mLists = new ArrayList<RedEnvelopeInfo>();
	private Context mContext;
	/**
	 * Fixed at construction; every row shows the use view or none of them do.
	 */
	private boolean isUse;
	/**
	 * Stays 1, meaning red envelopes, until setData passes another type.
	 */
	private int mType = 1;

	public RedPackAdapter(List<RedEnvelopeInfo> list, Context context, boolean isUse) {
		this.mLists = list;
		this.mContext = context;
		this.isUse = isUse;
	}

	/**
	 * The type must arrive with its list, because the same info objects are read differently for
	 * each type.
	 */
	public void setData(List<RedEnvelopeInfo> list, int type) {
		this.mLists = list;
		this.mType = type;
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
					R.layout.red_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.discount = (TextView) convertView.findViewById(R.id.redEnvelopeDiscount_txt);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name_txt);
			viewHolder.rule = (TextView) convertView.findViewById(R.id.use_rule_txt);
			viewHolder.use = (TextView) convertView.findViewById(R.id.use_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		RedEnvelopeInfo info = mLists.get(position);
		// Only type 2 is rendered as a coupon; any other type is treated as a red envelope.
		if (mType == 2) {
			viewHolder.discount.setText("+" + MyUtils.getNumber(info.getRate() + "") + "%");
			viewHolder.name.setText("加息券");
			// A coupon with zero days lasts for the whole term.
			viewHolder.rule.setText(info.getUseDays() == 0 ? "全程加息" : "加息" + info.getUseDays() + "天");
		} else {
			// The red-envelope discount is used both as the headline figure and inside the
			// deduction rule.
			viewHolder.discount.setText("¥" + info.getDiscount());
			viewHolder.name.setText("红包");
			viewHolder.rule.setText("投资时抵扣" + info.getDiscount() + "元");
		}
		viewHolder.use.setVisibility(isUse ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView discount;
		TextView name;
		TextView rule;
		TextView use;
	}
}
