/*
 * Shows the user's shopping cart as shop groups of cart items plus a list of invalid items. The
 * user can select items, toggle a per-group edit mode, change counts, and then either check out
 * the selection or delete it. Each server call is an OkHttp POST whose callback stores the raw
 * body in a field and posts a message code to the handler: 17 for the cart list, 18 for a delete,
 * 19 for an update and 20 for goods details. Local broadcasts with action "msgNotice" reach
 * ReceiveBroadCast, which calls the update methods. Those methods change shopListInfo in place,
 * recompute the selection flags and the total, and hand the list back to the adapter.
 */
package com.ixvario.ui.activity.shopping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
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
 * The list model and the last raw body of each request live in fields. The OkHttp callback writes
 * a body field and the handler reads it when the matching message arrives.
 */
public class ShoppingCartFragment extends Fragment implements View.OnClickListener {


    private TextView tvHEJI, tvYunText, tv_jiesuan, tv_total_sale;
    private ImageView img_select_all;
    /**
     * "0" means the bottom button checks out the selected items and "1" means it deletes them.
     * chgCurrentList sets it from the groups' edit state, and a successful list load sets it back
     * to "0".
     */
    private String type = "0";
    private RelativeLayout layout_img_select_all;
    private RelativeLayout layout_back;
    private LinearLayout layoutEmpty;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private ShopppingAdapter adapter;
    private List<InvalidListInfo> invalidList;
    private List<ShoppingListInfo> shopListInfo;
    /**
     * Raw response bodies, written on the OkHttp callback thread and parsed later by the handler.
     * Each field is paired with one message code.
     */
    private String shoppingCartStr;
    private UserService user;
    /**
     * Mirrors whether every group is fully selected. recycleCurrentStatuas recomputes it and the
     * select-all button flips it.
     */
    private boolean isSelectAll = false;
    private RelativeLayout layout_bootom_view;
    private String deleteShopCartStr;
    private String updateCartStr;
    private JSONArray jsonArray;
    private String goodsStr;
    /**
     * True while shopListInfo holds the fixed group from getData because the server returned only
     * invalid items. While it is true, select-all clicks are ignored and a reload skips the
     * selection reset.
     */
    private boolean isFalseData = false;
    private LinearLayout layoutOvedlView;
    /**
     * Option lists for the edit dialog, refilled from the goods-detail response.
     */
    private List<DeliveryMethodInfo> deliverList;
    private List<ShopTypeInfo> typeList;
    /**
     * Extras from a type "6" broadcast, kept until the goods-detail response arrives and they are
     * put into the dialog's map.
     */
    private String updateImgUrl;
    private String updateShopNum;
    private String isSaveType;
    private String cartId;
    private String deliveryType;
    private ReceiveBroadCast receiver;

    /**
     * A new receiver is registered on each resume and unregistered in onPause, so cart broadcasts
     * are handled only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        //注册广播
        receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("msgNotice");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        //解绑定广播
        if (CommonUtil.isEmpty(receiver)) return;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Widgets are found later through getActivity().findViewById, which works only after this view
     * is in the activity's hierarchy. That is why the lookups wait for onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_shopping_cart_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters. initView fetches the user and the widgets that initListener and initData
        // use, and initData starts the first cart request.
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    /**
     * findViewById on the activity returns the first view with a given ID in the whole activity.
     * It also fetches the user whose ID is sent with the cart requests.
     */
    private void initView() {
        user = UserService.getInstance(getActivity());
        tvHEJI = (TextView) getActivity().findViewById(R.id.tvHEJI);
        tvYunText = (TextView) getActivity().findViewById(R.id.tvYunText);
        tv_jiesuan = (TextView) getActivity().findViewById(R.id.tv_jiesuan);
        img_select_all = (ImageView) getActivity().findViewById(R.id.img_select_all);
        tv_total_sale = (TextView) getActivity().findViewById(R.id.tv_total_sale);

        pulltoRefreshShop = (PullToRefreshRecycleView) getActivity().findViewById(R.id.pulltoRefreshShop);
        layout_img_select_all = (RelativeLayout) getActivity().findViewById(R.id.layout_img_select_all);
        layout_back = (RelativeLayout) getActivity().findViewById(R.id.layout_back);
        layoutEmpty = (LinearLayout) getActivity().findViewById(R.id.layoutEmpty);
        layout_bootom_view = (RelativeLayout) getActivity().findViewById(R.id.layout_bootom_view);
        layoutOvedlView = (LinearLayout) getActivity().findViewById(R.id.layoutOvedlView);

        typeList = new ArrayList<ShopTypeInfo>();
        deliverList = new ArrayList<DeliveryMethodInfo>();
    }

