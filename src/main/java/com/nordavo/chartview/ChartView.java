/*
 * Each change of series or label adapter calls refresh, which recomputes the x and y bounds over
 * all points and gives the label adapter one value per grid line. It keeps child i as the label
 * view for grid line i. onLayout then centers each child on its line, and onDraw paints the grid
 * and then each series through plotX and plotY. Those read the bounds fields, which are set only
 * in refresh.
 */
package com.nordavo.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nordavo.chartview.LinearSeries.LinearPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws its series as lines, scaled so that the lowest and highest x and y of all their points
 * span the plot, over horizontal grid lines, with the left label adapter's labels for the values
 * at the grid lines on its left.
 */
public class ChartView extends ViewGroup {
	/**
	 * Sorts a series' points by x so they are drawn left to right, whatever order they were added
	 * in.
	 */
	private static final Comparator<LinearPoint> BY_X = new Comparator<LinearPoint>() {
		@Override
		public int compare(LinearPoint a, LinearPoint b) {
			return Double.compare(a.x, b.x);
		}
	};

	// The chart's settings, named as its attributes in R; sizes in pixels.
	private final int gridLineColor = 0xFF999999;
	private final int gridLineWidth;
	private final int gridLinesHorizontal = 4;
	private final int leftLabelWidth;
	private final int topLabelHeight;
	private final int bottomLabelHeight;

	private final List<LinearSeries> mSeries = new ArrayList<LinearSeries>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LabelAdapter mLeftLabelAdapter;
	private double mMinX, mMaxX, mMinY, mMaxY;

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Kept at one pixel or more so the lines show on low-density screens; density 1.5 rounds
		// to 2.
		gridLineWidth = Math.max(1, Math.round(density));
		leftLabelWidth = Math.round(40 * density);
		topLabelHeight = bottomLabelHeight = Math.round(8 * density);
		setWillNotDraw(false);
	}

	public void addSeries(LinearSeries series) {
		mSeries.add(series);
		refresh();
	}

	public void clearSeries() {
		mSeries.clear();
		refresh();
	}

	public void setLeftLabelAdapter(LabelAdapter adapter) {
		mLeftLabelAdapter = adapter;
		refresh();
	}

	private void refresh() {
		// The bounds start crossed at the infinities, so the first point sets both min and max;
		// with no points they stay crossed.
		mMinX = mMinY = Double.POSITIVE_INFINITY;
		mMaxX = mMaxY = Double.NEGATIVE_INFINITY;
		for (LinearSeries series : mSeries) {
			for (LinearPoint point : series.getPoints()) {
				mMinX = Math.min(mMinX, point.x);
				mMaxX = Math.max(mMaxX, point.x);
				mMinY = Math.min(mMinY, point.y);
				mMaxY = Math.max(mMaxY, point.y);
			}
		}
		// With no series, or only empty ones, every bound becomes 0, and span later counts each
		// zero range as 1.
		if (mMinX > mMaxX) {
			mMinX = mMaxX = mMinY = mMaxY = 0;
		}
		if (mLeftLabelAdapter != null) {
			// One value per grid line, from the top one down.
			double[] values = new double[gridLinesHorizontal + 1];
			for (int i = 0; i <= gridLinesHorizontal; i++) {
				// Example: y from 200 to 1200 over 4 lines gives 1200, 950, 700, 450 and 200, top
				// line first.
				values[i] = mMaxY - (mMaxY - mMinY) * i / gridLinesHorizontal;
			}
			mLeftLabelAdapter.setValues(values);
			// Each frame refreshes the chart, so the adapter gets the labels back to reuse.
			for (int i = 0; i < values.length; i++) {
				// The current child at index i is passed as convertView, so the adapter can update
				// it in place; only a different view replaces that child.
				View old = getChildAt(i), label = mLeftLabelAdapter.getView(i, old, this);
				if (label != old) {
					if (old != null) removeViewAt(i);
					addView(label, i);
				}
			}
		}
		// requestLayout makes onLayout place the labels again; invalidate repaints the lines.
		requestLayout();
		invalidate();
	}

	private float gridY(int line) {
		return topLabelHeight + (getHeight() - topLabelHeight - bottomLabelHeight) * (float) line / gridLinesHorizontal;
	}

	private static double span(double min, double max) {
		// A zero or reversed range counts as 1, so all-equal values plot at the low edge instead
		// of dividing by zero.
		return max > min ? max - min : 1;
	}

	private float plotX(double x) {
		// Maps mMinX to the label column's edge and mMaxX to the view's right edge; x 5 of 0..10
		// on a view 240 wide with 40-pixel labels gives 40 + 0.5 * 200 = 140.
		return leftLabelWidth + (float) ((x - mMinX) / span(mMinX, mMaxX)) * (getWidth() - leftLabelWidth);
	}

	private float plotY(double y) {
		// y grows upward: mMinY lands on the bottom grid line and mMaxY on the top one.
		return gridY(gridLinesHorizontal) - (float) ((y - mMinY) / span(mMinY, mMaxY)) * (gridY(gridLinesHorizontal) - gridY(0));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View label = getChildAt(i);
			// Labels get exactly the label column's width and as much height as they ask for.
			label.measure(MeasureSpec.makeMeasureSpec(leftLabelWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Child i is centered on grid line i, so the order of the children has to match the
			// order of the lines.
			int top = Math.round(gridY(i)) - label.getMeasuredHeight() / 2;
			label.layout(0, top, leftLabelWidth, top + label.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(gridLineColor);
		mPaint.setStrokeWidth(gridLineWidth);
		for (int i = 0; i <= gridLinesHorizontal; i++) {
			canvas.drawLine(leftLabelWidth, gridY(i), getWidth(), gridY(i), mPaint);
		}
		for (LinearSeries series : mSeries) {
			// A sorted copy is drawn, so the series keeps its own points in the order they were
			// added.
			List<LinearPoint> points = new ArrayList<LinearPoint>(series.getPoints());
			Collections.sort(points, BY_X);
			mPaint.setColor(series.getLineColor());
			mPaint.setStrokeWidth(series.getLineWidth());
			// Each segment joins a point to the one before it, so a series with fewer than two
			// points draws nothing.
			for (int i = 1; i < points.size(); i++) {
				LinearPoint a = points.get(i - 1), b = points.get(i);
				canvas.drawLine(plotX(a.x), plotY(a.y), plotX(b.x), plotY(b.y), mPaint);
			}
		}
	}
}
