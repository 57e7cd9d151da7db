/*
 * One screen handles three order actions, selected by the intent extra type: 0 records a pickup, 1
 * records a delivery checked against the recipient's confirm code, and 2 files a complaint.
 * initView reads the extras, chooses the title and hint, and shows only the rows that type uses.
 * For pickup and delivery it also seeds the take and finish times from the current time plus
 * send_timeout_seconds through calcuteOverTime. Photos picked through ImageUtils arrive in
 * onActivityResult into mImages, which the grid adapter shows. submit turns them into temporary
 * files, puts them in one form map with the type-specific fields, and posts to that type's
 * endpoint. bSubmitting and the loading dialog cover the request, and the success, exception and
 * failure callbacks remove the upload files through deleleTempFiles.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.adapter.ImageAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.GoodsInit;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.HandleCallbackSimple;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DensityUtil;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.FileUtils;
import com.ixvario.utils.ImageUtils;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.ZTDeviceInfo;
import com.ixvario.view.TextArrawView;
import com.ixvario.widget.ComplainTypeDialog;
import com.ixvario.widget.DateTimePickerDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接单
 */
public class TakeOrderActivity extends BaseActivity {

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;

	@ViewInject(R.id.iv_order_addpic)
	private ImageView iv_order_addpic;   //添加凭证

	@ViewInject(R.id.et_order_content)
	private EditText et_order_content;    //输入内容

	@ViewInject(R.id.et_confirm_code)
	private EditText et_confirm_code;

	@ViewInject(R.id.tv_order_titleinfo)
	private TextView tv_order_titleinfo;
	@ViewInject(R.id.tv_order_addpic_info)
	private TextView tv_order_addpic_info;
	@ViewInject(R.id.tv_order_content_info)
	private TextView tv_order_content_info;

	@ViewInject(R.id.gv_order_pictures)
	private GridView gv_order_pictures;

	@ViewInject(R.id.tav_order_sendway)
	private TextArrawView tav_order_sendway;
	@ViewInject(R.id.tav_order_take_date)
	private TextArrawView tav_order_take_date;
	@ViewInject(R.id.tav_order_over_date)
	private TextArrawView tav_order_over_date;

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@ViewInject(R.id.ll_confirm_code)
	private LinearLayout ll_confirm_code;

	/**
	 * Selected photo paths, in the same order as mImageUtils's selected-path list; any removal has
	 * to be made at the same index in both lists.
	 */
	private List<String> mImages = new ArrayList<String>();
	private Context mContext;
	private ImageAdapter mImageAdapter;
	private ImageUtils mImageUtils;
	private ComplainTypeDialog mComplainTypeDialog;

	private String distance, confirm_code;

	/**
	 * Indexed directly by type, so initView needs type to be 0, 1 or 2.
	 */
	private String[] titleStr = new String[] { "取件", "派件", "投诉" };
	/**
	 * Hint text: entry 0 is for pickup, entry 1 for delivery, and entry 2 for delivery when
	 * order_kind is 2; initView never selects the empty last entry.
	 */
	private String[] titleInfoStr = new String[] {
			"请您按需填写取件备注、上传物品照片.",
			"请向收件人索要确认码，验证无误后，您将立即收到捎货费.",
			"请向收件人索要确认码，验证无误且所有子单完成派件后，您将立即收到捎货费.",
			"" };
	//1=物品损坏|2=态度不好|3=收费错误|4=速度太慢|5=不上门|6=其他|7=认路不准|8=车内邋遢
	private String[] touSuTypes = new String[] {
			"物品损坏",
			"态度不好",
			"收费错误",
			"速度太慢",
			"不上门",
			"其他",
			"认路不准",
			"车内邋遢"
	};

	private DateTimePickerDialog dateTimePickerDialog;
	/**
	 * Formats and parses takeOrderTime and overOrderTime to the minute; initView and
	 * calcuteOverTime both depend on it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Sent as picktime and estimate for a pickup, and sendtime for a delivery.
	 */
	private String overOrderTime,takeOrderTime;

	private boolean bSubmitting = false;

	/**
	 * Stays -1 until initView reads the extra.
	 */
	private int type = -1;

	private int order_kind = -1;

	private int index = 0;

