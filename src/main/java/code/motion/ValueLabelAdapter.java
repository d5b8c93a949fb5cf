package code.motion;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordavo.chartview.LabelAdapter;

/**
 * Labels each chart value with its whole number.
 */
public class ValueLabelAdapter extends LabelAdapter {
	private final Context mContext;

	public enum LabelOrientation {
		VERTICAL
	}

	public ValueLabelAdapter(Context context, LabelOrientation orientation) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		label.setText(String.valueOf(Math.round(getItem(position))));
		label.setTextSize(10);
		// Beside a vertical axis: right-aligned, just left of the plot.
		label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		label.setPadding(0, 0, 4, 0);
		return label;
	}
}
