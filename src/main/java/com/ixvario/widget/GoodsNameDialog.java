/*
 * Bottom-anchored dialog for picking a goods name from a wheel of plain strings. It opens with the
 * wheel on the entry equal to the passed-in data, returns the chosen string in a Bundle under
 * "result" on confirm, and returns the original data unchanged on cancel.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixvario.R;
import com.ixvario.listener.OnDialogListener;

import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class GoodsNameDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    public String[] goodsNameList = new String[]{};
    private WheelView wv_goodsNameWheel;
    private Button btn_cancel, btn_confirm;
    public OnDialogListener onDialogListener;
    private List<String> industry_list;
    private ArrayWheelAdapter<String> goodsNameAdapter;
    private String data;
    private String goodsname;

    public GoodsNameDialog(Context context, String data, List<String> industry_list) {
        // Uses the custom_dialog style rather than requesting no title, then sets the background
        // and animations before the content view.
        super(context, R.style.custom_dialog);
        mContext = context;
        this.data = data;
        this.industry_list = industry_list;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setContentView(R.layout.dialog_order_goodsname);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        int gravity = Gravity.BOTTOM;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point outSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        lp.width = width;
        lp.gravity = gravity;
        getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        wv_goodsNameWheel = (WheelView) findViewById(R.id.wv_goodsnamewheel);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // goodsname stays null when data is null or empty, and because equals against null is
        // false, no entry matches in the search below.
        if (!TextUtils.isEmpty(data)) {
            goodsname = data;
        }

        goodsNameList = industry_list.toArray(new String[industry_list.size()]);
        goodsNameAdapter = new ArrayWheelAdapter<String>(mContext, goodsNameList);
        wv_goodsNameWheel.setViewAdapter(goodsNameAdapter);
        // index counts the entries before the first one equal to goodsname. For example, list [A,
        // B, C] with data B stops at 1, and the wheel opens on B.
        int index = 0;
        for (String name : industry_list) {
            if (name.equals(goodsname)) {
                break;
            }
            index++;
        }
        wv_goodsNameWheel.setCurrentItem(index);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                if (onDialogListener != null)
                    onDialogListener.cancel(data);

                break;
            case R.id.btn_confirm:
                if (onDialogListener != null) {
                    Bundle result = new Bundle();
                    int index = wv_goodsNameWheel.getCurrentItem();
                    // The chosen string is read from the array built from industry_list, whose
                    // positions match the wheel's.
                    result.putString("result", goodsNameList[index]);
                    onDialogListener.dialog(result);
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }
}
