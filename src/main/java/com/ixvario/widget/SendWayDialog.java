/*
 * Shows delivery options in a horizontal list, in a dialog at full display width anchored to the
 * bottom edge. The list starts from the index passed as default_selected. Tapping an item calls
 * changeState on the adapter. Confirm looks up getLastPosition in the same list the adapter holds
 * and sends that entry's title in a Bundle under "result". Cancel closes the dialog and then calls
 * the listener's cancel with an empty string. The list must be given to the constructor, because
 * the views and adapter are built there.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.adapter.SendWayAdapter;
import com.ixvario.bean.SendWayBean;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.view.HorizontalListView;

import java.util.ArrayList;

/**
 * 配送方式控件
 */
public class SendWayDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private int mSelected=0;
    /**
     * 确认按钮
     */
    private Button btn_confirm;
    /**
     * 配送方式横向列表
     */
    private HorizontalListView hlv_sendway;
    private ArrayList<SendWayBean> mSendWayList;
    private SendWayAdapter sendWayAdapter;

    /**
     * 取消按钮
     */
    private Button btn_cancel;

    //弹出框的button1的点击事件的接口
    public OnDialogListener onDialogListener;
    private String mSendway;

    public SendWayDialog(Context context, int default_selected, ArrayList<SendWayBean> sendWayList) {
        super(context, R.style.custom_dialog);

        this.mContext = context;
        LogUtils.e(" default_selected ="+default_selected);
        // Handed to the adapter as its starting selection.
        this.mSelected=default_selected;
        this.mSendWayList = sendWayList;

        //设置window背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置弹窗入场及出场动画
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);

        //设置content
        setContentView(R.layout.dialog_order_sendway);

        //按空白处取消
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        //设置弹出框大小与位置
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point point = new Point();
        // The display width becomes the window width, e.g. 720 on a display 720 pixels wide.
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        int windowWidth = point.x;
        int windowHeight = point.y;
        params.width = windowWidth;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // Runs after setContentView, since it looks up views in that layout.
        initView();

    }

    private void initView() {
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        hlv_sendway = (HorizontalListView) findViewById(R.id.hlv_sendway);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // The dialog and the adapter share mSendWayList, so the position the adapter reports
        // indexes the same list on confirm.
        sendWayAdapter = new SendWayAdapter(mContext, mSendWayList, mSelected);
        hlv_sendway.setAdapter(sendWayAdapter);
        /**
         * 设置item点击监听
         */
        hlv_sendway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the adapter's state changes here; nothing is reported until confirm.
                sendWayAdapter.changeState(position);

            }
        });
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                //判断空
                if (onDialogListener != null) {
                    Bundle args = new Bundle();
                    // Sends the title of the entry at the adapter's last position.
                    args.putString("result", mSendWayList.get(sendWayAdapter.getLastPosition()).getTitle());
                    onDialogListener.dialog(args);
                    // Dismissal sits inside the null check, so with no listener set, confirm
                    // leaves the dialog open.
                    this.dismiss();
                }
                break;
            case R.id.btn_cancel:
                // Closes first, then calls the cancel callback with an empty string.
                this.dismiss();
                if (onDialogListener != null) {
                    onDialogListener.cancel("");
                }
                break;


        }
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }


}
