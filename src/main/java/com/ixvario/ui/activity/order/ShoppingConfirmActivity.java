/*
 * Takes a shopping amount for an order and posts it to the shop-purchase endpoint, together with
 * the order id from the launching intent and the app's current longitude and latitude. onCreate
 * inflates the layout and injects the views, then initView sets up the back button and the emoji
 * filter. The submit button reaches submit only while bSubmitting is false, and each listener
 * method clears that flag again. A non-null GoodsInit result returns RESULT_OK to the caller and
 * closes the screen.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 确认购物
 */
public class ShoppingConfirmActivity extends BaseActivity {

	//防止重复提交
	private boolean bSubmitting = false;
	
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	
	@ViewInject(R.id.et_shopping_fee)
	private EditText et_shopping_fee;
	
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_confirm);
		mContext = this;
		// Injection must follow setContentView so the annotated fields resolve against this
		// layout; initView uses them straight after.
		ViewUtils.inject(this);
		initView();
	}

	@OnClick({ R.id.btn_submit})
	public void onClick(View view) {

		switch (view.getId()) {
	
		case R.id.btn_submit:
			
			if(!bSubmitting)
				submit();
			
			break;
		}

	}

	private void initView() {

		try {

			tv_title_center.setText("确认购物");
			iv_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			et_shopping_fee.setFilters(EditTextUtils.emojiFilters);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void submit() {
	  
		// Set before validation so taps during the request are ignored; the empty-input branch and
		// every callback reset it.
		bSubmitting = true;
		
		// Only emptiness is checked; the text goes out exactly as typed, so an entry of 12.5 is
		// sent as the string "12.5" under goods_price.
		if(TextUtils.isEmpty(et_shopping_fee.getText().toString())) {
			
			ToastUtils.showTextToast(mContext, "请输入购物金额");
			bSubmitting = false;
			return ;
		}
		
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("orderid", getIntent().getStringExtra("orderid"));
		values.put("lng", TGApplication.getInstance().getLongitude());
		values.put("lat", TGApplication.getInstance().getLatitude());
		values.put("goods_price", et_shopping_fee.getText().toString());
		
		String url = Constant.URL.GOODS_BUY_SHIPPER_SHOP;

		try {
			RequestApi.postCommon(this, url, values,
					new SimpleResultListener<GoodsInit>() {


						public void onSuccess(GoodsInit data) {
							bSubmitting = false;
							if(data != null){
								
								// The caller learns of the purchase only through RESULT_OK; a null
								// result clears the flag but keeps the screen open.
								setResult(RESULT_OK);
								finish();
							}
						}	
						// This code-and-message variant only shows the server text when there is
						// one, and leaves the screen open for another try.
						@Override
						public void onSuccess(int code, String value) {
							bSubmitting = false;
							if(!TextUtils.isEmpty(value)) {
								ToastUtils.showTextToast(mContext, value);
							}
							
							
						}

						public void onException(String value) {
							bSubmitting = false;
						}

						public void onFailure(String value) {
							bSubmitting = false;
						}
					}, new GoodsInit());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
