/*
 * Shows a shopping cart screen whose data lives in shopListInfo (shop groups, each with a
 * childList of items) and invalidList. Each network request runs through HttpUtil with an OkHttp
 * callback that stores the raw reply in a field and posts a message code to the main-thread
 * handler: 17 for the cart list, 18 for a delete, 19 for an update and 20 for goods details. The
 * handler parses the JSON and refreshes the adapter and footer. Selection, edit toggles, quantity
 * changes and removals change shopListInfo in place, then call recycleCurrentStatuas to recompute
 * the flags and the total, then pass the lists to the adapter again. The type field switches the
 * bottom button between checkout and delete.
 */
package com.ixvario.ui.activity.shopping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.ShopppingAdapter;
import com.ixvario.ui.activity.shopping.dialog.ProductTypeDialog;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.DeliveryMethodInfo;
import com.ixvario.ui.activity.shopping.moudle.InvalidListInfo;
import com.ixvario.ui.activity.shopping.moudle.ShopTypeInfo;
import com.ixvario.ui.activity.shopping.moudle.ShoppingListInfo;
import com.ixvario.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item views call the public methods below (chgCurrentList, updateSelectStatus, updateShopNum and
 * the others), so the activity, not the adapter, owns all cart state and every recalculation.
 */
public class ShoppingCartActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tvHEJI, tvYunText, tv_jiesuan;
    private RelativeLayout layout_back;
    private LinearLayout layoutEmpty;
    private ImageView img_select_all;// 全选图片
    private TextView tv_total_sale;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private ReceiveBroadCast receiver;
    private RelativeLayout layout_img_select_all;
    private UserService user;
    private boolean isSelectAll = false;// 是否全选
    /**
     * Raw response bodies are written on the OkHttp callback thread and read only in the handler.
     * Each one pairs with one message code, so a second reply of the same kind that arrives before
     * its message is handled replaces the first.
     */
    private String shoppingCartStr, updateCartStr, deleteShopCartStr, goodsStr;
    private ShopppingAdapter adapter;
    private JSONArray jsonArray;
    /**
     * Top-level entries are shops, and their childList holds the items. When the server returns
     * only invalid items, this reference points to the list built by getData instead of the one
     * created in initData.
     */
    private List<ShoppingListInfo> shopListInfo;
    private List<InvalidListInfo> invalidList;// 失效的列表
    /**
     * "0" means the bottom button checks out the selected items, and "1" means it deletes them.
     * chgCurrentList sets it, and every successful cart reload (message 17) resets it to "0".
     */
    private String type = "0"; // 0: 结算   1:删除 初始值
    /**
     * This is true while shopListInfo holds the getData group. In that state a bottom select-all
     * click is ignored, and a reload does not clear the selection.
     */
    private boolean isFalseData = false;
    private List<ShopTypeInfo> typeList;
    private List<DeliveryMethodInfo> deliverList;
    /**
     * getEditShoppingCartInfo saves these values, and message 20 reads them to fill the dialog's
     * map. If a second call happens before the first reply arrives, the first call's values are
     * overwritten.
     */
    private String isSaveType, updateImgUrl, updateShopNum, cartId, deliveryType; // 0:代表加购物车
    // 1：立即购买

    private Handler handler = new Handler() {
        // The Handler was built with the no-argument constructor while the activity was being
        // created, so this runs on the main thread. That is why every view update from a network
        // reply goes through here.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                System.out.println("获取购物车列表的数据是" + shoppingCartStr);
                JSONObject jsonObject;
                try {
                    // A reply that is not valid JSON ends in the catch block below. It is only
                    // printed, so the screen keeps its previous contents.
                    jsonObject = new JSONObject(shoppingCartStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        jsonArray = jsonObject.optJSONArray("shopList");// 有效的数据
                        // The valid list is emptied before parsing, so a reply without shopList
                        // leaves it empty. invalidList, in contrast, is replaced only when the
                        // reply actually contains invalidList; otherwise it keeps its earlier
                        // entries.
                        shopListInfo.clear();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ShoppingListInfo info = new ShoppingListInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                shopListInfo.add(info);
                            }
                        }
                        JSONArray invalidArray = jsonObject.optJSONArray("invalidList");// 失效的数据
                        if (invalidArray != null) {
                            invalidList.clear();
                            for (int i = 0; i < invalidArray.length(); i++) {
                                InvalidListInfo info = new InvalidListInfo();
                                info.parseData(invalidArray.optJSONObject(i));
                                invalidList.add(info);
                            }

                        }

                        // The empty-cart layout appears only when both lists are empty. If even
                        // one invalid item exists, the list stays visible.
                        if (shopListInfo.size() == 0 && invalidList.size() == 0) {
                            layoutEmpty.setVisibility(View.VISIBLE);
                            pulltoRefreshShop.setVisibility(View.GONE);
                        } else {
                            layoutEmpty.setVisibility(View.GONE);
                            pulltoRefreshShop.setVisibility(View.VISIBLE);
                        }

                        // When only invalid items came back, the valid list is replaced by the
                        // single group from getData and isFalseData is set. Because shopListInfo
                        // is reassigned here, later methods work on that new list.
                        if (shopListInfo.size() == 0 && invalidList.size() != 0) {// 失效商品
                            shopListInfo = getData();
                            isFalseData = true;
                        } else {
                            isFalseData = false;
                        }
                        adapter.setList(shopListInfo, invalidList);
                        // After a normal reload, selectBotomAll(false) sets every shop and item to
                        // unselected and recomputes the total. Each refresh therefore starts with
                        // nothing selected and a total of ¥0.00.
                        if (!isFalseData) {
                            selectBotomAll(false);
                        }
                        // Any successful reload leaves edit mode. The freight text, the total
                        // label and the amount are shown again, and the button returns to
                        // checkout.
                        type = "0";
                        tvYunText.setVisibility(View.VISIBLE);
                        tvHEJI.setVisibility(View.VISIBLE);
                        tv_total_sale.setVisibility(View.VISIBLE);
                        tv_jiesuan.setText("结算");
                    } else {
                        CommonUtil
                                .toast(jsonObject.optString("msg"), ShoppingCartActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 18) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(deleteShopCartStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        getShoppingCartListInfo();
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), ShoppingCartActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 19) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(updateCartStr);
                    System.out.println("获取更新列表的数据是" + updateCartStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        getShoppingCartListInfo();
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), ShoppingCartActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 20 && !isFinishing()) {    // no dialog on a screen already left
                System.out.println("获取到的商品详情数据是" + goodsStr);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(goodsStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        // The dialog combines fresh server data (prices and goods id) with the
                        // item values saved by getEditShoppingCartInfo (image, quantity, cart id,
                        // delivery type).
                        HashMap<String, String> map = new HashMap<>();
                        map.put("imgUrl", updateImgUrl);
                        map.put("SalePrice", jsonObject.optString("price"));
                        map.put("purchasePrice", jsonObject.optString("purchase_price"));
                        map.put("memberPrice", jsonObject.optString("member_price"));
                        map.put("shopNum", updateShopNum + "");
                        map.put("cartId", cartId);
                        map.put("delivery", deliveryType);
                        map.put("goodsId", jsonObject.optString("id"));
                        JSONArray ja = jsonObject.optJSONArray("standard");// 商品规格标准
                        // typeList and deliverList are cleared only when the reply contains the
                        // matching array. If it does not, the previous goods' specs or delivery
                        // methods are passed to the dialog unchanged.
                        if (ja != null) {
                            typeList.clear();
                            for (int i = 0; i < ja.length(); i++) {
                                ShopTypeInfo info = new ShopTypeInfo();
                                info.parseData(ja.optJSONObject(i));
                                typeList.add(info);
                            }
                        }

                        JSONArray array = jsonObject.optJSONArray("DeliveryMethod");// 配送方式
                        if (array != null) {
                            deliverList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                DeliveryMethodInfo info = new DeliveryMethodInfo();
                                info.parseData(array.optJSONObject(i));
                                deliverList.add(info);
                            }
                        }
                        ProductTypeDialog dialog = new ProductTypeDialog(ShoppingCartActivity.this, "1", typeList, map,
                                isSaveType, deliverList);
                        // The window is set to full width, pinned to the bottom and animated in
                        // before showDialog, so the dialog opens as a bottom sheet.
                        Window win = dialog.getWindow();
                        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 注意这里调用的是 LayoutParams 的属性
                        win.setGravity(Gravity.BOTTOM);
                        win.setWindowAnimations(R.style.dialog_animation_from_bottom);// 添加动画
                        dialog.showDialog();
                    } else {
                        CommonUtil
                                .toast(jsonObject.optString("msg"), ShoppingCartActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * init loads views, listeners and the first cart request. The activity is then registered with
     * CommonUtil.addActivity.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopping_cart_fragment);

        init();
        CommonUtil.addActivity(this);
    }

    /**
     * The order matters. initView must run first because listeners attach to its views, and
     * because initData's first request reads user.getUserId(), which needs the user field that
     * initView sets.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // user supplies the userId sent with the list, update and delete requests.
        user = UserService.getInstance(this);
        tvHEJI = (TextView) findViewById(R.id.tvHEJI);
        tvYunText = (TextView) findViewById(R.id.tvYunText);
        tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        img_select_all = (ImageView) findViewById(R.id.img_select_all);
        tv_total_sale = (TextView) findViewById(R.id.tv_total_sale);
        pulltoRefreshShop = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShop);
        layout_img_select_all = (RelativeLayout) findViewById(R.id.layout_img_select_all);
        layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
        // These lists are created once and refilled in place by message 20. The same instances are
        // passed to every ProductTypeDialog.
        typeList = new ArrayList<>();
        deliverList = new ArrayList<>();
    }

    private void initListener() {
        tv_jiesuan.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        layout_img_select_all.setOnClickListener(this);
        layout_back.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // Pull-down refresh is enabled and load-more is disabled. The refresh listener below only
        // closes the indicator, so data reloads only through the request methods.
        pulltoRefreshShop.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());//加载默认的动画效果
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);//上拉下拉监听
        pulltoRefreshShop.setReFreshEnabled(true);
        pulltoRefreshShop.setLoadMoreEnabled(false);//加载更多禁用

        shopListInfo = new ArrayList<>();
        invalidList = new ArrayList<>();
        // The adapter starts with the same two list instances. Later setList calls pass
        // shopListInfo again because message 17 may have pointed that field at a different list.
        adapter = new ShopppingAdapter(this, shopListInfo, invalidList, "1");

        pulltoRefreshShop.setAdapter(adapter);

        getShoppingCartListInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_img_select_all:
                // Select-all has no effect while the placeholder group is shown.
                if (isFalseData) {
                    return;
                }
                // The toggled value is applied to every item. recycleCurrentStatuas then
                // recomputes isSelectAll from the items, which keeps it consistent with what was
                // actually selected.
                isSelectAll = !isSelectAll;
                selectBotomAll(isSelectAll);
                break;
            case R.id.tv_jiesuan:
                // In checkout mode the ids of selected items are joined with a trailing comma. For
                // example, selected items with cart ids 5 and 9 and goods ids 30 and 41 give
                // "5,9," and "30,41,", which are passed to EnterOrderActivity as they are.
                if (type.equals("0")) {
                    String cartIds = "";
                    String goodsIds = "";
                    for (int i = 0; i < shopListInfo.size(); i++) {
                        List<ShoppingListInfo> childList = shopListInfo.get(i).childList;
                        for (int j = 0; j < childList.size(); j++) {
                            if (childList.get(j).childSelectStatus.equals("1")) {
                                cartIds += childList.get(j).cart_id + ",";
                                goodsIds += childList.get(j).goods_id + ",";
                            }
                        }
                    }
                    // If nothing is selected, the cart id string stays empty, so a toast is shown
                    // and no order screen opens.
                    if (CommonUtil.isEmpty(cartIds)) {
                        CommonUtil.toast("请选择您要购买的商品", ShoppingCartActivity.this);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("cart_ids", cartIds);
                    intent.putExtra("goods_ids", goodsIds);
                    intent.setClass(this, EnterOrderActivity.class);
                    startActivity(intent);
                } else if (type.equals("1")) {
                    String ids = "";
                    for (int i = 0; i < shopListInfo.size(); i++) {
                        List<ShoppingListInfo> childList = shopListInfo.get(i).childList;
                        for (int j = 0; j < childList.size(); j++) {
                            if (childList.get(j).childSelectStatus.equals("1")) {
                                ids += childList.get(j).cart_id + ",";
                            }
                        }
                    }
                    if (CommonUtil.isEmpty(ids)) {
                        CommonUtil.toast("请选择您要删除的商品", ShoppingCartActivity.this);
                        return;
                    }
                    deleteShoppingCartById(ids);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check registers the receiver only once. It stays registered through onPause and
        // is removed only in onDestroy.
        if (receiver == null) {
            receiver = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("msgNotice");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null here only if onResume never ran. In that case there is nothing to
        // unregister.
        if (!CommonUtil.isEmpty(receiver)) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * This receives local broadcasts with action "msgNotice". Only extras with type "7" act: they
     * forward cart_ids, goods_number and ssd_ids to updateShoppingCartInfo, whose reply reloads
     * the cart.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local variable hides the activity's type field, so the checkout or delete mode
            // is not affected here.
            String type = intent.getStringExtra("type");
            if (type.equals("7")) {
                updateShoppingCartInfo(intent.getStringExtra("cart_ids"), intent.getStringExtra("goods_number"),
                        intent.getStringExtra("ssd_ids"));
            }
        }
    }

    /**
     * 刷新加载更多 监听
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {//加载刷新数据
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShop.setReFreshComplete();//加载完毕
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {//加载更多
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShop.setloadMoreComplete();//加载完毕
                }
            }, 100);
        }
    };

    /**
     * 获取购物车列表
     */
    private void getShoppingCartListInfo() {
        // The request sends only userId. The loading dialog opened here is closed in both
        // callbacks, so it does not stay up after a network failure.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("userId", user.getUserId());
        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=cart&a=getCartGoodsList", bodyBuilder, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            // 当请求结束后,获取服务器响应的信息
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The body is read on the OkHttp thread and kept in shoppingCartStr. Message
                    // 17 then moves parsing and view work onto the main thread.
                    shoppingCartStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });

    }

    /**
     * 修改购物车保存信息
     */
    private void updateShoppingCartInfo(String cartIds, String goodsNumbers, String ssdIds) {
        // This sends all three joined strings in one request with no loading dialog. A successful
        // reply reaches message 19, which reloads the cart.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("userId", user.getUserId());
        bodyBuilder.add("cart_ids", cartIds);
        bodyBuilder.add("goods_number", goodsNumbers);
        bodyBuilder.add("ssd_ids", ssdIds);
        System.out.println("获取更新列表的数据是" + cartIds);
        System.out.println("获取更新列表的数据是" + goodsNumbers);
        System.out.println("获取更新列表的数据是" + ssdIds);
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=cart&a=updateCartInfo", bodyBuilder, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            // 当请求结束后,获取服务器响应的信息
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    updateCartStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(19);
                }
            }
        });

    }

    /**
     * 获取 商品详情信息
     */
    public void getEditShoppingCartInfo(String goodsId, String updateImgUrl, String updateShopNum, String isSaveType,
                                        String cartId, String deliveryType) {
        // These values are kept in fields because the callback cannot receive them. Message 20
        // reads them when it builds the dialog's map.
        this.updateImgUrl = updateImgUrl;
        this.updateShopNum = updateShopNum;
        this.isSaveType = isSaveType;
        this.cartId = cartId;
        this.deliveryType = deliveryType;
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("goods_id", goodsId);
        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=goodsDetail&a=detail", bodyBuilder, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            // 当请求结束后,获取服务器响应的信息
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    goodsStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(20);
                }
            }
        });

    }

    // 只有失效商品时使用的占位测试数据
    private List<ShoppingListInfo> getData() {
        // This builds exactly one shop group with one child. Only the names and ids shown are set,
        // and the other ShoppingListInfo fields keep their defaults.
        List<ShoppingListInfo> list = new ArrayList<>();
        for (int j = 0; j < 1; j++) {
            ShoppingListInfo info = new ShoppingListInfo();
            info.shop_id = "我是测试";
            info.shop_name = "测试数据";
            List<ShoppingListInfo> lists = new ArrayList<>();
            for (int i = 0; i < 1; i++) {
                ShoppingListInfo shoppingListInfo = new ShoppingListInfo();
                shoppingListInfo.child_shop_name = "测试数据" + 1;
                shoppingListInfo.child_shop_id = "" + 111;
                lists.add(shoppingListInfo);
            }
            info.childList = lists;
            list.add(info);
        }
        return list;
    }

    /**
     * 删除失效的商品
     */
    public void deleteInvalidListInfo() {
        // This joins every invalid item's cart id with a trailing comma, for example "12,15,". It
        // reuses the same delete request as the bottom button.
        String ids = "";
        for (int i = 0; i < invalidList.size(); i++) {
            ids += invalidList.get(i).cart_id + ",";
        }
        deleteShoppingCartById(ids);
    }

    /**
     * 根据购物车ID 进行删除
     */
    private void deleteShoppingCartById(String cartIds) {
        // The reply is stored in deleteShopCartStr, and message 18 reloads the cart on success.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("userId", user.getUserId());
        bodyBuilder.add("cart_ids", cartIds);
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=cart&a=deleteCartByIds", bodyBuilder, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            // 当请求结束后,获取服务器响应的信息
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    deleteShopCartStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(18);
                }
            }
        });

    }

    /**
     * 商铺名称状态
     */
    public void chgCurrentList(int i) {
        // For the shop at index i, this flips its currentStatus between "0" and "1" and flips
        // every item's childStatus. Other shops keep their state.
        for (int j = 0; j < shopListInfo.size(); j++) {
            if (i == j) {
                if (shopListInfo.get(j).getCurrentStatus().equals("0")) {
                    shopListInfo.get(j).setCurrentStatus("1");
                } else {
                    shopListInfo.get(j).setCurrentStatus("0");
                }

                int size = shopListInfo.get(j).childList.size();
                for (int index = 0; index < size; index++) {
                    if (shopListInfo.get(j).childList.get(index).childStatus.equals("0")) {
                        shopListInfo.get(j).childList.get(index).childStatus = "1";
                    } else {
                        shopListInfo.get(j).childList.get(index).childStatus = "0";
                    }
                }
            }
        }

        // The mode is delete if any shop has currentStatus "1". For example, statuses
        // ["0","1","0"] set checkout at index 0, then delete at index 1, and the loop stops. With
        // an empty list the loop does not run, and type keeps its previous value.
        for (int i2 = 0; i2 < shopListInfo.size(); i2++) {
            if (shopListInfo.get(i2).getCurrentStatus().equals("1")) {
                type = "1";
                tvYunText.setVisibility(View.GONE);
                tvHEJI.setVisibility(View.GONE);
                tv_total_sale.setVisibility(View.GONE);
                tv_jiesuan.setText("删除");
                break;
            } else {
                type = "0";
                tvYunText.setVisibility(View.VISIBLE);
                tvHEJI.setVisibility(View.VISIBLE);
                tv_total_sale.setVisibility(View.VISIBLE);
                tv_jiesuan.setText("结算");
            }
        }
        // 判断是否是0 --- 0代表结算，1：代表删除。
        if (type.equals("0")) {
            String cartIds = "";
            String goodsNumbers = "";
            String ssdIds = "";
            for (int j = 0; j < shopListInfo.size(); j++) {
                List<ShoppingListInfo> childList = shopListInfo.get(j).childList;
                for (int k = 0; k < childList.size(); k++) {
                    cartIds = cartIds + childList.get(k).cart_id + "-";
                    goodsNumbers = goodsNumbers + childList.get(k).goods_number + "-";
                    ssdIds = ssdIds + childList.get(k).ssd_ids + "-";
                }
            }
            updateShoppingCartInfo(cartIds, goodsNumbers, ssdIds);
        }
        adapter.setList(shopListInfo, invalidList);
    }

    // 底部全选状态
    private void selectBotomAll(boolean isSelectAll) {
        // The bottom icon is set first. Then every shop and every item gets the same flag, and
        // recycleCurrentStatuas recomputes the total from those flags.
        img_select_all.setImageResource(isSelectAll ? R.drawable.shopping_select : R.drawable.shopping_unselect);
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (isSelectAll) {
                shopListInfo.get(i).isSelectAll = "1";
                for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                    shopListInfo.get(i).childList.get(j).childSelectStatus = "1";
                }

            } else {
                shopListInfo.get(i).isSelectAll = "0";
                for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                    shopListInfo.get(i).childList.get(j).childSelectStatus = "0";
                }

            }
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);

    }

    /**
     * 更新商品数量
     */
    public void updateShopNum(String currentId, int position, int num) {
        // currentId is the shop's index written as text, and position is the item index within
        // that shop. The new quantity changes only the local model until chgCurrentList sends the
        // quantities to the server.
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (i == Integer.parseInt(currentId)) {
                shopListInfo.get(i).childList.get(position).goods_number = num + "";
            }

        }

        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);

    }

    /**
     * 更新商品所有选择状态
     */
    public void updateAllSelectStatus(int i) {
        for (int j = 0; j < shopListInfo.size(); j++) {
            if (j == i) {
                // A shop's select-all flag is flipped, and all its items follow it.
                // recycleCurrentStatuas then updates the bottom select-all and the total.
                if (shopListInfo.get(j).isSelectAll.equals("0")) {
                    shopListInfo.get(j).isSelectAll = "1";
                    for (int k = 0; k < shopListInfo.get(j).childList.size(); k++) {
                        shopListInfo.get(j).childList.get(k).childSelectStatus = "1";
                    }
                } else {
                    shopListInfo.get(j).isSelectAll = "0";
                    for (int k = 0; k < shopListInfo.get(j).childList.size(); k++) {
                        shopListInfo.get(j).childList.get(k).childSelectStatus = "0";
                    }
                }
            }
        }

        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);

    }

    /**
     * 更新商品选择状态
     */
    public void updateSelectStatus(String currentId, int position) {

        for (int i = 0; i < shopListInfo.size(); i++) {
            if (i == Integer.parseInt(currentId)) {
                // This flips one item's selection. The shop flag and global flag are derived from
                // it afterwards.
                if (shopListInfo.get(i).childList.get(position).childSelectStatus.equals("0")) {
                    shopListInfo.get(i).childList.get(position).childSelectStatus = "1";
                } else {
                    shopListInfo.get(i).childList.get(position).childSelectStatus = "0";
                }
            }
        }

        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);

    }

    /**
     * 更新整个列表选择状态
     */
    private void recycleCurrentStatuas() {
        // A shop counts as fully selected when its selected item count equals its item count. For
        // example, 2 of 3 selected gives "0". A shop with no items counts as selected (0 == 0),
        // and an empty shop list makes isSelectAll true.
        int selectedShopCount = 0;
        for (int i = 0; i < shopListInfo.size(); i++) {
            int selectedChildCount = 0;
            for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                if (shopListInfo.get(i).childList.get(j).childSelectStatus.equals("1")) {
                    selectedChildCount++;
                }
            }
            if (selectedChildCount == shopListInfo.get(i).childList.size()) {
                selectedShopCount++;
                shopListInfo.get(i).isSelectAll = "1";
            } else {
                shopListInfo.get(i).isSelectAll = "0";
            }
        }

        if (selectedShopCount == shopListInfo.size()) {
            isSelectAll = true;
        } else {
            isSelectAll = false;
        }

        img_select_all.setImageResource(isSelectAll ? R.drawable.shopping_select : R.drawable.shopping_unselect);
        totalMoney();
    }

    // 合计金额
    private void totalMoney() {
        // The total is the sum of quantity times price over selected items. Both values are parsed
        // from strings, so a non-numeric value throws NumberFormatException.
        double hjMoney = 0;
        for (int i = 0; i < shopListInfo.size(); i++) {
            for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                if (shopListInfo.get(i).childList.get(j).childSelectStatus.equals("1")) {
                    String goodsPrice = shopListInfo.get(i).childList.get(j).goods_price;
                    // Thousands separators are removed before parsing. For example, "1,299.00"
                    // becomes 1299.00, and with quantity 2 it adds 2598.0.
                    if (goodsPrice.contains(",")) {
                        goodsPrice = goodsPrice.replaceAll(",", "");
                    }
                    hjMoney += (Double.parseDouble(shopListInfo.get(i).childList.get(j).goods_number) * Double.parseDouble(goodsPrice));

                }
            }
        }
        // The double is turned into a string and parsed back inside the formatter, so 2598.0 is
        // displayed as "¥2598.00".
        tv_total_sale.setText("¥" + formatNumHaveTwoPosition(hjMoney + ""));
    }

    /**
     * 钱数据的保留两位小数
     */
    private String formatNumHaveTwoPosition(String num) {
        Double db = Double.parseDouble(num);
        // The ".00" pattern always gives two decimals but no integer digit below 1. For example,
        // 0.5 formats as ".50" and 0 as ".00". The check below adds the leading zero, giving
        // "0.50" and "0.00".
        DecimalFormat df = new DecimalFormat(".00");
        String p = df.format(db);
        if (!TextUtils.isEmpty(p)) {
            String firstChar = "" + p.charAt(0);
            if (firstChar.equalsIgnoreCase(".")) {
                p = "0" + p;
            }
        }
        return p;
    }

    /**
     * This removes, in memory only, the item at position in the shop whose index is currentId,
     * then drops any shop left with no items. No request is sent; the flags and total are
     * recomputed and the adapter is refreshed.
     */
    public void deleteListInfo(String currentId, int position) {
        for (int i = 0; i < shopListInfo.size(); i++) {
            for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                if (i == Integer.parseInt(currentId)) {
                    if (j == position) {
                        shopListInfo.get(i).childList.remove(position);
                    }
                }
            }
            if (shopListInfo.get(i).childList.size() == 0) {
                shopListInfo.remove(i);
            }
        }

        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }
}
