// Stand-in for the kankan wheel widget's ArrayWheelAdapter: one centred text line per array element.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine();
			view.setTextColor(Color.parseColor("#333333"));
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
		}
		view.setText(String.valueOf(items[index]));
		return view;
	}
}