    private void initListener() {
        tv_jiesuan.setOnClickListener(this);
        layout_img_select_all.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    /**
     * Passes new empty lists to the adapter in mode "0" and shows the list area before any data
     * arrives, then starts the first load. Load more stays disabled.
     */
    private void initData() {
        pulltoRefreshShop.setLayoutManager(new LinearLayoutManager(getActivity()));
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);
        pulltoRefreshShop.setLoadMoreEnabled(false);
        shopListInfo = new ArrayList<ShoppingListInfo>();
        invalidList = new ArrayList<InvalidListInfo>();
        adapter = new ShopppingAdapter(getActivity(), shopListInfo, invalidList, "0");
        pulltoRefreshShop.setAdapter(adapter);
        isShowEmptyView(false);
        getShoppingCartListInfo();
    }

    /**
     * True shows only the empty layout. False shows the list and the bottom bar.
     */
    private void isShowEmptyView(boolean isShow) {
        layoutEmpty.setVisibility(isShow ? View.VISIBLE : View.GONE);
        pulltoRefreshShop.setVisibility(isShow ? View.GONE : View.VISIBLE);
        layout_bootom_view.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                getActivity().finish();
                break;
            case R.id.layout_img_select_all:
                // When the list holds the fixed group from getData, select-all does nothing.
                if (isFalseData) {
                    return;
                }
                isSelectAll = !isSelectAll;
                selectBotomAll(isSelectAll);
                break;
            case R.id.tv_jiesuan:
                // In checkout mode the selected children's cart and goods IDs are joined with
                // trailing commas and passed to EnterOrderActivity. For example, selected carts 5
                // and 7 give "5,7,".
                if (type.equals("0")) {
                    String current_id = "";
                    String goods_ids = "";
                    for (int i = 0; i < shopListInfo.size(); i++) {
                        List<ShoppingListInfo> childList = shopListInfo.get(i).childList;
                        for (int j = 0; j < childList.size(); j++) {
                            if (childList.get(j).childSelectStatus.equals("1")) {
                                current_id += childList.get(j).cart_id + ",";
                                goods_ids += childList.get(j).goods_id + ",";
                            }
                        }
                    }
                    // An empty ID string means nothing is selected, so the user is prompted
                    // instead of the order screen opening.
                    if (CommonUtil.isEmpty(current_id)) {
                        CommonUtil.toast("请选择您要购买的商品", getActivity());
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("cart_ids", current_id);
                    intent.putExtra("goods_ids", goods_ids);
                    intent.setClass(getActivity(), EnterOrderActivity.class);
                    startActivity(intent);
                } else if (type.equals("1")) {
                    String current_id = "";
                    for (int i = 0; i < shopListInfo.size(); i++) {
                        List<ShoppingListInfo> childList = shopListInfo.get(i).childList;
                        for (int j = 0; j < childList.size(); j++) {
                            if (childList.get(j).childSelectStatus.equals("1")) {
                                current_id += childList.get(j).cart_id + ",";
                            }
                        }
                    }
                    if (CommonUtil.isEmpty(current_id)) {
                        CommonUtil.toast("请选择您要删除的商品", getActivity());
                        return;
                    }
                    deleteShoppingCartById(current_id);
                }
                break;
        }
    }

