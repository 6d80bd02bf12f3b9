package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel widget's scrolling listener: told when a selection on the wheel
 * starts and when it has finished.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
