/*
 * Binds a caller-supplied list of DebtInfo records to list rows, reusing each inflated row through
 * a ViewHolder kept in the row's tag. Each row shows the title, rate, days left and amount, plus
 * an optional promotion label and badge. Tapping a row opens DetailActivity with that record as a
 * serializable extra. setData swaps the backing list, and two private helpers build and style a
 * pie chart from one record's amount and balance.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.ui.project.DetailActivity;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the caller's list object, so later changes
	 * the caller makes show up after notifyDataSetChanged.
	 */
	private List<DebtInfo> mLists = new ArrayList<DebtInfo>();
	private Context mContext;

	public ProjectAdapter(List<DebtInfo> list, Context context) {
		this.mLists = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// When the list is null this reports no rows, so getItem and getView never read the null
		// list.
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not follow items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and the findViewById lookups run only for a new row; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.project_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.project_name);
			viewHolder.rate = (TextView) convertView
					.findViewById(R.id.transfer_rate);
			viewHolder.rateOther = (TextView) convertView
					.findViewById(R.id.transfer_rate1);

			
			viewHolder.duration = (TextView) convertView
					.findViewById(R.id.duration);
			viewHolder.amount = (TextView) convertView
					.findViewById(R.id.amount);
			
			viewHolder.listNewImg = (Button) convertView.findViewById(R.id.list_new_img);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Colors and the badge background are reset on every bind, so a recycled row starts from
		// the same look whatever item it showed before.
		viewHolder.rate.setTextColor(mContext.getResources().getColor(R.color.color999999));
		viewHolder.duration.setTextColor(mContext.getResources().getColor(R.color.color999999));

		viewHolder.listNewImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_new2));

		final DebtInfo info = mLists.get(position);
		viewHolder.name.setText(info.getTitle());
		viewHolder.rate.setText(MyUtils.getNumber(info.getTransferRate() + "") + "%");
		// The promotion label is hidden first so a recycled row does not keep the previous item's
		// promotion.
		viewHolder.rateOther.setVisibility(View.GONE);
		// With a promotion, the main rate shows transfer minus promotion, and the extra label
		// shows the promotion, e.g. 9 and 1 give "8" and "+1" before MyUtils.getNumber formatting.
		if(info.getPromotionRate() != 0){
			viewHolder.rate.setText(MyUtils.getNumber(( info.getTransferRate() - info.getPromotionRate() ) + "") + "%");
			viewHolder.rateOther.setVisibility(View.VISIBLE);
			viewHolder.rateOther.setText("+"+ MyUtils.getNumber(info.getPromotionRate() + "") + "%");
		}
		viewHolder.duration.setText(info.getDaysLeft() + "天");
		
		// getAmount is an int, so this divides in integers: 125000 shows as "12万", and anything
		// under 10000 shows as "0万".
		viewHolder.amount.setText(info.getAmount()/10000 + "万");
		
		// The badge is hidden by default and shown only when the category description equals that
		// exact literal.
		viewHolder.listNewImg.setVisibility(View.GONE);
		if(info.getCategoryDesc() != null && !TextUtils.isEmpty(info.getCategoryDesc())){
			if(info.getCategoryDesc().equals("新手项目")){
				viewHolder.listNewImg.setVisibility(View.VISIBLE);
			}
		}
		
		// The listener is set again on every bind and captures this position's info, so a recycled
		// row opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("debtInfo", info);
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView rate;
		TextView rateOther;
		TextView duration;
		TextView amount;
		Button listNewImg;
	}

	public void setData(List<DebtInfo> mLists2) {
		this.mLists = mLists2;
	}
	/**
	 * Styles the chart as a ring with a centre label and no legend or description, then attaches
	 * the given data.
	 */
	private void showChart(PieChart pieChart, PieData pieData, DebtInfo info) {
		pieChart.setHoleRadius(90f);
		pieChart.setTransparentCircleRadius(14f);
		pieChart.setDrawCenterText(true);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(250);
		pieChart.setRotationEnabled(true);

		// The share is derived in int arithmetic from amount minus balance over amount; an amount
		// of zero throws ArithmeticException.
		int percentage = (info.getAmount() - info.getBalance())/info.getAmount()*100;
		pieChart.setCenterText(percentage+"%\n抢");
		pieChart.setCenterTextColor(mContext.getResources().getColor(R.color.colorffba00));
		pieChart.setCenterTextSize(14f);
		pieChart.setDescription("");
		pieChart.getLegend().setEnabled(false);
		pieChart.setData(pieData);
	}

	/**
	 * Builds count empty x labels and two slices, the percentage and its remainder to 100,
	 * coloured in that order.
	 */
	private PieData getPieData(int count, float range,DebtInfo info) {
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xValues.add("");
		}

		ArrayList<Entry> yValues = new ArrayList<Entry>();
		int percentage = (info.getAmount() - info.getBalance())/info.getAmount()*100;
		float quarterly1 = percentage;
		float quarterly2 = 100-percentage;

		yValues.add(new Entry(quarterly1, 0));
		yValues.add(new Entry(quarterly2, 1));

		// y轴的数据集合
		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		// 饼图的区块之间的间隙
		pieDataSet.setSliceSpace(0f);

		ArrayList<Integer> colors = new ArrayList<Integer>();

		// 饼图颜色
		colors.add(mContext.getResources().getColor(R.color.colorffba00));
		colors.add(mContext.getResources().getColor(R.color.colorffe498));

		pieDataSet.setColors(colors);
		
		//由于放大倍数不同，为使点击效果一致
		float density = mContext.getResources().getDisplayMetrics().densityDpi;
		// The selection shift scales with densityDpi over 160, e.g. 5 at 160 dpi and 15 at 480
		// dpi.
		float dimeneion = 5f * (density / 160);
		
		pieDataSet.setSelectionShift(dimeneion);

		PieData pieData = new PieData(xValues, pieDataSet);
		pieData.setDrawValues(false);

		return pieData;
	}
}
