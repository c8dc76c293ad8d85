// Small stand-in for MPAndroidChart's AxisBase, written from this project's calls: whether an axis and its labels show.
package com.github.mikephil.charting.components;

public class AxisBase {
	private boolean enabled = true;
	private boolean drawLabels = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}
}
