/*
 * Opens the launcher against the test server, waits for the home banner, prints the home title and
 * every visible text, then lays out and draws the whole window at 480×800 into a PNG file.
 */
package com.teltenex.laundry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (see README): runs the replacement server, opens the launcher
 * MainTabsActivity, prints what the screen shows and saves it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerBase {
	@Test
	public void start() throws Exception {
		MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		// Lets the home tab's server calls finish first.
		settle();
		View home = tabs.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
		// waitFor gives up silently after its tries, so a banner that never loads does not fail
		// the run.
		waitFor(() -> ((android.widget.ImageView) home.findViewById(R.id.adImage)).getDrawable() != null);
		// Lets the banner's fade-in end.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The root of the whole tab window, so the tab bar's texts are included too.
		View root = tabs.getWindow().getDecorView();
		System.out.println("Title: " + ((TextView) home.findViewById(R.id.title)).getText());
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Texts:" + texts);

		// Views must be measured and laid out at the fixed size before drawing, or they have no
		// size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Throws when the target directory does not exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to target/start.png");
	}

	private static void collect(View v, StringBuilder texts) {
		// A hidden or gone view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append(" [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
