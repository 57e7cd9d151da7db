/*
 * Lets the user write a short remark, helped by a grid of quick tags read from preferences under
 * "common_const_remark_items". The window spans the full display width and sits at the bottom.
 * Tapping a tag toggles its selected state in the adapter. A selected tag and a space go to the
 * front of the text, and a deselected one is removed from it. Confirm sends the trimmed text in a
 * Bundle under "result" to the registered listener and closes; cancel only closes.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.adapter.RemarkItemAdapter;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PreferencesUtils;

import java.util.ArrayList;

/**
 * 备注控件
 */
public class RemarkDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * 备注控件
     */
    private EditText et_remark;
    private TextView tv_title;
    private Button btn_confirm, btn_cancel;
    private int state = 2;
    //快捷标签
    private ArrayList<String> remark_items;
    private GridView gv_remark_items;
    private RemarkItemAdapter mRemarkItemAdapter;
    //弹出框的button1的点击事件的接口
    public OnDialogListener onDialogListener;

    public RemarkDialog(Context context, String title) {
        // Delegates with isEmpty true and no initial content.
        this(context, title, true);
    }

    public RemarkDialog(Context context, String title, boolean isEmpty) {
        this(context, title, isEmpty, null);
    }

    /**
     * 默认显示Text
     */
    public RemarkDialog(Context context, String title, boolean isEmpty, String content) {
        // When content is non-empty, it is put into the text box after the input filters are set.
        super(context, R.style.custom_dialog);

        this.mContext = context;

        //设置window背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置弹窗入场及出场动画
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);

        //设置content
        View v = View.inflate(context, R.layout.dialog_order_remark, null);
        setContentView(v);

        //按空白处取消动画
        setCanceledOnTouchOutside(true);

        //设置弹出框大小与位置
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point point = new Point();
        // The display size fills point, so on a display 1080 pixels wide the window width becomes
        // 1080. Gravity bottom anchors the window to the lower edge.
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        int windowWidth = point.x;
        int windowHeight = point.y;
        params.width = windowWidth;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // The tags saved under this key become the grid's items; the list is used exactly as
        // returned.
        remark_items = PreferencesUtils.getArrayList(mContext, "common_const_remark_items");
        LogUtils.e("remak_Items=" + remark_items.toString());
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_title = (TextView) findViewById(R.id.tv_title);
        gv_remark_items = (GridView) findViewById(R.id.gv_remark_items);
        mRemarkItemAdapter = new RemarkItemAdapter(mContext, remark_items);
        gv_remark_items.setAdapter(mRemarkItemAdapter);
        // Color 0 is fully transparent, so the grid draws no press highlight of its own.
        gv_remark_items.setSelector(new ColorDrawable(0));
        gv_remark_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //更改状态
                mRemarkItemAdapter.changeState(position);
                if (mRemarkItemAdapter.getSelectStatus(position) == true) {
                    if (!TextUtils.isEmpty(et_remark.getText().toString())) {
                        // Prepends the tag: with text "late" and tag "fast" the box becomes "fast
                        // late".
                        et_remark.setText(mRemarkItemAdapter.getItem(position) + " " + et_remark.getText().toString());
                    } else {
                        et_remark.setText(mRemarkItemAdapter.getItem(position) + " ");
                    }
                } else {
                    // Removes every occurrence of the tag followed by a space. For example, "fast
                    // late" with tag "fast" becomes "late".
                    String tempString = et_remark.getText().toString().replace(mRemarkItemAdapter.getItem(position) + " ", "");
                    et_remark.setText(tempString);
                }
            }
        });
        // The emoji filter and the 50-character limit also apply to setText. Initial content and
        // prepended tags are therefore filtered and cut to 50 characters too.
        et_remark.setFilters(new InputFilter[]{EditTextUtils.emojiFilter, new InputFilter.LengthFilter(50)});
        if (!TextUtils.isEmpty(content)) {
            et_remark.setText(content);
        }
        tv_title.setText(title);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                //判断空
                if (onDialogListener != null) {
                    Bundle args = new Bundle();
                    // Trimming drops leading and trailing spaces, including the space left after a
                    // tag; an empty box gives "".
                    args.putString("result", et_remark.getText().toString().trim());
                    onDialogListener.dialog(args);
                }
                // Dismisses whether or not a listener was set.
                this.dismiss();
                break;
            case R.id.btn_cancel:
                this.dismiss();
                break;
        }
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }
}
