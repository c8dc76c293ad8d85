// Small stand-in for MPAndroidChart's LineData, written from this project's calls: the line sets of a chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
	private final List<LineDataSet> dataSets;

	public LineData(LineDataSet... sets) {
		// The list is fixed-size, so adding a set throws here, unlike MPAndroidChart, which copies
		// the sets into a growable list.
		dataSets = Arrays.asList(sets);
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}
}
