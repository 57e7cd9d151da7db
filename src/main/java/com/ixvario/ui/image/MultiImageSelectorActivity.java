/*
 * Hosts the image grid fragment, collects the chosen image paths and returns them as a string
 * list, or returns a cropped bitmap when cropping is requested. onCreate reads the count, mode,
 * camera and crop options from the intent, forwards them in a bundle to
 * MultiImageSelectorFragment, and wires the cancel and confirm buttons. The fragment reports picks
 * through the Callback methods, which edit resultList. Single picks and camera shots either finish
 * at once with that list or pass a file or content URI to the system crop activity through
 * startPhotoZoom. onActivityResult then turns the crop result into "bitmap" and "filepath" extras
 * and finishes.
 */
package com.ixvario.ui.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.MainActivity;
import com.ixvario.R;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends FragmentActivity implements MultiImageSelectorFragment.Callback {

    /**
     * Crop flags read from EXTRA_CLPE_IMAGE and EXTRA_CLPE_IMAGE_SYSTEM. Either flag sends a
     * camera shot to the crop screen, but a single gallery pick is cropped only when
     * clipImageSystem is set and clipImage is not.
     */
    public boolean clipImage = false;
    public boolean clipImageSystem = false;

    // Single choice
    public static final int MODE_SINGLE = 0;
    // Multi choice
    public static final int MODE_MULTI = 1;

    /**
     * 最大图片选择次数，int类型，默认9
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * 图片选择模式，int类型，默认多选
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /**
     * 是否显示相机，boolean类型，默认显示
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * 是否裁切成正方形图局
     */
    public static final String EXTRA_CLPE_IMAGE = "extra_clpe_image";
    /**
     * 是否裁切成正方形图做（使用系统自带裁剪功能）
     */
    public static final String EXTRA_CLPE_IMAGE_SYSTEM = "extra_clpe_image_system";

    /**
     * 默认List
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /**
     * 结果List
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * 默认选择List
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    /**
     * Set only when a single gallery pick is sent to cropping; its path comes back as "filepath"
     * with the crop result.
     */
    private File tempClipImageFile;

    /**
     * Maximum number of selectable images, 9 when the intent gives none; it is only forwarded to
     * the fragment.
     */
    private int mDefaultCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        Intent intent = getIntent();
        mDefaultCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        int mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        boolean isShow = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        // A preselected list is honoured only in multi mode; single mode always starts from an
        // empty list.
        if (mode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            resultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        }
        clipImage = intent.getBooleanExtra(EXTRA_CLPE_IMAGE, false);
        clipImageSystem = intent.getBooleanExtra(EXTRA_CLPE_IMAGE_SYSTEM, false);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_COUNT, mDefaultCount);
        bundle.putInt(EXTRA_SELECT_MODE, mode);
        bundle.putBoolean(EXTRA_SHOW_CAMERA, isShow);
        // The fragment receives the initial selection under the "default_result" key rather than
        // EXTRA_DEFAULT_SELECTED_LIST.
        bundle.putStringArrayList("default_result", resultList);
        Fragment imageSelectorFragment = Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.image_grid, imageSelectorFragment)
                .commit();
        findViewById(R.id.ll_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.ll_image_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing while the selection is empty, so the screen stays open
                // until something is picked or cancel is pressed.
                if (resultList != null && resultList.size() > 0) {
                    // 返回已选择的图片数据
                    Intent data = new Intent();
                    data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        if (!clipImage) {
            if (clipImageSystem) {
                tempClipImageFile = new File(path);
                Uri uri = null;
                // Up to API 23 a plain file URI is passed; newer versions forbid exposing file
                // URIs to other apps, so a FileProvider content URI under the app's authority is
                // used instead.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    uri = Uri.fromFile(tempClipImageFile);
                } else {
                    uri = FileProvider.getUriForFile(MainActivity.activity, "com.ixvario.fileProvider", tempClipImageFile);
                }
                // Request code 20 routes the crop result to the second branch of onActivityResult.
                startPhotoZoom(uri, 20);
            } else {
                // Without cropping, the picked path is appended after any preselected entries and
                // returned at once.
                resultList.add(path);
                data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onImageSelected(String path) {
        // Keeps the list free of duplicates when the same path is reported twice.
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
    }

    @Override
    public void onImageUnselected(String path) {
        if (resultList.contains(path)) {
            resultList.remove(path);
        }
    }

    @Override
    public void onCameraShot(File imageFile) {
        LogUtils.e("onCameraShot");
        if (imageFile != null) {
            // Camera shots are cropped if either flag is set; tempClipImageFile is not updated
            // here, so the result carries "filepath" only if an earlier gallery pick set it.
            if (clipImageSystem || clipImage) {
                System.out.println("-------clipImageSystem-------->" + imageFile.getAbsolutePath());
                Uri uri = null;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    uri = Uri.fromFile(imageFile);
                } else {
                    uri = FileProvider.getUriForFile(MainActivity.activity, "com.ixvario.fileProvider", imageFile);
                }
                startPhotoZoom(uri, 20);
            } else {
                Intent data = new Intent();
                resultList.add(imageFile.getAbsolutePath());
                data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            LogUtils.e("ImageFile is null");
        }
    }

    /**
     * ***  拍照结果回传 ****
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent1 = new Intent();
        System.out.println("iamge selector ....------------------------------>");
        System.out.println("requestCode=" + requestCode + "resultCode=" + resultCode);
        // Request code 10 expects a "bitmap" byte array in data.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // The bytes are decoded back into a Bitmap; if decoding fails the result is
            // RESULT_CANCELED, and the activity still finishes.
            byte[] bis = data.getByteArrayExtra("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
            if (bitmap != null) {
                intent1.putExtra("bitmap", bitmap);
                setResult(RESULT_OK, intent1);
            } else {
                setResult(RESULT_CANCELED, intent1);
            }
            finish();
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            // Because startPhotoZoom sets return-data, the crop activity puts the cropped Bitmap
            // in the "data" extra; a result with no extras is reported as cancelled but still
            // carries the file path.
            Bundle extras1 = data.getExtras();
            if (tempClipImageFile != null) {
                intent1.putExtra("filepath", tempClipImageFile.getAbsolutePath());
                System.out.println("filepath: " + tempClipImageFile.getAbsolutePath());
            }
            if (extras1 != null) {
                Bitmap bitmap = extras1.getParcelable("data");
                intent1.putExtra("bitmap", bitmap);
                setResult(RESULT_OK, intent1);
            } else {
                setResult(RESULT_CANCELED, intent1);
            }
            finish();
        }
        // Other request codes, or a cancelled crop, fall through without finishing, which leaves
        // the picker open.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri, int requestCode) {
        // The output is 120 dp converted to pixels for this screen, e.g. 360 px at a density of
        // 3.0, and the 1:1 aspect ratio makes it square.
        int outputSize = 120;// 这里可以动态设置
        DisplayMetrics dm = MultiImageSelectorActivity.this.getResources().getDisplayMetrics();
        outputSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, outputSize, dm);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read a FileProvider content URI it did not create.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void clear() {
        // Callback hook that empties the selection; after it, confirm does nothing until images
        // are picked again.
        resultList.clear();
    }
}
