/*
 * Shows a single wheel picker of strings under a title, at full width with wrapped height and the
 * in/out animation. Callers must call init with a non-empty array before the other methods,
 * because init looks up the wheel and gives it its adapter. The OK button passes the wheel's
 * current index to the select listener, if one is set, and then closes. setWheelChanged forwards
 * each wheel change to a second listener.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixvario.R;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class SelectSigleWheelDialog extends Dialog implements View.OnClickListener {
    private WheelView mSelectorWheel;
    private ArrayWheelAdapter<String> listAdapter;
    private String list[];
    private Context mContext;
    private SelectValueInterfacePeople mSelectValueInterface;
    private WheelChangedInterface mWheelChangeInterface;

    public SelectSigleWheelDialog(Context context, String title) {
        super(context);

        this.mContext = context;

        // Removes the title bar; a window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_wheel);
        // Full screen width, with the height wrapped to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);//此处可以设置点击对话框外消失或者不消失

        TextView mTextView = (TextView) findViewById(R.id.tv_tip);
        mTextView.setText(title);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    public void init(String[] showList) {
        // A null or empty array returns at once, leaving list and the wheel untouched.
        if (showList == null || showList.length == 0)
            return;
        this.list = showList;
        listAdapter = new ArrayWheelAdapter<String>(mContext, showList);
        mSelectorWheel = (WheelView) findViewById(R.id.w_content);
        mSelectorWheel.setViewAdapter(listAdapter);
    }

    public void setSelect(int index) {
        // Indexes out of range are ignored; with three items, -1 and 3 both do nothing.
        if (index >= 0 && index < list.length)
            mSelectorWheel.setCurrentItem(index);
    }

    public void setSelect(String info) {
        if (TextUtils.isEmpty(info))
            return;
        // index tracks the position of each entry. Every match moves the wheel, so with duplicate
        // strings the last match wins; no match leaves the wheel where it was.
        int index = 0;
        for (String select : list) {
            if (info.equals(select))
                mSelectorWheel.setCurrentItem(index);
            index++;
        }
    }

    public String getText() {
        // The wheel's current position indexes the same array that init gave the adapter.
        int index = mSelectorWheel.getCurrentItem();
        return list[index];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (null != mSelectValueInterface) {
                    // The listener gets the position, not the string; getText maps that position
                    // to its string.
                    int value = mSelectorWheel.getCurrentItem();
                    mSelectValueInterface.onClick(value);

                }
                dismiss();
                break;
        }
    }

    public void setWheelChanged(WheelChangedInterface wheelChangedInterface) {
        this.mWheelChangeInterface = wheelChangedInterface;
        // Each call adds another changing listener. Every added listener reads the field at change
        // time, so all of them call the interface set most recently.
        mSelectorWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mWheelChangeInterface.onChanged(oldValue, newValue);
            }
        });
    }

    public void setSelectValue(SelectValueInterfacePeople interfacePeople) {
        this.mSelectValueInterface = interfacePeople;
    }

    public interface SelectValueInterfacePeople {
        void onClick(int select);
    }

    public interface WheelChangedInterface {
        void onChanged(int oldValue, int newValue);
    }

}
