/*
 * Lets the user apply for a refund on one order. It loads the order's goods and totals, offers a
 * fixed list of refund reasons in a popup, accepts one optional picture and a remark of up to 500
 * characters, then posts everything as a multipart request. The order id comes from the launching
 * Intent's "order_id" extra and is sent by both network calls. Remark changes and the order reply
 * go through handler_num by message code: 17 updates the counter, and 18 parses the reply held in
 * exitMoneyStr. Submitting needs a chosen reason, and a success code opens ExitMoneyActivity.
 */
package com.ixvario.ui.activity.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.ExitReasonAdapter;
import com.ixvario.ui.activity.shopping.adapter.OrderDeatilAdapter;
import com.ixvario.ui.activity.shopping.dialog.CameraHeaderPicDialog;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.OrderDetailInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.FileUtils;
import com.ixvario.ui.activity.shopping.tools.MultiPartStack;
import com.ixvario.ui.activity.shopping.tools.MultipartRequest_1;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppliForDrawBackActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout layout_back;
    private LinearLayout layoutAd;
    private ImageView imgSelect;
    /**
     * Remark length limit; the remaining-count text and the over-limit toast both read it.
     */
    private int maxNum = 500;
    private TextView tvNum;
    private TextView tvEnter;
    private EditText etFadBack;
    private RelativeLayout layoutAddPZ;
    /**
     * Source of the userId sent with both the order lookup and the refund submit.
     */
    private UserService user;

    private List<OrderDetailInfo> orderList;
    private OrderDeatilAdapter orderAdapter;
    // 提交退款申请模块
    private RequestQueue mQueue;
    private MultipartRequest_1 post;
    /**
     * Scaled picture files handed to the multipart request; rebuilt from picList on each submit
     * that has a picture.
     */
    private List<File> fileList;
    /**
     * Holds at most one path, filePath, copied in just before scaling.
     */
    private List<String> picList;
    /**
     * Path of the picked or captured picture, set in onActivityResult; while empty, submit goes
     * out without rebuilding fileList.
     */
    private String filePath = "";
    private TextView tvShopName;
    private TextView tvTotalMoney;
    private TextView tvShouldTotalMoney;
    /**
     * Stays null until a reason is picked from the popup, and submit is refused while it is empty.
     */
    private String refund_reason;
    private View locationView;
    private TextView tvChose;
    private RelativeLayout layoutChoseType;
    private List<String> reasonList;
    private ExitReasonAdapter exitAdapter;
    private ListView listReason;
    private PopupWindow locationPop;
    private MyListView orderDetailList;
    private JSONArray jsonArray;
    /**
     * Raw order-detail reply written by the lookup callback and read when message 18 is handled,
     * so it must be set before that message is sent.
     */
    private String exitMoneyStr;
    /**
     * Built in a field initializer, so it binds to the looper of the thread constructing the
     * activity; the network callback posts here so view updates run on that thread.
     */
    private Handler handler_num = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Code 17 comes from the remark watcher. The counter shows characters left, so 120
            // typed gives "380/500"; at 500 or more a toast shows and the counter keeps its last
            // text.
            if (msg.what == 17) {
                if (etFadBack.getText().length() >= maxNum) {
                    CommonUtil.toast("最多只能输入500个字数", AppliForDrawBackActivity.this);
                } else {
                    tvNum.setText(maxNum - etFadBack.getText().length() + "/" + maxNum);
                }
            } else if (msg.what == 18) {

                try {
                    JSONObject jsonObject = new JSONObject(exitMoneyStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        // 订单商品
                        jsonArray = jsonObject.optJSONArray("goods");

                        // A success reply without a "goods" array leaves the list, shop name and
                        // totals unchanged.
                        if (jsonArray != null) {
                            // Cleared first so a repeated reply replaces the goods rather than
                            // appending to them.
                            orderList.clear();
                            // 获取到了订单商品
                            for (int i = 0; i < jsonArray.length(); i++) {

                                OrderDetailInfo info = new OrderDetailInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                orderList.add(info);
                            }
                            orderAdapter.setList(orderList);
                            tvShopName.setText(jsonObject.optJSONObject("order").optString("shop_name"));
                            tvTotalMoney.setText("合计：¥" + jsonObject.optJSONObject("order").optString("amount"));
                            // Example: three goods, amount "99.00" and shipping_fee "10.00" give
                            // "共3件商品 合计：¥99.00（含运费¥10.00）".
                            tvShouldTotalMoney.setText("共" + orderList.size() + "件商品" + " 合计：¥" + jsonObject.optJSONObject("order").optString("amount") + "（含运费¥" + jsonObject.optJSONObject("order").optString("shipping_fee") + "）");
                        }
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), AppliForDrawBackActivity.this);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the goods list and totals
                    // stay as they were.
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_for_draw_back_view);
        init();
        // Registers this screen with CommonUtil; a successful submit later calls
        // CommonUtil.removeActivity before opening the next screen.
        CommonUtil.addActivity(this);
    }

    /**
     * Order matters: views are looked up before listeners attach to them, and the data step starts
     * the order lookup whose reply fills orderAdapter.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);

        tvChose = (TextView) findViewById(R.id.tvChose);

        tvNum = (TextView) findViewById(R.id.tvNum);
        tvEnter = (TextView) findViewById(R.id.tvEnter);
        etFadBack = (EditText) findViewById(R.id.etFadBack);
        layoutAddPZ = (RelativeLayout) findViewById(R.id.layoutAddPZ);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutAd = (LinearLayout) findViewById(R.id.layoutAd);
        imgSelect = (ImageView) findViewById(R.id.imgSelect);
        layoutChoseType = (RelativeLayout) findViewById(R.id.layoutChoseType);

        orderDetailList = (MyListView) findViewById(R.id.orderDetailList);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
        tvShouldTotalMoney = (TextView) findViewById(R.id.tvShouldTotalMoney);

        // 订单模块
        orderList = new ArrayList<>();
        orderAdapter = new OrderDeatilAdapter(this, orderList);
        orderDetailList.setAdapter(orderAdapter);

        // 提交退款申请模块
        mQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
        picList = new ArrayList<>();
        fileList = new ArrayList<>();
    }

    private void initListener() {
        tvEnter.setOnClickListener(this);
        layoutAddPZ.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        layoutChoseType.setOnClickListener(this);

        // 监听输入的字数
        etFadBack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field sets the counter to "0/500" directly; any other change goes
                // through message 17.
                if (etFadBack.getText().length() == 0) {
                    tvNum.setText("0/" + maxNum);
                } else {
                    handler_num.sendEmptyMessage(17);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
    }

    private void initData() {
        // Dims the submit button background to alpha 50 on the 0 to 255 scale.
        tvEnter.getBackground().setAlpha(50);

        // 初始化退款理由菜单
        String[] reasons = {"拍错/不喜欢", "未按时发货", "重复下单", "不需要了", "其他"};
        locationView = LayoutInflater.from(this).inflate(R.layout.act_exit_pop_view, null);
        listReason = (ListView) locationView.findViewById(R.id.listReason);
        // 初始化数据源
        reasonList = new ArrayList<String>();
        // The reasons array also backs the item click, so a list position maps straight back to
        // its text.
        for (int i = 0; i < reasons.length; i++) {
            reasonList.add(reasons[i]);
        }

        // 初始化适配器
        exitAdapter = new ExitReasonAdapter(this, reasonList);
        // 给listView设置适配器
        listReason.setAdapter(exitAdapter);

        // 给listReason 设置监听事件
        listReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks can only come from the shown popup, so locationPop was already set by the
                // layoutChoseType click; the chosen text is both displayed and kept as the
                // submitted reason.
                tvChose.setText(reasons[i]);
                refund_reason = reasons[i];
                locationPop.dismiss();
            }
        });

        // 获取订单信息
        getExitOrderInfo();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.layoutAddPZ:

                // Shows the picture dialog full width, wrapping its height, anchored at the bottom
                // with a slide-up animation style.
                CameraHeaderPicDialog dialog = new CameraHeaderPicDialog(this, "0");
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialog_animation_from_bottom);
                dialog.showDialog();
                break;

            case R.id.layout_back:
                finish();
                break;
            case R.id.tvEnter:
                // The reason is the only required field; remark and picture may be empty.
                if (CommonUtil.isEmpty(refund_reason)) {
                    CommonUtil.toast("请选择你的退款理由", this);
                    return;
                }
                // This progress dialog is dismissed by either the error or the success listener of
                // the submit, which is sent whether or not a picture was chosen.
                mProgressDialog = ProgressDialog.show(this, null, "正在加载中，请稍候..");

                //申请退款上传图片
                if (!CommonUtil.isEmpty(filePath)) {
                    picList.clear();
                    picList.add(filePath);
                    if (mProgressDialog.isShowing()) {
                        fileList.clear();
                        // picList holds one path, so one file is produced with a save path such as
                        // SDPATH + "file0.jpg"; the save directory is created first if it does not
                        // exist.
                        for (int i = 0; i < picList.size(); i++) {
                            File file = new File(FileUtils.SDPATH);
                            if (!file.exists()) {
                                file.mkdirs();
                            }

                            String savePath = FileUtils.SDPATH + "file" + i + ".jpg";
                            File scale = CommonUtil.scal(picList.get(i), savePath);
                            fileList.add(scale);

                        }
                    }
                }
                // 提交退款申请
                updateInfo(fileList);
                break;

            case R.id.layoutChoseType:
                // A new focusable popup 100 dp wide is built on each tap, reusing the single
                // inflated reason view.
                locationPop = new PopupWindow(locationView, CommonUtil.dp2px(this, 100), LinearLayout.LayoutParams.WRAP_CONTENT, true);
                locationPop.setBackgroundDrawable(new ColorDrawable(0));
                locationPop.showAsDropDown(layoutChoseType);
                // 设置监听事件
                locationPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        locationPop.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 提交退款申请
     */
    private void updateInfo(List<File> files) {
        // Fields sent are userId, the order_id extra, the chosen reason and the remark text, with
        // files attached under the part name "refundImgUrl".
        Map<String, String> params = new HashMap<>();
        params.put("userId", user.getUserId());
        params.put("order_id", getIntent().getStringExtra("order_id"));
        params.put("refund_reason", refund_reason);
        params.put("remark",etFadBack.getText().toString());
        post = new MultipartRequest_1("http://service.example/index.php?m=api&c=refund&a=addRefund", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                CommonUtil.toast("提交失败，请稍后重试", AppliForDrawBackActivity.this);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                System.out.println("获取到的上传结果是" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {

                        // On a success code CommonUtil.removeActivity is called and the refund
                        // result screen is opened; any other code shows the server's msg.
                        CommonUtil.removeActivity();
                        startActivity(new Intent(AppliForDrawBackActivity.this, ExitMoneyActivity.class));
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), AppliForDrawBackActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, "refundImgUrl", files, params);
        // Timeout 500000 ms, one retry and backoff multiplier 1.0, so a slow upload is retried
        // once with the same timeout.
        post.setRetryPolicy(
                new DefaultRetryPolicy(500000,
                        1,
                        1.0f));
        // The queue was built in initView on MultiPartStack.
        mQueue.add(post);
    }

    /**
     * 获取退项信息
     */
    private void getExitOrderInfo() {
        // Posts the order_id extra as "id" along with the userId, showing a loading dialog that
        // both callbacks cancel.
        okhttp3.FormBody.Builder params = new FormBody.Builder();
        params.add("id", getIntent().getStringExtra("order_id"));
        params.add("userId", user.getUserId());
        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post("http://service.example/index.php?m=api&c=MyOrder&a=getMyOrderDetailById", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                // A failure is only logged, so the goods list stays empty.
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The body is decoded as UTF-8 here and parsed later on the handler, not
                    // inside this callback.
                    byte[] bytes = response.body().bytes();
                    exitMoneyStr = new String(bytes, "utf-8");
                    handler_num.sendEmptyMessage(18);
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a content Uri; its MediaStore DATA column gives a file path, and
        // the preview replaces the add prompt.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri uri = data.getData();//得到uri，后面就是将uri转化成file的过程。
            // A Uri with no authority is skipped, leaving filePath as it was.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                //查询选择图片
                Cursor cursor = getContentResolver().query(
                        uri,
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null);
                //返回 没找到选择图片
                if (null == cursor) {
                    return;
                }
                //光标移动至开头 获取图片路径
                int columIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // An empty cursor or a missing DATA column leaves filePath unchanged.
                if (!cursor.moveToFirst() || columIndex < 0) {
                    cursor.close();
                    return;
                }
                filePath = cursor.getString(columIndex);
                layoutAd.setVisibility(View.GONE);
                imgSelect.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(filePath)).into(imgSelect);
            }
        } else if (requestCode == 4 && resultCode != Activity.RESULT_CANCELED) {
            // 当取消拍照的时候，不设置图片
            filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/nbinpic/hello.png";//图片路径+图片名字
            // For request code 4, filePath was just set to a fixed file under the public Pictures
            // directory, and the preview swaps in the same way as above.
            layoutAd.setVisibility(View.GONE);
            imgSelect.setVisibility(View.VISIBLE);
            Glide.with(this).load(new File(filePath)).into(imgSelect);
        }
    }
}
