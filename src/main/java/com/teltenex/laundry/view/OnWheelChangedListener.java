/*
 * Called by WheelView after its current item changes, with the old and new indexes.
 */
package com.teltenex.laundry.view;

/**
 * 滚轮当前项改变时的回调
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
