/*
 * Shows a read-only page of a runner's application details fetched from the server. onCreate binds
 * the views and builds four parallel lists in which indexes 0 to 3 stand for ID card front, ID
 * card back, vehicle license and driver license. It then calls initView to lock and clear the
 * page, and loadData to post the request while a loading dialog shows. A successful response is
 * stored in mApplyInfo, and fillData copies its text into the fields and either loads each image
 * URL or shows that slot's add tip. Tapping an image with a URL opens PhotoViewActivity on that
 * single photo, and the title's left icon closes the page.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.ApplyInfo;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看跑手信息
 */
public class CheckApplyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 照相activity返回常量
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * 裁剪照片，返回常量
     */
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * ViewUtils.inject in onCreate fills these annotated view fields; they are null before that
     * call.
     */
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    /**
     * Set to this in onCreate; the request callbacks use it to show toasts.
     */
    private Context mContext;
    @ViewInject(R.id.et_realname)
    private EditText et_realname;
    @ViewInject(R.id.et_contact)
    private EditText et_contact;
    @ViewInject(R.id.tv_sendway)
    private TextView tv_sendway;
    @ViewInject(R.id.et_phonenum)
    private EditText et_phonenum;
    @ViewInject(R.id.et_idcardnum)
    private EditText et_idcardnum;
    @ViewInject(R.id.iv_idcard_front)
    private ImageView iv_idcard_front;
    @ViewInject(R.id.iv_idcard_back)
    private ImageView iv_idcard_back;
    @ViewInject(R.id.iv_vehicle_license_image)
    private ImageView iv_vehicle_license_image;
    @ViewInject(R.id.iv_driver_license_image)
    private ImageView iv_driver_license_image;
    @ViewInject(R.id.add_idcard_front_tips)
    private LinearLayout ll_add_idcard_front_tips;
    @ViewInject(R.id.add_idcard_back_tips)
    private LinearLayout ll_add_idcard_back_tips;
    @ViewInject(R.id.add_vehicle_tips)
    private LinearLayout ll_add_vehicle_tips;
    @ViewInject(R.id.add_driver_tips)
    private LinearLayout ll_add_driver_tips;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    /**
     * 提交至服务器的头像文件，文件目录
     */
    private String mTempImageFile = "";

    /**
     * Holds the last non-null server response; it stays null until then, and fillData returns
     * early while it is null.
     */
    private ApplyInfo mApplyInfo;
    private String mStrRealname;
    private String mStrContact;
    private String mStrPhonenum;
    private String mStrIdcard;

    /**
     * Image URLs copied from mApplyInfo by fillData; onClick opens the viewer only for a non-empty
     * one, so taps before data arrives do nothing.
     */
    private String mStrIdCardFrontURL;
    private String mStrIdCardBackURL;
    private String mStrVehicleURL;
    private String mStrDriverURL;

    private int mCurrentIndex = 0;
    /**
     * Filled in onCreate so that one index means the same document slot in every list, e.g. index
     * 2 is the vehicle license view, "vehicle_license.jpg" and ll_add_vehicle_tips.
     */
    private ArrayList<ImageView> mLstImageView = new ArrayList<ImageView>();
    private ArrayList<String> mLstImageFileName = new ArrayList<String>();
    private ArrayList<Bitmap> mLstBitmap = new ArrayList<Bitmap>();
    private ArrayList<LinearLayout> mLstTips = new ArrayList<LinearLayout>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info);
        // Must run before any view field is used, since it binds every @ViewInject field and
        // @OnClick handler.
        ViewUtils.inject(this);

        mContext = this;
        // Inserting at 0, 1, 2, 3 into an empty list appends in order, so the slot order depends
        // on these lines staying in sequence.
        mLstImageView.add(0, iv_idcard_front);
        mLstImageView.add(1, iv_idcard_back);
        mLstImageView.add(2, iv_vehicle_license_image);
        mLstImageView.add(3, iv_driver_license_image);

        mLstImageFileName.add(0, "idcard_front.jpg");
        mLstImageFileName.add(1, "idcard_back.jpg");
        mLstImageFileName.add(2, "vehicle_license.jpg");
        mLstImageFileName.add(3, "driver_license.jpg");

        // Four null entries keep this list the same size as the other three, so each slot index is
        // valid here too.
        mLstBitmap.add(0, null);
        mLstBitmap.add(1, null);
        mLstBitmap.add(2, null);
        mLstBitmap.add(3, null);

        mLstTips.add(0, ll_add_idcard_front_tips);
        mLstTips.add(1, ll_add_idcard_back_tips);
        mLstTips.add(2, ll_add_vehicle_tips);
        mLstTips.add(3, ll_add_driver_tips);

        // initView runs first because it clears the text fields and hides every add tip; fillData
        // later overwrites those values with the server data.
        initView();
        loadData();
    }

    /**
     * 填充页面数据
     */
    private void fillData() {
        if (mApplyInfo == null) {
            return;
        }
        mStrRealname = mApplyInfo.getRealname();
        mStrContact = mApplyInfo.getContact();
        mStrPhonenum = mApplyInfo.getPhone();
        mStrIdcard = mApplyInfo.getIdcard();

        mStrIdCardFrontURL = mApplyInfo.getIdcard_front();
        mStrIdCardBackURL = mApplyInfo.getIdcard_back();
        mStrVehicleURL = mApplyInfo.getVehicle_license();
        mStrDriverURL = mApplyInfo.getDriver_license();


        // Each value is shown with a single space appended.
        et_realname.setText(mStrRealname + " ");
        et_contact.setText(mStrContact + " ");
        et_phonenum.setText(mStrPhonenum + " ");
        et_idcardnum.setText(mStrIdcard + " ");
        // The send way label is the title of the nested object the response returns.
        tv_sendway.setText(mApplyInfo.getSendway().getTitle());

        //此部分填充图片
        if (!TextUtils.isEmpty(mStrIdCardFrontURL)) {
            // TextUtils.isEmpty treats null and "" alike: a non-empty URL is loaded with
            // loading_failed_image as the failure drawable, otherwise the add tip that initView
            // hid is shown again. The same rule repeats for the other three images.
            ImageLoaderUtils
                    .displayImage(mStrIdCardFrontURL, iv_idcard_front, R.drawable.loading_failed_image);

        } else {
            ll_add_idcard_front_tips.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mStrIdCardBackURL)) {
            ImageLoaderUtils
                    .displayImage(mStrIdCardBackURL, iv_idcard_back, R.drawable.loading_failed_image);

        } else {
            ll_add_idcard_back_tips.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mStrVehicleURL)) {
            ImageLoaderUtils
                    .displayImage(mStrVehicleURL, iv_vehicle_license_image, R.drawable.loading_failed_image);
        } else {
            ll_add_vehicle_tips.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mStrDriverURL)) {
            ImageLoaderUtils
                    .displayImage(mStrDriverURL, iv_driver_license_image, R.drawable.loading_failed_image);
        } else {
            ll_add_driver_tips.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Posts the request with isfull set to 1 and routes each outcome to its own callback; only a
     * non-null success result reaches fillData.
     */
    private void loadData() {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("isfull", "1");//请求全量数据
            // The dialog is shown before sending, and every callback plus the catch block cancels
            // it, so no path leaves it on screen.
            ToastUtils.showLoadingDialog(CheckApplyInfoActivity.this);

            RequestApi.postCommon(CheckApplyInfoActivity.this, Constant.URL.GOODS_APPLY_INFO, paramMap,
                    new SimpleResultListener<ApplyInfo>() {
                        @Override
                        public void onSuccess(ApplyInfo oApplyInfo) {
                            ToastUtils.cancelLoadingDialog();
                            // A null result only closes the dialog and leaves the page in the
                            // cleared state set by initView.
                            if (oApplyInfo != null) {
                                mApplyInfo = oApplyInfo;
                                int nApplyId = Integer.parseInt(mApplyInfo.getApply_id());
                                int nApplyStatus = Integer.parseInt(mApplyInfo.getStatus());
                                fillData();
                            }
                        }

                        @Override
                        public void onSuccess(int code, String message) {
                            ToastUtils.cancelLoadingDialog();
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showTextToast(mContext, message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, message);
                        }

                        @Override
                        public void onException(String message) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, message);
                        }

                    }, new ApplyInfo());
        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * Puts the page in view-only mode: sets the title, hides submit, disables and empties the four
     * edit fields, and hides the four add tips; any exception is only printed.
     */
    private void initView() {
        try {
            // 展示页面
            String strTitle = getResources().getString(R.string.check_takegoodsman_info);
            tv_title_center.setText(strTitle);

            btn_submit.setVisibility(View.GONE);
            et_contact.setEnabled(false);
            et_contact.setText("");

            et_idcardnum.setEnabled(false);
            et_idcardnum.setText("");

            et_phonenum.setEnabled(false);
            et_phonenum.setText("");

            et_realname.setEnabled(false);
            et_realname.setText("");

            ll_add_idcard_front_tips.setVisibility(View.GONE);
            ll_add_idcard_back_tips.setVisibility(View.GONE);

            ll_add_vehicle_tips.setVisibility(View.GONE);

            ll_add_driver_tips.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    @OnClick({R.id.iv_title_left, R.id.iv_idcard_front, R.id.iv_idcard_back, R.id.iv_vehicle_license_image,
            R.id.iv_driver_license_image,
            R.id.btn_submit})
    public void onClick(View v) {
        Intent photoViewIntent;
        // A new list per click means the viewer gets exactly one URL, so index 0 always points at
        // the tapped image.
        ArrayList<String> arrURLs = new ArrayList<String>();
        photoViewIntent = new Intent(CheckApplyInfoActivity.this, PhotoViewActivity.class);
        switch (v.getId()) {
            case R.id.iv_idcard_front:
                // An empty or null URL skips the launch, e.g. before the response arrives or when
                // the server sent no image for this slot.
                if (!TextUtils.isEmpty(mStrIdCardFrontURL)) {
                    arrURLs.add(mStrIdCardFrontURL);
                    photoViewIntent.putStringArrayListExtra("photos", arrURLs);
                    photoViewIntent.putExtra("index", 0);
                    startActivity(photoViewIntent);
                }
                break;
            case R.id.iv_idcard_back:
                if (!TextUtils.isEmpty(mStrIdCardBackURL)) {
                    arrURLs.add(mStrIdCardBackURL);
                    photoViewIntent.putStringArrayListExtra("photos", arrURLs);
                    photoViewIntent.putExtra("index", 0);
                    startActivity(photoViewIntent);
                }
                break;
            case R.id.iv_vehicle_license_image:
                if (!TextUtils.isEmpty(mStrVehicleURL)) {
                    arrURLs.add(mStrVehicleURL);
                    photoViewIntent.putStringArrayListExtra("photos", arrURLs);
                    photoViewIntent.putExtra("index", 0);
                    startActivity(photoViewIntent);
                }
                break;
            case R.id.iv_driver_license_image:
                if (!TextUtils.isEmpty(mStrDriverURL)) {
                    arrURLs.add(mStrDriverURL);
                    photoViewIntent.putStringArrayListExtra("photos", arrURLs);
                    photoViewIntent.putExtra("index", 0);
                    startActivity(photoViewIntent);
                }
                break;
            // The title's left icon closes this page.
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
