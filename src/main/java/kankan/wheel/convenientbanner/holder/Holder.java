/*
 * Holder contract: build a view, then bind position data into it.
 */
package kankan.wheel.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
