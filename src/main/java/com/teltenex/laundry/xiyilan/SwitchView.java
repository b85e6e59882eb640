/*
 * A custom on/off switch drawn as a rounded pill, green when on and light gray when off, with a
 * white knob at the matching end. Without a listener, a tap flips isOpened directly. With one, the
 * tap only reports the wanted direction.
 */
package com.teltenex.laundry.xiyilan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch of the checkout's points. A tap tells the listener which way the user wants it;
 * the listener sets the state with setOpened.
 */
public class SwitchView extends View {

	public boolean isOpened;
	private OnStateChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnStateChangedListener {
		void toggleToOn(View v);

		void toggleToOff(View v);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the view toggles itself; otherwise the state is left alone
				// until the listener calls setOpened.
				if (listener == null) {
					setOpened(!isOpened);
				} else if (isOpened) {
					listener.toggleToOff(SwitchView.this);
				} else {
					listener.toggleToOn(SwitchView.this);
				}
			}
		});
	}

	public void setOpened(boolean opened) {
		isOpened = opened;
		invalidate();
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(isOpened ? 0xff4CDA64 : Color.LTGRAY);
		// Corner radii of half the height make the ends fully round.
		canvas.drawRoundRect(0, 0, w, h, h / 2f, h / 2f, paint);
		paint.setColor(Color.WHITE);
		// The knob's centre sits half a height in from the chosen end. Its radius is 2 pixels
		// short of that, leaving a coloured rim.
		canvas.drawCircle(isOpened ? w - h / 2f : h / 2f, h / 2f, h / 2f - 2, paint);
	}
}
