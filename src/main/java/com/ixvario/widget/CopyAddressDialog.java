/*
 * A bottom-anchored, full-width dialog with copy and cancel text items, built from an inflated
 * layout in the constructor. Both items only cancel the dialog. setCopyText stores a string in a
 * field that nothing else in the class reads.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvario.R;

public class CopyAddressDialog extends Dialog {

    private Context mContext;
    private TextView tv_copy_address, tv_copy_cancel;
    private String copy_text;

    public CopyAddressDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.mContext = context;
        View contentView = View.inflate(context, R.layout.dialog_copy_address,
                null);
        setContentView(contentView);
        // The window spans the full display width, is pinned to the bottom, and animates in and
        // out.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);// 给窗口设置动画
        setCanceledOnTouchOutside(true);
        tv_copy_address = (TextView) contentView
                .findViewById(R.id.tv_copy_address);
        tv_copy_cancel = (TextView) contentView
                .findViewById(R.id.tv_copy_cancel);
        // Tapping copy closes the dialog the same way cancel does, through cancel().
        tv_copy_address.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        tv_copy_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    public void setCopyText(String copy_text) {
        this.copy_text = copy_text;
    }

}
