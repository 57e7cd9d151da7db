/*
 * Shows the progress steps of one order in a ListView. onCreateView injects the views, reads the
 * order id and status from the fragment arguments and binds an adapter over mDatas. It then calls
 * loadTraceData at once, which posts the id and appends the returned steps in reverse order. Every
 * outcome other than a list response closes the loading dialog and, if there is a message, shows
 * it as a toast.
 */
package com.ixvario.ui.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.adapter.BangBanOrderTraceAdapter;
import com.ixvario.bean.BangBanOrderTrace;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;
import com.ixvario.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BangBanOrderTraceFragment extends Fragment {
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_order_status)
    private TextView tv_order_status;
    @ViewInject(R.id.tv_order_person)
    private TextView tv_order_person;
    @ViewInject(R.id.tv_order_number)
    private TextView tv_order_number;
    @ViewInject(R.id.pull_refresh_list)
    private ListView pull_refresh_list;
    private Context mContext;
    private String mOrderId;
    private int mOrderStatus;
    private List<BangBanOrderTrace> mDatas;
    private BangBanOrderTraceAdapter mTraceAdapter;
    private String orderid;
    private TelephoneCallDialog mDlgCall;
    private TextView tv_call_phonenum;
    private TextView tv_call_copy;
    private TextView tv_call_cancel;
    private int stat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bangban_order_trace, container, false);
		ViewUtils.inject(this, view);
		mContext = getActivity();
		// Without arguments, mOrderId stays null and mOrderStatus stays 0, and the request is
		// still sent with that null id.
		Bundle bundle = getArguments();
		if (bundle != null) {
            mOrderId = bundle.getString("order_id");
			mOrderStatus = bundle.getInt("orderstatus");
		}
        // mDatas is the adapter's backing list, so adding to it and calling notifyDataSetChanged
        // is how new rows appear.
        mDatas = new ArrayList<>();
        mTraceAdapter = new BangBanOrderTraceAdapter(mContext, mDatas);
        // The status reaches the adapter only once, here, before the adapter is attached to the
        // list.
        mTraceAdapter.setOrderStatus(mOrderStatus);
        pull_refresh_list.setAdapter(mTraceAdapter);
        loadTraceData();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

    }


    /**
     * 帮帮订单流程
     */
    protected void loadTraceData() {

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The server receives the order id under the key "id".
            params.put("id", mOrderId);

            RequestApi.postCommon_List(mContext, Constant.URL.GOODS_HELPDO_ORDER_TRACK,params,
                    new SimpleResultListener<List<BangBanOrderTrace>>() {

                        @Override
                        public void onSuccess(List<BangBanOrderTrace> response) {
                            if (response != null) {
                                // The list is reversed in place before display, so the last
                                // element from the server appears at the top. For example, steps
                                // [A, B, C] show as C, B, A.
                                Collections.reverse(response);
                                // New steps are appended, not swapped in. Because onCreateView
                                // makes a fresh mDatas before each load, steps are not doubled.
                                mDatas.addAll(response);
                                mTraceAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onSuccess(int code, String successMsg) {
                            ToastUtils.cancelLoadingDialog();
                            // Only a non-empty message is shown as a toast. Null or empty text
                            // just closes the dialog.
                            if (!TextUtils.isEmpty(successMsg)) {
                                ToastUtils.showTextToast(mContext, successMsg);
                            }
                        }

                        @Override
                        public void onFailure(String errorEvent) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, errorEvent);
                        }

                        @Override
                        public void onException(String exceptionMsg) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, exceptionMsg);
                        }

                    }, new BangBanOrderTrace());

        } catch (Exception e) {
            // Handles exceptions raised while building or sending the request. It shows the
            // general server_http_error string instead of the exception text.
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext,
                    getResources().getString(R.string.server_http_error));
             e.printStackTrace();
        }
    }

}