    /**
     * Loads the whole cart for the current user behind a loading dialog. A failure only logs, so
     * the list currently shown stays as it is.
     */
    private void getShoppingCartListInfo() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", user.getUserId());
        ToastUtils.showLoadingDialog(getActivity());
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=cart&a=getCartGoodsList", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The body is read here on the OkHttp thread. Parsing and all view changes
                    // happen in the handler.
                    shoppingCartStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    /**
     * Built with the constructor that takes no Looper, so it runs on the looper of the thread that
     * constructs the fragment. Returning false lets Handler.handleMessage run after the callback
     * as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each list is cleared before its array is checked, so a missing "shopList" or
            // "invalidList" array leaves that list empty.
            if (msg.what == 17) {
                System.out.println("获取购物车列表的数据是" + shoppingCartStr);
                try {
                    JSONObject jsonObject = new JSONObject(shoppingCartStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        jsonArray = jsonObject.optJSONArray("shopList");
                        shopListInfo.clear();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ShoppingListInfo info = new ShoppingListInfo();
                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                info.parseData(jsonObject1);
                                shopListInfo.add(info);
                            }
                        }
                        JSONArray invalidArray = jsonObject.optJSONArray("invalidList");
                        invalidList.clear();
                        if (invalidArray != null) {
                            for (int i = 0; i < invalidArray.length(); i++) {
                                InvalidListInfo details = new InvalidListInfo();
                                JSONObject jsonObject1 = invalidArray.optJSONObject(i);
                                details.parseData(jsonObject1);
                                invalidList.add(details);
                            }
                        }
                        // The empty layout shows only when both arrays are empty.
                        if (shopListInfo.size() == 0 && invalidList.size() == 0) {
                            layoutEmpty.setVisibility(View.VISIBLE);
                            pulltoRefreshShop.setVisibility(View.GONE);
                        } else {
                            layoutEmpty.setVisibility(View.GONE);
                            pulltoRefreshShop.setVisibility(View.VISIBLE);
                        }
                        // If there are invalid items but no valid ones, shopListInfo is replaced
                        // by the single fixed group from getData and isFalseData is set.
                        if (shopListInfo.size() == 0 && invalidList.size() != 0) {
                            shopListInfo = getData();
                            isFalseData = true;
                        } else {
                            isFalseData = false;
                        }
                        adapter.setList(shopListInfo, invalidList);
                        // Clearing every selection also recomputes the total. After a normal
                        // reload nothing is selected and the total reads "¥0.00".
                        if (!isFalseData) {
                            selectBotomAll(false);
                        }
                        // The bottom bar goes back to checkout mode, whatever edit state the
                        // groups had before the reload.
                        type = "0";
                        tvYunText.setVisibility(View.VISIBLE);
                        tvHEJI.setVisibility(View.VISIBLE);
                        tv_total_sale.setVisibility(View.VISIBLE);
                        tv_jiesuan.setText("结算");
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 18) {
                try {
                    JSONObject jsonObject = new JSONObject(deleteShopCartStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        getShoppingCartListInfo();
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 19) {
                try {
                    JSONObject jsonObject = new JSONObject(updateCartStr);
                    System.out.println("获取更新列表的数据是" + updateCartStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        getShoppingCartListInfo();
                    } else {
                        CommonUtil.toast(jsonObject.optString("msg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 20 && isAdded()) {    // no dialog once the screen is left
                System.out.println("获取到的商品详情数据是" + goodsStr);
                try {

                    JSONObject jsonObject = new JSONObject(goodsStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        // The dialog's values combine the broadcast extras saved by the receiver
                        // (image, count, cart ID, delivery) with the prices and IDs from the
                        // detail response.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("imgUrl", updateImgUrl);
                        map.put("SalePrice", jsonObject.optString("price"));
                        map.put("purchasePrice", jsonObject.optString("purchase_price"));
                        map.put("memberPrice", jsonObject.optString("member_price"));
                        map.put("shopNum", updateShopNum + "");
                        map.put("cartId", cartId);
                        map.put("delivery", deliveryType);
                        map.put("goodsId", jsonObject.optString("id"));
                        map.put("shop_id", jsonObject.optString("shop_id"));

                        // typeList and deliverList are cleared only when their array is present. A
                        // response without one of them keeps that list's previous entries.
                        JSONArray standard = jsonObject.optJSONArray("standard");
                        if (standard != null) {
                            typeList.clear();
                            for (int i = 0; i < standard.length(); i++) {
                                ShopTypeInfo typeInfo = new ShopTypeInfo();
                                JSONObject jsonObject1 = standard.optJSONObject(i);
                                typeInfo.parseData(jsonObject1);
                                typeList.add(typeInfo);
                            }
                        }
                        JSONArray deliveryArray = jsonObject.optJSONArray("DeliveryMethod");
                        if (deliveryArray != null) {
                            deliverList.clear();
                            for (int i = 0; i < deliveryArray.length(); i++) {
                                DeliveryMethodInfo typeInfo = new DeliveryMethodInfo();
                                JSONObject jsonObject1 = deliveryArray.optJSONObject(i);
                                typeInfo.parseData(jsonObject1);
                                deliverList.add(typeInfo);
                            }
                        }

                        // The window is set to full width, wrap-content height and bottom gravity
                        // before showDialog is called.
                        ProductTypeDialog productTypeDialog = new ProductTypeDialog(getActivity(), "1", typeList, map, isSaveType, deliverList);
                        Window window = productTypeDialog.getWindow();
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.BOTTOM);
                        window.setWindowAnimations(R.style.dialog_animation_from_bottom); //添加动画
                        productTypeDialog.showDialog();
                    } else {

                        CommonUtil.toast(jsonObject.optString("msg"), getActivity());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });
    /**
     * Both callbacks only end their indicator after 100 ms and send no request. The list changes
     * only through the requests and broadcasts handled in this class.
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShop.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShop.setloadMoreComplete();
                }
            }, 100);
        }
    };

    /**
     * Joins every invalid item's cart ID with trailing commas, for example "3,9,", and deletes
     * them all in one request. Runs for a type "5" broadcast.
     */
    private void deleteInvalidListInfo() {
        String cart_ids = "";
        for (int i = 0; i < invalidList.size(); i++) {
            cart_ids += invalidList.get(i).cart_id + ",";
        }
        deleteShoppingCartById(cart_ids);
    }

