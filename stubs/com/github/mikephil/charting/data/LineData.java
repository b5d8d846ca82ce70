// Stand-in for MPAndroidChart's LineData: keeps its x values and data set; draws nothing, no network.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
	private List<String> mXVals;
	private LineDataSet mDataSet;
	private boolean mHighlightEnabled = true;

	public LineData(List<String> xVals, LineDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public int getXValCount() {
		return mXVals.size();
	}
}
