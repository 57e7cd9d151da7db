/*
 * Shows a phone number, set through setPhoneText, in a dialog at full display width anchored to
 * the bottom, with call, copy and cancel actions. Call starts an ACTION_CALL intent for "tel:"
 * plus the trimmed number. On Android 6.0 (M) and later it does so only when
 * PermissionUtils.checkCallPhonePermission returns true; otherwise nothing happens and the dialog
 * stays open. Copy puts the trimmed number on the clipboard as plain text and shows a toast. Each
 * action that completes closes the dialog with cancel().
 */
package com.ixvario.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.ToastUtils;

/**
 * 电话拨打控件
 */
public class TelephoneCallDialog extends Dialog  {

    private Context mContext;
    /**
     * 拨打电话
     */
    private TextView tv_call_phonenum;
    /**
     * 取消
     */
    private TextView tv_call_cancel;
    /**
     * 复制
     */
    private TextView tv_call_copy;

    public TelephoneCallDialog(final Context context) {
        super(context, R.style.custom_dialog);

        this.mContext = context;

        //设置content
        View v = View.inflate(context, R.layout.dialog_call, null);
        // The three text views below are looked up from this inflated view v.
        setContentView(v);
        //设置弹出框大小与位置
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point point = new Point();
        // The window width becomes the display width, e.g. 1080 on a display 1080 pixels wide.
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        int windowWidth = point.x;
        int windowHeight = point.y;
        params.width = windowWidth;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        //设置弹窗入场及出场动画
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);

        //按空白处取消动画
        setCanceledOnTouchOutside(true);

        tv_call_phonenum = (TextView) v.findViewById(R.id.tv_call_phonenum);
        tv_call_cancel = (TextView) v.findViewById(R.id.tv_call_cancel);
        tv_call_copy = (TextView) v.findViewById(R.id.tv_call_copy);

        tv_call_phonenum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runtime permission checks apply from M onward; below M the call is placed
                // directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (PermissionUtils.checkCallPhonePermission(mContext)) {
                        // Built from the current label text, so the number shown is the number
                        // called.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_call_phonenum.getText().toString().trim()));
                        mContext.startActivity(intent);
                        cancel();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_call_phonenum.getText().toString().trim()));
                    mContext.startActivity(intent);
                    cancel();
                }
            }
        });

        tv_call_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        tv_call_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label and holds the trimmed number.
                ClipData clipData = ClipData.newPlainText(null, tv_call_phonenum.getText().toString().trim());
                cm.setPrimaryClip(clipData);
                ToastUtils.showTextToast(mContext, "电话己复制");
                cancel();
            }
        });



    }

    /**
     * 确认/取消提示框
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Builds a separate AlertDialog: OK runs okListener, and Cancel closes it without a
        // listener.
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public void setPhoneText(String content) {
        // The views are found in the constructor, so this can be called any time after
        // construction.
        tv_call_phonenum.setText(content);
    }

    public String getPhoneText() {
        // Returns the trimmed text, the same form used for calling and copying.
        return tv_call_phonenum.getText().toString().trim();
    }
}
