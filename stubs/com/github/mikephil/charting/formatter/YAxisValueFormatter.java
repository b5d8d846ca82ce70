// Stand-in for MPAndroidChart's y-axis label formatter; no network.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
	String getFormattedValue(float value, YAxis yAxis);
}
