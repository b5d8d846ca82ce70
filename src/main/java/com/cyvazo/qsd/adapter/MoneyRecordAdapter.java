/*
 * Shows money records of three kinds in one list layout, as the class comment describes. The label
 * and the fields shown depend on each item's runtime class: FundInfo rows show their type name and
 * hide the status, while every other item is treated as a RechargeLog and labelled by mType, with
 * a status text. Rows are recycled through a ViewHolder kept in the tag, so the status view's
 * visibility is set on every bind.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvazo.qsd.bean.FundInfo;
import com.cyvazo.qsd.bean.RechargeLog;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * type 1 lists fund flows (FundInfo), 2 recharges and 3 withdrawals (both RechargeLog).
 */
public class MoneyRecordAdapter extends BaseAdapter {
	private List<Object> mLists = new ArrayList<Object>();
	private Context mContext;
	/**
	 * Defaults to 1, and it is read only to label RechargeLog rows.
	 */
	private int mType = 1;

	public MoneyRecordAdapter(List<Object> list, Context context) {
		this.mLists = list;
		this.mContext = context;
	}

	public MoneyRecordAdapter(List<Object> list, Context context, int type) {
		this(list, context);
		this.mType = type;
	}

	/**
	 * The list and its type must be set together, because the type decides how RechargeLog rows
	 * are labelled.
	 */
	public void setData(List<Object> list, int type) {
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
					R.layout.money_record_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.flag = (TextView) convertView.findViewById(R.id.recharge_flag);
			viewHolder.time = (TextView) convertView.findViewById(R.id.recharge_time);
			viewHolder.money = (TextView) convertView.findViewById(R.id.recharge_money);
			viewHolder.status = (TextView) convertView.findViewById(R.id.recharge_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Object item = mLists.get(position);
		// The branch is chosen by the item's class, not by mType, so FundInfo items render the
		// same way under any type.
		if (item instanceof FundInfo) {
			FundInfo info = (FundInfo) item;
			viewHolder.flag.setText(info.getTypeName());
			viewHolder.time.setText(info.getGmtCreated());
			viewHolder.money.setText(info.getAmount() + "元");
			// Hidden here and shown again in the other branch, because a recycled row may come
			// from the other kind of item.
			viewHolder.status.setVisibility(View.GONE);
		} else {
			// Every non-FundInfo element must be a RechargeLog, or this cast throws
			// ClassCastException.
			RechargeLog log = (RechargeLog) item;
			// Only type 3 gets the withdrawal label; types 1 and 2 and any other value get the
			// recharge label.
			viewHolder.flag.setText(mType == 3 ? "提现" : "充值");
			viewHolder.time.setText(log.getGmtCreated());
			viewHolder.money.setText(log.getAmount() + "元");
			viewHolder.status.setVisibility(View.VISIBLE);
			// Status 1 is processing and 2 is success; every other value is shown as failure.
			switch (log.getStatus()) {
			case 1:
				viewHolder.status.setText("处理中");
				break;
			case 2:
				viewHolder.status.setText("成功");
				break;
			default:
				viewHolder.status.setText("失败");
				break;
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView flag;
		TextView time;
		TextView money;
		TextView status;
	}
}
