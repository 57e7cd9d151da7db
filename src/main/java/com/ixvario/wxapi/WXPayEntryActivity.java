/*
 * Receives WeChat SDK callbacks and turns a pay response into a toast and a next screen. onCreate
 * and onNewIntent hand each incoming intent to the SDK, which then calls onResp or onReq on this
 * activity. onResp picks one of three flows from the shared static Constants.orderFlag, which is
 * set outside this file: "1" opens MyOrderActivity, "2" only closes, and any other value opens
 * RepayResultActivity with payment details read from TGApplication, unless the pay ran in a web
 * view. Every pay response ends with this activity finishing.
 */
package com.ixvario.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvario.TGApplication;
import com.ixvario.ui.activity.cash.RepayResultActivity;
import com.ixvario.ui.activity.order.OrderPayActivity;
import com.ixvario.ui.activity.shopping.MyOrderActivity;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	/**
	 * Built in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having
	 * already run.
	 */
	private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        // The app id comes from TGApplication; handleIntent then parses the launch intent and
        // dispatches it to onResp or onReq.
        api = WXAPIFactory.createWXAPI(this, TGApplication.getInstance().getWeixinAppid());
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent rather than the one that
		// first started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Only pay responses (type 5) are acted on; any other response type leaves the activity open
	 * and does nothing.
	 */
	public void onResp(BaseResp resp) {
		// 5: pay response
		if(resp.getType()==5){
			System.out.println("---->>> code: "+resp.errCode+" : "+resp.errStr+" :"+resp.openId+" : "+resp.transaction
			+":"+resp.getType());

			// Each case resets orderFlag to "0" before acting, so a repeated response for the same
			// order falls through to the last branch instead.
			if(Constants.orderFlag.equals("1")){
				// Codes -4 and any unlisted code put "type" "0", -2 puts "1" and 0 (success) puts
				// "2" on the MyOrderActivity intent; every case also sets isSwitch to "3" and
				// calls CommonUtil.removeActivity.
				switch (resp.errCode) {
					case -4:
						if(Constants.orderFlag.equals("1")){
							Constants.orderFlag="0";
						 	ToastUtils.showTextToast(this, "被拒绝");
				            Intent intent= new Intent();
				            intent.putExtra("type", "0");
				 	   	    intent.setClass(this, MyOrderActivity.class);
				 	   	    startActivity(intent);
				 	   	    finish();
				 	   	    Constants.isSwitch="3";
				 	   	    CommonUtil.removeActivity();
				 	   	     
						}
						break;
					case -2:
						if(Constants.orderFlag.equals("1")){
							Constants.orderFlag="0";
				 	   	    ToastUtils.showTextToast(this, "取消");
				 	   	     Intent intent= new Intent();
				 	   	     intent.putExtra("type", "1");
				 	        intent.setClass(this, MyOrderActivity.class);
				 	   	    startActivity(intent);
				 	   	    finish();
				 	   	    Constants.isSwitch="3";
				 	   	    CommonUtil.removeActivity();
						}
						break;
					case 0:
						if(Constants.orderFlag.equals("1")){
							Constants.orderFlag="0";
				 	   	    ToastUtils.showTextToast(this, "支付成功");
				 	   	    Intent intent= new Intent();
				 	   	    intent.putExtra("type", "2");
				 	        intent.setClass(this, MyOrderActivity.class);
				 	   	    startActivity(intent);
				 	   	    finish();
				 	 		Constants.isSwitch="3";
				 	        CommonUtil.removeActivity(); 
						}
						break;
					default:
						if(Constants.orderFlag.equals("1")){
							Constants.orderFlag="0";
				 	   	    ToastUtils.showTextToast(this, "失败");
				 	   	     Intent intent= new Intent();
				 	   	     intent.putExtra("type", "0");
				 	        intent.setClass(this, MyOrderActivity.class);
				 	   	    startActivity(intent);
				 	   	    finish();
				 	   	    Constants.isSwitch="3";
				 	   	    CommonUtil.removeActivity();
						}
						break;
				}
			}else if(Constants.orderFlag.equals("2")){
				
				// No screen is opened here; only the cancel case (-2) skips
				// CommonUtil.removeActivity.
				switch (resp.errCode) {
					case -4:
						if(Constants.orderFlag.equals("2")){
							Constants.orderFlag="0";
						 	ToastUtils.showTextToast(this, "被拒绝");
				            finish();
				 	   	    CommonUtil.removeActivity();
						}
						break;
					case -2:
						if(Constants.orderFlag.equals("2")){
							Constants.orderFlag="0";
				 	   	    ToastUtils.showTextToast(this, "取消");
				 	   	    finish();
						}
						break;
					case 0:
						if(Constants.orderFlag.equals("2")){
							Constants.orderFlag="0";
				 	   	    ToastUtils.showTextToast(this, "支付成功");
				 	   	    finish();
				 	   	    CommonUtil.removeActivity(); 
						}
						break;
					default:
						if(Constants.orderFlag.equals("2")){
							Constants.orderFlag="0";
				 	   	    ToastUtils.showTextToast(this, "失败");
				 	   	    finish();
				 	   	    CommonUtil.removeActivity();
						}
						break;
				}
			}else{	
				// Payments started outside a web view go to RepayResultActivity. order_kind is
				// added only when weixinPayForm is true, so a failed form pay carries success
				// false together with order_kind.
				if (!TGApplication.getInstance().getWeixinPayInWebView()) {
					if (resp.errCode == 0) {// 微信支付成功
						Intent intent = new Intent(this,
								RepayResultActivity.class);
						intent.putExtra("money", TGApplication.getInstance()
								.getWeixinPayAmount());
						intent.putExtra("success", true);
						intent.putExtra("create_order", TGApplication.getInstance().weixinPayForm);
						intent.putExtra("orderid", TGApplication.getInstance().weixinPayOrderId);
						if (TGApplication.getInstance().weixinPayForm) {
							intent.putExtra("order_kind",TGApplication.getInstance().weiXinPayOrderKind);
						}
						startActivityForResult(intent, 11);
						// OrderPayActivity is closed through TGApplication before this activity
						// finishes.
						TGApplication.getInstance().finishActivity(
								OrderPayActivity.class);
						ToastUtils.showTextToast(this, "支付成功");
						finish();
					} else {
						System.out.println("获取到的微信支付失败的code"+resp.errCode);
						Intent intent = new Intent(this, RepayResultActivity.class);
						intent.putExtra("money", TGApplication.getInstance().getWeixinPayAmount());
						intent.putExtra("success", false);
						intent.putExtra("orderid", TGApplication.getInstance().weixinPayOrderId);
						intent.putExtra("create_order",TGApplication.getInstance().weixinPayForm);
						if (TGApplication.getInstance().weixinPayForm) {
							intent.putExtra("order_kind",TGApplication.getInstance().weiXinPayOrderKind);
						}
						startActivityForResult(intent, 11);
						TGApplication.getInstance().finishActivity(OrderPayActivity.class);
						ToastUtils.showTextToast(this, "支付失败");
						finish();
					}
				} else {
					// Clearing the web-view flag makes the next pay default to the
					// RepayResultActivity flow; this path shows only a toast.
					TGApplication.getInstance().setWeixinPayInWebView(false);
					if (resp.errCode == 0) {
						ToastUtils.showTextToast(this, "支付成功");
						finish();
					} else {
						ToastUtils.showTextToast(this, "支付失败");
						finish();
					}
				}
			}
			
		}
	}

	/**
	 * Requests from WeChat are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}
}
