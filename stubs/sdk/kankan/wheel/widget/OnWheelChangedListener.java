// Stand-in for the kankan wheel widget's OnWheelChangedListener: told each time the current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
