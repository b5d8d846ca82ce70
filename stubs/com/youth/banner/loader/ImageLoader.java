// Stand-in for the youth banner library's image loader base: makes an ImageView per image and leaves the
// loading to displayImage; no network of its own.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
	public ImageView createImageView(Context context) {
		return new ImageView(context);
	}

	public abstract void displayImage(Context context, Object path, ImageView imageView);
}
