/*
 * Holds a series' points in the order they were added, with a line color that is opaque black
 * unless set and a line width of 1 unless set. ChartView reads these through the package-private
 * getters and sorts a copy of the points by x before drawing.
 */
package com.nordavo.chartview;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through points, drawn by ChartView in x order.
 */
public class LinearSeries {
	private final List<LinearPoint> mPoints = new ArrayList<LinearPoint>();
	private int mLineColor = 0xFF000000;
	private float mLineWidth = 1;

	public void addPoint(LinearPoint point) {
		mPoints.add(point);
	}

	public void setLineColor(int color) {
		mLineColor = color;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	List<LinearPoint> getPoints() {
		return mPoints;
	}

	int getLineColor() {
		return mLineColor;
	}

	float getLineWidth() {
		return mLineWidth;
	}

	public static class LinearPoint {
		final double x;
		final double y;

		public LinearPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}
}
