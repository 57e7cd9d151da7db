/*
 * Completes a queue-help order. The user enters a confirmation code, and btn_submit posts it to
 * the shipper-sending URL together with the order id from the launching Intent, the current
 * location from TGApplication and the current time. bSubmitting blocks repeated submits while a
 * request is pending and is cleared in each callback. A non-null result sets RESULT_OK and closes
 * the screen, so the caller can tell completion apart from a plain back-press.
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

//完成排队
public class PaiDuiFinishActivity extends BaseActivity {
    private Context mContext;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;



    @ViewInject(R.id.et_confirm_code)
    private EditText  et_confirm_code;

    /**
     * True from the start of submit until a callback runs; onClick skips submit while it is set.
     */
    private boolean bSubmitting=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paidui_finish);
        this.mContext = this;
        ViewUtils.inject(this);

        initView();
    }

    @OnClick({R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                if(!bSubmitting) {
                    submit();
                }
                break;
        }
    }

    private void initView() {
        try{
            tv_title_center.setText("完成排队");
            iv_title_left.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

            // Text passes through EditTextUtils.emojiFilters as it is typed, so the code submitted
            // is the filtered text.
            et_confirm_code.setFilters(EditTextUtils.emojiFilters);

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void submit(){
        // Set before the request is built, so a second tap during the request is ignored.
        bSubmitting=true;

        String url= Constant.URL.GOODS_SHIPPER_SENDING;
        Map<String, Object> params = new HashMap<>();
        params.put("orderid",getIntent().getStringExtra("orderid"));
        params.put("lng", TGApplication.getInstance().getLongitude());
        params.put("lat",TGApplication.getInstance().getLatitude());
        // Formatted as "yyyy-MM-dd HH:mm" in the device's default time zone; for example, a
        // quarter past two in the afternoon gives a time part of 14:15.
        params.put("sendtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        // Trimmed of surrounding spaces and sent as is, including when empty.
        params.put("receive_code", et_confirm_code.getText().toString().trim());
        try {
            RequestApi.postCommon(this, url, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit goodsInit) {
                    bSubmitting=false;
                    // A null result clears the flag but keeps the screen open, so the user can
                    // submit again.
                    if(goodsInit!=null){
                        setResult(RESULT_OK);
                        PaiDuiFinishActivity.this.finish();

                    }
                }

                @Override
                public void onSuccess(int statusCode, String msg) {
                    // A status-code reply only shows its message when it is non-empty; the screen
                    // stays open for another try.
                    bSubmitting=false;
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onException(String error) {
                    bSubmitting=false;
                }

                @Override
                public void onFailure(String error) {
                    bSubmitting=false;
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
