/*
 * Collects an applicant's real name, ID number, emergency contact name and phone, a delivery
 * method and up to four document photos, then posts them to the server. onCreate builds four
 * index-aligned lists for the photo slots and starts two requests: one for the delivery-method
 * list and one for the existing application, whose reply pre-fills the form. Tapping a photo slot
 * stores its index in mCurrentIndex and opens the camera, which writes to a fixed file;
 * onActivityResult shrinks that shot, shows it and keeps a compressed JPEG copy at the same index.
 * save() checks the fields and the required photos, refuses unchanged data, attaches only newly
 * taken photos and posts the rest, and onDestroy deletes the compressed copies left over.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.ApplyInfo;
import com.ixvario.bean.SendWayBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.FileUtils;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.ImageUtils;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.ZTDeviceUtil;
import com.ixvario.widget.SendWayDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo slots use fixed indices across every per-slot list: 0 is the ID card front, 1 the ID card
 * back, 2 the vehicle licence and 3 the driver licence; any new slot must be added at the same
 * position in all of them.
 */
public class ApplyInfoActivity extends BaseActivity implements View.OnClickListener
{

    /** 调用系统相机/照相机 */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    @ViewInject(R.id.tv_sendway)
    private TextView tv_sendway;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.et_realname)
    private EditText et_realname;
    @ViewInject(R.id.et_idcardnum)
    private EditText et_idcardnum;
    @ViewInject(R.id.et_contact)
    private EditText et_contact;
    @ViewInject(R.id.et_phonenum)
    private EditText et_phonenum;
    @ViewInject(R.id.iv_driver_license_image)
    private ImageView iv_driver_license_image;
    @ViewInject(R.id.iv_vehicle_license_image)
    private ImageView iv_vehicle_license_image;
    @ViewInject(R.id.iv_idcard_front)
    private ImageView iv_idcard_front;
    @ViewInject(R.id.iv_idcard_back)
    private ImageView iv_idcard_back;

    @ViewInject(R.id.add_driver_tips)
    private LinearLayout ll_add_driver_tips;
    @ViewInject(R.id.add_vehicle_tips)
    private LinearLayout ll_add_vehicle_tips;
    @ViewInject(R.id.add_idcard_front_tips)
    private LinearLayout ll_add_idcard_front_tips;
    @ViewInject(R.id.add_idcard_back_tips)
    private LinearLayout ll_add_idcard_back_tips;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    private Context mContext;
    private ApplyInfo mApplyInfo;
    private String mStrRealname;
    private String mStrIdcard;
    private String mStrContact;
    private String mStrPhonenum;
    /**
     * Server URLs of photos that were already uploaded, set by fillData; in save() a non-empty URL
     * satisfies the photo check for its slot even when no new photo was taken.
     */
    private String mStrIdCardFrontURL;
    private String mStrIdCardBackURL;
    private String mStrVehicleURL;
    private String mStrDriverURL;

    private String mTempImageFile = "";
    /**
     * The slot being photographed, 0 to 3; it must hold its value from callCapturePhoto until
     * onActivityResult, and the permission callback reads it to retry the same slot.
     */
    private int mCurrentIndex = 0;
    /**
     * Set by any new photo; while true, save() submits even when the text fields and the delivery
     * method match the loaded record.
     */
    private boolean bPictureHasChanged = false;
    /** 4张照片对应的4个 ImageView */
    private ArrayList<ImageView> mLstImageView = new ArrayList<ImageView>();
    /** 4张照片对应的4个文件名 */
    private ArrayList<String> mLstImageFileName = new ArrayList<String>();
    /** 4张照片对应的4个 提示没有上传的 layout*/
    private ArrayList<LinearLayout> mLstTips = new ArrayList<LinearLayout>();
    /** 4张照片的保存路径 */
    private ArrayList<String> mLstSavedFilePath = new ArrayList<String>();
    /** 4张照片的，已经压缩过的，在本地的地址 */
    private ArrayList<File> mLstFileImages = new ArrayList<File>();

    /** 发货方式列表 */
    private ArrayList<SendWayBean> mSendWayList = new ArrayList<SendWayBean>();
    /**
     * Built on the first tap of the delivery-method field and reused afterwards, so its starting
     * selection and list are those present at that first tap.
     */
    private SendWayDialog mSendWayDialog;
    /** 发货方式id */
    private int mSendwayId = 1;
    /**
     * Compared in save() with the loaded record's title to detect a changed delivery method; it
     * stays empty until fillData or the dialog sets it.
     */
    private String mSendWayTitle = "";

    /** 为 true 表示重新提交资料 */
    private boolean mReApply = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info);
        ViewUtils.inject(this);//注入view和事件
        mContext = this;

        // The add order here fixes the slot indices; the file-name, tip and placeholder lists
        // below follow the same order, so index i names the same document in each list.
        mLstImageView.add(0, iv_idcard_front);
        mLstImageView.add(1, iv_idcard_back);
        mLstImageView.add(2, iv_vehicle_license_image);
        mLstImageView.add(3, iv_driver_license_image);

        mLstImageFileName.add(0, "idcard_front.jpg");
        mLstImageFileName.add(1, "idcard_back.jpg");
        mLstImageFileName.add(2, "vehicle_license.jpg");
        mLstImageFileName.add(3, "driver_license.jpg");

        // Null placeholders let onActivityResult call set(i, ...) on any slot. A null entry means
        // no new photo exists for that slot, and save() relies on this in its checks and upload
        // loop.
        mLstFileImages.add(0, null);
        mLstFileImages.add(1, null);
        mLstFileImages.add(2, null);
        mLstFileImages.add(3, null);

        mLstSavedFilePath.add(0, null);
        mLstSavedFilePath.add(1, null);
        mLstSavedFilePath.add(2, null);
        mLstSavedFilePath.add(3, null);

        mLstTips.add(0, ll_add_idcard_front_tips);
        mLstTips.add(1, ll_add_idcard_back_tips);
        mLstTips.add(2, ll_add_vehicle_tips);
        mLstTips.add(3, ll_add_driver_tips);

        Intent intent = getIntent();
        // True when the caller asks for a resubmission; initView uses it only to choose the button
        // label and the first title.
        mReApply = intent.getBooleanExtra("ReApply", false);

        // initView runs before the two requests, so the input filters and labels are in place
        // before either reply can arrive.
        initView();
        loadSendWayList();
        loadData();
    }

    private void fillData()
    {
        // With no loaded record the form keeps its empty defaults, and the delivery-method field
        // gets no click listener.
        if (mApplyInfo == null)
        {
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
        // The delivery id and title come from the record; mSendwayId is later used for the
        // dialog's starting position and for the licence rule in save().
        mSendWayTitle = mApplyInfo.getSendway().getTitle();
        mSendwayId = mApplyInfo.getSendway().getSendway_id();
        LogUtils.e("mSendWayId=" + mSendwayId + "mSendWayTitle=" + mSendWayTitle);
        //发货方式
        if (TextUtils.isEmpty(mSendWayTitle))
        {
            tv_sendway.setText("");
        }
        else
        {
            tv_sendway.setText(mSendWayTitle);
        }
        tv_sendway.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //点击加载发货方式选项
                if (mSendWayDialog == null)
                {
                    // The starting selection is taken as id minus one; for example, a stored id of
                    // 2 preselects position 1, the second entry of the list.
                    mSendWayDialog = new SendWayDialog(mContext, mSendwayId - 1, mSendWayList);
                    mSendWayDialog.setOnDialogListener(new OnDialogListener()
                    {
                        @Override
                        public void dialog(Bundle data)
                        {
                            // The dialog returns only the chosen title. The id is found by
                            // matching that title against mSendWayList. If no entry matches,
                            // mSendwayId and mSendWayTitle keep their old values while the label
                            // shows the new title. If several entries match, the last one wins.
                            String sendWayTitle = data.getString("result");
                            tv_sendway.setText(sendWayTitle);
                            for (SendWayBean sw : mSendWayList)
                            {
                                if (TextUtils.equals(sw.getTitle(), sendWayTitle))
                                {
                                    mSendwayId = sw.getSendway_id();
                                    mSendWayTitle = sendWayTitle;
                                }
                            }
                        }

                        @Override
                        public void cancel(String string)
                        {

                        }
                    });
                }
                // Prevents a second show() call when the dialog is already visible after a
                // repeated tap.
                if (!mSendWayDialog.isShowing())
                {
                    mSendWayDialog.show();
                }
            }
        });

        et_realname.setText(mStrRealname);
        et_contact.setText(mStrContact);
        et_phonenum.setText(mStrPhonenum);
        et_idcardnum.setText(mStrIdcard);
        // 加载图片
        if (!TextUtils.isEmpty(mStrIdCardFrontURL))
        {
            ImageLoaderUtils.displayImage(mStrIdCardFrontURL, iv_idcard_front, R.drawable.loading_failed_image);
            ll_add_idcard_front_tips.setVisibility(View.GONE);
        }
        else
        {
            ll_add_idcard_front_tips.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mStrIdCardBackURL))
        {
            ImageLoaderUtils.displayImage(mStrIdCardBackURL, iv_idcard_back, R.drawable.loading_failed_image);
            ll_add_idcard_back_tips.setVisibility(View.GONE);
        }
        else
        {
            ll_add_idcard_back_tips.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mStrVehicleURL))
        {
            ImageLoaderUtils.displayImage(mStrVehicleURL, iv_vehicle_license_image, R.drawable.loading_failed_image);
            ll_add_vehicle_tips.setVisibility(View.GONE);
        }
        else
        {
            ll_add_vehicle_tips.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mStrDriverURL))
        {
            ImageLoaderUtils.displayImage(mStrDriverURL, iv_driver_license_image, R.drawable.loading_failed_image);
            ll_add_driver_tips.setVisibility(View.GONE);
        }
        else
        {
            ll_add_driver_tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从服务器载入信息
     */
    private void loadData()
    {
        try
        {
            // The loading dialog opened here is closed in every callback and also in the catch
            // block, so each outcome dismisses it.
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> args = new HashMap<String, Object>();
            // isfull is sent as "1", and a fresh ApplyInfo is passed as the object the reply is
            // parsed into.
            args.put("isfull", "1");
            //请求服务器的数据
            ApplyInfo aParseBean = new ApplyInfo();
            RequestApi.postCommon(ApplyInfoActivity.this, Constant.URL.GOODS_APPLY_INFO, args, new SimpleResultListener<ApplyInfo>()
            {
                @Override
                public void onSuccess(ApplyInfo data)
                {
                    ToastUtils.cancelLoadingDialog();
                    if (data != null)
                    {
                        mApplyInfo = data;
                        // An apply_id of 0 selects the "submit" title and any other value the
                        // "resubmit" title, replacing the title set in initView; parseInt needs a
                        // numeric id string.
                        String strTitleCenter = (Integer.parseInt(mApplyInfo.getApply_id()) == 0) ? getResources().getString(R.string.submit_materials) : getResources().getString(R.string.resubmit_materials);
                        fillData();
                        tv_title_center.setText(strTitleCenter);
                        btn_submit.setVisibility(View.VISIBLE);
                    }
                }

                // This callback carries a code and a message instead of a parsed record; only a
                // non-empty message is shown, and the form stays unfilled.
                @Override
                public void onSuccess(int code, String msg)
                {
                    ToastUtils.cancelLoadingDialog();
                    if (!TextUtils.isEmpty(msg))
                    {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String error)
                {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, error);
                }

                @Override
                public void onException(String error)
                {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, error);
                }
            }, aParseBean);
        }
        catch (Exception e)
        {
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * 初始化界面
     */
    private void initView()
    {
        // The two name fields are limited to 10 characters and the ID number to 18; all three also
        // pass through the emoji filter.
        try
        {
            // 输入过滤器：表情符号
            InputFilter nameFilter[] = new InputFilter[]{
                            EditTextUtils.emojiFilter,
                            // 最大长度
                            new InputFilter.LengthFilter(10)
            };
            InputFilter phoneFilter[] = new InputFilter[]{
                            EditTextUtils.emojiFilter,
                            // 最大长度
                            new InputFilter.LengthFilter(10)
            };
            et_contact.setFilters(nameFilter);
            et_realname.setFilters(phoneFilter);

            InputFilter idcardFilter[] = new InputFilter[]{
                            EditTextUtils.emojiFilter,
                            // 最大长度
                            new InputFilter.LengthFilter(18)
            };
            et_idcardnum.setFilters(idcardFilter);
            // 提交、重新提交
            String strTitleCenter = "";
            // ReApply chooses the button label. Only the resubmit case sets a title here;
            // otherwise the title stays empty until loadData succeeds and sets it from apply_id.
            btn_submit.setVisibility(View.VISIBLE);
            if (mReApply)
            {
                // 重新提交
                strTitleCenter = getResources().getString(R.string.resubmit_materials);
                btn_submit.setText(getResources().getString(R.string.resubmit_materials));
            }
            else
            {
                btn_submit.getResources().getString(R.string.submit_materials);
                btn_submit.setText(getResources().getString(R.string.submit_materials));
            }
            tv_title_center.setText(strTitleCenter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 点击事件
     */
    @Override
    @OnClick({R.id.iv_title_left, R.id.iv_idcard_front, R.id.iv_idcard_back, R.id.iv_vehicle_license_image, R.id.iv_driver_license_image, R.id.btn_submit})
    public void onClick(View v)
    {
        // Each photo case sets mCurrentIndex before starting the capture. From Android 6.0 the
        // camera opens right away only when the permission check returns true; otherwise the
        // capture can happen only through onRequestPermissionsResult with
        // PERMISSION_TAKEPHOTO_REQ_CODE.
        switch (v.getId())
        {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_idcard_front:
                // 身份证正面
                mCurrentIndex = 0;
                // 拍照获取图片
                // 先判断 6.0权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (PermissionUtils.checkTakePhotoPermission(mContext))
                    {
                        callCapturePhoto(mCurrentIndex);
                    }
                }
                else
                {
                    callCapturePhoto(mCurrentIndex);
                }

                break;
            case R.id.iv_idcard_back:
                // 身份证反面
                mCurrentIndex = 1;
                // 拍照获取图片
                // 先判断 6.0权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (PermissionUtils.checkTakePhotoPermission(mContext))
                    {
                        callCapturePhoto(mCurrentIndex);
                    }
                }
                else
                {
                    callCapturePhoto(mCurrentIndex);
                }

                break;
            case R.id.iv_vehicle_license_image:
                // 行驶证
                mCurrentIndex = 2;
                // 拍照获取图片
                // 先判断 6.0权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (PermissionUtils.checkTakePhotoPermission(mContext))
                    {
                        callCapturePhoto(mCurrentIndex);
                    }
                }
                else
                {
                    callCapturePhoto(mCurrentIndex);
                }

                break;
            case R.id.iv_driver_license_image:
                // 驾驶证
                mCurrentIndex = 3;
                // 拍照获取图片
                // 先判断 6.0权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (PermissionUtils.checkTakePhotoPermission(mContext))
                    {
                        callCapturePhoto(mCurrentIndex);
                    }
                }
                else
                {
                    callCapturePhoto(mCurrentIndex);
                }

                break;
            case R.id.btn_submit:
                // 保存
                save();
                break;
        }
    }

    /**
     * 调用相机拍照，照片结果由onActivityResult接收
     */
    private void callCapturePhoto(int index)
    {
        // Does nothing when no SD card is reported. When a card is reported but the storage state
        // is not MEDIA_MOUNTED, a toast is shown instead of opening the camera.
        if (ZTDeviceUtil.hasSdcard())
        {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo to a fixed name per slot at the external
                // storage root, for example slot 1 to idcard_back.jpg, so retaking a slot
                // overwrites its earlier shot.
                File file = new File(Environment.getExternalStorageDirectory(), mLstImageFileName.get(index));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // 申请临时访问权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(mContext, "com.ixvario.fileProvider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                else
                {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                // The result arrives in onActivityResult under CAMERA_REQUEST_CODE; the slot is
                // not passed along, so it is read back from mCurrentIndex there.
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
            else
            {
                CommonUtil.toast("请确认已经插入SD卡", mContext);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The photo path is rebuilt from mCurrentIndex instead of being read from the result
        // intent, because with EXTRA_OUTPUT the camera stores the image in the file and may return
        // no data.
        Bitmap mBitmap = null;
        // 拍照结果回调，取消时不处理
        if (resultCode != RESULT_CANCELED && requestCode == CAMERA_REQUEST_CODE)
        {
            // 拍照
            if (ZTDeviceUtil.hasSdcard())
            {
                File file = new File(Environment.getExternalStorageDirectory(), mLstImageFileName.get(mCurrentIndex));
                // 保存拍照原图地址，提交时删除
                mLstSavedFilePath.set(mCurrentIndex, file.getAbsolutePath());
                // 处理图片:压缩
                mBitmap = ImageUtils.getSmallBitmap(file.getAbsolutePath());
                // 显示
                mLstImageView.get(mCurrentIndex).setImageBitmap(mBitmap);
                mLstTips.get(mCurrentIndex).setVisibility(View.GONE);

                // 图片保存到本地
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The downsized bitmap is re-encoded as JPEG at quality 90 through a byte buffer
                // and written as compressed_<name> under getFileDirectory(). For example, slot 2
                // produces compressed_vehicle_license.jpg, and that File is what save() uploads.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                // 压缩后的图片
                File fCompressedImage = new File(getFileDirectory(), "compressed_" + mLstImageFileName.get(mCurrentIndex));
                FileUtils.writeFile(fCompressedImage, isBm);
                mLstFileImages.set(mCurrentIndex, fCompressedImage);
                // Marks the form as changed, so save() will not refuse a submit whose text fields
                // match the loaded record.
                bPictureHasChanged = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存
     */
    private void save()
    {
        try
        {
            // The fields are checked in this order: name, ID number, contact, phone. The first
            // empty field shows its hint and ends the save, so the fields after it are not checked
            // or toasted.
            mStrRealname = validateEdittextEmpty(this, et_realname, "需提供真实姓名");
            if (mStrRealname == null)
            {
                return;
            }
            mStrIdcard = validateEdittextEmpty(this, et_idcardnum, "需提供18位身份证号");
            if (mStrIdcard == null)
            {
                return;
            }
            mStrContact = validateEdittextEmpty(this, et_contact, "需提供紧急联系人姓名");
            if (mStrContact == null)
            {
                return;
            }
            mStrPhonenum = validateEdittextEmpty(this, et_phonenum, "需提供紧急联系人电话");
            if (mStrPhonenum == null)
            {
                return;
            }

            // 判断图片上传
            if ((mLstFileImages.get(0) == null && TextUtils.isEmpty(mStrIdCardFrontURL)) || (mLstFileImages.get(1) == null && TextUtils.isEmpty(mStrIdCardBackURL)))
            {
                ToastUtils.showTextToast(mContext, "需上传身份证照片.");
                return;
            }
            // 该发货方式需行驶证和驾驶证
            if (mSendwayId == 2)
            {
                if ((mLstFileImages.get(2) == null && TextUtils.isEmpty(mStrVehicleURL)) || (mLstFileImages.get(3) == null && TextUtils.isEmpty(mStrDriverURL)))
                {
                    ToastUtils.showTextToast(mContext, "请上传行驶证/驾驶证.");
                    return;
                }
            }

            // 判断 信息改动没
            if (mApplyInfo != null && mStrRealname.equals(mApplyInfo.getRealname())
                            && mStrIdcard.equals(mApplyInfo.getIdcard())
                            && mStrPhonenum.equals(mApplyInfo.getPhone())
                            && mStrContact.equals(mApplyInfo.getContact())
                            && !bPictureHasChanged)
            {
                // 发货方式改没
                if (mSendWayTitle.equals(mApplyInfo.getSendway().getTitle()))
                {
                    ToastUtils.showTextToast(this, "信息更改后再提交");
                    return;
                }
            }

            // 参数
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("realname", mStrRealname);
            args.put("idcard", mStrIdcard);
            args.put("contact", mStrContact);
            args.put("phone", mStrPhonenum);
            args.put("sendway_id", mSendwayId);
            String strFileType = "";
            // Only slots with a new compressed file are added, each under the key for its document
            // type. Slots that already exist only on the server are left out of the request.
            for (int i = 0; i < 4; i++)
            {
                if (mLstFileImages.get(i) == null)
                {
                    continue;
                }
                else
                {
                    switch (i)
                    {
                        case 0:
                            strFileType = "idcard_front";
                            break;
                        case 1:
                            strFileType = "idcard_back";
                            break;
                        case 2:
                            strFileType = "vehicle_license";
                            break;
                        case 3:
                            strFileType = "driver_license";
                            break;
                    }
                    LogUtils.e("---paths-->" + mLstSavedFilePath.get(i));
                    args.put(strFileType, mLstFileImages.get(i));
                    // 删除拍照保存的原图
                    FileUtils.deleteFile(mLstSavedFilePath.get(i));
                }
            }

            ToastUtils.showLoadingDialog(mContext);
            // 提交认证
            RequestApi.postCommon(ApplyInfoActivity.this, Constant.URL.GOODS_APPLY, args, new SimpleResultListener<ApplyInfo>()
            {
                @Override
                public void onSuccess(ApplyInfo data)
                {
                    ToastUtils.cancelLoadingDialog();
                    if (data != null)
                    {
                        // An apply_id of 0 means the application was not recorded and the user
                        // stays on the form. Otherwise RESULT_OK with result=1 goes back to the
                        // caller and the screen closes.
                        if (Integer.parseInt(data.getApply_id()) == 0)
                        {
                            // 提交失败
                            ToastUtils.showTextToast(ApplyInfoActivity.this, "提交失败，请重新提交");
                        }
                        else
                        {
                            ToastUtils.showTextToast(ApplyInfoActivity.this, "提交成功");
                            Intent mIntent = new Intent();
                            mIntent.putExtra("result", 1);
                            setResult(RESULT_OK, mIntent);
                            finish();
                        }
                    }
                }

                @Override
                public void onSuccess(int code, String msg)
                {
                    ToastUtils.cancelLoadingDialog();
                    if (!TextUtils.isEmpty(msg))
                    {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                // A failure or exception only closes the loading dialog; no message is shown, and
                // the compressed files remain for another attempt.
                @Override
                public void onFailure(String error)
                {
                    ToastUtils.cancelLoadingDialog();
                }

                @Override
                public void onException(String error)
                {
                    ToastUtils.cancelLoadingDialog();
                }
            }, new ApplyInfo(), true, getResources().getString(R.string.uploading));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取上传文件的目录
     */
    public String getFileDirectory()
    {
        File fileDir = null;
        // With an SD card the directory is <external storage>/tempgoods/, created on first use;
        // mkdir creates only that last level. The returned path always ends in "/".
        if (ImageUtils.ExistSDCard())
        {
            fileDir = new File(Environment.getExternalStorageDirectory().toString() + "/tempgoods/");
            if (!fileDir.exists())
            {
                fileDir.mkdir();
            }
        }
        else
        {
            //没有SD卡
            fileDir = this.getCacheDir();
            File picDir = new File(fileDir.getAbsoluteFile() + "/tempgoods/");
            if (!picDir.exists())
            {
                picDir.mkdir();
            }
        }
        return fileDir.getAbsolutePath() + "/";
    }

    /**
     * 检查输入框的数据
     */
    private String validateEdittextEmpty(Context context, EditText editText, String strHint)
    {
        // Returns the trimmed text, or null after showing strHint when the field is empty or holds
        // only whitespace; callers treat null as the signal to stop saving.
        String strReturn = null;
        strReturn = editText.getText().toString().trim();
        if (TextUtils.isEmpty(strReturn))
        {
            ToastUtils.showTextToast(context, strHint);
            strReturn = null;
        }
        return strReturn;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * 销毁:删除数组中的临时文件
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The lists hold four entries from onCreate on, so the loop normally visits every slot,
        // including the null entries of slots never photographed.
        if (mLstFileImages.size() == 0)
        {
            return;
        }
        for (int i = 0; i < mLstFileImages.size(); i++)
        {
            // Only the compressed copies are removed here; the full-size camera files are deleted
            // in save().
            CommonUtil.RecursionDeleteFile(mLstFileImages.get(i));
        }
        mLstFileImages.clear();
    }

    /**
     * 载入发货方式列表
     */
    private void loadSendWayList()
    {
        // Sends an empty argument map and parses each entry into a SendWayBean.
        Map<String, Object> args = new HashMap<String, Object>();
        RequestApi.postCommon_List(ApplyInfoActivity.this, Constant.URL.GOODS_COMMON_LISTSENDWAY, args, new SimpleResultListener<List<SendWayBean>>()
        {
            @Override
            public void onSuccess(List<SendWayBean> data)
            {
                mSendWayList = new ArrayList<SendWayBean>();
                mSendWayList.clear();
                for (SendWayBean sw : data)
                {
                    // Entries with sendway_id 0 are skipped, so the dialog never offers them.
                    if (sw.getSendway_id() == 0)
                    {
                        continue;
                    }
                    mSendWayList.add(sw);
                }
            }

            @Override
            public void onSuccess(int code, String msg)
            {
                if (!TextUtils.isEmpty(msg))
                {
                    ToastUtils.showTextToast(mContext, msg);
                }
            }

            // Failures are silent; mSendWayList then keeps its earlier contents, which at startup
            // is an empty list.
            @Override
            public void onFailure(String error)
            {
            }

            @Override
            public void onException(String error)
            {
            }
        }, new SendWayBean());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PermissionUtils.PERMISSION_TAKEPHOTO_REQ_CODE:
                // The capture is retried for the stored mCurrentIndex only when both of the first
                // two results are granted. Any other outcome shows a toast saying photos cannot be
                // uploaded.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    callCapturePhoto(mCurrentIndex);
                }
                else
                {
                    ToastUtils.showTextToast(mContext, "你没有允许程序访问相册/照相机,不能上传图片");
                }
                break;
        }
    }
}
