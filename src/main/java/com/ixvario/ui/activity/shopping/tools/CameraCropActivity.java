/*
 * Turns the picture named by the "url" extra into an upright centred square, previews it, and on
 * confirm writes it to a timestamped JPEG under the app's pictures folder (or internal files when
 * external storage is absent). A load failure toasts and closes the screen; a save failure toasts
 * and keeps it open for another try.
 */
package com.ixvario.ui.activity.shopping.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.BaseActivity;
import com.ixvario.utils.ImageUtils;

import java.io.File;

/**
 * 头像裁剪：读入 extra "url" 的图片（按EXIF转正），取居中的正方形预览，
 * 确定后保存为JPEG并以 extra "imgUrl"（文件路径）返回
 */
public class CameraCropActivity extends BaseActivity {

	/** 裁剪结果的最大边长（像素） */
	private static final int MAX_SIZE = 640;

	private RelativeLayout layout_back;
	private ImageView imgCrop;
	private Button btnCropCancel, btnCropSure;
	private Bitmap cropBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_camera_crop_view);
		init();
	}

	@Override
	protected void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		imgCrop = (ImageView) findViewById(R.id.imgCrop);
		btnCropCancel = (Button) findViewById(R.id.btnCropCancel);
		btnCropSure = (Button) findViewById(R.id.btnCropSure);
	}

	@Override
	protected void initListener() {
		layout_back.setOnClickListener(this);
		btnCropCancel.setOnClickListener(this);
		btnCropSure.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		String path = getIntent().getStringExtra("url");
		// Kept in a field because saveCrop writes this same bitmap on confirm.
		cropBitmap = cropCenterSquare(path);
		if (cropBitmap == null) {
			CommonUtil.toast(getString(R.string.mall_crop_load_failed), this);
			finish();
			return;
		}
		imgCrop.setImageBitmap(cropBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
			case R.id.btnCropCancel:
				finish();
				break;
			case R.id.btnCropSure:
				File file = saveCrop();
				if (file == null) {
					CommonUtil.toast(getString(R.string.mall_crop_save_failed), this);
					// Returns without finishing so the user can press confirm again.
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("imgUrl", file.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	/** 图片转正后居中裁出正方形，边长不超过 MAX_SIZE；读不到图片时为 null */
	private static Bitmap cropCenterSquare(String path) {
		Bitmap source = ImageUtils.getSmallBitmap(path);
		if (source == null) {
			return null;
		}
		// The square's side is the shorter edge, e.g. 1200×800 gives 800 at offset (200, 0), and a
		// scale of 640/800 = 0.8 yields a 640 px result.
		int size = Math.min(source.getWidth(), source.getHeight());
		Matrix matrix = new Matrix();
		int degree = ImageUtils.readPictureDegree(path);
		if (degree != 0) {
			// The matrix rotates and scales the cut square in one pass; the centre square is
			// chosen in the unrotated source's coordinates.
			matrix.postRotate(degree);
		}
		if (size > MAX_SIZE) {
			float scale = (float) MAX_SIZE / size;
			matrix.postScale(scale, scale);
		}
		return Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2,
				size, size, matrix, true);
	}

	private File saveCrop() {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = getFilesDir();
		}
		// A failed mkdirs makes saveCrop return null, which the caller turns into a toast.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// The timestamp keeps each crop in its own file instead of overwriting an earlier one.
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		return ImageUtils.writeJpeg(cropBitmap, file) ? file : null;
	}
}
