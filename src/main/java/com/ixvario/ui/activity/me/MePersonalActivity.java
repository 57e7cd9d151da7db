/*
 * Shows the signed-in user's profile, read from preferences, and lets the user edit it. Nickname,
 * name and signature are edited in MePersonalUpdateActivity, and the reply's "result" extra is
 * written back to preferences and to the view in onActivityResult. Gender is picked in a wheel
 * dialog and sent straight to the server by updateUser. An avatar picture comes in under request
 * code 7 or 8, goes to CameraCropActivity under code 99999, and is then shown and uploaded by
 * uploadHead. Views are injected in onCreate, so initView and initData must run after
 * ViewUtils.inject.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.Priority;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.UserInfo;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.shopping.dialog.CameraHeaderPicDialog;
import com.ixvario.ui.activity.shopping.tools.CameraCropActivity;
import com.ixvario.ui.activity.shopping.tools.PicassoCircleTransform;
import com.ixvario.ui.image.MultiImageSelectorActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.Constant.PrefrencesPt;
import com.ixvario.utils.Constant.URL;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.ImageUtils;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.UserUtils;
import com.ixvario.widget.SelectSigleWheelDialog;
import com.ixvario.widget.SelectSigleWheelDialog.SelectValueInterfacePeople;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息
 */
public class MePersonalActivity extends  BaseActivity implements View.OnClickListener{
	
	/**
	 * Each value is sent as the "id" extra and used as the request code, so onActivityResult can
	 * match a reply to its field; PERSON_LIST_HEADER is 7 and is matched by the literal case 7.
	 */
	private final static int PERSON_LIST_NICKNAME = 1;
	private final static int PERSON_LIST_SEX = 2;
	private final static int PERSON_LIST_NAME = 3;
	private final static int PERSON_LIST_SIGNER = 4;
	private final static int PERSON_LIST_ACCOUNT = 5;
	private final static int PERSON_LIST_HEADER = 7;

	
	private Context mContext;
	
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	
	@ViewInject(R.id.rl_me_personal_header)
	private RelativeLayout rl_me_personal_header;
	@ViewInject(R.id.ll_me_personal_nickname)
	private LinearLayout ll_me_personal_nickname;
	@ViewInject(R.id.ll_me_personal_name)
	private LinearLayout ll_me_personal_name;
	@ViewInject(R.id.ll_me_personal_sex)
	private LinearLayout ll_me_personal_sex;
	@ViewInject(R.id.rl_me_personal_signer)
	private RelativeLayout rl_me_personal_signer;
	@ViewInject(R.id.ll_me_personal_account)
	private LinearLayout ll_me_personal_account;

	@ViewInject(R.id.ll_me_personal_phone)
	private LinearLayout ll_me_personal_phone;
	@ViewInject(R.id.iv_me_personal_header)
	private ImageView iv_me_personal_header;
	@ViewInject(R.id.iv_me_personal_header_arrow)
	private ImageView iv_me_personal_header_arrow;
	@ViewInject(R.id.iv_me_personal_signerarraw)
	private ImageView iv_me_personal_signerarraw;

	@ViewInject(R.id.tv_me_personal_nickname)
	private TextView tv_me_personal_nickname;
	@ViewInject(R.id.tv_me_personal_name)
	private TextView tv_me_personal_name;
	@ViewInject(R.id.tv_me_personal_sex)
	private TextView tv_me_personal_sex;
	@ViewInject(R.id.tv_me_personal_signer_title)
	private TextView tv_me_personal_signer_title;
	@ViewInject(R.id.tv_me_personal_signer)
	private TextView tv_me_personal_signer;
	@ViewInject(R.id.tv_me_personal_account)
	private TextView tv_me_personal_account;
	@ViewInject(R.id.tv_me_personal_phone)
	private TextView tv_me_personal_phone;

