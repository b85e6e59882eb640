/* Stand-in for the byl date-picker wheel (com.byl.datepicker.wheelview), which no Maven registry
 * serves: a plain wheel picker. It shows the current item in the middle of its visible rows; a
 * tap on the upper or lower half moves up or down by one item. When the current item changes,
 * the scrolling listeners are told it started and finished. */
package com.byl.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private NumericWheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
	}

	/** Sets the items; the current item is kept within the new items. */
	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = limit(currentItem);
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item (kept within the items) and tells the scrolling listeners if it changed. */
	public void setCurrentItem(int index) {
		index = limit(index);
		if (index == currentItem) {
			return;
		}
		currentItem = index;
		invalidate();
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
			listener.onScrollingFinished(this);
		}
	}

	private int limit(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		return Math.max(0, Math.min(index, count - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rowHeight = (int) (paint.getTextSize() * 2);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rowHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || visibleItems <= 0) {
			return;
		}
		float rowHeight = (float) getHeight() / visibleItems;
		float textMiddle = (paint.ascent() + paint.descent()) / 2;
		for (int row = 0; row < visibleItems; row++) {
			int index = currentItem - visibleItems / 2 + row;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(index == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItemText(index), getWidth() / 2f,
					rowHeight * row + rowHeight / 2 - textMiddle, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			setCurrentItem(currentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
		}
		return true;
	}
}
