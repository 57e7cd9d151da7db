/*
 * Shows a hongbao invitation with the friend's nickname and phone from the given HongBaoBean, plus
 * a close icon and a take area. Tapping the take area posts relog_id and invite_type "1" to the
 * invite-take URL through RequestApi. The parsed HongBaoBean status then decides what happens.
 * Success or already-taken closes the dialog and opens the hongbao info screen with the result.
 * Expired or failed shows a toast and closes. A server error message is shown as a toast, and the
 * dialog stays open.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.bean.HongBaoBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.HongBaoInfoActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的红包弹框(接收红包)
 */
public class TakeHongBaoDialog extends Dialog implements View.OnClickListener {
    private static int INSURE_MAX;
    private static int INSURE_MIN;
    private static float INSURE_RATE;
    private static float INSURE_VOUCH_MAX;
    private TextView tv_name;
    private TextView tv_nick_name;
    private ImageView btn_close;
    private LinearLayout ll_take_hongbao;
    private Context context;
    private HongBaoBean mHongBao;
    /**
     * Sent unchanged as relog_id when the take area is tapped.
     */
    private String mRelogId;

    public TakeHongBaoDialog(Context context, HongBaoBean hongBaoBean, String relogId) {
        super(context);
        this.context = context;
        this.mHongBao = hongBaoBean;
        this.mRelogId = relogId;

        // Transparent background, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置弹窗入场及出场动画
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setContentView(R.layout.dialog_take_hongbao);
        initView();
    }


    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        ll_take_hongbao = (LinearLayout) findViewById(R.id.ll_take_hongbao);
        ll_take_hongbao.setOnClickListener(this);
        String dialog_hongbao =getContext().getResources().getString(R.string.hongbao_friend_registered);
        // The format string gets the nickname and then the phone as its two arguments.
        tv_nick_name.setText(String.format(dialog_hongbao,mHongBao.getNick(),mHongBao.getPhone()));
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.ll_take_hongbao:
                takeHongbao(mRelogId);
                break;
        }
    }

    private void takeHongbao(String relogId) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("relog_id", relogId);
            // invite_type is always "1" for this dialog.
            params.put("invite_type","1");
            // The last argument is a fresh HongBaoBean made by reflection. Any exception from it
            // or from the request setup is caught below, and its stack trace is printed while the
            // dialog stays open.
            RequestApi.postCommon(context, Constant.URL.GOODS_INVITE_TAKE, params, new SimpleResultListener<HongBaoBean>() {

                @Override
                public void onSuccess(HongBaoBean result) {

                    if (result != null) {
                        // A null result is ignored. Statuses other than the four checked leave the
                        // dialog open with no message.
                        if (result.getStatus() == HongBaoBean.STATUS.SCUCESS || result.getStatus() == HongBaoBean.STATUS.TAKEN) {
                            //跳转到红包的总金额界面
                            dismiss();
                            Intent intent = new Intent(context, HongBaoInfoActivity.class);
                            // The whole result goes to the info screen under the key "HONGBAOOBJ".
                            intent.putExtra("HONGBAOOBJ",result);
                            context.startActivity(intent);
                        } else if (result.getStatus() == HongBaoBean.STATUS.EXPIRED) {  //2 表示红包过期或已经不存在
                            ToastUtils.showTextToast(context, context.getResources().getString(R.string.hongbao_expired));
                            dismiss();
                        } else if (result.getStatus() == HongBaoBean.STATUS.FAILED) { //接收失败
                            ToastUtils.showTextToast(context, context.getResources().getString(R.string.hongbao_take_failed));
                            dismiss();
                        }
                    }
                }


                @Override
                public void onFailure(String errorMsg) {

                }

                @Override
                public void onSuccess(int errorCode, String errorMsg) {
                    // The message is shown only if it is non-empty; the dialog is not dismissed
                    // here.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showTextToast(context, errorMsg);
                    }
                }

                @Override
                public void onException(String exMsg) {

                }

            }, HongBaoBean.class.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