	@ViewInject(R.id.layoutMyQRCode)
	private LinearLayout layoutMyQRCode;
	
	
	/**
	 * Built once in initView; its positions 0 to 2 follow userGenders and are the same values
	 * updateUser sends as "sex".
	 */
	private SelectSigleWheelDialog genderSelectSigleWheelDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_personal);
		// Must come before initView, because every @ViewInject field stays null until this call
		// fills it.
		com.lidroid.xutils.ViewUtils.inject(this);
		mContext = this;

		
		initView();
		// Runs after initView and sets the nickname, sex and signature texts again; it also
		// reloads the avatar, this time with Picasso and a circle transform.
		initData();
	}

	private void initView() {
		tv_title_center.setText("个人信息");
		
		iv_title_left.setOnClickListener(this);
		rl_me_personal_header.setOnClickListener(this);
		ll_me_personal_nickname.setOnClickListener(this);
		ll_me_personal_name.setOnClickListener(this);
		rl_me_personal_signer.setOnClickListener(this);
		ll_me_personal_sex.setOnClickListener(this);

		// The avatar shown here is replaced by the Picasso load in initData, which runs next.
		final String avarta = PreferencesUtils.getString(this,
				PrefrencesPt.USER_LOGO,"");
		LogUtils.e("avata ="+avarta);
		if (!TextUtils.isEmpty(avarta)) {
			ImageLoaderUtils.displayImage(
					PreferencesUtils.getString(this,
							PrefrencesPt.USER_LOGO),
					iv_me_personal_header, R.drawable.default_user_icon);
		} else {
			LogUtils.e("avarta is null");
			iv_me_personal_header.setImageDrawable(getResources()
					.getDrawable(R.drawable.default_user_icon));
		}

		PreferencesUtils.getString(this,
				PrefrencesPt.USER_MOBILEPHONE);
		
		String userName = PreferencesUtils.getString(this,
				PrefrencesPt.USER_NAME);
		String userNickName = PreferencesUtils.getString(this,
				PrefrencesPt.USER_NICKNAME);
		String userGender = PreferencesUtils.getString(this,
				PrefrencesPt.USER_GENDER);
		String signer = PreferencesUtils.getString(this,
				PrefrencesPt.USER_SIGNATURE);
		
		String userTypeString = PreferencesUtils.getString(MePersonalActivity.this, PrefrencesPt.USER_TYPE, "0");
		// The stored type must be a decimal integer string; the default "0" has no bits set, so
		// the name stays editable.
		int type = Integer.valueOf(userTypeString);
		// bit 1 of the user type locks the name from being edited
		if(calBitValInPos(type, 1) == 1){
			tv_me_personal_name.setCompoundDrawables(null, null, null, null);
			// With the listener removed, onClick never receives a click on the name row, so the
			// edit screen for the name can't be opened.
			ll_me_personal_name.setOnClickListener(null);
		}
		
		
		if(!TextUtils.isEmpty(userName)){
			tv_me_personal_name.setText(userName);
		}
		if(!TextUtils.isEmpty(userNickName)){
			tv_me_personal_nickname.setText(userNickName);
		}
		if(!TextUtils.isEmpty(userGender)){
			tv_me_personal_sex.setText(""+userGender);
		}
		
		if(!TextUtils.isEmpty(signer)){
			tv_me_personal_signer.setText(signer);
		}
		
		genderSelectSigleWheelDialog = new SelectSigleWheelDialog(this, "请选择性别");
		// userGenders is set by its field initializer while the activity is constructed, so it is
		// ready before onCreate reaches this line.
		genderSelectSigleWheelDialog.init(userGenders);
		genderSelectSigleWheelDialog.setSelectValue(new SelectValueInterfacePeople() {
					@Override
					public void onClick(int position) {
						// Choosing the gender that is already stored sends no request.
						if(position == UserUtils.formatGender(MePersonalActivity.this)){
							return;
						}
						updateUser(position);
					}
				});
	}
	
	/**
	 * Returns 1 if bit pos of num is set, else 0; for example num 6 (binary 110) and pos 1 give 6
	 * & 2 = 2, so 1, while num 5 (binary 101) gives 5 & 2 = 0.
	 */
	private static int calBitValInPos(int num, int pos){
		int val = (num & (1 << pos));
		if(val != 0){
			val = 1;
		}
		return val;
	}
	
	
	/**
	 * Dispatches by view id. The account row is never given a listener in initView, so
	 * PERSON_LIST_ACCOUNT is never started from here.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_left:
			// RESULT_CANCELED tells the caller that nothing is being returned from this screen.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.rl_me_personal_header:{
			// The window is set to full width, pinned to the bottom and given a slide-in animation
			// before it is shown.
			CameraHeaderPicDialog dialog=new CameraHeaderPicDialog(MePersonalActivity.this, "2");
			Window window = dialog.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialog_animation_from_bottom);
			dialog.showDialog();

		}
			break;
		case R.id.ll_me_personal_nickname:
			startModifyUser(MePersonalActivity.PERSON_LIST_NICKNAME,
					tv_me_personal_nickname.getText().toString(), "昵称");
			break;
		case R.id.ll_me_personal_name:{
			
			startModifyUser(MePersonalActivity.PERSON_LIST_NAME,
					tv_me_personal_name.getText().toString(), "姓名");
		}
			
			break;
		case R.id.ll_me_personal_sex:
			// The isShowing check keeps a second tap from showing the open dialog again; setSelect
			// first moves the wheel to the stored gender.
			if (!genderSelectSigleWheelDialog.isShowing()) {
				genderSelectSigleWheelDialog.setSelect(UserUtils.formatGender(MePersonalActivity.this));
				genderSelectSigleWheelDialog.show();
			}
			break;
		case R.id.rl_me_personal_signer:
			startModifyUser(MePersonalActivity.PERSON_LIST_SIGNER,
					tv_me_personal_signer.getText().toString(), "个性签名");
			break;
		}
	}
	
	/**
	 * type is both the "id" extra and the request code, so the reply finds its field; for example,
	 * the nickname row uses code 1, and its result is saved under USER_NICKNAME.
	 */
	private void startModifyUser(int type,String content,String title){
		Intent intent = new Intent(this,MePersonalUpdateActivity.class);
		intent.putExtra("id", type);
		intent.putExtra("desc", content);
		intent.putExtra("title", title);
		startActivityForResult(intent, type);
	}
	
	/**
	 * The account row and the phone row both show the stored mobile phone number.
	 */
	private void initData() {
		String nickName = PreferencesUtils.getString(this, PrefrencesPt.USER_NICKNAME);
		String gender = PreferencesUtils.getString(this, PrefrencesPt.USER_GENDER);
		String phone = PreferencesUtils.getString(this, PrefrencesPt.USER_MOBILEPHONE);
		String signer = PreferencesUtils.getString(this, PrefrencesPt.USER_SIGNATURE);
		tv_me_personal_account.setText(""+phone);
		tv_me_personal_nickname.setText(TextUtils.isEmpty(nickName) ? "": nickName);
		tv_me_personal_sex.setText(""+gender);
		tv_me_personal_phone.setText(""+phone);
		tv_me_personal_signer.setText(TextUtils.isEmpty(signer)?"":signer);
		
		final String avarta = PreferencesUtils.getString(this,PrefrencesPt.USER_LOGO,"");
		LogUtils.e("avata ="+avarta);
		if (!TextUtils.isEmpty(avarta)) {
			Picasso.with(mContext)
			.load(PreferencesUtils.getString(this,PrefrencesPt.USER_LOGO))
			.placeholder(R.drawable.default_user_icon)
			.error(R.drawable.default_user_icon)
			.priority(Priority.HIGH)
			.transform(new PicassoCircleTransform()).into(iv_me_personal_header);
		} else {
			LogUtils.e("avarta is null");
			iv_me_personal_header.setImageDrawable(getResources()
					.getDrawable(R.drawable.default_user_icon));
		}
	}
	
	/**
	 * Holds the last picture path that was handed to the crop screen.
	 */
	private String filePath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switch handles the picture request codes, and the block after it handles the text
		// edits. Their codes don't overlap, so each reply is handled by only one of them.
		switch (requestCode) {

		case 7:
			if (resultCode == RESULT_OK) {

				// Code 7 comes from the camera (which writes this fixed path) or from the image
				// selector started in onRequestPermissionsResult, which returns the picked file.
				filePath = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).getAbsolutePath()
						+ "/nbinpic/hello.png";
				// A "filepath" extra from the image selector takes the place of the fixed camera
				// path.
				if (data != null && data.getStringExtra("filepath") != null) {
					filePath = data.getStringExtra("filepath");
				}
				startIntentCropPic(filePath);

			}

			break;
		// A gallery Uri is turned into a file path through the MediaStore DATA column, and only
		// when the Uri has an authority.
		case 8:

			if (resultCode == RESULT_OK) {

				System.out.println("ac paht: "
						+ data.getStringExtra("filepath"));
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 读取uri所在的图片
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (cursor == null) {
						// Returning here also skips the text-result block, which has no case for
						// code 8.
						return;
					}
					cursor.moveToFirst();

					filePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					startIntentCropPic(filePath);
				}

			}

			break;
		// The crop screen returns the cropped file's path in the "imgUrl" extra; the file is shown
		// at once, before the upload finishes.
		case 99999:
			// cropped avatar: show it and upload it
			if (data != null) {
				final Bundle bundle = data.getExtras();
				Picasso.with(mContext)
				.load(new File(bundle.getString("imgUrl")))
				.placeholder(R.drawable.default_user_icon)
				.error(R.drawable.default_user_icon)
				.priority(Priority.HIGH)
				.transform(new PicassoCircleTransform()).into(iv_me_personal_header);
				// onActivityResult already runs on the main thread, so runOnUiThread runs the
				// upload at once rather than queuing it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploadHead(new File(bundle.getString("imgUrl")));
					}
				});
			}
			break;
		}
		
		// Replies from MePersonalUpdateActivity; requestCode is the PERSON_LIST value that
		// startModifyUser passed.
		if (resultCode == RESULT_OK && data != null) {
			if (data.getStringExtra("result") != null) {
				String result = data.getStringExtra("result");

				switch (requestCode) {
				case PERSON_LIST_SIGNER:
					PreferencesUtils.putString(this,
							PrefrencesPt.USER_SIGNATURE, "" + result);
					tv_me_personal_signer.setText("" + result);
					break;

				case PERSON_LIST_NAME:
					PreferencesUtils.putString(this, PrefrencesPt.USER_NAME, "" + result);
					tv_me_personal_name.setText("" + result);
					break;

				case PERSON_LIST_SEX:
					// Nothing is stored for gender here; the text is only reread from preferences.
					tv_me_personal_sex.setText(""+PreferencesUtils.getString(this, PrefrencesPt.USER_GENDER));
					break;

				case PERSON_LIST_NICKNAME:
					PreferencesUtils.putString(this,
							PrefrencesPt.USER_NICKNAME, "" + result);
					tv_me_personal_nickname.setText("" + result);
					break;
					
				case PERSON_LIST_ACCOUNT:
					PreferencesUtils.putString(this, PrefrencesPt.USER_ACCOUNT, ""+result);
					tv_me_personal_account.setText(""+result);
					break;
				}
			}
		}
	}
	
	/**
	 * The path goes in the "url" extra; the cropped result comes back under 99999 and is handled
	 * above.
	 */
	private void startIntentCropPic(String filePath){
		Intent intent = new Intent();
		intent.putExtra("url", filePath);
		intent.setClass(mContext, CameraCropActivity.class);
		startActivityForResult(intent, 99999);
	}
	
	/**
	 * Sends the file as "upload" and its name as "avator" to GOODS_USER_MODIFY. On success the
	 * returned avatar URL is saved as USER_LOGO, so later loads use the server copy. The code and
	 * desc callback shows desc as a toast, and any exception is only printed.
	 */
	public void uploadHead(File file){
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("upload", file);
			params.put("avator", file.getName());
			RequestApi.postCommon(this, URL.GOODS_USER_MODIFY, params,
					new SimpleResultListener<UserInfo>() {

						@Override
						public void onSuccess(UserInfo data) {
							if (data == null) {
								return;
							}
							PreferencesUtils.putString(mContext, Constant.PrefrencesPt.USER_LOGO, data.avator);
							Picasso.with(mContext)
									.load(data.avator)
									.placeholder(R.drawable.default_user_icon)
									.error(R.drawable.default_user_icon)
									.priority(Priority.HIGH)
									.transform(new PicassoCircleTransform()).into(iv_me_personal_header);
							ToastUtils.showTextToast(MePersonalActivity.this, "修改成功");
						}

						@Override
						public void onException(String errorMessage) {

						}

						@Override
						public void onFailure(String errorMessage) {
						}

						@Override
						public void onSuccess(int code, String desc) {
							if (!TextUtils.isEmpty(desc)) {
								ToastUtils.showTextToast(mContext, desc);
							}
						}
					}, new UserInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @return 读取上传文件保存的文件夹目录
	 */
	public String getFileDirectory() {
		// With an SD card, the folder tempgoods is made under external storage and its path is
		// returned with a slash at the end. Without one, tempgoods is made inside the cache
		// directory, but the path returned is the cache directory itself. mkdir makes only the
		// last level of the path.
		File dir = null;
		if (ImageUtils.ExistSDCard()) {
			dir = new File(Environment.getExternalStorageDirectory().toString()
					+ "/tempgoods/");
			if (!dir.exists()) {
				dir.mkdir();
			}
		} else {
			dir = getCacheDir();
			File cacheFile = new File(dir.getAbsoluteFile() + "/tempgoods/");
			if (!cacheFile.exists()) {
				cacheFile.mkdir();
			}
		}
		return dir.getAbsolutePath() + "/";
	}
	
	/**
	 * Index 0, 1 and 2 are the gender codes that updateUser sends; for code 0, the label stored
	 * after an update is "未知", not the first label in this list.
	 */
	private String[] userGenders = new String[]{"保密","男","女"};
	
	/**
	 * Sends the wheel position as "sex". The matching label is stored in USER_GENDER only after
	 * the server answers with a non-null UserInfo, and then the sex text is refreshed from it.
	 */
	private void updateUser(final int gender) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sex", gender);
			RequestApi.postCommon(this, URL.GOODS_USER_MODIFY, params, new SimpleResultListener<UserInfo>() {

				@Override
				public void onSuccess(UserInfo data) {
					if(data == null){
						return;
					}
					
					switch (gender) {
					case 0:
						PreferencesUtils.putString(MePersonalActivity.this, PrefrencesPt.USER_GENDER, "未知");
						break;
						
					case 1:
						PreferencesUtils.putString(MePersonalActivity.this, PrefrencesPt.USER_GENDER, "男");
						break;

					case 2:
						PreferencesUtils.putString(MePersonalActivity.this, PrefrencesPt.USER_GENDER, "女");
						break;
						
					default:
						break;
					}
					
					ToastUtils.showTextToast(MePersonalActivity.this, "修改成功");
					tv_me_personal_sex.setText(""
							+ PreferencesUtils.getString(MePersonalActivity.this, PrefrencesPt.USER_GENDER));
				}

				@Override
				public void onException(String errorMessage) {

				}

				@Override
				public void onFailure(String errorMessage) {
				}

				@Override
				public void onSuccess(int code, String desc) {
					if (!TextUtils.isEmpty(desc)) {
						ToastUtils.showTextToast(mContext, desc);
					}
				}
			}, new UserInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// Only the answer to the storage permission request is handled here.
		if (requestCode != PermissionUtils.PERMISSION_WRITE_EXTERAL_STORAGE_REQ_CODE) {
			return;
		}
		
		// An empty grantResults array is treated the same as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			LogUtils.d("允许访问");
			// Opens the selector with the camera offered and at most one image; the result comes
			// back under PERSON_LIST_HEADER, which case 7 sends on to cropping.
			Intent intent = new Intent(MePersonalActivity.this, MultiImageSelectorActivity.class);
			intent.putExtra("show_camera",true);
			intent.putExtra("max_select_count", 1);
			intent.putExtra("select_count_mode", 0);
			intent.putExtra("extra_clpe_image_system", true);
			startActivityForResult(intent, PERSON_LIST_HEADER);
		}else{
			ToastUtils.showTextToast(mContext, "你没有允许程序访问相册,不能上传图片");
		}
	}
}
