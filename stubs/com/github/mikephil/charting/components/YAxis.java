// Stand-in for MPAndroidChart's YAxis: keeps its settings; draws nothing, no network.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {
	private boolean mEnabled = true;
	private boolean mStartAtZero = true;
	private float mGridDashLength;
	private float mGridDashSpace;
	private float mGridDashPhase;
	private boolean mDrawGridLines = true;
	private int mGridColor;
	private boolean mDrawLimitLinesBehindData;
	private float mTextSize;
	private int mTextColor;
	private int mLabelCount;
	private boolean mForceLabels;
	private float mAxisMaxValue = Float.NaN;
	private float mAxisMinValue = Float.NaN;
	private YAxisValueFormatter mValueFormatter;
	private int mAxisLineColor;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setStartAtZero(boolean startAtZero) {
		mStartAtZero = startAtZero;
	}

	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		mGridDashLength = lineLength;
		mGridDashSpace = spaceLength;
		mGridDashPhase = phase;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public void setDrawLimitLinesBehindData(boolean enabled) {
		mDrawLimitLinesBehindData = enabled;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	/**
	 * The count is kept as given; MPAndroidChart clamps it to the range 2 to 25.
	 */
	public void setLabelCount(int count, boolean force) {
		mLabelCount = count;
		mForceLabels = force;
	}

	public void setAxisMaxValue(float max) {
		mAxisMaxValue = max;
	}

	public void setAxisMinValue(float min) {
		mAxisMinValue = min;
	}

	public void setValueFormatter(YAxisValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}
}
