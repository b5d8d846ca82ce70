// Stand-in for MPAndroidChart's PieChart: a View that keeps the data and settings it is given and draws
// nothing of its own; no network.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
	private PieData mData;
	private final Legend mLegend = new Legend();
	private String mDescription;
	private float mHoleRadius;
	private float mTransparentCircleRadius;
	private boolean mDrawCenterText;
	private boolean mDrawHole;
	private boolean mDrawSliceText;
	private float mRotationAngle;
	private boolean mRotationEnabled;
	private boolean mUsePercentValues;
	private boolean mTouchEnabled = true;
	private String mCenterText;
	private int mCenterTextColor;
	private float mCenterTextSize;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		mData = data;
		invalidate();
	}

	public PieData getData() {
		return mData;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadius = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setDrawSliceText(boolean enabled) {
		mDrawSliceText = enabled;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	public void setCenterTextColor(int color) {
		mCenterTextColor = color;
	}

	public void setCenterTextSize(float size) {
		mCenterTextSize = size;
	}

	/**
	 * Both durations are ignored and the view is only invalidated at once; MPAndroidChart animates
	 * the chart from nothing to full over the given milliseconds.
	 */
	public void animateXY(int durationMillisX, int durationMillisY) {
		invalidate();
	}
}
