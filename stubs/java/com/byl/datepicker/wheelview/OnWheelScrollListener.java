/* Stand-in for the byl date-picker wheel (com.byl.datepicker.wheelview), which no Maven registry
 * serves: told when a WheelView starts and finishes moving to another item. */
package com.byl.datepicker.wheelview;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
