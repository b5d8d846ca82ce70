// Stand-in for MPAndroidChart's LineDataSet: keeps its entries and settings; draws nothing, no network.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
	private List<Entry> mEntries;
	private String mLabel;
	private boolean mDrawCubic;
	private float mCubicIntensity;
	private boolean mDrawFilled;
	private boolean mDrawCircles;
	private boolean mDrawCircleHole;
	private boolean mHighlightEnabled = true;
	private int mHighLightColor;
	private int mFillColor;
	private int mCircleColor;
	private float mLineWidth;
	private float mCircleSize;
	private int mColor;
	private boolean mDrawValues = true;

	public LineDataSet(List<Entry> entries, String label) {
		mEntries = entries;
		mLabel = label;
	}

	public void setDrawCubic(boolean enabled) {
		mDrawCubic = enabled;
	}

	/**
	 * Kept as given; MPAndroidChart clamps the intensity to 0.05 to 1.
	 */
	public void setCubicIntensity(float intensity) {
		mCubicIntensity = intensity;
	}

	public void setDrawFilled(boolean filled) {
		mDrawFilled = filled;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	/**
	 * Kept as given in dp; MPAndroidChart limits the width to 0.2 to 10 and converts it to pixels.
	 */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}
}
