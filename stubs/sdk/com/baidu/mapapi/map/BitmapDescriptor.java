// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, either a drawable resource
// (decoded when first drawn) or a ready bitmap.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
	private final int mResId;
	private Bitmap mBitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		mResId = resId;
		mBitmap = bitmap;
	}

	Bitmap getBitmap(Resources res) {
		if (mBitmap == null && mResId != 0) {
			try {
				mBitmap = BitmapFactory.decodeResource(res, mResId);
			} catch (Resources.NotFoundException e) {
				mBitmap = null;
			}
		}
		return mBitmap;
	}

	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
