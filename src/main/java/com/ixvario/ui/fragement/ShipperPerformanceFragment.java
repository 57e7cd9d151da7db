/*
 * Fetches the shipper's performance figures from the server while a loading dialog is shown, then
 * fills three text views with them. The request carries an empty parameter map, and initData
 * starts it. On success updateView writes the income amount through Utils.fen2yuanpre and the
 * all-time and today order counts with the 单 suffix. Each of the four callbacks and the catch
 * block closes the dialog first, so no outcome leaves it open.
 */
package com.ixvario.ui.fragement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseFragment;
import com.ixvario.bean.ShipperPerformanceBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

import java.util.HashMap;

/**
 * @title 配送员业绩
 */
public class ShipperPerformanceFragment extends BaseFragment {
    @ViewInject(R.id.tv_income_amount)
    private TextView tv_income_amount;

    @ViewInject(R.id.tv_history_num)
    private TextView tv_history_num;

    @ViewInject(R.id.tv_today_num)
    private TextView tv_today_num;

    @Override
    public void initView(View view_fragment) {
        LogUtils.e("ShipperPerformanceFragment initView");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadShipperPerformance();
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        LogUtils.e("NotCompletedFragment setContentView");
        View content = inflater.inflate(R.layout.fragment_shipper_performance, null);
        // The three TextView fields are filled only by this call, and updateView depends on it
        // having run.
        ViewUtils.inject(this, content);
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void loadShipperPerformance() {
        try {
            // Each callback and the catch block below cancels this dialog before anything else.
            ToastUtils.showLoadingDialog(mContext, false);

            HashMap<String, Object> map = new HashMap<>();
            RequestApi.postCommon(mContext,
                    Constant.URL.GOODS_SHIPPER_PERFORMANCE, map,
                    new SimpleResultListener<ShipperPerformanceBean>() {
                        @Override
                        public void onSuccess(ShipperPerformanceBean bean) {
                            ToastUtils.cancelLoadingDialog();
                            updateView(bean);


                        }

                        @Override
                        public void onSuccess(int code, String message) {
                            ToastUtils.cancelLoadingDialog();
                            // A non-success code reply shows the server message only when it is
                            // non-empty; failure and exception replies toast their message as
                            // given.
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showTextToast(mContext, message);
                            }

                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, message);
                        }

                        @Override
                        public void onException(String message) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, message);
                        }
                    }, new ShipperPerformanceBean());
        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * Income goes through Utils.fen2yuanpre unchanged from the bean, while the history and today
     * counts are joined with the 单 suffix, so a count of 3 shows as 3单.
     */
    private void updateView(ShipperPerformanceBean bean){
        tv_income_amount.setText(Utils.fen2yuanpre(bean.getIncome_amount()));
        tv_history_num.setText(bean.getHistory_num()+"单");
        tv_today_num.setText(bean.getToday_num()+"单");
    }


}
