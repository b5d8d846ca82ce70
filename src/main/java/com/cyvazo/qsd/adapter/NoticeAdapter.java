/*
 * Lists NewsInfo titles for one category fixed at construction; rows in the FAQ category hide the
 * date and all others show the creation time. Rows are recycled through a ViewHolder kept in the
 * tag.
 */
package com.cyvazo.qsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvazo.qsd.bean.NewsInfo;
import com.eldatro.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a news category; FAQ rows show the question alone, other rows also their date.
 */
public class NoticeAdapter extends BaseAdapter {
	private List<NewsInfo> mLists = new ArrayList<NewsInfo>();
	private Context mContext;
	/**
	 * Set only in the constructor; setData changes the rows but never the category.
	 */
	private String mCategory;

	public NoticeAdapter(List<NewsInfo> list, Context context, String category) {
		this.mLists = list;
		this.mContext = context;
		this.mCategory = category;
	}

	public void setData(List<NewsInfo> list) {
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
					R.layout.notice_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.notice_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NewsInfo info = mLists.get(position);
		viewHolder.name.setText(info.getTitle());
		// The check is case-sensitive and does not throw on a null category, which simply counts
		// as not FAQ.
		if ("FAQ".equals(mCategory)) {
			// Visibility is set in both branches because a recycled row may come from a list built
			// for the other category.
			viewHolder.time.setVisibility(View.GONE);
		} else {
			viewHolder.time.setVisibility(View.VISIBLE);
			viewHolder.time.setText(info.getGmtCreated());
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
	}
}
