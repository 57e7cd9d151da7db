/*
 * Full-screen transparent dialog that shows one of several guide overlays, chosen by a string key.
 * setContentView(String) inflates the layout for the key and installs it at match-parent size. The
 * OK text view, the back key and the home key each dismiss it.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;

public class GuidePopupDialog extends Dialog {
    public Context mContext;

    public GuidePopupDialog(Context context) {
        // The fullscreen_dialog style, transparent background and FILL gravity together let the
        // overlay cover the whole screen.
        super(context, R.style.fullscreen_dialog);
        mContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color
                .transparent); //设置背景色透明
        getWindow().setGravity(Gravity.FILL); //填满整个窗口
    }

    /**
     * 设置PopupView
     */
    public void setContentView(String viewType) {
        // Overload that takes a key instead of a layout. An unrecognised key leaves mPopView null,
        // so nothing is installed and no listeners are set.
        View mPopView = null;

        if ("guide_apply_shipper".equals(viewType)) {
            mPopView =
                    LayoutInflater.from(mContext).inflate(R.layout.guide_apply_shipper, null);
        } else if ("guide_normal_user".equals(viewType)) {
            mPopView =
                    LayoutInflater.from(mContext).inflate(R.layout.guide_normal_user, null);
        } else if ("guide_shipper_user".equals(viewType)) {
            mPopView =
                    LayoutInflater.from(mContext).inflate(R.layout.guide_shipper_user, null);
        } else if ("guide_place_buyorder".equals(viewType)) {
            mPopView =
                    LayoutInflater.from(mContext).inflate(R.layout.guide_place_buyorder, null);
        } else if ("guide_place_bangban_order".equals(viewType)) {
            mPopView =
                    LayoutInflater.from(mContext).inflate(R.layout.guide_place_bangban_order,
                            null);
        }

        if (mPopView != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT; //全屏
            params.height = WindowManager.LayoutParams.MATCH_PARENT; //全屏
            params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;

            // The view was inflated without a parent, so explicit match-parent params are passed
            // here to make it fill the window.
            setContentView(mPopView, params);

            // Each guide layout handled here must contain a tv_ok view, because the click listener
            // below is set on it without a check.
            TextView okView = (TextView) mPopView.findViewById(R.id.tv_ok);

            mPopView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    LogUtils.e("OnKey");
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_HOME:
                            // Back and home dismiss the dialog and return true to consume the
                            // event; any other key returns false and is passed on.
                            dismiss();
                            return true;
                    }

                    return false;
                }
            });


            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
