/*
 * Fetches the user's application record from the server and switches this screen between an apply
 * prompt, a pending-review state and a rejected state. onCreate sets the title, loads a fixed page
 * through a Web helper, then calls loadData. loadData posts the request, and a non-null reply is
 * stored in mApplyInfo before initView reads its apply_id and status to set view visibility and
 * mReApply. The apply button opens ApplyInfoActivity with request code 1, and a non-cancelled
 * reply that carries data triggers loadData again.
 */
package com.ixvario.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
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
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.Web;

import java.util.HashMap;
import java.util.Map;

public class ApplyBeIxvaRioActivity extends BaseActivity {
	@ViewInject(R.id.webView)
	private WebView webView;

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	@ViewInject(R.id.btn_apply_ixvario)
	private Button btn_apply_ixvario;

	@ViewInject(R.id.apply_reply_info)
	private TextView tv_reply_info;

	@ViewInject(R.id.iv_apply_result_icon)
	private ImageView iv_apply_result_icon;

	@ViewInject(R.id.tv_result)
	private TextView tv_result;

	@ViewInject(R.id.replyinfo_bar)
	private LinearLayout ll_replyinfo_bar;

	@ViewInject(R.id.ll_result_waitting)
	private LinearLayout ll_result_waitting;

	@ViewInject(R.id.tv_result_waitting)
	private TextView tv_result_waitting;

	private ApplyInfo mApplyInfo;
	
	/**
	 * False until initView sees a status-3 rejection; passed to ApplyInfoActivity as the "ReApply"
	 * extra.
	 */
	private boolean mReApply = false;

	private Web mWeb;

	private Activity activity;
	private String mStrWebUrl;

	private String mStrTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfortakegoods);
		ViewUtils.inject(this);
		activity = this;
		mStrTitle = getResources().getString(R.string.apply_for_ixvario_man);
		// The page address is the host from Constant.getHostWx with a fixed path appended.
		mStrWebUrl = Constant.getHostWx() + "html/apply3.html";

		tv_title_center.setText(mStrTitle);
		mWeb = new Web(activity);
		mWeb.loadUrl(mStrWebUrl);
		LogUtils.e(mStrWebUrl);

		// Called last so the views injected above exist when the reply reaches initView.
		loadData();
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.iv_title_left, R.id.btn_apply_ixvario })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_apply_ixvario:
			Intent intent =new Intent();
			intent.putExtra("ReApply", mReApply);
			intent.setClass(ApplyBeIxvaRioActivity.this, ApplyInfoActivity.class);
			// Request code 1 must match the case handled in onActivityResult, or the reload after
			// applying will not run.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

		
	/**
	 * 答复申请成功则需要重新请求数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than RESULT_CANCELED counts, but a reload also needs request code
		// 1 and non-null data.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				if (data != null)
					loadData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***
	 * 初始化数据
	 */
	private void initView() {
		// An apply_id of 0 means no application exists yet, so the page and apply button are shown
		// and mReApply is reset.
		if (Integer.parseInt(mApplyInfo.getApply_id()) == 0) {
			btn_apply_ixvario.setVisibility(View.VISIBLE);
			ll_replyinfo_bar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			iv_apply_result_icon.setVisibility(View.GONE);
			mReApply = false;
		} else {
			webView.setVisibility(View.GONE);
			int mStatus = Integer.parseInt(mApplyInfo.getStatus());
			// Only status 1 (under review) and 3 (rejected) change the views; any other status
			// hides the web view and leaves everything else as it was.
			switch (mStatus) {
			case 1:
				iv_apply_result_icon.setVisibility(View.VISIBLE);
				iv_apply_result_icon.setBackground(getResources().getDrawable(R.drawable.apply_waitting));
				btn_apply_ixvario.setVisibility(View.GONE);
				ll_result_waitting.setVisibility(View.VISIBLE);
				tv_result.setVisibility(View.GONE);
				ll_replyinfo_bar.setVisibility(View.GONE);
				tv_result_waitting.setText(getResources().getString(R.string.reviewing));
				break;
			case 3:
				iv_apply_result_icon.setVisibility(View.VISIBLE);
				iv_apply_result_icon.setBackground(getResources().getDrawable(R.drawable.apply_failed));
				ll_replyinfo_bar.setVisibility(View.VISIBLE);
				ll_result_waitting.setVisibility(View.GONE);
				tv_result.setVisibility(View.VISIBLE);
				tv_result.setText("审核不通过:");
				tv_reply_info.setText(mApplyInfo.getRemark());
				btn_apply_ixvario.setVisibility(View.VISIBLE);
				btn_apply_ixvario.setText(getResources().getString(R.string.reapply));
				// Later button taps open the form with ReApply set to true.
				mReApply = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 业摘申请资料请求数据
	 */
	private void loadData() {
		try {
			ToastUtils.showLoadingDialog(activity);
			Map<String, Object> params = new HashMap<String, Object>();
			// The only request parameter is isfull with the value "0".
			params.put("isfull", "0");
			RequestApi.postCommon(this, Constant.URL.GOODS_APPLY_INFO, params, new SimpleResultListener<ApplyInfo>() {

				@Override
				public void onException(String message) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(activity, message);
				}

				@Override
				public void onFailure(String message) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(activity, message);
				}

				@Override
				public void onSuccess(int statusCode, String reasonPhrase) {
					// Closes the loading dialog and shows the reason phrase only when it is not
					// empty.
					ToastUtils.cancelLoadingDialog();
					if (!TextUtils.isEmpty(reasonPhrase))
						ToastUtils.showTextToast(activity, reasonPhrase);
				}

				@Override
				public void onSuccess(ApplyInfo result) {
					ToastUtils.cancelLoadingDialog();
					// A null result keeps the earlier mApplyInfo and leaves the screen unchanged,
					// apart from closing the dialog.
					if (result != null) {
						mApplyInfo = result;
						LogUtils.e(mApplyInfo.getApply_id());
						initView();
					}
				}
			}, new ApplyInfo());

		} catch (Exception e) {
			// Covers only exceptions thrown while the request is built and sent; errors reported
			// later go to onException or onFailure.
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(activity, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}
}
