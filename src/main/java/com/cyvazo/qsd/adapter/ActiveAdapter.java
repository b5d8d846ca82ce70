/*
 * Binds BannerInfo records to list rows that each show an image loaded through Glide, a name, a
 * start-to-end date range and an ended or ongoing status. A row is inflated only when no recycled
 * view is passed in; otherwise its child views come back from the ViewHolder stored in the row's
 * tag. Each time a row is bound, the status is worked out again by comparing the parsed end date
 * with the current clock. Tapping a row opens SubjectActivity with the item's name and URL.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvazo.qsd.bean.BannerInfo;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.eldatro.demo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActiveAdapter extends BaseAdapter {
	private List<BannerInfo> mLists = new ArrayList<BannerInfo>();
	private Context mContext;

	public ActiveAdapter(List<BannerInfo> list, Context context) {
		this.mLists = list;
		this.mContext = context;
	}

	/**
	 * Only the list reference is replaced; this method does not itself ask the widget to redraw.
	 */
	public void setData(List<BannerInfo> list) {
		this.mLists = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows instead of throwing.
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
					R.layout.active_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.active_img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.active_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.active_time);
			viewHolder.status = (TextView) convertView.findViewById(R.id.active_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the listener created below can capture it; a new listener is installed
		// on every bind, so a recycled row always opens the item it currently shows.
		final BannerInfo info = mLists.get(position);
		Glide.with(mContext).load(info.getImg()).into(viewHolder.img);
		viewHolder.name.setText(info.getName());
		// getDay cuts both dates to their first ten characters, so a yyyy-MM-dd HH:mm:ss value is
		// shown as yyyy-MM-dd.
		viewHolder.time.setText("活动时间：" + getDay(info.getPutawayDate()) + " 至 " + getDay(info.getEndDate()));
		// Text and colour are set in both branches because a recycled row may still carry the
		// other status from its previous item.
		if (isEnded(info.getEndDate())) {
			viewHolder.status.setText("已结束");
			viewHolder.status.setTextColor(0xFF999999);
		} else {
			viewHolder.status.setText("进行中");
			viewHolder.status.setTextColor(0xFFEE3C2A);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", info.getName());
				bundle.putString("url", info.getUrl());
				Intent intent = new Intent(mContext, SubjectActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Returns the first ten characters, which is the date part of a yyyy-MM-dd HH:mm:ss string;
	 * shorter strings are returned unchanged and null becomes an empty string.
	 */
	private String getDay(String date) {
		if (date == null) {
			return "";
		}
		return date.length() > 10 ? date.substring(0, 10) : date;
	}

	/**
	 * An end date that is null or fails to parse counts as not ended, so that item is shown as
	 * ongoing.
	 */
	private boolean isEnded(String endDate) {
		if (endDate == null) {
			return false;
		}
		try {
			// A string that does not match yyyy-MM-dd HH:mm:ss, such as a date with no time part,
			// throws ParseException and falls into the catch.
			Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate);
			return end.before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Holds the row's child views in its tag so that findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		ImageView img;
		TextView name;
		TextView time;
		TextView status;
	}
}
