/*
 * Shows the signed-in user's nickname and avatar, opens the nickname edit screen, and uploads a
 * new avatar. Tapping the avatar row opens CameraHeaderPicDialog. The picked or camera-taken image
 * comes back through onActivityResult, where loadImg scales it into FileUtils.SDPATH. updateInfo
 * then sends it as a multipart request on a Volley queue. On success the new image URL is saved in
 * the login preferences and displayed.
 */
package com.ixvario.ui.activity.shopping;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.dialog.CameraHeaderPicDialog;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.FileUtils;
import com.ixvario.ui.activity.shopping.tools.MultiPartStack;
import com.ixvario.ui.activity.shopping.tools.MultipartRequest_1;
import com.ixvario.ui.activity.shopping.tools.UserService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private RelativeLayout layout_back, layoutImg, layoutUserName;
	private UserService user;
	private ImageView imgHeader;
	private TextView tvUserName;
	private List<String> picList;
	private List<File> fileList;
	/**
	 * The preferences file named Constants.loginInfo. The editor is created once and reused for
	 * every successful upload.
	 */
	private SharedPreferences shared;
	private RequestQueue mQueue;
	private SharedPreferences.Editor editor;
	/**
	 * Shown by loadImg and dismissed by both the error and the success listener of the upload.
	 */
	private ProgressDialog mProgressDialog;
	private MultipartRequest_1 post;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_person_info_view);
		init();
	}

	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user = UserService.getInstance(this);
		imgHeader = (ImageView) findViewById(R.id.imgHeader);
		layoutImg = (RelativeLayout) findViewById(R.id.layoutImg);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutUserName = (RelativeLayout) findViewById(R.id.layoutUserName);
		tvUserName = (TextView) findViewById(R.id.tvUserName);

		shared = getSharedPreferences(Constants.loginInfo, MODE_PRIVATE);
		editor = shared.edit();

	}

	private void initListener() {
		layout_back.setOnClickListener(this);
		layoutUserName.setOnClickListener(this);
		layoutImg.setOnClickListener(this);
	}

	private void initData() {
		// The queue is built on MultiPartStack so it can carry the multipart avatar upload.
		mQueue = Volley.newRequestQueue(getApplicationContext(),
				new MultiPartStack());
		picList = new ArrayList<String>();
		fileList = new ArrayList<File>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen becomes visible, so a nickname changed in
		// StoreUpdateUserNameActivity shows on return.
		tvUserName.setText(user.getNickName());
		CommonUtil.displayImg(this, user.getHeadUrl(), imgHeader, true);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutImg:
			CameraHeaderPicDialog picDialog = new CameraHeaderPicDialog(
					PersonInfoActivity.this, "1");

			// The dialog window is set to full width, pinned to the bottom and given a slide
			// animation before it is shown.
			Window win = picDialog.getWindow();
			win.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			win.setGravity(Gravity.BOTTOM);
			win.setWindowAnimations(R.style.dialog_animation_from_bottom);
			picDialog.showDialog();
			break;

		case R.id.layoutUserName:
			Intent intent = new Intent(PersonInfoActivity.this,
					StoreUpdateUserNameActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends userId, an empty nickname and the given files under the part name "headimgurl".
	 */
	private void updateInfo(List<File> files) {		
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("userId", user.getUserId());
		mapParams.put("nickname", "");
		post = new MultipartRequest_1(
				"http://api.shop.example/index.php?m=api&c=user&a=update",
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
				},
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						System.out.println("获取到的上传结果是" + response);
						JSONObject json;
						try {
							json = new JSONObject(response);
							if (json.optString("code").equals(
									Constants.successCode)) {
								// Saves the returned URL under the "headimgurl" key. commit writes
								// synchronously, on the main thread.
								String headUrl = json.optString("headimgurl");
								editor.putString("headimgurl", headUrl);
								editor.commit();								
								CommonUtil.displayImg(PersonInfoActivity.this, headUrl, imgHeader, true);										
								CommonUtil.toast("修改成功",
										PersonInfoActivity.this);
							} else {
								CommonUtil.toast(json.optString("msg"),
										PersonInfoActivity.this);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, "headimgurl", files, mapParams);

		// Timeout of 500000 ms, which is 500 s, with Volley's default retry count and backoff.
		post.setRetryPolicy(new DefaultRetryPolicy(500000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(post);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Asks the content provider for the "_data" column, the image's file path.
		String[] filePathColumes = { "_data" };
		// Request code 1 takes a gallery pick. Request code 4 accepts any result except cancel and
		// reads the image from a fixed path under the public Pictures directory.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// picked from the gallery
			Uri fileUri = data.getData();
			// A URI with no authority is ignored. A null cursor, an empty cursor or a missing
			// column also ends the method without uploading.
			if (!TextUtils.isEmpty(fileUri.getAuthority())) {
				Cursor cursor = getContentResolver().query(fileUri,
						filePathColumes, null, null, null);
				if (cursor == null) {
					return;
				}
				int columIndex = cursor.getColumnIndex(filePathColumes[0]);
				if (!cursor.moveToFirst() || columIndex < 0) {
					cursor.close();
					return;
				}
				loadImg(cursor.getString(columIndex), imgHeader);
			}
		} else if (requestCode == 4 && resultCode != RESULT_CANCELED) {
			// taken with the camera
			loadImg(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).getAbsolutePath()
					+ "/nbinpic/hello.png", imgHeader);
		}
	}
	
	/**
	 * An empty path does nothing. Otherwise the path becomes the only entry in picList, and each
	 * entry is scaled to SDPATH + "file" + index + ".jpg", so a single image becomes "file0.jpg".
	 * The directory is created first if it is missing, and the scaled files are then uploaded.
	 */
	private void loadImg(final String url, final ImageView imageView) {
		if (!TextUtils.isEmpty(url)) {
			picList.clear();
			picList.add(url);
			mProgressDialog = ProgressDialog.show(PersonInfoActivity.this,
					null, "正在加载中，请稍候..");

			// ProgressDialog.show returns a dialog that is already showing, so this branch runs in
			// the usual case.
			if (mProgressDialog.isShowing()) {
				if (picList.size() > 0) {

					fileList.clear();
					for (int i = 0; i < picList.size(); i++) {
						File dir = new File(FileUtils.SDPATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = CommonUtil.scal(picList.get(i),
								FileUtils.SDPATH + "file" + i + ".jpg");
						fileList.add(file);
					}
				}
			}
			updateInfo(fileList);
		}
	}
	
}
