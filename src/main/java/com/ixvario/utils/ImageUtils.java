package com.ixvario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.ixvario.listener.HandleCallbackSimple;
import com.ixvario.ui.image.MultiImageSelectorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos through MultiImageSelectorActivity (keeping the current selection) and prepares
 * them for upload.
 */
public class ImageUtils {

	/** request code of the picker; callers hand its result to onActivityResult */
	public static final int REQUEST_IMAGE = 2;
	/**
	 * Passed to the picker as EXTRA_SELECT_COUNT in both single and multi mode.
	 */
	public static final int MAX_IMAGES = 9;

	private static final int SMALL_WIDTH = 480;
	private static final int SMALL_HEIGHT = 800;
	private static final int JPEG_QUALITY = 80;

	private final Activity mActivity;
	private final ArrayList<String> mSelectPath = new ArrayList<String>();

	public ImageUtils(Activity activity) {
		mActivity = activity;
	}

	/** the current selection; callers keep it aligned with their own list */
	public List<String> getmSelectPath() {
		return mSelectPath;
	}

	/** Opens the picker with the current selection, up to 9 images. */
	public void startActivityMulti(boolean showCamera, boolean multi) {
		Intent intent = new Intent(mActivity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_IMAGES);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
				multi ? MultiImageSelectorActivity.MODE_MULTI : MultiImageSelectorActivity.MODE_SINGLE);
		// The picker opens with the current selection checked; its result then replaces the
		// selection as a whole.
		intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
		mActivity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	/** Takes the picker's result as the new selection and hands it to the callback. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
								 HandleCallbackSimple<ArrayList<String>> callback) {
		// Other request codes, a cancel or a missing intent leave the selection untouched.
		if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		ArrayList<String> result = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
		// A result without the list extra also keeps the old selection.
		if (result == null) {
			return;
		}
		mSelectPath.clear();
		mSelectPath.addAll(result);
		if (callback != null) {
			// The callback gets a copy, so changes it makes don't reach mSelectPath.
			callback.onSuccess(new ArrayList<String>(mSelectPath));
		}
	}

	/**
	 * Writes a reduced JPEG copy of each image into the cache directory and returns their paths
	 * (images that cannot be read are left out).
	 */
	public String[] compressImage(Context context, List<String> paths) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < paths.size(); i++) {
			// The index keeps names distinct within one call; the time stamp keeps later calls
			// from reusing them.
			File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + "_" + i + ".jpg");
			if (compressToFile(paths.get(i), file) != null) {
				out.add(file.getAbsolutePath());
			}
		}
		// Skipped images make the array shorter than paths, so positions need not match the input.
		return out.toArray(new String[out.size()]);
	}

	/** Writes a reduced JPEG copy of the image to dest; null when the image cannot be read or written. */
	public static File compressToFile(String path, File dest) {
		Bitmap bitmap = getSmallBitmap(path);
		return bitmap != null && writeJpeg(bitmap, dest) ? dest : null;
	}

	/** Writes the bitmap as a JPEG "upload_&lt;index&gt;.jpg" in the cache directory. */
	public static File convertBitmap2File(Context context, Bitmap bitmap, int index) {
		// The name depends only on index, so a later call with the same index replaces the earlier
		// file.
		File file = new File(context.getCacheDir(), "upload_" + index + ".jpg");
		return writeJpeg(bitmap, file) ? file : null;
	}

	/** Writes the bitmap to the file as a JPEG; false when it can't. */
	public static boolean writeJpeg(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** the image file as a bitmap, or null */
	public static Bitmap getDiskBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** the image decoded at a reduced size (about 480x800 at most), or null */
	public static Bitmap getSmallBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth/outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves while both sides stay at or above 480x800, e.g. 4000x3000 gives 2 (2000x1500),
		// because 3000/4 = 750 is below 800.
		while (options.outWidth / (sample * 2) >= SMALL_WIDTH && options.outHeight / (sample * 2) >= SMALL_HEIGHT) {
			sample *= 2;
		}
		// The second pass decodes each side divided by this power of two; an unreadable file never
		// enters the loop and decodes to null.
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** rotation in degrees recorded in the image's EXIF data (0 when none) */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag counts as normal; flipped or transposed orientations also give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			// An unreadable file gives 0 instead of an error.
			return 0;
		}
	}

	/** PNG bytes of the bitmap */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static boolean ExistSDCard() {
		return ZTDeviceUtil.hasSdcard();
	}
}
