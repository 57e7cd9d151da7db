/*
 * Shows one shop's header and goods list, and keeps a per-shop shopping cart in step with that
 * list. The cart rows are read from preferences under the key "Shop_id" plus the shop id on create
 * and on every resume. They are written back on pause, on the title back button and before opening
 * a goods detail page. Goods rows and cart rows report edits through the shared
 * mShopCartChangeListener, which updates the cart list, mirrors each good's total into buy_num and
 * refreshes both adapters. caculateGoodsPrice then redraws the cart bar. The shop data comes from
 * one POST whose success handler calls fillData, and mGoodsAdapter exists only after that has run.
 */
package com.ixvario.ui.activity.order;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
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
import com.ixvario.TGApplication;
import com.ixvario.adapter.ShopCartChangeListener;
import com.ixvario.adapter.ShopCartGoodsAdapter;
import com.ixvario.adapter.ShopGoodsAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.BuyGoodsInfo;
import com.ixvario.bean.BuyShopDetailBean;
import com.ixvario.bean.ShopCartGoodsAttributesBean;
import com.ixvario.bean.ShopCartGoodsInfo;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.ListViewNoScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ShopDetailActivity extends BaseActivity {
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address)
    private TextView tv_shop_address;
    @ViewInject(R.id.tv_shop_distance)
    private TextView tv_shop_distance;
    @ViewInject(R.id.tv_estimate_minutes)
    private TextView tv_estimate_minutes;
    @ViewInject(R.id.iv_shop_logo)
    private ImageView iv_shop_logo;
    @ViewInject(R.id.lv_goods_list)
    private ListViewNoScroll lv_goods_list;

    @ViewInject(R.id.tv_shopcart_num)
    private TextView tv_shopcart_num;
    @ViewInject(R.id.iv_shopcart)
    private ImageView iv_shopcart;
    @ViewInject(R.id.tv_goods_mark)
    private TextView tv_goods_mark;
    @ViewInject(R.id.tv_goods_price)
    private TextView tv_goods_price;
    @ViewInject(R.id.tv_space)
    private TextView tv_space;

    @ViewInject(R.id.ll_shopcart_content)
    private LinearLayout ll_shopcart_content;
    @ViewInject(R.id.tv_clear_shopcart)
    private TextView tv_clear_shopcart;
    @ViewInject(R.id.lv_shopcart_list)
    private ListViewNoScroll lv_shopcart_list;
    @ViewInject(R.id.view_mark)
    private TextView view_mark;

    @ViewInject(R.id.view_root)
    private RelativeLayout view_root;

    private Context mContext;
    private String mCateName;
    private String strShopId;
    private Bundle mBundle;
    private BuyShopDetailBean mShopDetail;
    /**
     * Goods of the shop as last loaded; each buy_num is kept equal to the sum of num over cart
     * rows with the same id.
     */
    private ArrayList<BuyGoodsInfo> mGoodsInfoList = new ArrayList<BuyGoodsInfo>();
    /**
     * Cart rows; one good can occupy several rows when they differ in standard.
     */
    private ArrayList<ShopCartGoodsInfo> mShopCartGoodsInfoList = new ArrayList<ShopCartGoodsInfo>();
    private ShopCartGoodsAdapter mShopCartGoodsAdapter;
    private ShopGoodsAdapter mGoodsAdapter;
    private int mIntShopCartNum = 0;
    private int mIntGoodsTotalPrice = 0;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_shop_goods);
        ViewUtils.inject(this);
        mContext = this;
        mBundle = getIntent().getExtras();
        mCateName = mBundle.getString("cate_name");
        strShopId = mBundle.getString("shop_id");
        tv_title_center.setText(mCateName);
        initView();
        loadShopGoodsInfo();
    }

    @Override
    public void onBackPressed() {
        if (view_mark.getVisibility() == View.VISIBLE) {
            closeShopCartContent();
        } else {
            iv_title_left.callOnClick();
        }

    }

    @OnClick({R.id.iv_title_left, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                // Falls back to the shop id from the intent while the detail request has not yet
                // returned.
                String shop_id = mShopDetail != null ? mShopDetail.shop_info.shop_id : strShopId;
                PreferencesUtils.removeShopInfo(mContext, "Shop_id" + shop_id);
                ArrayList<String> json_list = new ArrayList<String>();
                // Each row overwrites shop_id with its own shop_id, so the list is stored under
                // the last row's shop id. An empty cart keeps the key that was just removed and
                // stores an empty list there.
                for (ShopCartGoodsInfo mShopCartGoodsInfo : mShopCartGoodsInfoList) {
                    json_list.add(mShopCartGoodsInfo.covertToJson());
                    shop_id = mShopCartGoodsInfo.shop_id;
                }
                PreferencesUtils.putArrayList(mContext, "Shop_id" + shop_id, json_list);
                finish();
                break;
            case R.id.btn_submit:
                if (mShopCartGoodsInfoList.size() == 0) {
                    ToastUtils.showTextToast(mContext, "购物车是空的~");
                } else {
                    // Passes the cart rows and the shop detail as parcelables to the order page;
                    // mShopDetail is still null if the detail has not loaded.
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

        try {
            ArrayList<String> shop_cart_List = PreferencesUtils.getArrayList(mContext, "Shop_id" + strShopId);

            if (shop_cart_List != null) {
                Gson mGson = new Gson();
                for (int i = 0; i < shop_cart_List.size(); i++) {
                    ShopCartGoodsInfo mShopCartGoodsInfo = mGson.fromJson(shop_cart_List.get(i), ShopCartGoodsInfo.class);
                    mShopCartGoodsInfoList.add(mShopCartGoodsInfo);
                }
            }
            mShopCartGoodsAdapter = new ShopCartGoodsAdapter(mContext, mShopCartGoodsInfoList);
            lv_shopcart_list.setAdapter(mShopCartGoodsAdapter);

            iv_shopcart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty cart never opens the panel.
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

            tv_clear_shopcart.setOnClickListener(new View.OnClickListener() {
                // Zeroes buy_num on every good that has a cart row before the rows are cleared, so
                // the goods list counters drop to zero together with the cart.
                public void onClick(View v) {
                    for (int i = 0; i < mShopCartGoodsInfoList.size(); i++) {
                        String goods_id = mShopCartGoodsInfoList.get(i).id;
                        for (int m = 0; m < mGoodsInfoList.size(); m++) {
                            if (goods_id.equals(mGoodsInfoList.get(m).goods_id)) {
                                mGoodsInfoList.get(m).buy_num = 0;
                            }
                        }
                    }
                    mGoodsAdapter.notifyDataSetChanged();
                    mShopCartGoodsInfoList.clear();
                    mShopCartGoodsAdapter.notifyDataSetChanged();
                    closeShopCartContent();
                    caculateGoodsPrice();
                }
            });

            // The cart adapter and the goods adapter report through this same listener, so edits
            // from either list follow one path.
            mShopCartGoodsAdapter.setShopCartChangeListener(mShopCartChangeListener);

            view_mark.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closeShopCartContent();
                }
            });
            caculateGoodsPrice();

        } catch (Exception e) {
        }

    }

    /**
     * Receives cart edits from both adapters and keeps the cart rows, the goods buy_num values and
     * the cart bar consistent.
     */
    ShopCartChangeListener mShopCartChangeListener = new ShopCartChangeListener() {

        @Override
        public void addtoShopCart(ShopCartGoodsInfo shopCartGoodsItem, View view, int num) {
            LogUtils.e("in addtoShopCart");
            // Rule: an entry with no standard is matched by id alone and its count is replaced. An
            // entry with a standard is merged only when both id and standard match, and then the
            // counts are added. Example: the cart holds id A with standard X and num 2, and A with
            // X is added with num 1, so num becomes 3. A with standard Y becomes a new row
            // instead.
            boolean isNewid = true;
            for (int m = 0; m < mShopCartGoodsInfoList.size(); m++) {
                // 购物车中商品id，如果id有相同的
                if (mShopCartGoodsInfoList.get(m).id.equals(shopCartGoodsItem.id)) {

                    // id相同，成分为空，就只替换数量
                    if (shopCartGoodsItem.standard == null) {
                        mShopCartGoodsInfoList.get(m).num = num;
                        isNewid = false;
                        break;
                    }
                    // Arrays.equals compares the two standard arrays element by element with each
                    // element's equals. A stored row with a null standard would make this clone
                    // call throw.
                    ShopCartGoodsAttributesBean[] standard = mShopCartGoodsInfoList.get(m).standard.clone();
                    ShopCartGoodsAttributesBean[] standard_new = shopCartGoodsItem.standard.clone();
                    // 成分也相同，累加数量
                    if (Arrays.equals(standard_new, standard)) {
                        mShopCartGoodsInfoList.get(m).num = mShopCartGoodsInfoList.get(m).num + num;
                        isNewid = false;
                        break;
                    }
                }

            }

            // A new row keeps the caller's object and takes num as its count.
            if (isNewid) {
                shopCartGoodsItem.num = num;
                mShopCartGoodsInfoList.add(shopCartGoodsItem);
            }

            // For goods with a standard, buy_num is recomputed as the sum over all rows of that
            // id. Example: rows A/X with num 3 and A/Y with num 1 give buy_num 4.
            if (shopCartGoodsItem.standard != null) {
                int goodsTotalNum = 0;
                for (ShopCartGoodsInfo shopCartGoodsItemEach_temp : mShopCartGoodsInfoList) {
                    if (shopCartGoodsItemEach_temp.id.equals(shopCartGoodsItem.id)) {
                        goodsTotalNum += shopCartGoodsItemEach_temp.num;
                    }
                }

                for (int k = 0; k < mGoodsInfoList.size(); k++) {
                    if (mGoodsInfoList.get(k).goods_id.equals(shopCartGoodsItem.id)) {
                        mGoodsInfoList.get(k).buy_num = goodsTotalNum;
                        break;
                    }
                }
                mGoodsAdapter.notifyDataSetChanged();
            }

            mShopCartGoodsAdapter.notifyDataSetChanged();
            // Passes the touched view, so the total and badge are refreshed when the flying image
            // lands, not at once.
            AnimationAddToShopCart(mContext, iv_shopcart, view, view_root);

        }

        @Override
        public void removeFromShopCart(ShopCartGoodsInfo shopCartGoodsItem, int position) {
            // Removes only the first row whose id matches; other rows of the same good with a
            // different standard stay.
            for (int k = 0; k < mShopCartGoodsInfoList.size(); k++) {
                if (shopCartGoodsItem.id.equals(mShopCartGoodsInfoList.get(k).id)) {
                    mShopCartGoodsInfoList.remove(k);
                    break;
                }

            }
            mShopCartGoodsAdapter.notifyDataSetChanged();
            caculateGoodsPrice();

        }

        @Override
        public void changeShopCartGoodsAmount(int position, int num) {
            // position indexes the cart list, not the goods list.
            ShopCartGoodsInfo shopCartGoodsItem = mShopCartGoodsInfoList.get(position);
            String goods_id = shopCartGoodsItem.id;
            ShopCartGoodsAttributesBean[] standard = shopCartGoodsItem.standard;

            if (standard == null) {
                for (int k = 0; k < mGoodsInfoList.size(); k++) {
                    if (mGoodsInfoList.get(k).goods_id.equals(goods_id)) {
                        mGoodsInfoList.get(k).buy_num = num;
                        LogUtils.e("goods_id" + goods_id);
                        break;
                    }
                }
                mGoodsAdapter.notifyDataSetChanged();
            } else {
                // This sum still holds the row's old num, because the row is updated only further
                // down. Old num is subtracted and the new one added. Example: rows A/X 3 and A/Y
                // 1, with A/Y changed to 4, give 4 - 1 + 4 = 7.
                int goodsTotalNum = 0;
                for (ShopCartGoodsInfo shopCartGoodsItemEach : mShopCartGoodsInfoList) {
                    if (goods_id.equals(shopCartGoodsItemEach.id)) {
                        goodsTotalNum += shopCartGoodsItemEach.num;
                    }
                }
                for (int k = 0; k < mGoodsInfoList.size(); k++) {
                    if (mGoodsInfoList.get(k).goods_id.equals(goods_id)) {
                        mGoodsInfoList.get(k).buy_num = (goodsTotalNum - shopCartGoodsItem.num + num);
                        LogUtils.e("goods_id" + goods_id);
                        break;
                    }
                }
                mGoodsAdapter.notifyDataSetChanged();
            }

            // A count of zero deletes the row, and the panel closes once the cart is empty.
            if (num == 0) {
                mShopCartGoodsInfoList.remove(position);
                if (mShopCartGoodsInfoList.size() == 0) {
                    closeShopCartContent();
                }
            } else {
                mShopCartGoodsInfoList.get(position).num = num;
            }
            mShopCartGoodsAdapter.notifyDataSetChanged();
            // A null drop view makes the helper skip the animation and only recalculate the cart
            // bar.
            AnimationAddToShopCart(mContext, iv_shopcart, null, view_root);
            caculateGoodsPrice();

        }

    };

    private void fillData(final BuyShopDetailBean bean) {
        // bean.shop_info and bean.goods_list must be non-null, since both are dereferenced without
        // checks.
        this.mShopDetail = bean;
        tv_shop_name.setText(bean.shop_info.shop_name);
        tv_shop_address.setText(bean.shop_info.address);

        // The distance goes through Utils.distanceFormat as a string and gets a "km" suffix; the
        // estimate is turned into hours and minutes by DateUtils.
        tv_shop_distance.setText("距您" + Utils.distanceFormat((String.valueOf(bean.shop_info.distance))) + "km");
        tv_estimate_minutes.setText(DateUtils.minute2HourFormat(bean.shop_info.estimate_minute) + "送达");

        String url = bean.shop_info.logo;
        ImageLoaderUtils.displayImage(url, iv_shop_logo, R.drawable.shop_default_img);
        mGoodsInfoList.clear();
        for (int n = 0; n < bean.goods_list.length; n++) {
            mGoodsInfoList.add(bean.goods_list[n]);
        }

        // Restores each good's count from the saved cart. For goods with a standard, the matching
        // rows are summed.
        for (ShopCartGoodsInfo mShopCartGoodsInfo : mShopCartGoodsInfoList) {
            // Counts are added to whatever buy_num each good carried in the response.
            for (BuyGoodsInfo mBuyGoodsInfo : mGoodsInfoList) {
                if (mShopCartGoodsInfo.id.equals(mBuyGoodsInfo.goods_id)) {
                    mBuyGoodsInfo.buy_num += mShopCartGoodsInfo.num;
                }
            }
        }

        mGoodsAdapter = new ShopGoodsAdapter(mContext, mGoodsInfoList);
        mGoodsAdapter.setShopCartChangeListener(mShopCartChangeListener);
        lv_goods_list.setAdapter(mGoodsAdapter);
        lv_goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the current cart before leaving, so the detail page and onResume on return
                // read the same rows.
                String shop_id = mShopDetail.shop_info.shop_id;
                PreferencesUtils.removeShopInfo(mContext, "Shop_id" + shop_id);
                ArrayList<String> json_list = new ArrayList<String>();
                for (ShopCartGoodsInfo shopcart_each : mShopCartGoodsInfoList) {
                    json_list.add(shopcart_each.covertToJson());
                }
                PreferencesUtils.putArrayList(mContext, "Shop_id" + shop_id, json_list);

                BuyGoodsInfo curritem = mGoodsInfoList.get(position);
                Intent intent = new Intent(mContext, ShopGoodsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", curritem.goods_id);
                bundle.putParcelable("shopinfo", mShopDetail);
                intent.putExtras(bundle);
                mContext.startActivity(intent);

            }
        });
    }

    private void showShopCartContent() {
        // view_mark visibility doubles as the panel-open flag that onBackPressed checks.
        ll_shopcart_content.setVisibility(View.VISIBLE);
        view_mark.setVisibility(View.VISIBLE);
        tv_space.setVisibility(View.GONE);

    }

    private void closeShopCartContent() {
        // Reverses showShopCartContent: hides the panel and overlay and shows the spacer again.
        ll_shopcart_content.setVisibility(View.GONE);
        view_mark.setVisibility(View.GONE);
        tv_space.setVisibility(View.VISIBLE);

    }

    /**
     * 计算商品总金额
     */
    private void caculateGoodsPrice() {
        // An empty cart shows the empty icon and text and hides the badge.
        if (mShopCartGoodsInfoList.size() == 0) {
            iv_shopcart.setImageResource(R.drawable.icon_shopcart_empty);
            tv_goods_mark.setText("空空如也~");
            tv_goods_price.setText("");
            tv_shopcart_num.setVisibility(View.GONE);
        } else {
            iv_shopcart.setImageResource(R.drawable.icon_shopcart_withgoods);
            tv_goods_mark.setText("商品总价:");
            // Prices are integer fen, and fen2yuanpre formats the total for display. Example: a
            // row of 1250 times 2 plus a row of 300 times 1 gives 2800.
            int total_mGoodsTotalPrice = 0;
            int mTotalShopCartNum = 0;
            for (int o = 0; o < mShopCartGoodsInfoList.size(); o++) {
                ShopCartGoodsInfo info = mShopCartGoodsInfoList.get(o);
                total_mGoodsTotalPrice += info.goods_price * info.num;
                mTotalShopCartNum += info.num;
            }
            tv_goods_price.setText(Utils.fen2yuanpre(total_mGoodsTotalPrice));

            // Rows with num 0 can leave the cart non-empty with a zero count, and then the badge
            // is hidden.
            if (mTotalShopCartNum == 0) {
                tv_shopcart_num.setVisibility(View.GONE);
            } else {
                tv_shopcart_num.setVisibility(View.VISIBLE);
                tv_shopcart_num.setText("" + mTotalShopCartNum);
            }

        }

    }

    /**
     * 获取商家详情数据
     */
    private void loadShopGoodsInfo() {
        // Sends the shop id with the application's current latitude and longitude.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("shop_id", strShopId);
            params.put("lat", TGApplication.getInstance().getLatitude());
            params.put("lng", TGApplication.getInstance().getLongitude());

            RequestApi.postCommon(this, Constant.URL.GOODS_BUY_MALL_SHOPDETAIL, params,
                    new SimpleResultListener<BuyShopDetailBean>() {
                        // Every callback dismisses the loading dialog, but only a parsed bean
                        // reaches fillData. Any other outcome leaves mShopDetail and mGoodsAdapter
                        // null.
                        @Override
                        public void onSuccess(BuyShopDetailBean response) {
                            ToastUtils.cancelLoadingDialog();
                            fillData(response);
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
                    }, new BuyShopDetailBean());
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
        PreferencesUtils.removeShopInfo(mContext, "Shop_id" + strShopId);
        ArrayList<String> json_list = new ArrayList<String>();
        for (ShopCartGoodsInfo shopcart_each : mShopCartGoodsInfoList) {
            json_list.add(shopcart_each.covertToJson());
        }
        PreferencesUtils.putArrayList(mContext, "Shop_id" + strShopId, json_list);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Runs after onCreate and again on return from the detail or order page. It reloads the
        // rows, which may have been changed there, from preferences.
        mShopCartGoodsInfoList.clear();
        ArrayList<String> shop_cart_List = PreferencesUtils.getArrayList(mContext, "Shop_id" + strShopId);
        if (shop_cart_List != null) {
            Gson mGson = new Gson();
            for (int i = 0; i < shop_cart_List.size(); i++) {
                ShopCartGoodsInfo mShopCartGoodsInfo = mGson.fromJson(shop_cart_List.get(i), ShopCartGoodsInfo.class);
                mShopCartGoodsInfoList.add(mShopCartGoodsInfo);
            }
        }
        mShopCartGoodsAdapter.notifyDataSetChanged();
        // The goods list is empty until fillData has run, which also keeps this branch from
        // reaching mGoodsAdapter before it exists.
        if (mGoodsInfoList.size() != 0) {
            for (BuyGoodsInfo mBuyGoodsInfo : mGoodsInfoList) {
                // buy_num is reset before summing so the counts match the reloaded rows exactly,
                // not the earlier in-memory values.
                mBuyGoodsInfo.buy_num = 0;
                for (ShopCartGoodsInfo mShopCartGoodsInfo : mShopCartGoodsInfoList) {
                    if (mShopCartGoodsInfo.id.equals(mBuyGoodsInfo.goods_id)) {
                        mBuyGoodsInfo.buy_num += mShopCartGoodsInfo.num;
                    }
                }
            }
            mGoodsAdapter.notifyDataSetChanged();
        }
        caculateGoodsPrice();
        super.onResume();
    }

    private void AnimationAddToShopCart(Context context, View cart, View drop_v, RelativeLayout anim_layout) {

        if (drop_v == null) {
            caculateGoodsPrice();
            return;
        }
        final ImageView goods = new ImageView(context);
        goods.setImageDrawable(getResources().getDrawable(R.drawable.tg_ready_tips));

        anim_layout.addView(goods, new RelativeLayout.LayoutParams(50, 50));

        // 获取装入动画内容布局的父布局的坐标
        int[] parent_location = new int[2];
        // Window coordinates minus the layout's own window position give offsets inside the
        // layout, which are then used as translations.
        anim_layout.getLocationInWindow(parent_location);

        // 获取商品的坐标
        int[] startLoc = new int[2];
        drop_v.getLocationInWindow(startLoc);

        // 获取购物车图标的坐标
        int[] endLoc = new int[2];
        cart.getLocationInWindow(endLoc);
        // 这里要减去父布局自身的位置
        float startX = startLoc[0] - parent_location[0] - drop_v.getHeight() / 2;
        float startY = startLoc[1] - parent_location[1] - drop_v.getHeight() / 2;

        // The end point is a fifth of the icon's width right of its left edge.
        float toX = endLoc[0] - parent_location[0] + cart.getWidth() / 5;
        float toY = endLoc[1] - parent_location[1];

        Path path = new Path();
        // 开始绘制贝塞尔曲线

        path.moveTo(startX, startY);
        // 使用二次贝塞尔曲线
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        final float[] mCurrentPosition = new float[2];
        // The animated value is a distance along the path, and getPosTan turns it into the point
        // at that distance.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());

        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());// 匀速插值器
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // 移动的商品图片
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);

            }
        });
        // 开始执行动画
        valueAnimator.start();

        // 动画结束后的处理
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // 刷新购物车数量

                caculateGoodsPrice();

                // Removing the image keeps repeated adds from piling up views in the layout.
                anim_layout.removeView(goods);

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationStart(Animator arg0) {

            }

        });
    }

}
