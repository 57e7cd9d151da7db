/*
 * Lets the user edit a receiver address made of a city/district part and a detail part, and
 * returns both to the caller joined by one space in the "receiver_address" extra. On start it
 * reads the incoming "receiver_address" extra and, if it is non-empty, splits it at the first
 * space to prefill both fields. The city part is chosen through a CitySelectDialog whose callback
 * writes into tv_address_city.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.view.ClearEditText;
import com.ixvario.widget.CitySelectDialog;

public class AllCityAddressDetailActivity extends BaseActivity{
	public static final String TAG = "AllCityAddressDetailActivity";
	private Context mContext;
	private String receiver_address = "";
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.tv_address_city)
	public TextView tv_address_city;
	@ViewInject(R.id.et_address_detail)
	private ClearEditText et_address_detail;

	private CitySelectDialog mCitySelectDialog;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_city_address_detail);
		ViewUtils.inject(this);
		mContext = this;
		Intent in = getIntent();
		Bundle bundle = in.getExtras();
		// The incoming value is the same joined form this screen returns, so a value returned
		// earlier can be passed back in for editing.
		receiver_address = bundle.getString("receiver_address");
		
		initView();
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the same handler as the title's back icon, so both exits finish
		// without setting a result and the caller sees a cancelled result.
		iv_title_left.callOnClick();
	}

	@OnClick({ R.id.iv_title_left, R.id.btn_confirm, R.id.tv_address_city})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			this.finish();
			break;
		case R.id.btn_confirm:
			// City text, one space, then detail text, e.g. city "A" and detail "B 12" give "A B
			// 12". initView splits that at the first space into "A" and " B 12".
			String address = tv_address_city.getText().toString().trim()+" "+et_address_detail.getText().toString().trim();
			Intent i = new Intent();
		    Bundle bundle = new Bundle();
			bundle.putString("receiver_address", address);
			i.putExtras(bundle);
			setResult(RESULT_OK,i);
			this.finish();
			break;
		case R.id.tv_address_city:
			// The dialog is created in initView, so it exists after onCreate; the isShowing check
			// keeps a second tap from reopening an already open dialog.
			if(mCitySelectDialog!=null&&!mCitySelectDialog.isShowing()){
				mCitySelectDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		tv_title_center.setText("收件地");
		tv_title_center.setVisibility(View.VISIBLE);
		
		mCitySelectDialog=new CitySelectDialog(mContext,"选择城市/区");
		// The chosen city/district text replaces whatever tv_address_city held, including a
		// prefilled value.
		mCitySelectDialog.setSelectValue(new CitySelectDialog.SelectDateInterface() {
			@Override
			public void onClick(String selectValue) {
				tv_address_city.setText(selectValue);
			}
		});
		
		if(!TextUtils.isEmpty(this.receiver_address)){//如果不为空，需要初始化地址和详细地址
			int index=this.receiver_address.indexOf(" ");
			tv_address_city.setText(this.receiver_address.substring(0, index));
			et_address_detail.setText(this.receiver_address.substring(index, this.receiver_address.length()));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
