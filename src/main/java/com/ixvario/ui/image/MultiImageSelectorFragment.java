/*
 * Shows image file paths read from MediaStore, newest first, in a grid of square cells, with an
 * optional camera cell at position 0, and reports picks to the host activity through Callback.
 * onAttach takes the activity as the Callback. onCreateView reads the arguments, builds the
 * adapter and loads the images, and taps go either to the camera intent or to selectImage.
 * onActivityResult hands the captured file on. The inner adapter reads mImages and mSelected from
 * the fragment, so any change to them needs notifyDataSetChanged to show.
 */
package com.ixvario.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvario.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's pictures, newest first, with an optional camera cell in front. Single mode
 * reports the tapped picture; multi mode toggles pictures up to the maximum count. The host
 * activity implements Callback. Arguments: max_select_count, select_count_mode, show_camera,
 * default_result (the paths already chosen).
 */
public class MultiImageSelectorFragment extends Fragment {

	/**
	 * Matched in onActivityResult to tell camera results apart from other requests.
	 */
	private static final int REQUEST_CAMERA = 100;

	private Callback mCallback;
	private int mMaxCount;
	private int mMode;
	private boolean mShowCamera;
	/**
	 * Paths chosen in multi mode; seeded from default_result and changed only in step with
	 * onImageSelected and onImageUnselected.
	 */
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private final List<String> mImages = new ArrayList<String>();
	private ImageGridAdapter mAdapter;
	/**
	 * Set just before the camera starts and cleared once its result is handled, so a result with
	 * no pending file is ignored.
	 */
	private File mTmpFile;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the host activity does not implement Callback.
		mCallback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing arguments fall back to at most 9 pictures, multi mode and a visible camera cell.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		mMaxCount = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
		mMode = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
		mShowCamera = args.getBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
		ArrayList<String> defaults = args.getStringArrayList("default_result");
		// Cleared first so that a recreated view does not add the defaults twice.
		mSelected.clear();
		if (defaults != null) {
			mSelected.addAll(defaults);
		}

		View view = inflater.inflate(R.layout.multi_image_selector_fragment, container, false);
		GridView grid = (GridView) view.findViewById(R.id.gv_image_selector);
		// Each cell is square and a third of the display width, e.g. 360 px on a 1080 px wide
		// display.
		mAdapter = new ImageGridAdapter(getResources().getDisplayMetrics().widthPixels / 3);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position 0 is the camera only when the camera cell is shown; otherwise getItem
				// maps every position straight to mImages.
				if (mShowCamera && position == 0) {
					showCameraAction();
				} else {
					selectImage(mAdapter.getItem(position));
				}
			}
		});
		// Must follow the creation of mAdapter, because loadImages ends by notifying it.
		loadImages();
		return view;
	}

	private void loadImages() {
		mImages.clear();
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file is gone from disk are skipped, so the grid lists only existing
				// files.
				if (path != null && new File(path).exists()) {
					mImages.add(path);
				}
			}
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void selectImage(String path) {
		// Single mode reports the tap at once and never touches mSelected.
		if (mMode == MultiImageSelectorActivity.MODE_SINGLE) {
			mCallback.onSingleImageSelected(path);
			return;
		}
		// A second tap on a chosen path removes it. Once mMaxCount paths are chosen, a new pick is
		// refused with a toast and no callback, e.g. the 10th pick when the maximum is 9.
		if (mSelected.contains(path)) {
			mSelected.remove(path);
			mCallback.onImageUnselected(path);
		} else if (mSelected.size() >= mMaxCount) {
			Toast.makeText(getActivity(), "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelected.add(path);
			mCallback.onImageSelected(path);
		}
		// Redraws the grid so the check marks follow mSelected.
		mAdapter.notifyDataSetChanged();
	}

	private void showCameraAction() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without an app to handle the capture intent, a toast shows and no temporary file is
		// made.
		if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
			Toast.makeText(getActivity(), "没有系统相机", Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = getActivity().getExternalCacheDir() != null ? getActivity().getExternalCacheDir()
				: getActivity().getCacheDir();
		// The time in the name gives each shot its own file.
		mTmpFile = new File(dir, "multi_image_" + System.currentTimeMillis() + ".jpg");
		// Up to API 23 a file Uri is passed. Newer releases get a FileProvider content Uri
		// instead, whose authority must match a provider declared in the manifest, since those
		// releases reject file Uris handed to other apps.
		Uri uri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(mTmpFile)
				: FileProvider.getUriForFile(getActivity(), "com.ixvario.fileProvider", mTmpFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Lets the camera app write to the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes, or with no pending file, are ignored.
		if (requestCode != REQUEST_CAMERA || mTmpFile == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			mCallback.onCameraShot(mTmpFile);
		} else {
			// When the shot is cancelled or fails, the unused temporary file is deleted.
			mTmpFile.delete();
		}
		// Cleared so that the same file is never reported twice.
		mTmpFile = null;
	}

	private class ImageGridAdapter extends BaseAdapter {

		/**
		 * Cell edge in pixels, used both for the cell layout and for the Picasso resize.
		 */
		private final int mItemSize;

		ImageGridAdapter(int itemSize) {
			mItemSize = itemSize;
		}

		@Override
		public int getCount() {
			// The count includes the camera cell when it is shown.
			return mImages.size() + (mShowCamera ? 1 : 0);
		}

		@Override
		public String getItem(int position) {
			// Shifts by one when the camera takes position 0, so position 3 reads mImages[2]. The
			// click handler and getView never call this for the camera cell.
			return mImages.get(mShowCamera ? position - 1 : position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their layout params, so only new views get the square size.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.multi_image_selector_item, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView check = (ImageView) convertView.findViewById(R.id.imgChecked);
			if (mShowCamera && position == 0) {
				// Cancels any pending load so that an image meant for this view's earlier position
				// does not replace the camera icon.
				Picasso.with(getActivity()).cancelRequest(image);
				image.setScaleType(ImageView.ScaleType.CENTER);
				image.setImageResource(android.R.drawable.ic_menu_camera);
				check.setVisibility(View.GONE);
				return convertView;
			}
			String path = getItem(position);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Decodes at cell size, not full resolution, to keep bitmaps small.
			Picasso.with(getActivity()).load(new File(path)).placeholder(R.drawable.default_error)
					.resize(mItemSize, mItemSize).centerCrop().into(image);
			// Only multi mode shows a checkbox, ticked when the path is in mSelected.
			if (mMode == MultiImageSelectorActivity.MODE_MULTI) {
				check.setVisibility(View.VISIBLE);
				check.setImageResource(mSelected.contains(path) ? android.R.drawable.checkbox_on_background
						: android.R.drawable.checkbox_off_background);
			} else {
				check.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * onSingleImageSelected fires in single mode, onImageSelected and onImageUnselected on toggles
	 * in multi mode, and onCameraShot with the file the camera wrote.
	 */
	public interface Callback {
		void onSingleImageSelected(String path);

		void onImageSelected(String path);

		void onImageUnselected(String path);

		void onCameraShot(File imageFile);

		void clear();
	}
}
