// Small stand-in for MPAndroidChart's LineChart, written from this project's calls (odometrfragment's
// speed and altitude charts, FragmentOdometr): a View that draws the line sets of its LineData over a
// grid, with y labels left and right, x labels below, legend and description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.Locale;

public class LineChart extends View {
	private static final int LABELS = 6;
	private LineData data;
	private String noDataText = "No chart data available.";
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dp = context.getResources().getDisplayMetrics().density;
		text.setTextSize(10 * dp);
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Description getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		if (data != null)
			for (LineDataSet set : data.getDataSets())
				for (Entry e : set.getEntries()) {
					xMin = Math.min(xMin, e.getX());
					xMax = Math.max(xMax, e.getX());
					yMin = Math.min(yMin, e.getY());
					yMax = Math.max(yMax, e.getY());
				}
		// This branch is also taken when data is set but holds no entries, whereas the library
		// shows this text only for null data and otherwise draws an empty chart.
		if (xMin > xMax) {
			text.setColor(Color.rgb(247, 189, 51));
			text.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, text);
			return;
		}
		float space = (yMax - yMin) * 0.1f;
		if (space == 0) space = Math.max(1f, Math.abs(yMax) * 0.1f);
		yMin -= space;
		yMax += space;
		if (xMax == xMin) xMax = xMin + 1;

		float textH = text.getTextSize() + 2 * dp;
		float left = getPaddingLeft() + 4 * dp, right = getWidth() - getPaddingRight() - 4 * dp;
		float top = getPaddingTop() + 4 * dp, bottom = getHeight() - getPaddingBottom() - 4 * dp;
		float labelW = Math.max(text.measureText(format(yMax)), text.measureText(format(yMin))) + 4 * dp;
		if (showLabels(axisLeft)) left += labelW;
		if (showLabels(axisRight)) right -= labelW;
		if (legend.isEnabled() || description.isEnabled()) bottom -= textH;
		if (showLabels(xAxis)) bottom -= textH;
		if (right <= left || bottom <= top) return;

		// grid and labels
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(1);
		line.setColor(Color.LTGRAY);
		// The y values split the padded range evenly into five steps, whereas the library rounds
		// its label interval to a significant value and may show a different number of labels.
		for (int i = 0; i < LABELS; i++) {
			String v = format(yMin + (yMax - yMin) * i / (LABELS - 1));
			float y = bottom - (bottom - top) * i / (LABELS - 1);
			if (axisLeft.isEnabled()) canvas.drawLine(left, y, right, y, line);
			drawLabel(canvas, axisLeft, v, left - 2 * dp, y + text.getTextSize() / 3, Paint.Align.RIGHT);
			drawLabel(canvas, axisRight, v, right + 2 * dp, y + text.getTextSize() / 3, Paint.Align.LEFT);
		}
		for (int i = 0; i < LABELS; i++) {
			float x = left + (right - left) * i / (LABELS - 1);
			if (xAxis.isEnabled()) canvas.drawLine(x, top, x, bottom, line);
			drawLabel(canvas, xAxis, format(xMin + (xMax - xMin) * i / (LABELS - 1)), x, bottom + textH - 2 * dp,
					i == 0 ? Paint.Align.LEFT : i == LABELS - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
		}

		// lines
		canvas.save();
		canvas.clipRect(left, top - 4 * dp, right, bottom + 4 * dp);
		text.setTextAlign(Paint.Align.CENTER);
		for (LineDataSet set : data.getDataSets()) {
			Path path = new Path();
			boolean first = true;
			for (Entry e : set.getEntries()) {
				float x = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
				float y = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
				if (first) path.moveTo(x, y);
				else path.lineTo(x, y);
				first = false;
			}
			line.setStyle(Paint.Style.STROKE);
			line.setColor(set.getColor());
			line.setStrokeWidth(set.getLineWidth() * dp);
			canvas.drawPath(path, line);
			line.setStyle(Paint.Style.FILL);
			text.setColor(set.getColor());
			for (Entry e : set.getEntries()) {
				float x = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
				float y = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
				// This draws a plain filled dot of 3dp radius, smaller than the library's default
				// circle, which also has a hole.
				if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, 3 * dp, line);
				if (set.isDrawValuesEnabled()) canvas.drawText(format(e.getY()), x, y - 5 * dp, text);
			}
		}
		canvas.restore();

		// legend and description under the chart
		float base = getHeight() - getPaddingBottom() - 4 * dp;
		text.setColor(Color.BLACK);
		if (legend.isEnabled()) {
			float x = left;
			text.setTextAlign(Paint.Align.LEFT);
			for (LineDataSet set : data.getDataSets()) {
				if (set.getLabel() == null) continue;
				line.setColor(set.getColor());
				canvas.drawRect(x, base - text.getTextSize() * 0.8f, x + text.getTextSize() * 0.8f, base, line);
				x += text.getTextSize() + 2 * dp;
				canvas.drawText(set.getLabel(), x, base, text);
				x += text.measureText(set.getLabel()) + 8 * dp;
			}
		}
		if (description.isEnabled()) {
			text.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description.getText(), right, base, text);
		}
	}

	private boolean showLabels(AxisBase axis) {
		return axis.isEnabled() && axis.isDrawLabelsEnabled();
	}

	private void drawLabel(Canvas canvas, AxisBase axis, String label, float x, float y, Paint.Align align) {
		if (!showLabels(axis)) return;
		text.setColor(Color.DKGRAY);
		text.setTextAlign(align);
		canvas.drawText(label, x, y, text);
	}

	private static String format(float v) {
		return Math.abs(v - Math.round(v)) < 0.05f ? String.valueOf(Math.round(v)) : String.format(Locale.US, "%.1f", v);
	}
}