	/**
	 * Seconds that calcuteOverTime adds to the take time to get the default finish time.
	 */
	private int send_timeout_seconds = 0;   //派件时效

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_order);
		mContext = this;
		ViewUtils.inject(this);
		initView();
	}

	@OnClick({ R.id.iv_order_addpic, R.id.btn_submit,
			R.id.tav_order_over_date, R.id.tav_order_take_date,
			R.id.tav_order_sendway })
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.iv_order_addpic:
			// On Android 6.0 and later the picker opens here only if the permission check returns
			// true; otherwise onRequestPermissionsResult opens it once the photo request is
			// granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (PermissionUtils.checkTakePhotoPermission(mContext)) {
					mImageUtils.startActivityMulti(true, true);
				}
			} else {
				mImageUtils.startActivityMulti(true, true);
			}
			break;
		case R.id.btn_submit:
			if (!bSubmitting) {
				submit();
			}
			break;
		case R.id.tav_order_over_date:

			// Logs a different analytics event for delivery and complaint; pickup logs none from
			// this row.
			if (type == 1)
				MobclickAgent.onEvent(mContext, "PICKUP_03");
			else if (type == 2)
				MobclickAgent.onEvent(mContext, "SEND_01");

			// The current value is preloaded only when the dialog is opening, so a dialog that is
			// already showing keeps its selection.
			if (!dateTimePickerDialog.isShowing()) {
				dateTimePickerDialog.setSelect(overOrderTime);
				dateTimePickerDialog.show();
			}
			// The single shared dialog gets a new listener on each click, so its result updates
			// whichever row opened it.
			dateTimePickerDialog
					.setSelectValue(new DateTimePickerDialog.SelectDateInterface() {

						public void onClick(String v) {

							overOrderTime = v;
							// This value from the picker is shown as "立即", while overOrderTime
							// keeps the raw string that submit sends.
							if ("0000-00-00 00:00:00".equals(v))
								tav_order_over_date.setText(null, "立即");
							else
								tav_order_over_date.setText(null,
										overOrderTime);
						}
					});

			break;
		case R.id.tav_order_take_date:

			MobclickAgent.onEvent(mContext, "PICKUP_02");

			if (!dateTimePickerDialog.isShowing()) {
				dateTimePickerDialog.setSelect(takeOrderTime);
				dateTimePickerDialog.show();
			}
			dateTimePickerDialog
					.setSelectValue(new DateTimePickerDialog.SelectDateInterface() {

						public void onClick(String v) {

							takeOrderTime = v;
							if ("0000-00-00 00:00:00".equals(v))
								tav_order_take_date.setText(null, "立即");
							else
								tav_order_take_date.setText(null,
										takeOrderTime);

							// A new take time recomputes the finish time; for example, picking
							// 14:20 with send_timeout_seconds of 1800 moves the finish row to
							// 14:50 on the same day.
							overOrderTime = calcuteOverTime();
							if ("0000-00-00 00:00:00".equals(overOrderTime))
								tav_order_over_date.setText(null, "立即");
							else
								tav_order_over_date.setText(null,
										overOrderTime);

						}
					});

			break;
		case R.id.tav_order_sendway:

			// 投诉
			MobclickAgent.onEvent(mContext, "PICKUP_01");

			// Only a complaint opens the type dialog from this row.
			if (type == 2) {
				if (mComplainTypeDialog != null
						&& !mComplainTypeDialog.isShowing())
					mComplainTypeDialog.show();
			}
			break;
		}

	}

	private void initView() {
		try {
			//输入流过滤(确认码输入)
			et_confirm_code.setFilters(EditTextUtils.emojiFilters);

			// titleStr[type] below needs type to be 0 to 2; any exception in this method is caught
			// and printed, and the setup after it is skipped.
			type = getIntent().getIntExtra("type", -1);

			order_kind = getIntent().getIntExtra("order_kind", -1);
			distance = getIntent().getStringExtra("distance");
			send_timeout_seconds = getIntent().getIntExtra(
					"send_timeout_seconds", 0);
			
			LogUtils.e("send_timeout_seconds ="+send_timeout_seconds );

			tv_title_center.setText(titleStr[type]);
			iv_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			//0取件,1派件,2投诉
			if (type == 2) {

				// A complaint shows the type row in place of the hint; its first label is
				// touSuTypes[1].
				tv_order_titleinfo.setVisibility(View.GONE);
				tav_order_sendway.setText("投诉类型", touSuTypes[1]);

				// order_kind 12 and 13 each choose the dialog's starting label and int argument;
				// every other kind uses "态度不好" with 1.
				if (order_kind == 12) {
					mComplainTypeDialog = new ComplainTypeDialog(this,
							"态度不好", 0);
				} else if (order_kind == 13) {
					mComplainTypeDialog = new ComplainTypeDialog(this,
							"速度太慢", 2);
				} else {
					mComplainTypeDialog = new ComplainTypeDialog(this,
							"态度不好", 1);
				}

				if (mComplainTypeDialog != null) {
					mComplainTypeDialog
							.setOnDialogListener(new OnDialogListener() {
								// The choice comes back under "result" and becomes the row's right
								// text, which submit later matches against touSuTypes.
								public void dialog(Bundle bundle) {

									String result = bundle.getString("result");
									tav_order_sendway.setText(null, result);
								}

								public void cancel(String text) {

								}
							});
				}
			} else {

				// Hint choice: a delivery with order_kind 2 gets entry 2, other deliveries get
				// entry 1, and a pickup gets entry 0.
				if (type == 1) {

					if (order_kind == 2) {
						tv_order_titleinfo.setText(titleInfoStr[2]);
					} else {
						tv_order_titleinfo.setText(titleInfoStr[1]);
					}
				} else {

					tv_order_titleinfo.setText(titleInfoStr[0]);
				}

				tav_order_take_date.setRightTextVisiableLength(25);
				tav_order_over_date.setRightTextVisiableLength(25);

			    //获取当前系统的时间
				takeOrderTime = sdf.format(new Date());
				// Has to run after takeOrderTime is set, because calcuteOverTime parses it.
				overOrderTime = calcuteOverTime();

				tav_order_take_date.setText(null, takeOrderTime);
				tav_order_over_date.setText(null, overOrderTime);

				// Created only for pickup and delivery, the types whose date rows open it.
				dateTimePickerDialog = new DateTimePickerDialog(
						TakeOrderActivity.this, takeOrderTime);
				dateTimePickerDialog.setShowNowBtn(false);
			}

			mImageUtils = new ImageUtils(this);

			//gridView 宽度为屏幕宽度减去边距
			int width = ZTDeviceInfo.getInstance().getWidthDevice()
					- DensityUtil.dip2px(this, 30);

			// The width handed to the adapter is the screen width minus 30dp of margins.
			mImageAdapter = new ImageAdapter(this, mImages, width, true);
			gv_order_pictures.setAdapter(mImageAdapter);
			mImageAdapter
					.setClickListener(new ImageAdapter.OnImageCloseListener() {

						// Removing at the same index from both lists keeps them aligned; the add
						// button comes back once fewer than 9 pictures remain.
						public void close(View view, int position) {
							mImages.remove(position);
							mImageUtils.getmSelectPath().remove(position);
							mImageAdapter.notifyDataSetChanged();

							tv_order_addpic_info.setText(mImages.size()
									+ "/9");

							//如果/9张小于9张
							if (mImages.size() < 9)
								iv_order_addpic.setVisibility(View.VISIBLE);

						}
					});

			//上面是添加图片及移除图片
			//下面是备注信息的修改
			InputFilter[] bookfilters = new InputFilter[] {
					EditTextUtils.emojiFilter,
					new InputFilter.LengthFilter(1000) };

			// The note blocks emoji and is capped at 1000 characters; the counter helper gets the
			// same limit and a {0}/1000 template.
			et_order_content.setFilters(bookfilters);

			EditTextUtils.setOnTextWatcher(et_order_content,
					tv_order_content_info, 1000, "{0}/1000");

			//type 0取件，1 派件
			if (type == 1) {
				// A delivery shows the confirm-code field and keeps only the finish row,
				// relabelled "派件时间".
				ll_confirm_code.setVisibility(View.VISIBLE);
				tav_order_sendway.setVisibility(View.GONE);
				tav_order_take_date.setVisibility(View.GONE);
				tav_order_over_date.setShowLine(true, true);
				tav_order_over_date.setText("派件时间",
						overOrderTime);
				
			} else if (type == 2) {
				//投诉
				tav_order_take_date.setVisibility(View.GONE);
				tav_order_over_date.setVisibility(View.GONE);
				tav_order_sendway.setVisibility(View.VISIBLE);
				tav_order_sendway.setShowLine(true, true);

				// The cast requires the row's parent to be a LinearLayout; if no params are set, a
				// MATCH_PARENT pair is used, then 10dp margins are set above and below.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tav_order_sendway
						.getLayoutParams();
				if (lp == null)
					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
				int margin = DensityUtil.dip2px(this, 10);
				lp.setMargins(0, margin, 0, margin);
				tav_order_sendway.setLayoutParams(lp);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void submit() {

		// Set first so repeat taps are ignored; each of the four listener methods clears it.
		bSubmitting = true;

		    String url = null;

			Map<String, Object> values = new HashMap<String, Object>();
			values.put("orderid",getIntent().getStringExtra("orderid"));
			values.put("content", et_order_content.getText().toString());

			// Stays up during the request; every callback and the catch below dismiss it.
			ToastUtils.showLoadingDialog(this);

			// 0取件,1派件,2投诉
			if (type == 0) {

				values.put("lng", TGApplication.getInstance()
						.getLongitude());
				values.put("lat", TGApplication.getInstance()
						.getLatitude());
				values.put("picktime", takeOrderTime);
				values.put("estimate", overOrderTime);

				// A pickup sends coordinates, picktime and estimate.
				url = Constant.URL.GOODS_SHIPPER_PICKUP;

			} else if (type == 1) {

				values.put("lng", TGApplication.getInstance()
						.getLongitude());
				values.put("lat", TGApplication.getInstance()
						.getLatitude());
				values.put("sendtime", overOrderTime);
				// The confirm code is trimmed and sent as receive_code; it is not checked for
				// emptiness here.
				confirm_code = et_confirm_code.getText().toString()
						.trim();
				values.put("receive_code", confirm_code);

				url = Constant.URL.GOODS_SHIPPER_SENDING;

			} else if (type == 2) {

				url = Constant.URL.GOODS_TRADE_COMPLAIN;

				// 未匹配时按默认的"态度不好"提交
				int index = 2;
				// Converts the chosen label to a 1-based code that follows the numbered list above
				// touSuTypes; for example, "速度太慢" at position 3 gives 4 and is sent as "04". If
				// nothing matches, the code stays 2.
				for (int i = 0; i < touSuTypes.length; i++) {
					if (touSuTypes[i].equals(tav_order_sendway
							.getRightText().toString())) {
						index = i + 1;
						break;
					}
				}
				values.put("type", "0" + index);
			}

			// Photo fields are added only when at least one picture is chosen; event is 6, 7 or 10
			// for pickup, delivery or complaint.
			if (mImages.size() > 0) {
				
				
				//event 6取件,7派件,10投诉
				if (type == 0)
					values.put("event", 6);
				else if (type == 1)
					values.put("event", 7);
				else if (type == 2)
					values.put("event", 10);

				// compressImage returns one path per picture; each is decoded, written to a file
				// numbered by i, and posted as upload_1, upload_2 and so on in the same order.
				String[] paths = mImageUtils.compressImage(this, mImages);
				fileImages = new File[paths.length];
				for (int i = 0; i < paths.length; i++) {
					LogUtils.e("---paths-->" + paths[i]);

					Bitmap mBitmap = ImageUtils.getDiskBitmap(paths[i]);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

					File mFile = ImageUtils.convertBitmap2File(this,
							mBitmap, i);

					fileImages[i] = mFile;
					values.put("upload_" + (i + 1), mFile);

					System.out.println("upload file -->" + paths[i]);

				}

				//删除临时文件
				for (int i = 0; i < paths.length; i++) {
					// The compressed copies are not needed once converted; the files in fileImages
					// stay until a callback calls deleleTempFiles.
					FileUtils.deleteFile(paths[i]);
				}
			}

			try {
				RequestApi.postCommon(this, url, values,
						new SimpleResultListener<GoodsInit>() {


							// With data, the user sees a toast for the type, the caller gets
							// RESULT_OK and the screen closes; a null result only clears state and
							// files.
							public void onSuccess(GoodsInit data) {
								ToastUtils.cancelLoadingDialog();
								bSubmitting = false;

								deleleTempFiles();

								if (data != null) {

									if (type == 0)
										ToastUtils.showTextToast(
												TakeOrderActivity.this,
												"取件成功");
									else if (type == 1)
										ToastUtils.showTextToast(
												TakeOrderActivity.this,
												"派件成功");
									else if (type == 2)
										ToastUtils.showTextToast(
												TakeOrderActivity.this,
												"投诉成功");

									setResult(RESULT_OK);
									finish();
								}

							}

							// The code-and-message variant shows the server text and leaves the
							// screen and fileImages as they are.
							@Override
							public void onSuccess(int code, String value) {
								bSubmitting = false;
								if (!TextUtils.isEmpty(value)) {
									ToastUtils.showTextToast(
											mContext, value);
								}
								ToastUtils.cancelLoadingDialog();

							}

							public void onException(String value) {
								bSubmitting = false;
								deleleTempFiles();
								ToastUtils.cancelLoadingDialog();
							}

							public void onFailure(String value) {
								bSubmitting = false;
								deleleTempFiles();
								ToastUtils.cancelLoadingDialog();
							}
						}, new GoodsInit());
			} catch (Exception e) {
				ToastUtils.cancelLoadingDialog();
				e.printStackTrace();
			}
		}

		/**
		 * Files created for the last upload; null when there are none or after cleanup.
		 */
		private File[] fileImages;

		private void deleleTempFiles() {

			// Sets the array to null after deleting, so a second call removes nothing; it always
			// closes the loading dialog as well.
			if (fileImages != null && fileImages.length > 0) {
				for (int i = 0; i < fileImages.length; i++) {
					FileUtils.deleteFile(fileImages[i].getAbsolutePath());
				}

				fileImages = null;
			}
			ToastUtils.cancelLoadingDialog();
		}

		/**
		 * Parses takeOrderTime, adds send_timeout_seconds, formats the result back, and also
		 * stores it in overOrderTime; for example, 09:15 plus 7200 seconds gives 11:15. On a
		 * ParseException it returns overOrderTime unchanged.
		 */
		private String calcuteOverTime() {

			LogUtils.e("takeOrderTime" + takeOrderTime);

			try {
				Date date = sdf.parse(takeOrderTime);
				//毫秒时间戳,加上派件时效(秒)
				long time = date.getTime();
				overOrderTime = sdf.format(new Date(time
						+ send_timeout_seconds * 1000));

				LogUtils.e("overOrderTime=" + overOrderTime);
				return overOrderTime;
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return overOrderTime;
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 2 with RESULT_OK goes to ImageUtils, whose callback delivers the whole
		// current selection.
		if (requestCode == 2 && resultCode == RESULT_OK) {

			mImageUtils.onActivityResult(requestCode, resultCode, data,
					TakeOrderActivity.this,
					new HandleCallbackSimple<ArrayList<String>>() {

						public void onSuccess(ArrayList<String> value) {
							if (value != null) {
								// The returned list replaces the selection rather than adding to
								// it; at 9 pictures the add button is hidden.
								mImages.clear();
								mImages.addAll(value);

								tv_order_addpic_info.setText(mImages.size()
										+ "/9");
								mImageAdapter.notifyDataSetChanged();

								//如果已添加9张图片,则隐藏添加图片
								if (mImages.size() == 9)
									iv_order_addpic.setVisibility(View.GONE);
							}
						}
					});

		}

		// super runs for every result, including those not handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {

		switch (requestCode) {

			case PermissionUtils.PERMISSION_TAKEPHOTO_REQ_CODE:

				// Both permissions in the request must be granted before the picker opens;
				// otherwise a toast says pictures cannot be uploaded.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					mImageUtils.startActivityMulti(true, true);
				} else {
					ToastUtils.showTextToast(mContext,
							"你没有允许程序访问相册/照相机,不能上传图片");
				}
				break;
			default:

				break;
		}
	}
}
