/*
 * Shows one mall product's details and the current shop's shopping cart, and lets the user change
 * the cart from the product controls, from the cart panel or from a spec dialog. onCreate reads
 * the goods id and shop detail from the intent, initView restores this shop's saved cart from
 * PreferencesUtils as Gson JSON strings, and loadShopGoodsInfo fetches the product so that
 * fillData can bind it. Every cart change goes through mShopCartChangeListener. It edits
 * mShopCartGoodsInfoList, which is the same list the adapter shows, refreshes the badges, and then
 * calls caculateGoodsPrice, either at once or after the fly-to-cart animation ends. Leaving
 * through the title back button writes the cart back to preferences under "Shop_id" plus the shop
 * id.
 */
package com.ixvario.ui.activity.order;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.adapter.ShopCartChangeListener;
import com.ixvario.adapter.ShopCartGoodsAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.BuyGoodsInfo;
import com.ixvario.bean.BuyShopDetailBean;
import com.ixvario.bean.ShopCartGoodsAttributesBean;
import com.ixvario.bean.ShopCartGoodsInfo;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.AmountView;
import com.ixvario.view.ListViewNoScroll;
import com.ixvario.widget.BuyGoodsAttributeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：商品详情
 */
public class ShopGoodsDetailActivity extends BaseActivity {
    private Context       mContext;
    private Bundle        mBundle;
    private String        strGoods_id;              // 商品id

    @ViewInject(R.id.root_view)
        private                     RelativeLayout            root_view;
    @ViewInject(R.id.iv_title_left)
        private                     ImageView                 iv_title_left;
    @ViewInject(R.id.tv_title_center)
        private                     TextView                  tv_title_center;
    @ViewInject(R.id.iv_goods_detail_pic)
        private                     ImageView                 iv_goods_detail_pic;
    @ViewInject(R.id.av_edit_num)
        private                     AmountView                av_edit_num;
    @ViewInject(R.id.tv_detail_goods_price)
        private                     TextView                  tv_detail_goods_price;
    @ViewInject(R.id.tv_detail_origin_price)
        private                     TextView                  tv_detail_origin_price;
    @ViewInject(R.id.iv_addto_shopcart)
        private                     ImageView                 iv_addto_shopcart;
    @ViewInject(R.id.tv_goods_title)
        private                     TextView                  tv_goods_title;
    @ViewInject(R.id.tv_goods_subtitle)
        private                     TextView                  tv_goods_subtitle;
    @ViewInject(R.id.tv_sales_num)
        private                     TextView                  tv_sales_num;
    @ViewInject(R.id.iv_select_standard)
        private                     ImageView                 iv_select_standard;
    @ViewInject(R.id.tv_buy_num)
        private                     TextView                  tv_buy_num;
    @ViewInject(R.id.tv_goods_detail)
        private                     WebView                  tv_goods_detail;
    /**下方控制栏*/
    @ViewInject(R.id.iv_shopcart)
        private                     ImageView                 iv_shopcart;
    @ViewInject(R.id.tv_shopcart_num)
        private                     TextView                  tv_shopcart_num;
    @ViewInject(R.id.tv_goods_mark)
        private                     TextView                  tv_goods_mark;
    @ViewInject(R.id.tv_goods_price)
        private                     TextView                  tv_goods_price;
    @ViewInject(R.id.btn_submit)
        private                     Button                    btn_submit;
    /**购物车*/
    @ViewInject(R.id.view_mark)
        private                     TextView                  view_mark;
    @ViewInject(R.id.ll_shopcart_content)
        private                     LinearLayout              ll_shopcart_content;
    @ViewInject(R.id.tv_clear_shopcart)
        private                     TextView                  tv_clear_shopcart;
    @ViewInject(R.id.lv_shopcart_list)
        private                     ListViewNoScroll          lv_shopcart_list;
    @ViewInject(R.id.tv_space)
        private                     TextView                  tv_space;

