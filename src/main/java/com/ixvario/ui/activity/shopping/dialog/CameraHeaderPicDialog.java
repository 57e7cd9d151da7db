package com.ixvario.ui.activity.shopping.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.ixvario.R;
import com.ixvario.utils.PermissionUtils;

import java.io.File;

/**
 * "Take a photo / pick from the album / cancel" sheet. The result comes back to the activity's
 * onActivityResult: the photo is written to Pictures/nbinpic/hello.png. Type "2" (the profile
 * avatar) uses request code 7 for the camera and, for the album, asks for storage access (request
 * 1009), after which the profile screen opens its own picture selector; the other types use 4
 * (camera) and 1 (album).
 */
public class CameraHeaderPicDialog extends Dialog implements View.OnClickListener {

	private final Activity mActivity;
	private final String mType;

	public CameraHeaderPicDialog(Activity activity, String type) {
		super(activity, R.style.custom_dialog);
		mActivity = activity;
		mType = type;
		setContentView(R.layout.dialog_camera_header_pic);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.btn_first).setOnClickListener(this);
		findViewById(R.id.btn_second).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void showDialog() {
		show();
	}

	@Override
	public void onClick(View v) {
		// The sheet is dismissed before any branch, so cancel needs no branch of its own.
		dismiss();
		boolean avatar = "2".equals(mType);
		if (v.getId() == R.id.btn_first) {
			// The result of mkdirs is ignored. The camera gets the uri whether the folder was made
			// or not.
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "nbinpic");
			dir.mkdirs();
			File file = new File(dir, "hello.png");
			Uri uri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(file)
					: FileProvider.getUriForFile(mActivity, "com.ixvario.fileProvider", file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Lets the camera app write to a content uri.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			mActivity.startActivityForResult(intent, avatar ? 7 : 4);
		} else if (v.getId() == R.id.btn_second && avatar) {
			// This only asks for access. The album is opened later, from the activity's permission
			// result.
			ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					PermissionUtils.PERMISSION_WRITE_EXTERAL_STORAGE_REQ_CODE);
		} else if (v.getId() == R.id.btn_second) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			mActivity.startActivityForResult(intent, 1);
		}
	}
}
