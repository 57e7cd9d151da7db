package com.ixvario.ui.activity.shopping;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base class whose init() runs the three init hooks and then hides the action bar and goes full
 * screen.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 子类获取的上下文对象mContext
     */
    protected Context mContext = null;
    /**
     * Nothing here ever assigns this, so cancelProgress does nothing unless a subclass sets it.
     */
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /*
    * 设置全屏
    * */
    private void setFullScreen() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /*
    * 处理click事件，由子类重写
    * */
    @Override
    public void onClick(View v) {
        // TODO Should be override to implementation method by subclass
    }

    protected void initView() {
        // TODO Should be override to implementation method by subclass
    }

    protected void initListener() {
        // TODO Should be override to implementation method by subclass

    }

    protected void initData() {
        // TODO Should be override to implementation method by subclass
    }

    protected void init() {
        initView();
        initListener();
        initData();
        // The window changes are applied after the init hooks, so subclasses call init() after
        // setContentView.
        hideActionBar();
        setFullScreen();
    }

    /*
    * 用于隐藏ActionBar的方法，该方法在支持ActionBar的系列Activity兼容隐藏ActionBar时使用
    * */
    private void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    /*
    * 关闭等待对话框
    * */
    public void cancelProgress() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            // Setting the dialog to null makes repeated calls harmless.
            mProgressDialog = null;
        }
    }
}
