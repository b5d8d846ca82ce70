// Stand-in for MPAndroidChart's PieData: keeps its x values and data set; draws nothing, no network.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {
	private List<String> mXVals;
	private PieDataSet mDataSet;
	private boolean mDrawValues = true;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}
}
