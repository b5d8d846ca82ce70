// Stand-in for MPAndroidChart's Legend: keeps its settings; draws nothing, no network.
package com.github.mikephil.charting.components;

public class Legend {
	private boolean mEnabled = true;
	private LegendPosition mPosition = LegendPosition.RIGHT_OF_CHART;
	private float mXEntrySpace;
	private float mYEntrySpace;

	/**
	 * Only one position here; MPAndroidChart also offers others, such as BELOW_CHART_CENTER.
	 */
	public enum LegendPosition {
		RIGHT_OF_CHART
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}

	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}
}
