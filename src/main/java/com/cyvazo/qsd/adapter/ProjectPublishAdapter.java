/*
 * Shows DebtInfo transfer listings as rows of title, rate, days left, amount, progress percentage
 * and status text. When a promotion rate is present, the rate is split into a base part and a
 * separate bonus shown beside it. Rows are recycled through a ViewHolder kept in the tag.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectPublishAdapter extends BaseAdapter {
	private List<DebtInfo> mLists = new ArrayList<DebtInfo>();
	private Context mContext;

	public ProjectPublishAdapter(List<DebtInfo> list, Context context) {
		this.mLists = list;
		this.mContext = context;
	}

	/**
	 * Only the list reference is replaced; the widget is not told by this method that the data
	 * changed.
	 */
	public void setData(List<DebtInfo> list) {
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
					R.layout.project_publish_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.project_name);
			viewHolder.rate = (TextView) convertView.findViewById(R.id.transfer_rate);
			viewHolder.rateOther = (TextView) convertView.findViewById(R.id.transfer_rate1);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
			viewHolder.progress = (TextView) convertView.findViewById(R.id.project_progress_txt);
			viewHolder.status = (TextView) convertView.findViewById(R.id.project_detail_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DebtInfo info = mLists.get(position);
		viewHolder.name.setText(info.getTitle());
		// By default the full transfer rate is shown and the bonus view is hidden, so a recycled
		// row does not keep a previous item's bonus.
		viewHolder.rate.setText(MyUtils.getNumber(info.getTransferRate() + "") + "%");
		viewHolder.rateOther.setVisibility(View.GONE);
		// A non-zero promotion rate is subtracted from the shown base rate and displayed
		// separately, so a transfer rate of 10 with a promotion of 2 shows as 8% and +2%.
		if (info.getPromotionRate() != 0) {
			viewHolder.rate.setText(MyUtils.getNumber((info.getTransferRate() - info.getPromotionRate()) + "") + "%");
			viewHolder.rateOther.setVisibility(View.VISIBLE);
			viewHolder.rateOther.setText("+" + MyUtils.getNumber(info.getPromotionRate() + "") + "%");
		}
		// Days left are shown with a day suffix and no formatting.
		viewHolder.duration.setText(info.getDaysLeft() + "天");
		// The amount is divided by 10000 before the ten-thousand unit suffix is added, so 50000 is
		// shown as five of that unit.
		viewHolder.amount.setText(info.getAmount() / 10000 + "万");
		viewHolder.progress.setText(info.getPercent() + "%");
		viewHolder.status.setText(info.getStatusDesc());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView rate;
		TextView rateOther;
		TextView duration;
		TextView amount;
		TextView progress;
		TextView status;
	}
}
