// Stand-in for the kankan wheel widget's OnWheelScrollListener: told when a scroll starts and when it has settled.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
