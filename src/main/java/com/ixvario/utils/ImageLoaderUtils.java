/*
 * Loads a URL into an ImageView through Picasso, with an optional resource used as placeholder and
 * error image and an optional transformation; both displayImage overloads funnel into display,
 * passing 0 and null for what they omit.
 */
package com.ixvario.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads network images into views (Picasso).
 */
public class ImageLoaderUtils {

	public static void displayImage(String url, ImageView imageView) {
		display(url, imageView, 0, null);
	}

	/** defaultResId is shown while loading, on failure and for an empty url */
	public static void displayImage(String url, ImageView imageView, int defaultResId) {
		display(url, imageView, defaultResId, null);
	}

	public static void display(String url, ImageView imageView, int defaultResId, Transformation transformation) {
		// An empty or null url cancels the view's pending Picasso request, so a load still in
		// flight does not replace the default image; a defaultResId of 0 means no default.
		if (TextUtils.isEmpty(url)) {
			Picasso.with(imageView.getContext()).cancelRequest(imageView);
			if (defaultResId != 0) {
				imageView.setImageResource(defaultResId);
			}
			return;
		}
		RequestCreator creator = Picasso.with(imageView.getContext()).load(url);
		if (defaultResId != 0) {
			creator.placeholder(defaultResId).error(defaultResId);
		}
		if (transformation != null) {
			creator.transform(transformation);
		}
		creator.into(imageView);
	}
}