    /**
     * No loading dialog is shown here. Success posts message 18, and a successful result reloads
     * the cart.
     */
    private void deleteShoppingCartById(String cart_ids) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", user.getUserId());
        builder.add("cart_ids", cart_ids);
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=cart&a=deleteCartByIds", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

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
     * Posts parallel "-"-joined strings, built by chgCurrentList or taken from a type "7"
     * broadcast. Success posts message 19, which reloads the cart on a success code.
     */
    private void updateShoppingCartInfo(String cart_ids, String goods_number, String ssd_ids, String delivery) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", user.getUserId());
        builder.add("cart_ids", cart_ids);
        builder.add("goods_number", goods_number);
        builder.add("ssd_ids", ssd_ids);
        builder.add("delivery", delivery);
        System.out.println("获取到的同步更新的参数是" + user.getUserId());
        System.out.println("获取到的同步更新的参数是" + cart_ids);
        System.out.println("获取到的同步更新的参数是" + goods_number);
        System.out.println("获取到的同步更新的参数是" + ssd_ids);
        System.out.println("获取到的同步更新的参数是" + delivery);
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=cart&a=updateCartInfo", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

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
     * Fetches goods details for the edit dialog. Message 20 builds the dialog from the fields a
     * type "6" broadcast stores, so a caller that skips that step gets whatever those fields last
     * held.
     */
    public void getEditShoppingCartInfo(String goodsId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("goods_id", goodsId);
        ToastUtils.showLoadingDialog(getActivity());
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=goodsDetail&a=detail", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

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

    /**
     * Builds one group with one child, using fixed names and IDs. No cart ID, price or count is
     * set here.
     */
    private List<ShoppingListInfo> getData() {
        List<ShoppingListInfo> shopping = new ArrayList<ShoppingListInfo>();
        for (int i = 0; i < 1; i++) {
            ShoppingListInfo info = new ShoppingListInfo();
            info.shop_id = "我是测试";
            info.shop_name = "测试数据";
            List<ShoppingListInfo> list = new ArrayList<ShoppingListInfo>();
            for (int j = 0; j < 1; j++) {
                ShoppingListInfo info1 = new ShoppingListInfo();
                info1.child_shop_name = "测试数据1";
                info1.child_shop_id = "111";
                list.add(info1);
            }
            info.childList = list;
            shopping.add(info);
        }
        return shopping;
    }

    private void invalidView() {
        layoutOvedlView.removeAllViews();
        System.out.println("获取到的了数据" + invalidList.size());
        for (int i = 0; i < invalidList.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.act_overdue_adapter_view, null);
            layoutOvedlView.addView(view);
            ImageView imgShop1 = (ImageView) view.findViewById(R.id.imgShop1);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvShape = (TextView) view.findViewById(R.id.tvShape1);
            TextView tvPrivce = (TextView) view.findViewById(R.id.tvPrivce);
            TextView tvNum = (TextView) view.findViewById(R.id.tvNum);

            CommonUtil.displayImg(getActivity(), invalidList.get(i).goods_img, imgShop1, false);
            tvTitle.setText(invalidList.get(i).goods_name);
            tvShape.setText(invalidList.get(i).sku_text);
            tvPrivce.setText("¥" + invalidList.get(i).goods_price);
            tvNum.setText("X" + invalidList.get(i).goods_number);
            if (i == invalidList.size() - 1) {
                View viewClear = LayoutInflater.from(getActivity()).inflate(R.layout.clear_oved_order_view, null);
                TextView txClear = (TextView) viewClear.findViewById(R.id.tvClear);
                layoutOvedlView.addView(viewClear);
                txClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.toast("点击了清除失效", getActivity());
                    }
                });
            }
        }
    }

    /**
     * Sets the select-all icon and marks every group and child selected or unselected.
     * recycleCurrentStatuas then re-derives the flags from the children and refreshes the total
     * before the adapter gets the list.
     */
    private void selectBotomAll(boolean isSelect) {
        img_select_all.setImageResource(isSelect ? R.drawable.shopping_select : R.drawable.shopping_unselect);
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (isSelect) {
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
     * Toggles edit mode for the group at position: its current status flips between "0" and "1",
     * and so does each child's childStatus. A position outside the list changes nothing, but the
     * mode checks below still run.
     */
    public void chgCurrentList(int position) {
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (position == i) {
                if (shopListInfo.get(i).getCurrentStatus().equals("0")) {
                    shopListInfo.get(i).setCurrentStatus("1");
                } else {
                    shopListInfo.get(i).setCurrentStatus("0");
                }
                int size = shopListInfo.get(i).childList.size();
                for (int j = 0; j < size; j++) {
                    if (shopListInfo.get(i).childList.get(j).childStatus.equals("0")) {
                        shopListInfo.get(i).childList.get(j).childStatus = "1";
                    } else {
                        shopListInfo.get(i).childList.get(j).childStatus = "0";
                    }
                }
            }
        }

        // If any group is in edit mode, the bar switches to delete mode and the scan stops.
        // Otherwise it stays in checkout mode. With an empty list the loop never runs and type
        // keeps its previous value.
        for (int j = 0; j < shopListInfo.size(); j++) {
            if (shopListInfo.get(j).getCurrentStatus().equals("1")) {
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
        // Once no group is in edit mode, every child's cart ID, count, spec IDs and delivery are
        // sent, each joined with "-". For example, carts 5 and 7 give cart_ids "5-7-". Counts
        // changed locally by updateShopNum reach the server this way.
        if (type.equals("0")) {
            String cart_ids = "";
            String goods_number = "";
            String ssd_ids = "";
            String delivery = "";
            for (int i = 0; i < shopListInfo.size(); i++) {
                List<ShoppingListInfo> childList = shopListInfo.get(i).childList;
                for (int j = 0; j < childList.size(); j++) {
                    cart_ids += childList.get(j).cart_id + "-";
                    goods_number += childList.get(j).goods_number + "-";
                    ssd_ids += childList.get(j).ssd_ids + "-";
                    delivery += childList.get(j).delivery + "-";
                }
            }
            updateShoppingCartInfo(cart_ids, goods_number, ssd_ids, delivery);
        }
        adapter.setList(shopListInfo, invalidList);
    }

    /**
     * currentId is the group index as a decimal string and position is the child index. The count
     * is set, not added, which is why types "2" and "3" both carry the resulting number. The
     * change stays local until chgCurrentList sends it.
     */
    public void updateShopNum(String currentId, int position, int goodsNum) {
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (i == Integer.parseInt(currentId)) {
                shopListInfo.get(i).childList.get(position).goods_number = goodsNum + "";
            }
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }

    /**
     * 根据传送的参数进行改变所有的
     *
     * @param position
     */
    public void updateAllSelectStatus(int position) {
        // The group's current isSelectAll decides the direction: "0" selects all its children, and
        // any other value clears them. recycleCurrentStatuas then fixes the global flag and the
        // total.
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (i == position) {
                if (shopListInfo.get(i).isSelectAll.equals("0")) {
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
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }

    /**
     * 根据传送的参数进行改变单个的状态
     *
     * @param currentId
     * @param childPosition
     */
    public void updateSelectStatus(String currentId, int childPosition) {
        // Flips one child's childSelectStatus: "0" becomes "1", and any other value becomes "0".
        for (int i = 0; i < shopListInfo.size(); i++) {
            if (i == Integer.parseInt(currentId)) {
                if (shopListInfo.get(i).childList.get(childPosition).childSelectStatus.equals("0")) {
                    shopListInfo.get(i).childList.get(childPosition).childSelectStatus = "1";
                } else {
                    shopListInfo.get(i).childList.get(childPosition).childSelectStatus = "0";
                }
            }
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }

    /**
     * Derives each group's isSelectAll from its children and the global select-all from the
     * groups. For example, a group with 2 of 3 children selected gets "0" and the global icon
     * stays unselected. A group with no children counts as fully selected, and an empty list makes
     * isSelectAll true. Each call ends by recomputing the total.
     */
    private void recycleCurrentStatuas() {
        int shopStatus = 0;
        for (int i = 0; i < shopListInfo.size(); i++) {
            int childStatus = 0;
            for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                if (shopListInfo.get(i).childList.get(j).childSelectStatus.equals("1")) {
                    childStatus++;
                }
            }
            if (childStatus == shopListInfo.get(i).childList.size()) {
                shopStatus++;
                shopListInfo.get(i).isSelectAll = "1";
            } else {
                shopListInfo.get(i).isSelectAll = "0";
            }
        }
        isSelectAll = shopStatus == shopListInfo.size();
        img_select_all.setImageResource(shopStatus == shopListInfo.size() ? R.drawable.shopping_select : R.drawable.shopping_unselect);
        totalMoney();

    }

    /**
     * Sums count × unit price over the selected children only. Commas are stripped from the price
     * first, so "1,299.00" with count "2" adds 2598.0 and shows "¥2598.00". Price and count must
     * parse as numbers.
     */
    private void totalMoney() {
        double slcMoney = 0;
        for (int i = 0; i < shopListInfo.size(); i++) {
            for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                if (shopListInfo.get(i).childList.get(j).childSelectStatus.equals("1")) {
                    String goods_price = shopListInfo.get(i).childList.get(j).goods_price;
                    if (goods_price.contains(",")) {
                        goods_price = goods_price.replaceAll(",", "");
                    }
                    slcMoney += Double.parseDouble(shopListInfo.get(i).childList.get(j).goods_number) * (Double.parseDouble(goods_price));
                }
            }
        }
        tv_total_sale.setText("¥" + formatNumHaveTwoPosition(slcMoney + ""));
    }

    /**
     * DecimalFormat(".00") prints exactly two decimals, rounding half-even by default, but prints
     * no integer digit for values below 1. So 0.5 becomes ".50", and the leading "." check turns
     * that into "0.50"; 0 becomes "0.00".
     */
    private String formatNumHaveTwoPosition(String number) {
        Double.parseDouble(number);
        DecimalFormat decimalFormat = new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String goodsNums = decimalFormat.format(Double.parseDouble(number));
        if (!TextUtils.isEmpty(goodsNums)) {
            String first = (goodsNums.charAt(0) + "");
            if (first.equalsIgnoreCase(".")) {
                goodsNums = "0" + goodsNums;
            }
        }
        return goodsNums;
    }

    /**
     * Removes the child at position from the group at index currentId, then drops any group left
     * without children. Flags and the total are recomputed afterwards. Only the local list changes
     * here.
     */
    public void deleteListInfo(String currentId, int position) {
        for (int i = 0; i < shopListInfo.size(); i++) {
            for (int j = 0; j < shopListInfo.get(i).childList.size(); j++) {
                if (i == Integer.parseInt(currentId) && position == j) {
                    shopListInfo.get(i).childList.remove(position);
                }
            }
            if (shopListInfo.get(i).childList.size() == 0) {
                shopListInfo.remove(i);
            }
        }
        recycleCurrentStatuas();
        adapter.setList(shopListInfo, invalidList);
    }

    public class ReceiveBroadCast extends BroadcastReceiver {

        /**
         * Dispatches on the "type" extra, "0" to "7"; any other value is ignored. Each branch
         * expects its extras to be present, with positions and counts that parse as integers.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String updateType = intent.getStringExtra("type");
            if (updateType.equals("0")) {
                // "0" toggles edit mode for a group, and "1" toggles all children of a group.
                String currentId = intent.getStringExtra("position");
                chgCurrentList(Integer.parseInt(currentId));
            } else if (updateType.equals("1")) {
                String allSelect = intent.getStringExtra("position");
                updateAllSelectStatus(Integer.parseInt(allSelect));
            } else if (updateType.equals("2")) {
                // "2" and "3" both pass the new count from "num" to updateShopNum.
                String currentId = intent.getStringExtra("currentId");
                String position = intent.getStringExtra("position");
                String reduce = intent.getStringExtra("num");
                updateShopNum(currentId, Integer.parseInt(position), Integer.parseInt(reduce));
            } else if (updateType.equals("3")) {
                String currentId = intent.getStringExtra("currentId");
                String position = intent.getStringExtra("position");
                String add = intent.getStringExtra("num");
                updateShopNum(currentId, Integer.parseInt(position), Integer.parseInt(add));
            } else if (updateType.equals("4")) {
                String currentId = intent.getStringExtra("currentId");
                String position = intent.getStringExtra("position");
                updateSelectStatus(currentId, Integer.parseInt(position));
            } else if (updateType.equals("5")) {//清除失效
                deleteInvalidListInfo();
            } else if (updateType.equals("6")) {//编辑商品
                // The edit extras are stored in fields before the detail request is sent, because
                // the message 20 handler reads them when it builds the dialog.
                updateImgUrl = intent.getStringExtra("imgUrl");
                updateShopNum = intent.getStringExtra("shopNum");
                isSaveType = intent.getStringExtra("typeIds");
                cartId = intent.getStringExtra("cartId");
                deliveryType = intent.getStringExtra("delivery");
                String goodsId = intent.getStringExtra("goodsId");
                getEditShoppingCartInfo(goodsId);
            } else if (updateType.equals("7")) {
                // "7" passes its ready-made parameter strings straight to the update request.
                String cart_ids = intent.getStringExtra("cart_ids");
                String goods_number = intent.getStringExtra("goods_number");
                String ssd_ids = intent.getStringExtra("ssd_ids");
                String delivery = intent.getStringExtra("delivery");
                updateShoppingCartInfo(cart_ids, goods_number, ssd_ids, delivery);
            }
        }
    }
}
