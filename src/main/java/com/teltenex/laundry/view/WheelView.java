/*
 * A custom view that draws a vertical wheel of adapter items. Its height is measured as a number
 * of rows twice the text size, with the current item in the middle row. setCurrentItem is the one
 * place the selection changes: it clamps the index, redraws and notifies every registered
 * listener. Touch input only reaches it through the release of a tap.
 */
package com.teltenex.laundry.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择控件：当前项显示在可见行的中间，点击上半部分或下半部分向上或向下移动一项。
 * 当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	/**
	 * An odd count keeps the current item exactly centred. With 5 rows, two items show above it
	 * and two below.
	 */
	private int visibleItems = 5;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Paint.Align.CENTER);
		// The 18sp text size also sets the row height in onMeasure, so it must be set before the
		// first measure.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// A layout pass is needed because the measured height depends on the row count.
		requestLayout();
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** 设置当前项（限制在数据范围内），改变时通知监听器 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Clamps into [0, count-1]. For 3 items, index 5 becomes 2 and -1 becomes 0. With no
		// adapter or no items, the result is always 0.
		index = Math.max(0, Math.min(index, count - 1));
		// An unchanged index causes no redraw and no callback, so listeners never see equal old
		// and new values.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows are twice the text size in pixels. resolveSize lets the parent's spec cap or fix
		// this height.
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
		// ascent is negative and descent positive, so subtracting their midpoint puts the text's
		// visual centre on the row's centre line.
		float textMiddle = (paint.ascent() + paint.descent()) / 2;
		for (int row = 0; row < visibleItems; row++) {
			// With 5 rows and current item 0, rows 0 and 1 map to -2 and -1 and are skipped,
			// leaving blank space above the centre.
			int index = currentItem - visibleItems / 2 + row;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(index == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f,
					rowHeight * row + rowHeight / 2 - textMiddle, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release acts, so a press-and-drag counts as one tap. Returning true for every
		// event is what makes the view receive the later ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			// Releasing above the midline moves back one item and below it moves forward one.
			// setCurrentItem clamps at the ends.
			setCurrentItem(currentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
		}
		return true;
	}
}
