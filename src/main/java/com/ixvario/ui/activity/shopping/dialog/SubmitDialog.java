/*
 * Shows a yes/no confirmation dialog whose title, button texts and submit action are chosen by the
 * type string. The constructor sets these up once, and showDialog then displays it. On submit the
 * dialog closes and passes id to a method on the Activity held as mContext, so that context must
 * be the Activity that matches the type. Type "9" instead shows the privacy text read from the
 * asset sy.txt, and its submit button stores a flag in SharedPreferences.
 */
package com.ixvario.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ChoseAddressActivity;
import com.ixvario.ui.activity.shopping.ExitMoneyActivity;
import com.ixvario.ui.activity.shopping.MyOrderActivity;
import com.ixvario.ui.activity.shopping.OrderDeatailActivity;
import com.ixvario.ui.activity.shopping.http.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SubmitDialog implements View.OnClickListener {

    private Dialog dialog;
    private View view;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Public so callers can change the texts or listeners after construction; onClick tells the
     * two apart by object reference.
     */
    public TextView cancel, submit;
    private TextView title;
    /**
     * type selects the title and the submit action; id is passed unchanged to the chosen Activity
     * method.
     */
    private String type, id;
    private ScrollView layoutWeb;
    /**
     * Set only in the type "9" branch, and onClick uses editor only for type "9", so other types
     * never touch them.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private TextView tv_pr_ys;


    /**
     * type must be non-null, because the branches below call type.equals on it.
     */
    public SubmitDialog(Context mContext, String type, String id) {

        this.id = id;

        this.type = type;

        this.mContext = mContext;

        dialog = new Dialog(mContext, R.style.dialog_submit);

        inflater = LayoutInflater.from(mContext);

        view = inflater.inflate(R.layout.dialog_submit, null);

        cancel = (TextView) view.findViewById(R.id.cancel);

        submit = (TextView) view.findViewById(R.id.submit);

        title = (TextView) view.findViewById(R.id.back);

        layoutWeb = (ScrollView) view.findViewById(R.id.layoutWeb);

        tv_pr_ys = (TextView) view.findViewById(R.id.tv_pr_ys);

        // "1" and "3" share the same title and differ only in which Activity receives id on
        // submit.
        if (type.equals("1") || type.equals("3")) {

            title.setText("是否确认收货？");

            cancel.setOnClickListener(this);

            submit.setOnClickListener(this);

        } else if (type.equals("2")) {

            title.setText("是否确认删除？");

            cancel.setOnClickListener(this);

            submit.setOnClickListener(this);

        } else if (type.equals("4")) {

            title.setText("您确认要删除所有记录吗？");

            submit.setText("不考虑啦");

            cancel.setText("我在想想");

        } else if (type.equals("99")) {

            cancel.setOnClickListener(this);

            submit.setOnClickListener(this);

        } else if (type.equals("0")) {

            cancel.setOnClickListener(this);

            submit.setOnClickListener(this);

        } else if (type.equals("9")) {

            cancel.setOnClickListener(this);

            submit.setOnClickListener(this);

            title.setText("小栈隐私协议");

            cancel.setText("确定");

            submit.setText("不再提醒！");

            layoutWeb.setVisibility(View.VISIBLE);

            // MODE_PRIVATE is the static Context constant, here reached through the instance; the
            // preferences file is named by Constants.loginInfo.
            shared = mContext.getSharedPreferences(Constants.loginInfo, mContext.MODE_PRIVATE);

            editor = shared.edit();

            // A failed asset read is printed and swallowed, so the dialog still shows, with
            // tv_pr_ys holding whatever text the layout gave it.
            try {
                AssetManager assetManager = mContext.getAssets();
                InputStream inputStream = assetManager.open("sy.txt");
                tv_pr_ys.setText(readTextFromSDcard(inputStream));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after every branch so the view is fully configured before it becomes the dialog's
        // content.
        dialog.setContentView(view);

    }

    // Reads a GBK-encoded text stream line by line
    private String readTextFromSDcard(InputStream is) throws Exception {
        // readLine strips line endings, so each line gets exactly one "\n" back; lines "a" and "b"
        // give "a\nb\n", with a trailing newline even if the file had none.
        InputStreamReader reader = new InputStreamReader(is, "gbk");
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public void showDialog() {

        // Sets cancelable to true on every show, so a setCancelable(false) made before showDialog
        // is overwritten. A cancel from the back key closes the dialog without any submit action.
        dialog.setCancelable(true);

        dialog.show();

    }

    @Override
    public void onClick(View v) {

        if (v == cancel) {

            dismissDialog();

        } else if (v == submit) {

            dismissDialog();

            // Each branch casts mContext to a specific Activity, so a mismatched context throws
            // ClassCastException here, after the dialog has already been dismissed.
            if (type.equals("0")) {

                ((ExitMoneyActivity) mContext).exitMoney(id);

            } else if (type.equals("1")) {

                ((MyOrderActivity) mContext).enterOrderInfo(id);

            } else if (type.equals("2")) {

                ((ChoseAddressActivity) mContext).deleteAddress(id);

            } else if (type.equals("3")) {

                ((OrderDeatailActivity) mContext).enterOrderInfo(id);

            } else if (type.equals("99")) {

                ((MyOrderActivity) mContext).cancelOrder(id);

            }else if (type.equals("9")){
                // Stores the string "1", not a boolean; commit writes synchronously, and its
                // success result is ignored.
                editor.putString("isNotice", "1");
                editor.commit();
            }

        }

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

    public boolean isShow() {

        return dialog.isShowing();

    }

    /**
     * To take effect it has to be called after showDialog, which resets cancelable to true.
     */
    public void setCancelable(boolean flag) {

        dialog.setCancelable(flag);

    }

}
