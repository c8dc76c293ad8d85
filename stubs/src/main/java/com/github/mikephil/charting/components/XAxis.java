// Small stand-in for MPAndroidChart's XAxis, written from this project's calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
