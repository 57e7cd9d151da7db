/*
 * Shows the tracking history of one order. initView reads the order id, status index, collector
 * name and phone from the launching Intent, fills the header, and then calls loadData. loadData
 * posts the order id to the track-log URL and appends the returned OrderTrace entries to the list
 * behind the adapter. An unmasked collector phone opens a TelephoneCallDialog.
 * onRequestPermissionsResult places the call only after the call permission is granted, using the
 * number stored in that dialog.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.adapter.OrderTraceAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.OrderConstant;
import com.ixvario.bean.OrderTrace;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//订单跟踪
public class OrderTraceActivity extends BaseActivity{

    private Context mContext;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_order_number)
    private TextView tv_order_number;
    @ViewInject(R.id.tv_order_person)
    private TextView tv_order_person;
    @ViewInject(R.id.tv_order_status)
    private TextView tv_order_status;
    @ViewInject(R.id.pull_refresh_list)
    private ListView pull_refresh_list;
    private OrderTraceAdapter mTraceAdapter;
    /**
     * This is the backing list shared with mTraceAdapter. loadData appends to it in place, so it
     * must remain the same instance the adapter was built with, or notifyDataSetChanged would
     * refresh stale data.
     */
    private List<OrderTrace> mDatas;
    private String orderid;
    /**
     * Index into OrderConstant.ORDER_STATUS, read from the "stat" extra and defaulting to 1 when
     * the extra is absent.
     */
    private int stat;
    private TelephoneCallDialog mDlgCall;
    private TextView tv_call_phonenum,tv_call_copy,tv_call_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_trace);
        // Must run after setContentView, because it fills the @ViewInject fields from the inflated
        // layout that initView uses right after.
        ViewUtils.inject(this);
        mContext = this;
        initView();
        // Created after initView, which is why the phone click listener checks it for null; by the
        // time a user can tap, onCreate has finished and the dialog exists.
        mDlgCall=new TelephoneCallDialog(mContext);
    }

    private void initView() {
        try {
            iv_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            tv_title_center.setText("订单跟踪");
            orderid=getIntent().getStringExtra("id");
            stat=getIntent().getIntExtra("stat",1);
            tv_order_number.setText("运单号："+ Utils.orderNumberFromat(orderid));

            // Final so the click listener below can capture it.
            final String phone=getIntent().getStringExtra("phone");
            getIntent().getIntExtra("type",1);

            // With no phone, only the name is shown and no click listener is attached, so the row
            // cannot start a call.
            if(TextUtils.isEmpty(phone)){
                tv_order_person.setText("揽货人："+getIntent().getStringExtra("name"));
            }else{
                // A phone containing "***" is treated as masked: it is shown as plain text and
                // tapping it does nothing. An unmasked number is wrapped in an orange font tag and
                // rendered through Html.fromHtml.
                if(phone.contains("***")){
                    String strPerson = "揽货人:"  + getIntent().getStringExtra("name") + "("+phone+")";
                    tv_order_person.setText(strPerson);
                }
                else {
                    String strPerson = "揽货人：" + getIntent().getStringExtra("name") + "(<font color='#FE9C36'>" + phone + "</font>)";
                    tv_order_person.setText(Html.fromHtml(strPerson));
                }
                tv_order_person.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!phone.contains("***")) {
                            if (mDlgCall != null) {
                                mDlgCall.show();
                                // The number stored here is the one onRequestPermissionsResult
                                // reads back with getPhoneText to build the tel: URI.
                                mDlgCall.setPhoneText(phone);
                            }
                        }
                    }
                });
            }

            // stat is used directly as an array index. A value outside ORDER_STATUS throws, and
            // the catch at the end ends setup there, so the list and the load below are not
            // reached.
            tv_order_status.setText(OrderConstant.ORDER_STATUS[Integer.valueOf(stat)]);

            mDatas = new ArrayList<>();
            mTraceAdapter = new OrderTraceAdapter(this, mDatas);
            pull_refresh_list.setAdapter(mTraceAdapter);


            // Runs last so that mDatas and mTraceAdapter exist before any callback tries to fill
            // them.
            loadData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadData() {
        try {
            // The loading dialog opened here is cancelled on every callback path below and in the
            // catch, so each outcome closes it.
            ToastUtils.showLoadingDialog(mContext);

            final Map<String, Object> params = new HashMap<>();
            params.put("orderid",orderid);

            RequestApi.postCommon_List(mContext, Constant.URL.GOODS_TRACK_LOG, params, new SimpleResultListener<List<OrderTrace>>() {
                @Override
                public void onSuccess(List<OrderTrace> data) {
                    ToastUtils.cancelLoadingDialog();
                    // Entries are added to the existing list rather than replacing it. A null data
                    // leaves the list and adapter unchanged.
                    if (data != null) {
                        mDatas.addAll( data);
                        mTraceAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSuccess(int status_code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                     if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, errorMsg);
                }

                @Override
                public void onException(String errorMsg) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, errorMsg);
                }
            }, new OrderTrace());

        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.PERMISSION_CALLPHON_REQ_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mDlgCall.getPhoneText()));
                    mContext.startActivity(phoneIntent);
                    mDlgCall.cancel();
                } else {
                    //取消拨号
                    mDlgCall.cancel();
                }
                return;
            }
        }
    }
}
