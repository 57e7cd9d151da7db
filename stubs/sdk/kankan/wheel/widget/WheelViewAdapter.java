// Stand-in for the kankan wheel widget's WheelViewAdapter: what WheelView asks of its items.
package kankan.wheel.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/** The view of item index; convertView is an earlier item view that may be reused. */
	View getItem(int index, View convertView, ViewGroup parent);

	/** The view shown in slots before the first and after the last item, or null for none. */
	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
