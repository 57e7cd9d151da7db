/*
 * Shows the coupon usage page. It reads the maximum coupon ratio from preferences (default 0.5)
 * and formats it as a percentage. It fills that text into the coupon_use_info string resource and
 * sets up the title and back button.
 */
package com.ixvario.ui.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.utils.PreferencesUtils;

import java.text.DecimalFormat;

public class CouponInfoActivity extends BaseActivity {
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_coupon_use_info)
    private TextView tv_coupon_use_info;
    /**
     * This field is static, so the value is shared by all instances and overwritten on every
     * onCreate.
     */
    private static float VOUCH_MAX;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_info);

        ViewUtils.inject(this);

        // The resource is a format string whose placeholder receives the percentage text.
        String used = getResources().getString(R.string.coupon_use_info);
        VOUCH_MAX = PreferencesUtils.getFloat(this, "common_const_vouch_max", (float) 0.5);
        // The pattern multiplies by 100 and keeps up to two decimals: 0.5 gives "50%" and 0.125
        // gives "12.5%".
        DecimalFormat decimalFormat = new DecimalFormat("##.##%");
        LogUtils.e(String.format(used, decimalFormat.format(VOUCH_MAX)));

        tv_coupon_use_info.setText(String.format(used, decimalFormat.format(VOUCH_MAX)));

        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponInfoActivity.this.finish();
            }
        });

        tv_title_center.setText("优惠券使用说明");

    }
}
