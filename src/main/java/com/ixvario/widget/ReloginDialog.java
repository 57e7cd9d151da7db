/*
 * Shows a dialog whose layout holds a radio group with a cancel choice and a re-login choice.
 * Checking either option acts at once; there is no separate confirm step. The constructor applies
 * the custom style, a transparent window background and the in/out animation, sets the layout and
 * wires the radio group. Choosing re-login starts the login screen from the stored context and
 * then closes the dialog.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvario.R;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.login.LoginActivity;

/**
 * 重新登录对话框
 */
public class ReloginDialog extends Dialog implements View.OnClickListener {

    /**
     * 取消/重新登录选项
     */
    public RadioGroup rg_remark;
    public RadioButton rb_cancel;
    public RadioButton rb_login;
    //弹出框的button1的点击事件的接口
    public OnDialogListener onDialogListener;
    public Context mContext;

    public ReloginDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.mContext = context;
        //设置window背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置弹窗入场及出场动画
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        //设置content
        setContentView(R.layout.dialog_re_login);
        initView();
    }

    private void initView() {
        rg_remark = (RadioGroup) findViewById(R.id.rg_remark);
        rb_cancel = (RadioButton) findViewById(R.id.rb_cancel);
        rb_login = (RadioButton) findViewById(R.id.rb_login);
        // The listener reacts to the check change itself, so the action runs the moment an option
        // is chosen. A checked id that matches neither case does nothing.
        rg_remark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //取消
                    case R.id.rb_cancel:
                        dismiss();
                        break;
                    //重新登录
                    case R.id.rb_login:
                        // The login screen is started from mContext, the context given to the
                        // constructor. The dialog is dismissed only after the start call has been
                        // made.
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                        dismiss();
                        break;
                }
            }
        });
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    @Override
    public void onClick(View v) {

    }


}
