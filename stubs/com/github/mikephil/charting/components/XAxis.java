// Stand-in for MPAndroidChart's XAxis: keeps its settings; draws nothing, no network.
package com.github.mikephil.charting.components;

public class XAxis {
	/**
	 * Starts at BOTTOM, while MPAndroidChart's x axis defaults to TOP.
	 */
	private XAxisPosition mPosition = XAxisPosition.BOTTOM;
	private float mYOffset;
	private int mGridColor;
	private boolean mDrawGridLines = true;
	private int mSpaceBetweenLabels;
	private float mTextSize;
	private int mTextColor;
	private int mAxisLineColor;

	/**
	 * Only BOTTOM here; MPAndroidChart also has TOP, BOTH_SIDED and the inside positions.
	 */
	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public void setYOffset(float offset) {
		mYOffset = offset;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
		mSpaceBetweenLabels = spaceCharacters;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}
}
