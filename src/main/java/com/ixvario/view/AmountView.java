/*
 * A quantity picker: a horizontal layout inflated from view_amount, holding a minus button, a
 * read-only number field and a plus button, that keeps an int amount between 0 and goods_storage.
 * The buttons change amount and write it into the field. Every text change flows through
 * afterTextChanged, which parses amount back from the field and clamps it to goods_storage by
 * rewriting the text. Only button clicks notify the OnAmountChangeListener; setAmount updates the
 * field without notifying it.
 */
package com.ixvario.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvario.R;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

/**
 * 自定义购买数量
 */
public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {
    public static final String TAG = "AmountView";

    private Context mContext;
    private EditText etAmount;
    private Button btnDecrease;
    private Button btnIncrease;
    private int amount = 0;
    /**
     * Upper limit for amount. The plus button stops here, and afterTextChanged clamps larger
     * values down to it.
     */
    private int goods_storage = 100000;
    private OnAmountChangeListener mListener;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        this.etAmount = (EditText) findViewById(R.id.etAmount);
        this.btnDecrease = (Button) findViewById(R.id.btnDecrease);
        this.btnIncrease = (Button) findViewById(R.id.btnIncrease);
        this.btnIncrease.setOnClickListener(this);
        this.btnDecrease.setOnClickListener(this);
        this.etAmount.addTextChangedListener(this);
        // Not focusable, so the number changes only through the buttons or setAmount.
        etAmount.setFocusable(false);

        // Attributes are read by position in the AmountView styleable. Indexes 0 and 1 are the
        // button backgrounds, 2 and 3 the button text size and width, and 4 and 5 the field text
        // size and width.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AmountView);

        Drawable decreaseBackground = a.getDrawable(0);
        Drawable increaseBackground = a.getDrawable(1);

        // The defaults are raw pixels: the buttons wrap their content with 11 px text, and the
        // field is 80 px wide with 11 px text.
        int btnWidth = a.getDimensionPixelSize(3, ViewGroup.LayoutParams.WRAP_CONTENT);
        int btnTextSize = a.getDimensionPixelSize(2, 11);

        int etWidth = a.getDimensionPixelSize(5, 80);
        int etTextSize = a.getDimensionPixelSize(4, 11);

        a.recycle();

        // Both buttons share one LayoutParams object, so they always get the same width.
        LayoutParams btnLayoutParams = new LayoutParams(btnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        btnDecrease.setLayoutParams(btnLayoutParams);
        btnIncrease.setLayoutParams(btnLayoutParams);
        if (decreaseBackground != null) {
            btnDecrease.setBackground(decreaseBackground);
        }
        if (increaseBackground != null) {
            btnIncrease.setBackground(increaseBackground);
        }
        // A size of 0 leaves the text size from the layout in place.
        if (btnTextSize != 0) {
            btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        }


        LayoutParams etParams = new LayoutParams(etWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves a 5 dp gap on each side of the field, converted to pixels by Utils.dp2px.
        etParams.setMargins(Utils.dp2px(context, 5), 0, Utils.dp2px(context, 5), 0);
        etAmount.setLayoutParams(etParams);
        if (etTextSize != 0) {
            etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, etTextSize);
        }
    }

    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    /**
     * 设置购买数量
     *
     * @param amount
     */
    public void setAmount(int amount) {
        this.amount = amount;
        // setText triggers afterTextChanged, which parses the text back into amount and clamps it.
        // A value above goods_storage therefore ends up as goods_storage, and the listener is not
        // called.
        etAmount.setText(amount + "");
    }

    public int getAmount() {
        return amount;
    }


    public void setOnAmountChangeListener(OnAmountChangeListener mListener) {
        this.mListener = mListener;
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text leaves amount unchanged.
        if (s.toString().isEmpty()){return;}
        amount = Integer.valueOf(s.toString());
        if (amount > goods_storage){
            // Rewriting the text re-enters this method, which then parses goods_storage into
            // amount. For example, with goods_storage 50, the text "80" sets amount to 80 and then
            // to 50.
            etAmount.setText(goods_storage+"");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDecrease:
                // Stops at 0, so this button never produces a negative count.
                if (amount >= 1) {
                    amount -= 1;
                    etAmount.setText(amount + "");
                }
                break;

            case R.id.btnIncrease:
                if (amount < goods_storage) {
                    amount += 1;
                    etAmount.setText(amount + "");
                }else {
                    ToastUtils.showTextToast(getContext(),"库存不足!");
                }
                break;
        }
        etAmount.clearFocus();
        // Fires after every click, even when the amount did not change.
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

}
