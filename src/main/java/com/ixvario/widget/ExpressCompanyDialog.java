/*
 * Bottom-anchored dialog that lets the user pick one express company from a wheel. The constructor
 * styles the window, then fills the wheel with the ec_title of each supplied ExpressCompanyBean in
 * list order. Confirm maps the wheel position back to a bean by title and hands it to
 * OnDialogListener in a Bundle under "result". Cancel reports an empty string.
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
import com.ixvario.bean.ExpressCompanyBean;
import com.ixvario.listener.OnDialogListener;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class ExpressCompanyDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    public String[] express_company_name_list = new String[]{};
    private WheelView wv_express_company;
    private Button btn_cancel, btn_confirm;
    public OnDialogListener onDialogListener;
    private List<String> express_company_list;
    private ArrayWheelAdapter<String> expressCompanyAdapter;
    private ArrayWheelAdapter<String> listAdapter;
    private String express_company_name;
    private List<ExpressCompanyBean> mExpressCompanyBeanList;

    /**
     * Window setup runs before initView, and requestWindowFeature is called before setContentView
     * because Android accepts window features only before content is added.
     */
    public ExpressCompanyDialog(Context context, List<ExpressCompanyBean> mExpressCompanyBeanList) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);           //去掉title
        setContentView(R.layout.dialog_express_company);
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
        this.mExpressCompanyBeanList = mExpressCompanyBeanList;
        initView();
    }

    private void initView() {
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        wv_express_company = (WheelView) findViewById(R.id.wv_express_company);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        List<String> titleList = new ArrayList<>();
        for (ExpressCompanyBean bean : this.mExpressCompanyBeanList) {
            titleList.add(bean.ec_title);
        }
        // Titles keep the bean list's order, so wheel position i shows the title of bean i; an
        // empty bean list gives an empty wheel.
        express_company_name_list = titleList.toArray(new String[this.mExpressCompanyBeanList.size()]);
        expressCompanyAdapter = new ArrayWheelAdapter<String>(mContext, express_company_name_list);
        wv_express_company.setViewAdapter(expressCompanyAdapter);
        wv_express_company.setCurrentItem(0);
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
                    int index = wv_express_company.getCurrentItem();
                    // The bean is found by comparing titles, not by position, so when titles
                    // repeat, the first bean carrying that title is returned. For example, titles
                    // [A, B, A] with the wheel at index 2 return the bean at index 0.
                    String selecttitle = express_company_name_list[index];
                    boolean hasBean = false;
                    for (ExpressCompanyBean bean : this.mExpressCompanyBeanList) {
                        if (bean.ec_title.equals(selecttitle)) {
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
