/*
 * Shows a share sheet that sends a web page link to WeChat, either to a chat or to the timeline.
 * The constructor pins the window to the bottom at full screen width, registers with the WeChat
 * SDK and wires three clickable views. Callers fill the title, page URL, description and optional
 * thumbnail through the setters. shareToWeXin reads those fields only when the user taps a target.
 * It wraps them in a WXWebpageObject inside a WXMediaMessage and sends a SendMessageToWX request,
 * and then onClick dismisses the dialog.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.utils.ImageUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxShareDialog extends Dialog implements View.OnClickListener {
	
	//微信api属性
	private IWXAPI wx_api;
	//微信分享所需信息的各属性
	private String wx_webPageUrl;
	private String wx_title;
	private String wx_imageUrl;
	private String wx_description;
	private Bitmap wx_thumb;//小图

	//微信分享方式常量
	private final int WX_TIMELINE = 1;
	/**
	 * Only compared inside shareToWeXin, where any value other than WX_TIMELINE is sent to a chat.
	 */
	private final int WX_SESSION = 0;
	
	//控件
	private LinearLayout ll_weixin_message;
	private LinearLayout ll_weixin_timeline;
	private ImageView iv_close;

	private Context mContext;

	public WxShareDialog(Context context) {

		super(context, R.style.custom_dialog);
		mContext = context;

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_share);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Point outSize = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);

		int y = outSize.y;
		int x = outSize.x;
		lp.width = x;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		// Registration comes before the click handlers are wired, so wx_api is set before any tap
		// can reach shareToWeXin.
		RegistWxAPI(mContext);
		initView();

	}

	private void initView() {
		
		ll_weixin_message = (LinearLayout) findViewById(R.id.wexin_message);
		ll_weixin_timeline = (LinearLayout) findViewById(R.id.wexin_timeline);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		
		ll_weixin_message.setOnClickListener(this);
		ll_weixin_timeline.setOnClickListener(this);
		iv_close.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.wexin_message:
			// The share request is sent before dismissing, while mContext is still used to load
			// the fallback thumbnail.
			shareToWeXin(mContext, WX_SESSION);
			dismiss();
			break;
		case R.id.wexin_timeline:
			shareToWeXin(mContext, WX_TIMELINE);
			dismiss();
			break;		
		default:
			break;
		}

	}

	
	/**
	 * The setters only store values that are read at tap time, so they can be called any time
	 * before the tap; any field left unset is sent as null.
	 */
	public void setWxTitle(String wx_title) {
		this.wx_title = wx_title;
	}

	public void setWxWebPageUrl(String wx_webPageUrl) {
		this.wx_webPageUrl = wx_webPageUrl;
	}
	
	public void setWxImageUrl(String wx_imageUrl) {
		this.wx_imageUrl = wx_imageUrl;
	}

	public void setWxDescription(String wx_description) {
		this.wx_description = wx_description;
	}
	
	public void setWxThumb(Bitmap wx_thumb){
		this.wx_thumb = wx_thumb;
	}
	
	/**
	 * 注册到微信
	 */
	private void RegistWxAPI(Context mContext){
		// The same app id string is passed to both createWXAPI and registerApp.
		wx_api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);

		//注册进微信
		wx_api.registerApp("YOUR_WX_APP_ID");
		
	}
	
	private String buildTransaction(final String type) {
		// Builds a request id by appending the current time in milliseconds to the type, so
		// "webpage" at time 12345 gives "webpage12345"; a null type gives just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 分享到微信
	 */
	private void shareToWeXin(Context mContext, int mShareType) {

		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = wx_webPageUrl;
		LogUtils.e(webPage.webpageUrl);
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.mediaObject = webPage;
		msg.description = wx_description;
		msg.title = wx_title;
		// With no thumbnail set, the logo256 drawable is decoded instead; either bitmap is
		// converted to bytes for thumbData.
		if(wx_thumb == null){
		    msg.thumbData = ImageUtils.Bitmap2Bytes(BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.logo256));
		}else {
		    msg.thumbData = ImageUtils.Bitmap2Bytes(wx_thumb);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		// WX_TIMELINE posts to the timeline; every other share type goes to a single chat.
		if (mShareType == WX_TIMELINE) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		wx_api.sendReq(req);
	}

}
