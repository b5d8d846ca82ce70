/*
 * Lists DinghbRecordInfo entries as transfers in or out, with a label, time, signed amount and
 * status for each. The business status decides the direction: statuses 1 and 2 mark a settled
 * transfer out, which is labelled by settlement type and shows principal plus interest; any other
 * status is a transfer in, labelled by pay type and given a pay-status text. Tapping a row opens
 * IntoResActivity with a result code that depends on the direction, the whole record and its
 * duration.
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

import com.cyvazo.qsd.bean.DinghbRecordInfo;
import com.cyvazo.qsd.ui.dinghb.IntoResActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

public class DinghbRecordAdapter extends BaseAdapter {
	/**
	 * Declared as Object elements, but getView casts every element to DinghbRecordInfo.
	 */
	private List<Object> mLists = new ArrayList<Object>();
	private Context mContext;

	public DinghbRecordAdapter(List<Object> list, Context context) {
		this.mLists = list;
		this.mContext = context;
	}

	public void setData(List<Object> list, int type) {
		this.mLists = list;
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
					R.layout.wallet_record_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.flag = (TextView) convertView.findViewById(R.id.into_flag);
			viewHolder.time = (TextView) convertView.findViewById(R.id.into_time);
			viewHolder.money = (TextView) convertView.findViewById(R.id.into_money);
			viewHolder.status = (TextView) convertView.findViewById(R.id.into_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each element must be a DinghbRecordInfo; any other type throws ClassCastException here.
		// The variable is final so the click listener can capture it.
		final DinghbRecordInfo info = (DinghbRecordInfo) mLists.get(position);
		// 交易状态 1:用户赎回 and 2:系统赎回 are settled, so the row is the transfer out.
		final boolean settled = info.getBusinessStatus() == 1 || info.getBusinessStatus() == 2;
		if (settled) {
			// Settlement type 1 and 2 name the destination; any other value gets the generic
			// transfer-out label.
			switch (info.getSettlementType()) {
			case 1:
				viewHolder.flag.setText("转出到日薪宝");
				break;
			case 2:
				viewHolder.flag.setText("转出到余额");
				break;
			default:
				viewHolder.flag.setText("转出");
				break;
			}
			// Settled rows are timed by their end date, while incoming rows use their creation
			// time.
			viewHolder.time.setText(info.getEndDate());
			// The row shows minus the sum of paid amount and interest as computed by MyUtils.add,
			// so a payout of 1000 with 5 interest appears as a negative 1005.
			viewHolder.money.setText("-" + MyUtils.add(Double.valueOf(info.getPayAmount()),
					Double.valueOf(info.getInterest())));
			// The colour is set in both branches so a recycled row never keeps the other
			// direction's colour.
			viewHolder.money.setTextColor(0xFF333333);
			// A settled row always shows success, whatever its pay status is.
			viewHolder.status.setText("成功");
		} else {
			// Pay types 1 to 3 name the source of the money; any other value gets the generic
			// transfer-in label.
			switch (info.getPayType()) {
			case 1:
				viewHolder.flag.setText("银行卡转入");
				break;
			case 2:
				viewHolder.flag.setText("余额转入");
				break;
			case 3:
				viewHolder.flag.setText("日薪宝转入");
				break;
			default:
				viewHolder.flag.setText("转入");
				break;
			}
			viewHolder.time.setText(info.getGmtCreated());
			viewHolder.money.setText("+" + info.getPayAmount());
			viewHolder.money.setTextColor(0xFFEE3C2A);
			// 支付状态，-1:失败,1:待付款,2:支付成功,3:确认中
			switch (info.getPayStatus()) {
			case 1:
				viewHolder.status.setText("待付款");
				break;
			case 2:
				// A completed payment still shows failure when the business status is -1; every
				// other business status shows success.
				viewHolder.status.setText(info.getBusinessStatus() == -1 ? "失败" : "成功");
				break;
			case 3:
				viewHolder.status.setText("确认中");
				break;
			default:
				// Every unlisted pay status, including -1, shows failure.
				viewHolder.status.setText("失败");
				break;
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Result code 3 is sent for a settled row and 2 for an incoming one;
				// putSerializable needs the record to be Serializable.
				bundle.putInt("result", settled ? 3 : 2);
				bundle.putSerializable("recordInfo", info);
				bundle.putString("duration", info.getDuration());
				Intent intent = new Intent(mContext, IntoResActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView flag;
		TextView time;
		TextView money;
		TextView status;
	}
}
