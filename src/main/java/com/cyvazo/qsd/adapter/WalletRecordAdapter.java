/*
 * Lists WalletRecordInfo entries as transfers in, transfers out or earnings, each with a label,
 * signed amount, finish time and status. The kind is decided by a non-zero payType, then a
 * non-zero operationChannel, and a record with neither is earnings. Transfers open
 * WalletResActivity with a result code and the record; earnings rows are made unclickable.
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

import com.cyvazo.qsd.bean.WalletRecordInfo;
import com.cyvazo.qsd.ui.wallet.WalletResActivity;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

public class WalletRecordAdapter extends BaseAdapter {
	/**
	 * Declared as Object elements, but getView casts every element to WalletRecordInfo.
	 */
	private List<Object> mLists = new ArrayList<Object>();
	private Context mContext;

	public WalletRecordAdapter(List<Object> list, Context context) {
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

		// Each element must be a WalletRecordInfo, or this cast throws ClassCastException; it is
		// final so the listener can capture it.
		final WalletRecordInfo info = (WalletRecordInfo) mLists.get(position);
		// A transfer in carries how it was paid (payType), a transfer out where it went
		// (operationChannel); a record with neither is the day's earnings.
		int result = 0;
		// payType is checked first, so a record with both fields non-zero is shown as a transfer
		// in.
		if (info.getPayType() != 0) {
			// Result code 3 marks a transfer in and is passed on to the result screen.
			result = 3;
			switch (info.getPayType()) {
			case 1:
				viewHolder.flag.setText("银行卡转入");
				break;
			case 2:
				viewHolder.flag.setText("余额转入");
				break;
			case 4:
				viewHolder.flag.setText("定活宝转入");
				break;
			default:
				viewHolder.flag.setText("转入");
				break;
			}
			viewHolder.money.setText("+" + info.getAmount());
			viewHolder.money.setTextColor(0xFFEE3C2A);
		} else if (info.getOperationChannel() != 0) {
			// Result code 4 marks a transfer out.
			result = 4;
			switch (info.getOperationChannel()) {
			case 1:
				viewHolder.flag.setText("转出到余额");
				break;
			case 2:
				viewHolder.flag.setText("转出到银行卡");
				break;
			// Every channel other than 1 and 2 gets this label.
			default:
				viewHolder.flag.setText("转出到定活宝");
				break;
			}
			viewHolder.money.setText("-" + info.getAmount());
			viewHolder.money.setTextColor(0xFF333333);
		} else {
			viewHolder.flag.setText("收益");
			viewHolder.money.setText("+" + info.getAmount());
			viewHolder.money.setTextColor(0xFFEE3C2A);
		}
		// Every kind of record is timed by its finish time.
		viewHolder.time.setText(info.getFinishedTime());
		// Status 1 is processing and 2 is success; every other value shows failure.
		switch (info.getStatus()) {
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

		// Earnings rows drop the listener and then clear clickability, because setOnClickListener
		// makes a view clickable even when given null, and a recycled row may still hold a
		// transfer's listener.
		if (result == 0) {
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			// The mutable result is copied into a final local so the anonymous listener can
			// capture it.
			final int resultType = result;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("result", resultType);
					bundle.putSerializable("recordInfo", info);
					Intent intent = new Intent(mContext, WalletResActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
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