    /**
     * Product returned by the detail request; stays null until fillData runs, and its buy_num
     * holds how many units of this product are in the cart.
     */
    private BuyGoodsInfo              mGoodsDetail;
    /**
     * The adapter is given this same list instance, so any add, remove or num change must be
     * followed by notifyDataSetChanged for the panel to match.
     */
    private ArrayList<ShopCartGoodsInfo> mShopCartGoodsInfoList = new ArrayList<>();
    private ShopCartGoodsAdapter         mShopCartGoodsAdapter;
    private int                          mIntShopCartNum        = 0;           // 购物车中商品数量
    private int                          mIntGoodsTotalPrice    = 0;           // 商品总价
    private String                       strShopId;
    private BuyGoodsAttributeDialog      mGoodsAttributesDialog;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
    /**
     * Shop detail from the "shopinfo" extra. initView takes the cart key from shop_info.shop_id,
     * and the order screen receives the whole object.
     */
    private BuyShopDetailBean mShopDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_shop_goods_detail);
        ViewUtils.inject(this);
        mContext = this;
        // Both extras, "goods_id" and "shopinfo", must be present; they are read without checks.
        mBundle = getIntent().getExtras();
        strGoods_id = mBundle.getString("goods_id");
        mShopDetail = mBundle.getParcelable("shopinfo");
        tv_title_center.setText("商品详情");

        // Settings for the WebView that renders the product's HTML description, which is loaded
        // later in fillData.
        WebSettings mWebSettings = tv_goods_detail.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setLoadWithOverviewMode(true);
        // TEXT_AUTOSIZING exists only from API 19 (KITKAT), so older devices use NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // initView must run before the request, so the restored cart is already in the list when
        // fillData searches it for this product's count.
        initView();
        loadShopGoodsInfo();
    }

    @Override
    public void onBackPressed() {
        // view_mark is visible only while the cart panel is open, so Back first closes the panel
        // and only a second Back saves and leaves.
        if (view_mark.getVisibility() == View.VISIBLE) {
            closeShopCartContent();
        } else {
            iv_title_left.callOnClick();
        }
    }

    @OnClick({ R.id.iv_title_left, R.id.btn_submit })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_title_left:
            // 将购物车商品保存在本地
            String strShop_id = mGoodsDetail != null ? mGoodsDetail.shop_id : strShopId;
            // The old entry is removed before the current list is written, so the stored list
            // always replaces the previous one, and an emptied cart is saved as an empty list.
            PreferencesUtils.removeShopInfo(mContext, "Shop_id" + strShop_id);
            ArrayList<String> mArrShopCartInfoGoodsJsonList = new ArrayList<>();
            for (ShopCartGoodsInfo info : mShopCartGoodsInfoList) {
                mArrShopCartInfoGoodsJsonList.add(info.covertToJson());
            }
            PreferencesUtils.putArrayList(mContext, "Shop_id" + strShop_id, mArrShopCartInfoGoodsJsonList);
            finish();
            break;
        case R.id.btn_submit:
            // Checkout needs at least one cart entry; the full list and the shop detail go to
            // PlaceMallBuyOrderActivity as Parcelables.
            if (mShopCartGoodsInfoList.size() == 0) { // 购物车为空
                ToastUtils.showTextToast(mContext, "购物车是空的~");
            } else {
                Intent intent = new Intent(mContext, PlaceMallBuyOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("shopcartlist", mShopCartGoodsInfoList);
                bundle.putParcelable("shopinfo", mShopDetail);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    private void initView() {
        // The cart key depends only on the intent's shop, so the cart shown here is shared by
        // every product page of that shop.
        strShopId = mShopDetail.shop_info.shop_id;
        try {
            // 装入此商家本地保存的购物车商品列表
            ArrayList<String> mArrShopCartInfoGoodsJsonList = PreferencesUtils.getArrayList(mContext, "Shop_id"
                    + strShopId);
            // The list is null when nothing was saved for this shop; otherwise each string is one
            // ShopCartGoodsInfo serialized with Gson.
            if (mArrShopCartInfoGoodsJsonList != null) {
                Gson gson = new Gson();
                for (int i = 0; i < mArrShopCartInfoGoodsJsonList.size(); i++) {
                    String str = mArrShopCartInfoGoodsJsonList.get(i);
                    ShopCartGoodsInfo info = gson.fromJson(str, ShopCartGoodsInfo.class);
                    mShopCartGoodsInfoList.add(info);
                }
            }

            mShopCartGoodsAdapter = new ShopCartGoodsAdapter(mContext, mShopCartGoodsInfoList);
            lv_shopcart_list.setAdapter(mShopCartGoodsAdapter);

            iv_shopcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the cart icon does nothing on an empty cart; otherwise it toggles
                    // the panel based on ll_shopcart_content's visibility.
                    if (mShopCartGoodsInfoList.size() == 0) {
                        return;
                    }
                    if (ll_shopcart_content.getVisibility() == View.GONE) {
                        showShopCartContent();
                    } else {
                        closeShopCartContent();
                    }
                }
            });
            // 设置清空购物车按钮
            tv_clear_shopcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing resets the displayed product's count and restores its start state:
                    // the add icon for a product without specs, or a hidden count badge for one
                    // with specs.
                    mGoodsDetail.buy_num = 0; // 当前商品
                    if (mGoodsDetail.standard == null) {
                        av_edit_num.setVisibility(View.GONE);
                        iv_addto_shopcart.setVisibility(View.VISIBLE);
                    } else {
                        tv_buy_num.setVisibility(View.GONE);
                    }
                    mShopCartGoodsInfoList.clear();
                    mShopCartGoodsAdapter.notifyDataSetChanged();

                    closeShopCartContent();
                    caculateGoodsPrice();
                }
            });
            // 设置事件监听
            mShopCartGoodsAdapter.setShopCartChangeListener(mShopCartChangeListener);
            // 设置购物车商品列表显示时遮罩层监听
            view_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeShopCartContent();
                }
            });

            // Shows the totals and badge for the restored cart before the product has loaded.
            caculateGoodsPrice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 填充商品详情
    private void fillData(BuyGoodsInfo info) {
        mGoodsDetail = info;
        ImageLoaderUtils.displayImage(info.goods_img, iv_goods_detail_pic, R.drawable.shop_default_img);
        tv_goods_title.setText(mGoodsDetail.goods_name);
        tv_goods_subtitle.setText(mGoodsDetail.describe);

        // Both prices go through Utils.fen2yuanpre; the purchase price is shown struck through as
        // the reference price.
        tv_detail_goods_price.setText(Utils.fen2yuanpre(info.price));
        tv_detail_origin_price.setText(Utils.fen2yuanpre(info.purchase_price));
        tv_detail_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_sales_num.setText("销量: " + info.sales_num + "件");
        // The description stays hidden while the HTML loads with a null base URL, and is shown
        // once the page has finished.
        tv_goods_detail.setVisibility(View.GONE);
        tv_goods_detail.loadDataWithBaseURL(null, info.goods_desc, "text/html", "UTF-8", null);
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-measures the WebView with UNSPECIFIED specs so that its size fits the loaded
                // content before it becomes visible.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                tv_goods_detail.measure(w, h);
                tv_goods_detail.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        };
        tv_goods_detail.setWebViewClient(mWebViewClient);

        // 判断此商品在购物车中的状态
        for (ShopCartGoodsInfo shopInfo : mShopCartGoodsInfoList) {
            if (shopInfo.id.equals(mGoodsDetail.goods_id)) {
                mGoodsDetail.buy_num = shopInfo.num;
                break;
            }
        }

        // Products with specs are added through the spec dialog, with a count badge on tv_buy_num;
        // products without specs use the add icon, which turns into the AmountView stepper.
        if (mGoodsDetail.standard != null && mGoodsDetail.standard.length > 0) {
            // 有规格
            iv_addto_shopcart.setVisibility(View.GONE);
            iv_select_standard.setVisibility(View.VISIBLE);
            if (mGoodsDetail.buy_num == 0) {
                tv_buy_num.setVisibility(View.GONE);
            } else {
                tv_buy_num.setVisibility(View.VISIBLE);
                tv_buy_num.setText("" + mGoodsDetail.buy_num);
            }

            // With no stock, the spec button shows its disabled image and loses its click
            // listener.
            if (mGoodsDetail.stock_num == 0) {
                iv_select_standard.setImageResource(R.drawable.goods_detail_select_standard_disabled);
                iv_select_standard.setOnClickListener(null);
            } else {
                iv_select_standard.setImageResource(R.drawable.goods_detail_select_standard);
                iv_select_standard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is created once and reused, and init(mGoodsDetail) refreshes
                        // it with the current product before each show.
                        if (mGoodsAttributesDialog == null) {
                            mGoodsAttributesDialog = new BuyGoodsAttributeDialog(mContext);
                            mGoodsAttributesDialog.setOnDialogListener(new OnDialogListener() {
                                @Override
                                public void dialog(Bundle bundle) {
                                    // On confirm the bundle holds the chosen entry under
                                    // "shopcartgoodsinfo" and the quantity under "amount"; a null
                                    // bundle changes nothing.
                                    if (bundle != null) {
                                        ShopCartGoodsInfo info = bundle.getParcelable("shopcartgoodsinfo");
                                        int amount = bundle.getInt("amount");
                                        mGoodsDetail.buy_num += amount;
                                        if (info != null && mShopCartChangeListener != null) {
                                            // A null start view means no animation, so the totals
                                            // are recalculated right away; an entry with the same
                                            // specs has amount added to it.
                                            mShopCartChangeListener.addtoShopCart(info, null, amount);
                                        }
                                    }
                                }

                                @Override
                                public void cancel(String message) {
                                }
                            });
                        }
                        mGoodsAttributesDialog.init(mGoodsDetail);
                        mGoodsAttributesDialog.show();
                    }
                });
            }
        } else {
            // 没规格
            iv_select_standard.setVisibility(View.GONE);
            tv_buy_num.setVisibility(View.GONE);
            // With no stock, the add icon is shown disabled with no click listener and the stepper
            // is hidden.
            if (mGoodsDetail.stock_num == 0) {
                iv_addto_shopcart.setImageResource(R.drawable.goods_detail_addto_shopcart_disabled);
                iv_addto_shopcart.setOnClickListener(null);
                av_edit_num.setVisibility(View.GONE);
                iv_addto_shopcart.setVisibility(View.VISIBLE);
            } else {
                // A product not yet in the cart shows the add icon; otherwise the stepper starts
                // at the cart count, and in both cases it is given stock_num.
                if (mGoodsDetail.buy_num == 0) {
                    av_edit_num.setVisibility(View.GONE);
                    iv_addto_shopcart.setVisibility(View.VISIBLE);
                    av_edit_num.setGoods_storage(mGoodsDetail.stock_num);
                    iv_addto_shopcart.setImageResource(R.drawable.goods_detail_addto_shopcart);
                } else {
                    av_edit_num.setVisibility(View.VISIBLE);
                    av_edit_num.setAmount(mGoodsDetail.buy_num);
                    av_edit_num.setGoods_storage(mGoodsDetail.stock_num);
                    iv_addto_shopcart.setVisibility(View.GONE);
                }

                // The first tap puts one unit in the cart and passes the tapped view, so the
                // fly-to-cart animation starts from it.
                iv_addto_shopcart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_addto_shopcart.setVisibility(View.GONE);
                        av_edit_num.setAmount(1);
                        av_edit_num.setVisibility(View.VISIBLE);
                        if (mShopCartChangeListener != null) {
                            // buy_num is set before ConvertGoodsInfo, which copies it into the new
                            // entry's num.
                            mGoodsDetail.buy_num = 1;
                            mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(mGoodsDetail), v, 1);
                        }
                    }
                });
            }
            // The stepper reports the new absolute amount, and addtoShopCart overwrites num for
            // products without specs. Only an increase passes the view to animate: with buy_num 2,
            // amount 3 animates, while amount 1 updates at once with no animation.
            av_edit_num.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                @Override
                public void onAmountChange(View view, int amount) {
                    // Reaching zero removes the entry and brings back the add icon.
                    if (amount == 0) {
                        av_edit_num.setVisibility(View.GONE);
                        iv_addto_shopcart.setVisibility(View.VISIBLE);
                        if (mShopCartChangeListener != null) {
                            mGoodsDetail.buy_num = 0;
                            mShopCartChangeListener.removeFromShopCart(ConvertGoodsInfo(mGoodsDetail), amount);
                        }
                    } else {
                        if (mShopCartChangeListener != null) {
                            if (mGoodsDetail.buy_num < amount) {
                                mGoodsDetail.buy_num = amount;
                                mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(mGoodsDetail), view, amount);
                            } else {
                                mGoodsDetail.buy_num = amount;
                                mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(mGoodsDetail), null, amount);
                            }
                        }
                    }
                }
            });
        }
    }

    // 显示购物车列表内容
    private void showShopCartContent() {
        // Opens the cart list with its dimming mask and hides tv_space; closeShopCartContent does
        // the reverse.
        ll_shopcart_content.setVisibility(View.VISIBLE);
        view_mark.setVisibility(View.VISIBLE);
        tv_space.setVisibility(View.GONE);
    }

    // 关闭购物车列表内容
    private void closeShopCartContent() {
        ll_shopcart_content.setVisibility(View.GONE);
        view_mark.setVisibility(View.GONE);
        tv_space.setVisibility(View.VISIBLE);
    }

    // 获得商品总价
    private void caculateGoodsPrice() {
        // An empty cart shows the empty icon and no price, and hides the count badge.
        if (mShopCartGoodsInfoList.size() == 0) { // 购物车为空
            iv_shopcart.setImageResource(R.drawable.icon_shopcart_empty);
            tv_goods_mark.setText("空空如也~");
            tv_goods_price.setText("");
            tv_shopcart_num.setVisibility(View.GONE);
        } else { // 购物车不为空
            iv_shopcart.setImageResource(R.drawable.icon_shopcart_withgoods);
            tv_goods_mark.setText("商品总价:");
            int amout = 0;
            int iTotalNum = 0;
            for (int i = 0; i < mShopCartGoodsInfoList.size(); i++) {
                ShopCartGoodsInfo info = mShopCartGoodsInfoList.get(i);
                // Prices are integer minor units summed as price times quantity. For example,
                // entries 1500×2 and 800×1 give 3800 and a badge of 3.
                amout += info.goods_price * info.num;
                iTotalNum += info.num;
            }
            tv_goods_price.setText(Utils.fen2yuanpre(amout));
            // The list can hold entries whose num is 0, so a non-empty cart can still hide the
            // badge.
            if (iTotalNum == 0) {
                tv_shopcart_num.setVisibility(View.GONE);
            } else {
                tv_shopcart_num.setVisibility(View.VISIBLE);
                tv_shopcart_num.setText(iTotalNum + "");
            }
        }
    }

    // 加载当前商品详情
    private void loadShopGoodsInfo() {
        try {
            // Every callback closes the loading dialog, but only the typed onSuccess fills the
            // page, so other outcomes leave the details unbound and mGoodsDetail null.
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> params = new HashMap<>();
            // The request body carries only the goods id from the intent.
            params.put("goods_id", strGoods_id);
            RequestApi.postCommon(this, Constant.URL.GOODS_BUY_MALL_GOODSDETAIL, params, new SimpleResultListener<BuyGoodsInfo>() {
                        @Override
                        public void onSuccess(BuyGoodsInfo info) {
                            ToastUtils.cancelLoadingDialog();
                            fillData(info);
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtils.cancelLoadingDialog();
                        }

                        @Override
                        public void onException(String msg) {
                            ToastUtils.cancelLoadingDialog();
                        }
                    },
                    new BuyGoodsInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    // 购物车加减事件监听
    ShopCartChangeListener mShopCartChangeListener = new ShopCartChangeListener() {
        // Created by a field initializer, so it is already set when onCreate runs. The adapter,
        // the spec dialog and the detail controls all share it.
        @Override
        public void addtoShopCart(ShopCartGoodsInfo info, View view, int num) {
            LogUtils.e("in addtoShopCart");
            // 根据id更新
            boolean bIsAdd = true; // 是不是添加
            // Entries match by id. For a product without specs, num replaces the stored count. For
            // a product with specs, the spec arrays are compared element by element with
            // Arrays.equals, and a match adds num: spec A at 2 plus 1 gives 3, while spec B
            // becomes a new entry.
            for (int i = 0; i < mShopCartGoodsInfoList.size(); i++) {
                if (mShopCartGoodsInfoList.get(i).id.equals(info.id)) {
                    if (info.standard == null) { // 不是规格商品，直接覆盖
                        mShopCartGoodsInfoList.get(i).num = num;
                        bIsAdd = false;
                        break;
                    } else { // 是规格商品，看比较是不是对应的规格
                        ShopCartGoodsAttributesBean[] bean1 = null;
                        ShopCartGoodsAttributesBean[] bean2 = null;
                        bean1 = mShopCartGoodsInfoList.get(i).standard.clone();
                        bean2 = info.standard.clone();
                        if (Arrays.equals(bean2, bean1)) { // 规格相同，装入
                            mShopCartGoodsInfoList.get(i).num = mShopCartGoodsInfoList.get(i).num + num;
                            bIsAdd = false;
                            break;
                        }
                    }
                }
            }
            // With no match, the passed object itself is stored with num as its count.
            if (bIsAdd) {
                info.num = num;
                mShopCartGoodsInfoList.add(info);
            }

            // Adds up every entry of the displayed product across all specs; this total drives the
            // spec badge.
            int iGoodsTotalNum = 0;
            for(ShopCartGoodsInfo shopcartInfo : mShopCartGoodsInfoList) {
                if(shopcartInfo.id.equals(mGoodsDetail.goods_id)) {
                    iGoodsTotalNum += shopcartInfo.num;
                }
            }

            // Products without specs show their count in the stepper, so the badge is not touched.
            if (info.standard == null) { // 无规格商品不更新数量角标
            } else {
                if (iGoodsTotalNum == 0) {
                    tv_buy_num.setVisibility(View.GONE);
                } else {
                    tv_buy_num.setVisibility(View.VISIBLE);
                    tv_buy_num.setText("" + iGoodsTotalNum);
                }
            }
            mShopCartGoodsAdapter.notifyDataSetChanged();
            // Totals are recalculated either now, when the view is null, or when the animation
            // ends.
            AnimationAddToShopCart(mContext, iv_shopcart, view, root_view);
        }

        @Override
        public void removeFromShopCart(ShopCartGoodsInfo info, int num) {
            // 根据id移除
            for (int i = 0; i < mShopCartGoodsInfoList.size(); i++) {
                // Removes only the first entry with this id and ignores num; the caller is the
                // stepper reaching zero for a product without specs, which has one entry per id.
                if (info.id.equals(mShopCartGoodsInfoList.get(i).id)) {
                    mShopCartGoodsInfoList.remove(i);
                    break;
                }
            }
            mShopCartGoodsAdapter.notifyDataSetChanged();
            caculateGoodsPrice();
        }

        @Override
        public void changeShopCartGoodsAmount(int index, int num) {
            // 根据index修改购物车中商品数量
            ShopCartGoodsInfo info = mShopCartGoodsInfoList.get(index);
            String id = info.id;

            // Entries without specs come from the stepper, so their num is the product's whole
            // cart count.
            if (info.standard == null) { // 一定是从商品详情来的
                if (mGoodsDetail.goods_id.equals(id)) {
                    mGoodsDetail.buy_num = num;
                }
            } else { // 有规格，商品详情处于显示购物车状态
                // Works out the product's new count from the entries: with spec A at 2 and spec B
                // at 3, changing B to 1 gives 5 - 3 + 1 = 3.
                int iGoodsTotalNum = 0;
                for(ShopCartGoodsInfo shopcartInfo : mShopCartGoodsInfoList) {
                    if(id.equals(shopcartInfo.id)) {
                        iGoodsTotalNum += shopcartInfo.num;
                    }
                }
                if (mGoodsDetail.goods_id.equals(id)) {
                    mGoodsDetail.buy_num = iGoodsTotalNum - info.num + num;
                }
            }

            // Zero removes the entry at index, and the panel closes once the cart is empty, since
            // it has nothing left to show.
            if (num == 0) { // 移除此商品
                mShopCartGoodsInfoList.remove(index);
                if (mShopCartGoodsInfoList.size() == 0) {
                    closeShopCartContent();
                }
            } else {
                mShopCartGoodsInfoList.get(index).num = num;
            }

            // Only the displayed product's controls are refreshed: the stepper for a product
            // without specs, the badge for one with specs.
            if (id.equals(mGoodsDetail.goods_id)) {
                // 是当前商品,更新当前商品显示及右侧购物车状态
                if (info.standard == null) {
                    av_edit_num.setAmount(mGoodsDetail.buy_num);
                } else {
                    if (mGoodsDetail.buy_num == 0) {
                        tv_buy_num.setVisibility(View.GONE);
                    } else {
                        tv_buy_num.setVisibility(View.VISIBLE);
                        tv_buy_num.setText("" + mGoodsDetail.buy_num);
                    }
                }
            }

            mShopCartGoodsAdapter.notifyDataSetChanged();
            caculateGoodsPrice();
        }
    };

    // 转换成ShopCartGoodsInfo类型
    private ShopCartGoodsInfo ConvertGoodsInfo(BuyGoodsInfo info) {
        // Builds a cart entry from the loaded product and leaves standard unassigned; num is
        // copied from buy_num, so callers update buy_num first.
        ShopCartGoodsInfo info2 = new ShopCartGoodsInfo();
        info2.shop_id = info.shop_id;
        info2.goods_name = info.goods_name;
        info2.id = info.goods_id;
        info2.goods_price = info.price;
        info2.num = info.buy_num;
        info2.stock_num = info.stock_num;

        return info2;
    }

    // 增加到购物车的动画效果
    private void AnimationAddToShopCart(final Context context, final View cartView, View startView,
                                        final RelativeLayout root_view) {
        // With no start view there is nothing to fly from, so only the totals are refreshed.
        if (startView == null) { // 没有起始视图，直接刷新显示
            caculateGoodsPrice();
            return;
        }
        final ImageView goods = new ImageView(context);
        goods.setImageDrawable(getResources().getDrawable(R.drawable.tg_ready_tips));
        // A temporary 50×50 px image added to root_view, which sits at the layout's top-left, so
        // translations act as coordinates inside root_view.
        root_view.addView(goods, new RelativeLayout.LayoutParams(50, 50));
        final int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        int[] parent_location = new int[2];
        // Subtracting root_view's window position turns window coordinates into root_view ones.
        root_view.getLocationInWindow(parent_location);
        startView.getLocationInWindow(start_location);// 这是获取按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
        final int[] end_location = new int[2];// 一个整型数组，用来存储购物车图标的在屏幕的X、Y坐标
        cartView.getLocationInWindow(end_location);// 这是获取购物车图标的在屏幕的X、Y坐标（这也是动画结束的坐标）
        // Example: button at window (600,900), root at (0,100) and button height 80 give a start
        // of (560,760); a cart at (40,1700) with width 100 gives an end of (60,1600), and the
        // control point is (310,760).
        float startX = start_location[0] - parent_location[0] - startView.getHeight() / 2;
        float startY = start_location[1] - parent_location[1] - startView.getHeight() / 2;
        // 开始掉落的商品的起始点：商品起始点-父布局起始点-该商品视图高度的一半
        float toX = end_location[0] - parent_location[0] + cartView.getWidth() / 5;
        float toY = end_location[1] - parent_location[1];
        // 开始绘制贝塞尔曲线
        Path path = new Path();
        // 移动到起始点（贝塞尔曲线的起点）
        path.moveTo(startX, startY);
        // 使用二次萨贝尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        // mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
        // 如果是true，path会形成一个闭环
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        // 属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
        final float[] currentPosition = new float[2];
        // Animates the distance along the path, not time, over 500 ms at a constant speed.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，
                // 这里这个值是中间过程中的曲线長度（下面根據這個值來得出中間點的坐標值）
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到currentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) :
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                mPathMeasure.getPosTan(value, currentPosition, null);// currentPosition此时就是中间距离点的坐标值
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                goods.setTranslationX(currentPosition[0]);
                // getPosTan fills currentPosition with the point at that distance, and the image
                // is moved there.
                goods.setTranslationY(currentPosition[1]);
            }
        });
        valueAnimator.start();
        // Attached after start, but the end callback still fires later, when the totals are
        // refreshed and the temporary image is removed.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                caculateGoodsPrice();
                root_view.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * BitmapDrawable that also draws its public bitmap field at the origin, on top of what the
     * base class draws.
     */
    public class URLDrawable extends BitmapDrawable {
        public Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // With a null bitmap only the base drawable is drawn.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }
}
