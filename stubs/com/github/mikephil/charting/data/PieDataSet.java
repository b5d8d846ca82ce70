// Stand-in for MPAndroidChart's PieDataSet: keeps its entries and settings; draws nothing, no network.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
	private List<Entry> mEntries;
	private String mLabel;
	private float mSliceSpace;
	private float mSelectionShift;
	private List<Integer> mColors;

	public PieDataSet(List<Entry> entries, String label) {
		mEntries = entries;
		mLabel = label;
	}

	/**
	 * Kept as given; MPAndroidChart clamps the space to 0 to 20 dp and stores it in pixels.
	 */
	public void setSliceSpace(float space) {
		mSliceSpace = space;
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	public void setSelectionShift(float shift) {
		mSelectionShift = shift;
	}
}
