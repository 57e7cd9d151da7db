/*
 * A bottom-anchored wheel picker for choosing a complaint reason. The constructor's type argument
 * selects the list: 0 gives the driver reasons, 2 gives the home-service reasons, and any other
 * value gives the general list. On confirm, the wheel's current index is looked up in the same
 * list, and the matching text goes to the OnDialogListener under the key "result". Cancel
 * dismisses the dialog and passes back the data string given to the constructor.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.ixvario.R;
import com.ixvario.listener.OnDialogListener;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class ComplainTypeDialog extends Dialog implements OnClickListener {

    private Context mContext;
    private Button btn_confirm,btn_cancel;
    private WheelView wv_complainType;
    public OnDialogListener onDialogListener;
    private ArrayWheelAdapter<String> complainTypeAdapter;
    private String data;
    private String complainType;
    private String[] ComplainTypeList = new String[]{"物品损坏", "态度不好", "收费错误", "速度太慢", "不上门","其他"};
    private String[] DriverComplainTypeList = new String[]{"速度太慢", "态度不好", "收费错误", "不准", "车内邋遢","其它"};
    private String[] HomeServiceComplainTypeList = new String[]{"速度太慢", "态度不好", "服务一般", "其它"};
    /**
     * Set from the constructor before initView, because initView reads it to choose the wheel's
     * list.
     */
    private int mComplainType = 1;


    /**
     * data is stored before initView runs, since initView copies it into complainType when it is
     * not empty.
     */
    public ComplainTypeDialog(Context context, String data, int complainType) {
        super(context, R.style.custom_dialog);
        this.mContext = context;
        this.data = data;
        getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setContentView(R.layout.dialog_complain_type);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        lp.width = width;// 定义宽度
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        mComplainType = complainType;
        initView();

    }

    private void initView() {
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        wv_complainType = (WheelView) findViewById(R.id.wv_complain_type);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(data)) {
            complainType = data;
        }
        // This three-way choice must match the one in onClick, or the index read from the wheel
        // would be looked up in a different list.
        if (mComplainType == 0 ) {
            complainTypeAdapter = new ArrayWheelAdapter<String>(mContext, DriverComplainTypeList);
        } else if (mComplainType == 2) {
            complainTypeAdapter = new ArrayWheelAdapter<String>(mContext, HomeServiceComplainTypeList);
        } else {
            complainTypeAdapter = new ArrayWheelAdapter<String>(mContext, ComplainTypeList);
        }

        wv_complainType.setViewAdapter(complainTypeAdapter);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Without a listener, confirm leaves the dialog open and does nothing.
                if (onDialogListener != null) {
                    Bundle bundle = new Bundle();
                    int item;
                    // The index comes from the list shown on the wheel; for example, with type 2,
                    // index 1 gives the second home-service reason.
                    item = wv_complainType.getCurrentItem();
                    if (mComplainType == 0)
                        bundle.putString("result", DriverComplainTypeList[item]);
                    else if (mComplainType == 2)
                        bundle.putString("result", HomeServiceComplainTypeList[item]);
                    else
                        bundle.putString("result", ComplainTypeList[item]);
                    onDialogListener.dialog(bundle);
                    dismiss();
                }
                break;

            case R.id.btn_cancel:
                // Unlike confirm, cancel always dismisses, whether or not a listener is set.
                dismiss();
                if (onDialogListener != null)
                    onDialogListener.cancel(data);
                break;

        }
    }


    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }


}
