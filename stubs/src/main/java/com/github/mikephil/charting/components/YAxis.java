// Small stand-in for MPAndroidChart's YAxis, written from this project's calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
