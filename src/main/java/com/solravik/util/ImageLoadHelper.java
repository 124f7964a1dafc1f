/*
 * Shows remote images in ImageViews through one AsyncImageLoader per helper, using each view's tag
 * to ignore results for a URL it no longer shows. loadImage tags the view with the URL, then
 * either draws a cached bitmap at once or waits for the callback. The callback redraws only if the
 * tag still matches, then reveals that request's progress layout and the shared contentLayout.
 */
package com.solravik.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageLoadHelper {

	/**
	 * Shared by every instance; each loadImage call replaces progressLayout, while pending
	 * callbacks keep the layout given with their own request.
	 */
	public static LinearLayout progressLayout = null;
	/**
	 * Static and shared by every helper; set visible by callbacks after a matching load.
	 */
	public static LinearLayout contentLayout = null;

	private static AsyncImageLoader.ImageLoadCallback createCallback(final ImageView imageView){
		final LinearLayout requestLayout = progressLayout;
		return new AsyncImageLoader.ImageLoadCallback() {
			@Override
			public void onImageLoaded(String imageUrl, Bitmap bitmap) {

				// A reused view may have been retagged with another URL since the request, and the
				// stale bitmap is then dropped; a failed load arrives as null and clears the
				// image.
				if (imageUrl.equals(imageView.getTag().toString())){
					imageView.setImageBitmap(bitmap);
					if (requestLayout != null)
						requestLayout.setVisibility(View.VISIBLE);
					if (contentLayout != null)
						contentLayout.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	AsyncImageLoader loader = new AsyncImageLoader();

	public void loadImage(ImageView imageView, String imageUrl, LinearLayout progressBar){
        
		progressLayout = progressBar;
		
		String tag = imageUrl;
		imageView.setTag(tag);
		// A non-null result is a cache hit; null means the callback will finish the job.
		Bitmap cache = loader.load(imageUrl, 2, createCallback(imageView));
		if (cache != null){
			if (imageView.getTag().equals(tag)){
				imageView.setImageBitmap(cache);
				// Unlike the callback, which checks for null, this path needs a non-null
				// progressBar.
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
