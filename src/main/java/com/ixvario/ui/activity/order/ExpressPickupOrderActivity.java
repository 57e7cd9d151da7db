/*
 * Confirms a pickup by posting to the shipper-sending endpoint the "orderid" extra from the
 * launching intent, the app-wide longitude and latitude, the current time as "yyyy-MM-dd HH:mm",
 * and the entered receive code. The bSubmitting flag ignores repeated submits while a request is
 * in flight and is cleared in each callback. Only a non-null result sets RESULT_OK and finishes,
 * while the title's back icon finishes without a result.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.GoodsInit;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExpressPickupOrderActivity extends BaseActivity {
	private Context mContext;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.et_confirm_code)
	private EditText et_confirm_code;

	/**
	 * The flag is set when submit starts and is cleared by whichever request callback arrives.
	 */
	private boolean bSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_pickup_order);
		mContext = this;
		ViewUtils.inject(this);
		initView();
	}

	@OnClick({ R.id.btn_submit})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Taps made while a previous request is still pending are dropped.
			if(!bSubmitting){
				submit();
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		try {
			tv_title_center.setText("确认取件");
			iv_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExpressPickupOrderActivity.this.finish();
				}
			});
			
			// The input filters replace any earlier filters on this field, limiting what the
			// receive code can contain.
			et_confirm_code.setFilters(EditTextUtils.emojiFilters);//限制emoji表情输入
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void submit(){
		bSubmitting=true;
		String url = Constant.URL.GOODS_SHIPPER_SENDING;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderid", getIntent().getStringExtra("orderid"));
		// These are the last coordinates stored in TGApplication, for example by
		// ChangeCityActivity's location callback, not a fresh fix.
		map.put("lng",TGApplication.getInstance().getLongitude());//当前位置经纬度
		map.put("lat",TGApplication.getInstance().getLatitude());
		// The time is recorded to the minute in the device's default time zone.
		map.put("sendtime",new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		map.put("receive_code", et_confirm_code.getText().toString().trim());
		try {
			RequestApi.postCommon(this, url, map, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit orderSuc) {
					bSubmitting=false;
					// A null result only clears the flag; the screen stays open with no message.
					if (orderSuc != null) {
						setResult(RESULT_OK);
						ExpressPickupOrderActivity.this.finish();
					}
				}

				@Override
				public void onSuccess(int code, String errorMsg) {
					bSubmitting=false;
					// An empty message clears the flag silently; otherwise the server's message is
					// shown.
					if(!TextUtils.isEmpty(errorMsg)){
						ToastUtils.showTextToast(mContext, errorMsg);
					}
				}

				@Override
				public void onException(String errorMsg) {
					// Exceptions and failures only re-enable submitting and show nothing to the
					// user.
					bSubmitting=false;
				}

				@Override
				public void onFailure(String errorMsg) {
					bSubmitting=false;
				}
			}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
