/*
 * Shows app-styled toasts and dialogs from static helpers. Each helper keeps its latest instance
 * in a static field, so the matching hide or dismiss method can reach it without the caller
 * holding a reference. Because every show that builds a new instance replaces the stored one, a
 * dismiss acts only on the most recent instance of its kind. Toasts, dialogs and the Handler here
 * need a thread with a Looper, normally the main thread.
 */
package com.ixvario.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;

public class ToastUtils {

    /**
     * Created once with the first context passed in and reused afterwards, so successive calls go
     * through the same Toast object.
     */
    public static Toast mToast;

    public static void showTextToast(Context context, int resId) {
        showTextToast(context, context.getString(resId));
    }

    public static void showTextToast(Context context, String text) {
        if (mToast == null)
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);

        // A new custom view is inflated on every call and replaces the toast's view. The text is
        // shown only through this view, not through the text given to makeText.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_text);
        textView.setText(text);

        mToast.setView(view);
        mToast.show();

    }

    public static void hiddenTextToast() {
        if (mToast != null)
            mToast.cancel();
    }

    public static void dismissAlertDialog() {
        try {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static Dialog mAlertDialog;

    public static void showAlertDialog(Context context, String title, String content, View.OnClickListener onClickListener) {
        // Every call builds a new dialog and overwrites mAlertDialog. The confirm button does not
        // close it, so the listener or dismissAlertDialog must.
        mAlertDialog = new Dialog(context, R.style.custom_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dt_dialog_alert, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        Button btnConfirm = (Button) view.findViewById(R.id.ll_image_confirm);
        // A null title or content leaves the text from the layout in place.
        if(title != null)
            tv_title.setText(title);
        if(content != null)
            tv_content.setText(content);
        btnConfirm.setOnClickListener(onClickListener);
        mAlertDialog.setContentView(view);
        mAlertDialog.show();
    }

    private static Dialog mLoadingDialog;

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, true);
    }

    public static void cancelLoadingDialog() {
        if (mLoadingDialog != null) {
            LogUtils.e("cancelLoadingDialog");
            mLoadingDialog.dismiss();
            mLoadingDialog.cancel();
        }

    }

    public static void showLoadingDialog(Context context, boolean cancelable) {
        LogUtils.e("ShowLoadingDialog");
        LogUtils.e(" new ShowLoadingDialog");
        mLoadingDialog = new Dialog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_data_loading, null);
        mLoadingDialog.setContentView(view);
        // The size is set to a 134 dp square through Utils.dp2px and written back through the
        // window attributes after setContentView.
        WindowManager.LayoutParams layoutParams = mLoadingDialog.getWindow().getAttributes();
        layoutParams.width = Utils.dp2px(context, 134);
        layoutParams.height = Utils.dp2px(context, 134);
        mLoadingDialog.getWindow().setAttributes(layoutParams);
        // Equivalent to setCancelable(cancelable). When false, the Back key cannot close the
        // dialog and only cancelLoadingDialog can.
        if (!cancelable)
            mLoadingDialog.setCancelable(false);
        else
            mLoadingDialog.setCancelable(true);

        mLoadingDialog.show();
    }

    public static Dialog mExitDialog;

    public static void showExitDialog(Context context) {
        // Built again when the Context changes, otherwise reused.
        if (mExitDialog == null || mExitDialog.getOwnerActivity() != context) {
            mExitDialog = new Dialog(context, R.style.loading_dialog);
            if (context instanceof Activity) {
                mExitDialog.setOwnerActivity((Activity) context);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
            TextView textView = (TextView) view.findViewById(R.id.toast_text);
            textView.setText("别按啦,再按就要离开我啦！");
            mExitDialog.setContentView(view);
            mExitDialog.setCancelable(false);
        }
        // A dialog that is already visible is not shown again.
        if (!mExitDialog.isShowing())
            mExitDialog.show();

        // Each call posts its own 2000 ms dismissal. Example: calls at 0 ms and 1500 ms reuse one
        // dialog, and the first post closes it at 2000 ms, 500 ms after the second call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mExitDialog != null && mExitDialog.isShowing())
                    mExitDialog.dismiss();
            }
        }, 2000);
    }

    public static void hideExitDialog() {
        if (mExitDialog != null && mExitDialog.isShowing())
            mExitDialog.dismiss();
    }

    public static Dialog mDialog;

    public static void showReceiveOrderDialog(Context context, String content, View.OnClickListener onClickListener) {
        LogUtils.e("showReceiveOrderDialog");
        // Both buttons share one listener, which receives the clicked View and can tell cancel
        // from confirm by its id. Neither button closes the dialog; dismissDialog does.
        mDialog = new Dialog(context, R.style.custom_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dt_receive_order_dialog, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        Button btnCancel = (Button) view.findViewById(R.id.ll_image_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.ll_image_confirm);
        if(content != null)
            tv_content.setText(content);
        btnCancel.setOnClickListener(onClickListener);
        btnConfirm.setOnClickListener(onClickListener);
        mDialog.setContentView(view);
        mDialog.show();
    }

    public static void dismissDialog() {
        if(mDialog != null)
            mDialog.dismiss();
    }
}
