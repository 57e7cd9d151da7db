/*
 * Shows the fee estimate for a queue-help order, received as a Parcelable under "paidui_estimate".
 * The total is the common fee plus the night fee, converted with Utils.fen2yuan. The night-fee row
 * appears only when that fee is non-zero. The rules link opens WebActivity on the billing-rules
 * URL for the estimate's region.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.PaiDuiOrderFeeEstimate;
import com.ixvario.ui.activity.me.WebActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.Utils;

public class PaiDuiOrderFeeActivity extends BaseActivity {
    private Context mContext;
    @ViewInject(R.id.tv_total_fee)
    private TextView tv_total_fee;
    @ViewInject(R.id.tv_common_fee)
    private TextView tv_common_fee;
    @ViewInject(R.id.ll_night_fee)
    private LinearLayout ll_night_fee;
    @ViewInject(R.id.tv_night_fee)
    private TextView tv_night_fee;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.iv_close)
    private ImageView iv_close;
    @ViewInject(R.id.tv_fee_rules_link)
    private TextView tv_fee_rules_link;
    private PaiDuiOrderFeeEstimate mPaiDuiOrderFeeEstimate;
    private String mStrDefaultCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paidui_orderfee);
        ViewUtils.inject(this);
        mContext=this;
        // The extra must be present, because its region_id and fees are read straight away in
        // onCreate and initView.
        mPaiDuiOrderFeeEstimate=getIntent().getParcelableExtra("paidui_estimate");
        mStrDefaultCityId=mPaiDuiOrderFeeEstimate.region_id;
        LogUtils.e(mPaiDuiOrderFeeEstimate.toString());
        initView();
    }

    private void initView() {
        // Fees are summed before conversion; for example, a common fee of 1500 and a night fee of
        // 500 pass 2000 to fen2yuan once. The total carries no "元" suffix, unlike the rows below.
        tv_total_fee.setText(Utils.fen2yuan(mPaiDuiOrderFeeEstimate.common_fee+mPaiDuiOrderFeeEstimate.neight_fee));
        tv_common_fee.setText(Utils.fen2yuan(mPaiDuiOrderFeeEstimate.common_fee)+"元");
        // A night fee of exactly 0 hides the whole row; any other value shows it with its
        // converted amount.
        if(mPaiDuiOrderFeeEstimate.neight_fee!=0){
            ll_night_fee.setVisibility(View.VISIBLE);
            tv_night_fee.setText(Utils.fen2yuan(mPaiDuiOrderFeeEstimate.neight_fee)+"元");
        }else{
            ll_night_fee.setVisibility(View.GONE);
        }
        tv_time.setText(mPaiDuiOrderFeeEstimate.all_duration);
    }

    @OnClick({R.id.tv_fee_rules_link,R.id.iv_close})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_fee_rules_link:
                Intent intent = new Intent();
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("title", "计费规则详情");
                // The URL is QUEUEBILLINGRULES followed directly by "city_id=" and the estimate's
                // region id, with no separator added here.
                intent.putExtra("url", Constant.URL.QUEUEBILLINGRULES+"city_id="+mStrDefaultCityId);
                startActivity(intent);
        }
    }
}
