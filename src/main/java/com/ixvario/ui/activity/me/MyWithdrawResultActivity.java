/*
 * Shows the end screen after a withdrawal request. Every way out (the title back arrow, the submit
 * button and the system back key) sets RESULT_OK before finishing. MyWithdrawCashActivity checks
 * for that result under request code 20 and then closes as well.
 */
package com.ixvario.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;

/**
 * 提现结果
 */
public class MyWithdrawResultActivity extends BaseActivity {

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_withdraw_result);
        ViewUtils.inject(this);
        // The views are injected before initView sets the title, since the fields are null until
        // then.
        initView();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the submit branch so a hardware back press also returns RESULT_OK
        // instead of the default cancelled result.
        onClick(btn_submit);
    }

    private void initView() {
        try {
            tv_title_center.setText("提现结果");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.iv_title_left, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_submit:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
