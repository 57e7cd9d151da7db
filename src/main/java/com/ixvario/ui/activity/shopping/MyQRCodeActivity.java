/*
 * Fetches the user's QR code from the server when the screen is set up and shows the image at the
 * returned URL. A loading dialog covers the request. All four callback branches dismiss it and set
 * the tip text, using the empty-state tip for an empty URL, a code-and-info reply, a failure or an
 * exception.
 */
package com.ixvario.ui.activity.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.bean.QRCodeBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;

import java.util.HashMap;

/**
 * 我的二维码：向服务器取二维码（QRCodeBean），显示其url指向的图片
 */
public class MyQRCodeActivity extends BaseActivity {

	/** 二维码接口（RequestApi协议，data为 {url, ticket}） */
	private static final String URL_QRCODE = Constant.HOST + "user/qrcode";

	private RelativeLayout layout_back;
	private ImageView imgQRCode;
	private TextView tvQRCodeTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_qrcode_view);
		init();
	}

	@Override
	protected void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		imgQRCode = (ImageView) findViewById(R.id.imgQRCode);
		tvQRCodeTip = (TextView) findViewById(R.id.tvQRCodeTip);
	}

	@Override
	protected void initListener() {
		layout_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		getQRCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
		}
	}

	private void getQRCode() {
		ToastUtils.showLoadingDialog(this);
		// The request carries no parameters of its own.
		RequestApi.postCommon(this, URL_QRCODE, new HashMap<String, Object>(),
				new SimpleResultListener<QRCodeBean>() {
					@Override
					public void onSuccess(QRCodeBean bean) {
						ToastUtils.cancelLoadingDialog();
						// A success without a URL is treated as no QR code: the empty tip shows
						// and no image load starts.
						if (CommonUtil.isEmpty(bean.url)) {
							tvQRCodeTip.setText(R.string.mall_qrcode_empty);
							return;
						}
						tvQRCodeTip.setText(R.string.mall_qrcode_tip);
						CommonUtil.displayImgByPicasso(MyQRCodeActivity.this, bean.url, imgQRCode, false);
					}

					@Override
					public void onSuccess(int code, String info) {
						ToastUtils.cancelLoadingDialog();
						tvQRCodeTip.setText(R.string.mall_qrcode_empty);
						CommonUtil.toast(info, MyQRCodeActivity.this);
					}

					@Override
					public void onFailure(String message) {
						ToastUtils.cancelLoadingDialog();
						tvQRCodeTip.setText(R.string.mall_qrcode_empty);
						CommonUtil.toast(message, MyQRCodeActivity.this);
					}

					@Override
					public void onException(String message) {
						ToastUtils.cancelLoadingDialog();
						tvQRCodeTip.setText(R.string.mall_qrcode_empty);
						// Exceptions show a generic server-error message rather than the raw
						// exception text.
						CommonUtil.toast(getString(R.string.server_http_error), MyQRCodeActivity.this);
					}
				}, new QRCodeBean());
	}
}
