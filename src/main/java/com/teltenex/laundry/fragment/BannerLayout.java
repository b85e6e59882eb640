/*
 * A frame layout that shows one child view at a time and can step to the next one on a timer.
 * onFinishInflate gives each child a click listener that reports its index, then shows the first
 * child. startScroll schedules the repeating next runnable, stopScroll removes it, and scrolling
 * records which of the two was called last.
 */
package com.teltenex.laundry.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The home banner: shows one child at a time, turns to the next every 3 s while scrolling, and
 * tells the listener which child was tapped.
 */
public class BannerLayout extends FrameLayout {
	public interface OnItemClickListener {
		void onClick(int index, View childview);
	}

	private OnItemClickListener onItemClickListener;
	private int current;
	private boolean scrolling;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			show(current + 1);
			// Reschedules itself, so the banner keeps cycling until stopScroll removes the
			// callback.
			postDelayed(this, 3000);
		}
	};

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onClick(index, v);
					}
				}
			});
		}
		show(0);
	}

	private void show(int index) {
		// The modulo wraps past the last child. With 3 children, index 3 shows child 0.
		current = index % getChildCount();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void startScroll() {
		scrolling = true;
		postDelayed(next, 3000);
	}

	public void stopScroll() {
		scrolling = false;
		removeCallbacks(next);
	}
}
