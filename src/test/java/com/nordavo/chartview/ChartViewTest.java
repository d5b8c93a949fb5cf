/*
 * Builds a ChartView with the app's value labels and checks that its five labels follow the y
 * range as series are added and cleared. It then lays the chart out at 240 by 116, draws it into a
 * bitmap and samples pixels on and off the expected line.
 */
package com.nordavo.chartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import code.motion.ValueLabelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {
	private static final int BLUE = 0xFF0000FF;

	private static LinearSeries series(double... xy) {
		LinearSeries series = new LinearSeries();
		series.setLineColor(BLUE);
		series.setLineWidth(3);
		// The arguments are read as x, y pairs.
		for (int i = 0; i < xy.length; i += 2) series.addPoint(new LinearSeries.LinearPoint(xy[i], xy[i + 1]));
		return series;
	}

	private static String label(ChartView chart, int i) {
		return ((TextView) chart.getChildAt(i)).getText().toString();
	}

	@Test
	public void allPointsSpanThePlotAndLinesFollowX() {
		ChartView chart = new ChartView(RuntimeEnvironment.getApplication(), null);
		chart.setLeftLabelAdapter(new ValueLabelAdapter(RuntimeEnvironment.getApplication(), ValueLabelAdapter.LabelOrientation.VERTICAL));
		chart.addSeries(series(0, 200, 5, 1200, 10, 200));
		assertEquals(5, chart.getChildCount());
		assertEquals("1200", label(chart, 0));
		assertEquals("700", label(chart, 2));
		assertEquals("200", label(chart, 4));
		chart.addSeries(series(0, -300, 1, 0));
		// The added series lowers the minimum to -300 while the top stays at 1200.
		assertEquals("-300", label(chart, 4));
		chart.clearSeries();
		// These are the same points as before but added out of x order, so drawing has to sort
		// them.
		chart.addSeries(series(0, 200, 10, 200, 5, 1200));

		// The plot is x 40..240 and y 8..108 (labels 40 px wide on the left, 8 px above and below).
		chart.layout(0, 0, 240, 116);
		Bitmap bitmap = Bitmap.createBitmap(240, 116, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		// In x order the line rises from (0, 200) to (5, 1200) and falls to (10, 200), through
		// (2.5, 700) and (7.5, 700), at (90, 58) and (190, 58); nothing runs along the bottom.
		assertEquals(BLUE, bitmap.getPixel(90, 58));
		assertEquals(BLUE, bitmap.getPixel(190, 58));
		// Drawn in the order added, the segment from (0, 200) to (10, 200) would run along y 108
		// with a 3-pixel stroke and cover this pixel.
		assertNotEquals(BLUE, bitmap.getPixel(140, 107));
	}
}
