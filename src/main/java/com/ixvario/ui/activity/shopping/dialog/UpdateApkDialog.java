/*
 * Shows a non-cancelable dialog that announces a new app version with a title and description.
 * Tapping the update area closes it and starts an UpdateVersionService download from the stored
 * URL; tapping the cancel area only closes it. Click listeners are attached in showDialog, not in
 * the constructor.
 */
package com.ixvario.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.tools.UpdateVersionService;

public class UpdateApkDialog {

    private Dialog dialog;
    private View view;
    private LayoutInflater inflater;
    private Context mContext;
    private LinearLayout layoutUpdate;
    private RelativeLayout layoutCancel;
    private TextView tvTitle, tvDesc;
    /**
     * Kept only so the update click can hand it to UpdateVersionService.
     */
    private String updateUrl;


    public UpdateApkDialog(Context mContext, String title, String desc, String updateUrl) {

        this.mContext = mContext;

        this.updateUrl = updateUrl;

        dialog = new Dialog(mContext, R.style.dialog_submit);

        inflater = LayoutInflater.from(mContext);

        view = inflater.inflate(R.layout.act_update_dialog_view, null);

        layoutUpdate = (LinearLayout) view.findViewById(R.id.layoutUpdate);

        layoutCancel = (RelativeLayout) view.findViewById(R.id.layoutCancel);

        tvDesc = (TextView) view.findViewById(R.id.tvDesc);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        tvDesc.setText(desc);

        // The title is wrapped in fixed text; for example, a title of "2.0" becomes
        // "发现新版本，2.0来啦！！！".
        tvTitle.setText("发现新版本，" + title + "来啦！！！");

        dialog.setContentView(view);

    }

    public void showDialog() {

        // The back key cannot dismiss it, so only the two click areas close it.
        dialog.setCancelable(false);

        dialog.show();

        // Listeners are set after show; calling showDialog again replaces them rather than adding
        // more.
        initListener();

    }

    private void initListener() {

        layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissDialog();

                // A new service is built on every tap, using the URL and context from
                // construction.
                UpdateVersionService updateVersionService = new UpdateVersionService(updateUrl, mContext);

                updateVersionService.downloadApk();

            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissDialog();

            }
        });

    }

    public Window getWindow() {

        return dialog.getWindow();

    }

    public Dialog getDialog() {

        return dialog;

    }

    public void dismissDialog() {

        dialog.dismiss();

    }

}
