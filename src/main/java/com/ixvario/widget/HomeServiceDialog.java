/*
 * Bottom-anchored dialog that lets the user pick one home service from a wheel. The constructor
 * styles the window, then fills the wheel with the title of each supplied HomeServiceBean in list
 * order. Confirm maps the wheel position back to a bean by title and hands it to OnDialogListener
 * in a Bundle under "result". Cancel reports an empty string.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixvario.R;
import com.ixvario.bean.HomeServiceBean;
import com.ixvario.listener.OnDialogListener;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class HomeServiceDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    public String[] home_service_name_list = new String[]{};
    private WheelView wv_home_service;
    private Button btn_cancel, btn_confirm;
    public OnDialogListener onDialogListener;
    private List<String> home_service_list;
    private ArrayWheelAdapter<String> homeServiceAdapter;
    private ArrayWheelAdapter<String> listAdapter;
    private String home_service_name;
    private List<HomeServiceBean> mHomeServiceBeanList;

    /**
     * Window setup runs before initView, and requestWindowFeature is called before setContentView
     * because Android accepts window features only before content is added.
     */
    public HomeServiceDialog(Context context, List<HomeServiceBean> mHomeServiceBeanList) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);           //去掉title
        setContentView(R.layout.dialog_home_service);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point outSize = new Point();
        // The display size gives the dialog the full screen width, and the gravity pins it to the
        // bottom edge.
        getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        this.mHomeServiceBeanList = mHomeServiceBeanList;
        initView();
    }

    private void initView() {
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        wv_home_service = (WheelView) findViewById(R.id.wv_home_service);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        List<String> titleList = new ArrayList<>();
        for (HomeServiceBean bean : this.mHomeServiceBeanList) {
            titleList.add(bean.title);
        }
        // Titles keep the bean list's order, so wheel position i shows the title of bean i; an
        // empty bean list gives an empty wheel.
        home_service_name_list = titleList.toArray(new String[this.mHomeServiceBeanList.size()]);
        homeServiceAdapter = new ArrayWheelAdapter<String>(mContext, home_service_name_list);
        wv_home_service.setViewAdapter(homeServiceAdapter);
        wv_home_service.setCurrentItem(0);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                if (onDialogListener != null)
                    onDialogListener.cancel("");

                break;
            case R.id.btn_confirm:
                if (onDialogListener != null) {
                    Bundle result = new Bundle();
                    int index = wv_home_service.getCurrentItem();
                    // The bean is found by comparing titles, not by position, so when titles
                    // repeat, the first bean carrying that title is returned. For example, titles
                    // [A, B, A] with the wheel at index 2 return the bean at index 0.
                    String selecttitle = home_service_name_list[index];
                    boolean hasBean = false;
                    for (HomeServiceBean bean : this.mHomeServiceBeanList) {
                        if (bean.title.equals(selecttitle)) {
                            result.putParcelable("result", bean);
                            hasBean = true;
                            break;
                        }
                    }
                    // When no bean carries the title, the key is still written with a null value,
                    // so the receiver always finds "result" in the Bundle.
                    if (!hasBean) {
                        result.putParcelable("result", null);
                    }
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
