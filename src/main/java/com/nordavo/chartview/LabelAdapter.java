package com.nordavo.chartview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the labels of a chart axis: the chart gives it the values at its grid lines and takes a
 * view for each.
 */
public abstract class LabelAdapter {
	private double[] mValues;

	void setValues(double[] values) {
		mValues = values;
	}

	public double getItem(int position) {
		return mValues[position];
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
