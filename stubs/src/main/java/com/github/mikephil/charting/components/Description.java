// Small stand-in for MPAndroidChart's Description, written from this project's calls: the text in a chart's corner.
package com.github.mikephil.charting.components;

public class Description {
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getText() {
		return "Description Label";
	}
}
