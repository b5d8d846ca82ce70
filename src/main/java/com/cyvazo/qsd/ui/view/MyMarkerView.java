/*
 * Chart marker for a highlighted entry: refreshContent writes the entry's value with up to two
 * decimals and a percent sign, and the offsets centre the marker horizontally above the point.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.eldatro.demo.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;

/**
 * 收益率折线图上选中点的提示框，显示该点的利率(最多两位小数)，位于点的正上方。
 */
public class MyMarkerView extends MarkerView {
	/**
	 * '#.##' drops trailing zeros: 5.5 shows as '5.5%' and 5.126 as '5.13%'.
	 */
	private final DecimalFormat mFormat = new DecimalFormat("#.##");
	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		tvContent.setText(mFormat.format(e.getVal()) + "%");
	}

	@Override
	public int getXOffset(float xpos) {
		// Shifting left by half the width centres the marker on the point's x.
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset(float ypos) {
		return -getHeight();
	}
}
