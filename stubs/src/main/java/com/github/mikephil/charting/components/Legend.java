// Small stand-in for MPAndroidChart's Legend, written from this project's calls: the labels of the line sets.
package com.github.mikephil.charting.components;

public class Legend {
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
