// Stand-in for MPAndroidChart's LineChart: a View that keeps the data and settings it is given and draws
// nothing of its own; every x value counts as visible. No network.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends View {
	private LineData mData;
	private final Legend mLegend = new Legend();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private MarkerView mMarkerView;
	private String mDescription;
	private int mBorderColor;
	private boolean mTouchEnabled = true;
	private boolean mDragEnabled = true;
	private boolean mScaleEnabled = true;
	private boolean mPinchZoom;
	private boolean mDrawGridBackground;
	private int mGridBackgroundColor;
	private boolean mAutoScaleMinMax;
	private Highlight mHighlight;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public LineData getData() {
		return mData;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setMarkerView(MarkerView markerView) {
		mMarkerView = markerView;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setGridBackgroundColor(int color) {
		mGridBackgroundColor = color;
	}

	public void setAutoScaleMinMaxEnabled(boolean enabled) {
		mAutoScaleMinMax = enabled;
	}

	/**
	 * Gives the last x index whatever the zoom or scroll, or -1 with no data; MPAndroidChart works
	 * it out from the right edge of the current viewport.
	 */
	public int getHighestVisibleXIndex() {
		return mData == null ? -1 : mData.getXValCount() - 1;
	}

	/**
	 * Any indices are kept as given, even out of range or with no data; MPAndroidChart clears the
	 * highlight instead when an index falls outside the data.
	 */
	public void highlightValue(int xIndex, int dataSetIndex) {
		mHighlight = new Highlight(xIndex, dataSetIndex);
		invalidate();
	}
}
