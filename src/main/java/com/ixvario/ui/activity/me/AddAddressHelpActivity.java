/*
 * Shows a static help screen under a title and closes when the left title icon is tapped.
 */
package com.ixvario.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;

public class AddAddressHelpActivity extends BaseActivity {

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address_help_activity);
        ViewUtils.inject(this);
        initView();
    }

    /**
     * Sets the title and makes the left icon finish the activity; no result is set, so a caller
     * waiting for one receives RESULT_CANCELED.
     */
    private void initView(){
        tv_title_center.setText("补充说明");
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
