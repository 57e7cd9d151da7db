/*
 * An AutoCompleteTextView with a tappable clear icon in the right compound-drawable slot. The view
 * registers itself as its own touch and focus listener through the super setters. The overridden
 * public setters only store outside listeners, which the view calls after doing its own work. The
 * icon shows only while the field has focus and non-empty text; a TextWatcher and onFocusChange
 * keep this rule up to date. A touch on the icon area is consumed, and on release the
 * OnClearClicked listener runs, which by default empties the text.
 */
package com.ixvario.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;

import com.ixvario.R;

public class AutoCompleteTextViewWithClearButton extends AutoCompleteTextView implements OnTouchListener, OnFocusChangeListener {

    /**
     * Icon used when the layout supplies no clear-button drawable.
     */
    private static final int DEFAULT_CLEAR_BUTTON = R.drawable.delete_selector;

    private static final String TAG = AutoCompleteTextViewWithClearButton.class.getName();

    private Drawable mTappableDrawable;

    private OnTouchListener mOnTouchListener;
    private OnFocusChangeListener mOnFocusChangeListener;
    private OnClearClicked mOnClearClickListener;
    private DefaultTextChangedListener mDefaultTextChangeListener;

    private boolean mClearButtonEnabled = true;

    /**
     * Drawable resource that initClearButton loads when the right slot is empty.
     */
    private int mClearButtonResId = DEFAULT_CLEAR_BUTTON;

    private Adapter mAdapter;

    public AutoCompleteTextViewWithClearButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    //初始化各参数
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Attribute 1 turns the button on or off (default on), and attribute 0 names its
            // drawable.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoCompleteTextViewWithClearButton, defStyle, 0);
            mClearButtonEnabled = ta.getBoolean(1, true);
            mClearButtonResId = ta.getResourceId(0, DEFAULT_CLEAR_BUTTON);
            ta.recycle();
        }
        // Order matters here: the icon must be loaded before setClearVisible can use it, and the
        // listeners are attached last.
        initClearButton();
        setAdapter(mAdapter);
        setClearVisible(false);
        setInputType(InputType.TYPE_CLASS_TEXT);
        // The super setters register this view. The overridden setters below only record outside
        // listeners, so callers can never displace this one.
        super.setOnFocusChangeListener(this);
        super.setOnTouchListener(this);
        addTextChangedListener(new DefaultTextChangedListener(this));
    }

    /**
     * Only records the adapter in mAdapter; nothing here reads or applies it.
     */
    public void setAdapter(Adapter adapter) {
        this.mAdapter = adapter;
    }

    public void setOnClearClickListener(OnClearClicked listener) {
        mOnClearClickListener = listener;
    }

    public void setClearVisible(boolean visible) {
        if (mClearButtonEnabled) {
            // The slots are left, top, right and bottom. Only the right slot is swapped, so any
            // other icons are kept.
            Drawable right = (visible ? mTappableDrawable : null);
            Drawable[] cd = getCompoundDrawables();
            if (cd != null) {
                setCompoundDrawables(cd[0], cd[1], right, cd[3]);
            } else {
                Log.w(TAG, "No clear button is available.");
            }
        }
    }

    /**
     * Rerunning initClearButton also resets the clear listener to the default one.
     */
    public void setClearButtonEnabled(boolean enabled) {
        mClearButtonEnabled = enabled;
        initClearButton();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        mOnFocusChangeListener = f;
    }

    //设置删除图标
    public void setClearButtonResId(int resId) {
        mClearButtonResId = resId;
        initClearButton();
    }

    public boolean isButtonVisible() {
        Drawable[] allDrawable = getCompoundDrawables();
        // Index 2 is the right slot, where setClearVisible puts the icon.
        return allDrawable != null && allDrawable[2] != null;
    }

    public boolean isClearButtonEnabled() {
        return this.mClearButtonEnabled;
    }

    private void initClearButton() {
        if (mClearButtonEnabled) {
            Drawable[] cd = getCompoundDrawables();
            // A right drawable already set in the layout takes priority over mClearButtonResId.
            Drawable d = (cd != null && cd[2] != null ? cd[2] : getContext().getResources().getDrawable(mClearButtonResId));
            mTappableDrawable = d;
            if (mTappableDrawable != null) {
                // Bounds must be set because setCompoundDrawables draws each drawable at its own
                // bounds.
                mTappableDrawable.setBounds(0, 0, mTappableDrawable.getIntrinsicWidth(), mTappableDrawable.getIntrinsicHeight());
                // Installs the default clear action, replacing any listener set earlier with
                // setOnClearClickListener.
                setOnClearClickListener(new DefaultClearButtonClickListener(this));
            }
        }
    }

    //最为核心的一个方法,主要做了两件事，intercept the touch event to provide clear button 和 delegate designated listeners where appropriate
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The hit area is the strip to the right of width minus right padding minus icon width.
        // For example, with width 400, padding 10 and a 40 px icon, touches with x above 350 hit
        // the button.
        if (isButtonVisible() && event.getX() > (getWidth() - getPaddingRight() - mTappableDrawable.getIntrinsicWidth())) {
            if (event.getAction() == MotionEvent.ACTION_UP && mClearButtonEnabled) {
                if (mOnClearClickListener != null) {
                    mOnClearClickListener.onClick();
                }
            }
            // Every action in that strip is consumed, so down and move events never reach the text
            // or the outside listener.
            return true;
        } else if (mOnTouchListener != null) {
            return mOnTouchListener.onTouch(v, event);
        }
        return false;
    }

    public static final class DefaultTextChangedListener implements TextWatcher {

        private final AutoCompleteTextViewWithClearButton editTextPlus;

        public DefaultTextChangedListener(AutoCompleteTextViewWithClearButton editTextPlus) {
            this.editTextPlus = editTextPlus;
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editTextPlus.isClearButtonEnabled()) {
                // Applies the same visibility rule as onFocusChange: the field must be focused and
                // not empty.
                editTextPlus.setClearVisible(editTextPlus.hasFocus() && !TextUtils.isEmpty(editTextPlus.getText().toString()));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    public static final class DefaultClearButtonClickListener implements OnClearClicked {

        private final AutoCompleteTextViewWithClearButton editTextPlus;

        public DefaultClearButtonClickListener(AutoCompleteTextViewWithClearButton editTextPlus) {
            this.editTextPlus = editTextPlus;
        }

        @Override
        public void onClick() {
            // Emptying the text fires the TextWatcher, which hides the icon.
            editTextPlus.setText("");
        }

    }

    //重写方法focus变化，并且让外部继续注册focus变化相关监听事件
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The cast holds because this listener is only registered on this view itself.
        AutoCompleteTextViewWithClearButton et = (AutoCompleteTextViewWithClearButton) v;
        if (mClearButtonEnabled) {
            et.setClearVisible(hasFocus && !TextUtils.isEmpty(et.getText().toString()));
        }
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

}
