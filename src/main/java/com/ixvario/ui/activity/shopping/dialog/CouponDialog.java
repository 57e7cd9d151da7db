/*
 * Shows a coupon list in a dialog. A pair of header images is chosen by an order-type string, and
 * a toggle expands or collapses the list panel. Callers build it, then call showDialog, which
 * attaches the listeners before showing it. Each dismissal posts the user id to a status endpoint.
 * The OkHttp callback stores the response body in isShowCouponStr and signals a Handler, which
 * parses it and, on a success code, writes IsLookCoupon as "1" into the login-info preferences.
 */
package com.ixvario.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.adapter.CouponDialogAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.CouponInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDialog {

    private Context mContext;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private UserService user; //UserService数据
    private Dialog dialog;//用于显示的Diaog
    private LayoutInflater inflater;//布局加载器
    private View view;//获取到的view

    private ListView couponListView;//优惠券列表view
    private List<CouponInfo> couponInfoList;//优惠劵列表数据
    private LinearLayout layoutClose;//关闭弹框
    private LinearLayout layoutRetract;//收起或查看更多
    private boolean isRetract=false;//默认为false，即收起
    private TextView tvRetract;//查看更多和收起显示文字的reTextView
    private ImageView imgRetract;//查看更多和收起显示文字的背景Img
    private LinearLayout layoutListView;//全部列表是否收起的布局，显示和隐藏
    private CouponDialogAdapter couponDialogAdapter;//优惠劵列表数据适配器

    private ImageView imgIsOderOrNew;//查看优惠类型
    private ImageView imgIsPrice;//查看优惠金额
    /**
     * Holds the constructor's isNew argument; it must be non-null because equals is called on it.
     */
    private String isOderType;

    /**
     * Inflates the layout, looks up every child view once and sets it as the dialog content, so
     * later calls only change visibility, text and images.
     */
    public CouponDialog(Context context, List<CouponInfo> couponInfos, String isNew) {
        this.mContext = context;
        this.isOderType=isNew;
        this.couponInfoList=couponInfos;
        user= UserService.getInstance(context);
        shared = context.getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
        editor = shared.edit();
        dialog = new Dialog(context, R.style.dialog_submit);
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.act_coupon_dialog_view,null);

        couponListView= (ListView) view.findViewById(R.id.couponListView);
        layoutClose= (LinearLayout) view.findViewById(R.id.layoutClose);
        layoutRetract= (LinearLayout) view.findViewById(R.id.layoutRetract);
        tvRetract= (TextView) view.findViewById(R.id.tvRetract);
        imgRetract= (ImageView) view.findViewById(R.id.imgRetract);
        layoutListView= (LinearLayout) view.findViewById(R.id.layoutListView);
        imgIsOderOrNew= (ImageView) view.findViewById(R.id.imgIsOderOrNew);
        imgIsPrice= (ImageView) view.findViewById(R.id.imgIsPrice);

        couponDialogAdapter = new CouponDialogAdapter(context,couponInfos);
        couponListView.setAdapter(couponDialogAdapter);
        // Only "1" and "2" swap the two header images; any other value keeps whatever the layout
        // defines.
        if (isOderType.equals("1")){
            imgIsOderOrNew.setImageResource(R.drawable.coupon02);
            imgIsPrice.setImageResource(R.drawable.coupon04);
        }else if (isOderType.equals("2")){
            imgIsOderOrNew.setImageResource(R.drawable.coupon06);
            imgIsPrice.setImageResource(R.drawable.coupon05);
        }

        dialog.setContentView(view);
    }

    /**
     * Forces cancelable to true, so a setCancelable(false) made before this call is overwritten.
     * Listeners are set again on each call, which replaces rather than stacks them.
     */
    public void showDialog(){
        dialog.setCancelable(true);
        initListener();
        dialog.show();
    }
    private void initListener() {
        //关闭弹框
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        //收起或查看全部列表
        layoutRetract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before rendering, so the first tap sets true, makes the list
                // visible and labels the toggle "收起".
                isRetract=!isRetract;
                if (isRetract){
                    layoutListView.setVisibility(View.VISIBLE);
                    tvRetract.setText("收起");
                    imgRetract.setImageResource(R.drawable.shouqi);
                }else {
                    layoutListView.setVisibility(View.GONE);
                    tvRetract.setText("查看更多");
                    imgRetract.setImageResource(R.drawable.zhankai);
                }
            }
        });
        // Fires on every dismissal path: the close button, dismissDialog, and back press or
        // outside touch while cancelable. Each one sends a status request.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowCoupon();
            }
        });
    }

    public void dismissDialog(){
        dialog.dismiss();
    }
    public boolean isShow(){
        return dialog.isShowing();
    }
    public Window getWindow(){
        return dialog.getWindow();
    }
    public Dialog getDialog(){
        return dialog;
    }
    /**
     * Only lasts if called after showDialog, which resets cancelable to true.
     */
    public void setCancelable(boolean flag){
        dialog.setCancelable(flag);

    }
    private String isShowCouponStr;//是否查看优惠劵
    private void isShowCoupon() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", user.getUserId());
        String url="http://api.shop.example/index.php?m=api&c=user&a=showStatus";
        HttpUtil.getInstance().post(url, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp background thread, so the body is stored in a field and handed
                // to the Handler instead of touching preferences here.
                if (!CommonUtil.isEmpty(response)) {
                    // The HTTP status is not checked, so any response body, including error pages,
                    // is decoded as UTF-8 and passed on for parsing.
                    isShowCouponStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }


        });

    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs
     * this dialog; that thread must have one.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 17:
                    System.out.println("获取是否查看的数据是"+isShowCouponStr);
                    try {
                        // A body that is not JSON throws here; the exception is printed and
                        // nothing is saved.
                        JSONObject jb= new JSONObject(isShowCouponStr);
                        String code = jb.optString("code");
                        // optString returns an empty string when "code" is missing, so a missing
                        // code is treated as not successful.
                        if (code.equals(Constants.successCode)){
                            //查看过优惠劵
                            editor.putString("IsLookCoupon","1");
                            // commit writes synchronously on the Handler's thread; the caller
                            // reads IsLookCoupon later from the same preferences file.
                            editor.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; it is not
            // overridden here, so nothing further happens.
            return false;
        }
    });
}
