/*
 * Stand-in for the afinal library's FinalBitmap, which no registry serves. It hands the image
 * loading on to Picasso.
 */
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class FinalBitmap {
	private final Context context;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void display(ImageView imageView, String url) {
		Picasso.with(context).load(url).into(imageView);
	}
}
