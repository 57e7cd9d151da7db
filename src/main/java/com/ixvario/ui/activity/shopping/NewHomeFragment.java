/*
 * Shows a shopping home screen filled from HTTP POST replies for a region ID, which starts as the
 * default below and is replaced from the device's location or from a city the user picks. Each
 * OkHttp callback stores the raw reply body in a String field and sends a numbered message to
 * mhandler, whose switch parses the JSON and fills adapters and views. The location reply (message
 * 8) sets region_id and then starts the five content requests, whose replies may arrive in any
 * order. A scheduled executor sends message 1 every three seconds to rotate the banner pager. A
 * broadcast receiver closes the coupon dialog.
 */
package com.ixvario.ui.activity.shopping;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.OpenCityModel;
import com.ixvario.ui.activity.shopping.adapter.MyPagerAdapter;
import com.ixvario.ui.activity.shopping.adapter.NebirAdapter;
import com.ixvario.ui.activity.shopping.adapter.TuiJIanShopAdapter;
import com.ixvario.ui.activity.shopping.dialog.CouponDialog;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.CouponInfo;
import com.ixvario.ui.activity.shopping.moudle.HomeShopInfo;
import com.ixvario.ui.activity.shopping.moudle.NebiorInfo;
import com.ixvario.ui.activity.shopping.moudle.RecommendInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.widget.LooperTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one switch in onClick serves every view that initListener
 * registers.
 */
public class NewHomeFragment extends Fragment implements View.OnClickListener {
    private ViewPager bannerPager;
    /**
     * Index of the banner page shown by auto-scroll. ViewPagerTask advances it on the executor
     * thread, and message 1 reads it on the handler.
     */
    private int currentItem = 0;
    private LooperTextView ltv;
    private LinearLayout layoutTuiJian;
    private RelativeLayout layout_back;
    private LinearLayout layoutChgOne;
    private RelativeLayout layoutSearch;
    private TextView tvCurrentNum, tvTotalNum;
    private MyPagerAdapter galleryAdapter;//banner适配器
    private List<View> galleryList;//bannerView列表
    private NebirAdapter nebirAdapter;//附近的adapter
    private boolean isFirstJoin = true;
    private List<String> strList;//PUSH列表
    private List<HomeShopInfo> bannerList;//bean类对象
    private ScheduledExecutorService scheduledExecutorService;
    private ShoppingHomeActivity mActivity;
    private List<NebiorInfo> Nlist;//附近的小店列表
    private RelativeLayout layoutNebirSmallShop;//附近的小店整个布局
    private ImageView imgStar;//星店大图片
    private TextView tvStar1, tvStar2, tvStar3;//小三角，名称，描述
    private LinearLayout layoutStarShopAll, layoutLTV;//星店布局，推送布局
    private RelativeLayout layoutStarShop;//星店布局
    private List<RecommendInfo> tuiJIanList;//推荐列表
    private TuiJIanShopAdapter tuiJIanAdapter;//推荐适配器
    private MyGridView TuiJIanList;//推荐数据展示
    private TextView cityName, tvSlogan;//城市名称，明星店标题
    private OpenCityModel mSelectedCity = new OpenCityModel();
    /**
     * Raw reply bodies (strPush here and the fields below) are written on OkHttp callback threads
     * and only parsed later by mhandler, inside the case whose message number the callback sent.
     */
    private String strPush = "";//Push数据消息
    private String currentCityStr;//当前位置信息
    private String strShopInfo = "";//明星店铺数据消息
    private String strNearInfo = "";//附近的小店数据消息
    private String strComment = "";//推荐列表数据消息
    private MyListView NeiborList;//附近的小店列表展示
    /**
     * Default region sent with every content request until the location reply (message 8) or
     * onActivityResult replaces it.
     */
    private String region_id = "330100";//区域ID
    /**
     * Set by message 5 from the first star shop's shop_id, and sent as the "id" extra when imgStar
     * is clicked. It stays null until that reply has been handled.
     */
    private String shopId;//店铺ID
    private TextView tvlogan;//本地小店标题
    private ScrollView scrollView;//滚动布局
    private RelativeLayout layoutTitle;//标题头布局
    private UserService user;
    private String homeStr;//首页数据消息
    //优惠券字段
    private String voluterInfo;//获取返回优惠券数据
    private List<CouponInfo> couponInfoList;//优惠券信息bean类
    private CouponDialog submitDialog;
    //缓存登录信息
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    /**
     * 初始化布局及变量
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from XML are not applied here.
        View view = inflater.inflate(R.layout.act_new_home_fragment_view, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initView finds every widget through
        // getActivity().findViewById. That lookup needs this fragment's view already attached to
        // the activity.
        init();
        // Flag shared through Constants; it is reset to "0" in onDestroy.
        Constants.isShow = "1";//表示打开了首页或者打开了主页面在首页
    }

    /**
     * 入口函数
     */
    private void init() {
        // Order matters: initView creates user, the lists, the adapters and editor, which
        // initData's request and the handler cases use.
        initView();
        initListener();
        initData();
        //请求优惠券
        if (!user.getIsLookCoupon().equals("1")) {
            getMyVoucherInfo();
        }
    }

    /**
     * 打开优惠券页面
     *
     * @param type
     */
    private void openCouponView(String type) {
        // Builds the dialog from couponInfoList as filled by message 2. type is the reply's "type"
        // value.
        submitDialog = new CouponDialog(getActivity(), couponInfoList, type);
        final Window window = submitDialog.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Dialog width is the screen width minus 60dp. For example, if dp2px gives 180 for 60dp on
        // a 1080px-wide screen, the width is 900px.
        int width = dm.widthPixels - CommonUtil.dp2px(getActivity(), 60);
        // Height wraps the dialog content, and the window is centered on screen.
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        submitDialog.showDialog();
    }

    /**
     * 关闭优惠券弹框
     */
    private void disMisDialog() {
        // Called from the broadcast receiver. After dismissing, it asks the host activity to
        // change tab.
        submitDialog.dismissDialog();
        mActivity.setCurrentTab();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // The cast below requires this fragment to be hosted by ShoppingHomeActivity; another host
        // would throw ClassCastException.
        user = UserService.getInstance(getActivity());
        mActivity = (ShoppingHomeActivity) getActivity();
        ltv = (LooperTextView) getActivity().findViewById(R.id.ltv);
        bannerPager = (ViewPager) getActivity().findViewById(R.id.bannerPager);
        layoutTuiJian = (LinearLayout) getActivity().findViewById(R.id.layoutTuiJian);
        layoutSearch = (RelativeLayout) getActivity().findViewById(R.id.layoutSearch);
        tvCurrentNum = (TextView) getActivity().findViewById(R.id.tvCurrentNum);
        tvTotalNum = (TextView) getActivity().findViewById(R.id.tvTotalNum);
        imgStar = (ImageView) getActivity().findViewById(R.id.imgStar);
        tvStar1 = (TextView) getActivity().findViewById(R.id.tvStar1);
        tvStar2 = (TextView) getActivity().findViewById(R.id.tvStar2);
        tvStar3 = (TextView) getActivity().findViewById(R.id.tvStar3);
        cityName = (TextView) getActivity().findViewById(R.id.cityName);
        NeiborList = (MyListView) getActivity().findViewById(R.id.NeiborList);
        TuiJIanList = (MyGridView) getActivity().findViewById(R.id.TuiJIanList);
        scrollView = (ScrollView) getActivity().findViewById(R.id.scrollView);
        layoutTitle = (RelativeLayout) getActivity().findViewById(R.id.layoutTitle);

        layoutNebirSmallShop = (RelativeLayout) getActivity().findViewById(R.id.layoutNebirSmallShop);
        layoutStarShop = (RelativeLayout) getActivity().findViewById(R.id.layoutStarShop);
        tvSlogan = (TextView) getActivity().findViewById(R.id.tvSlogan);
        tvlogan = (TextView) getActivity().findViewById(R.id.tvlogan);
        layout_back = (RelativeLayout) getActivity().findViewById(R.id.layout_back);
        layoutChgOne = (LinearLayout) getActivity().findViewById(R.id.layoutChgOne);
        layoutStarShopAll = (LinearLayout) getActivity().findViewById(R.id.layoutStarShopAll);
        layoutLTV = (LinearLayout) getActivity().findViewById(R.id.layoutLTV);
        // The same list instance is given to the adapter and later cleared and refilled in place
        // by getShopInfos and message 7.
        Nlist = new ArrayList<NebiorInfo>();
        nebirAdapter = new NebirAdapter(mActivity, Nlist);
        NeiborList.setAdapter(nebirAdapter);
        // The screen width is passed to the recommendation adapter for item sizing.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        tuiJIanList = new ArrayList<RecommendInfo>();
        tuiJIanAdapter = new TuiJIanShopAdapter(mActivity, tuiJIanList, dm.widthPixels);
        TuiJIanList.setAdapter(tuiJIanAdapter);
        //存储城市SP
        shared = getActivity().getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
        editor = shared.edit();
        // Starts empty and is refilled by message 2 before any dialog is built from it.
        couponInfoList = new ArrayList<CouponInfo>();
    }

    /**
     * 添加监听事件
     */
    private void initListener() {
        // All listeners route to this fragment's onClick, which switches on the view ID.
        imgStar.setOnClickListener(this);
        layoutTuiJian.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
        layoutNebirSmallShop.setOnClickListener(this);
        layoutStarShop.setOnClickListener(this);
        layoutTitle.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    /**
     * 初始化变量
     */
    private void initData() {
        // Created before the location request is sent, since getShopInfos and messages 3 and 4
        // clear and refill these lists.
        strList = new ArrayList<String>();
        bannerList = new ArrayList<HomeShopInfo>();
        //根据返回区域ID来请求其他数据
        //获取当前城市信息，判断当前城市是否开通
        getCurrentCityListInfo();
        /**
         * 检测环信登录
         */
        System.out.println("环信客服是否登录" + ChatClient.getInstance().isLoggedInBefore());
        System.out.println("环信客服是否登录" + PreferencesUtils.getString(getActivity(), "gcm_username"));//用户名
    }

    /**
     * 获取个人店铺
     */
    private void getShopInfos() {
        // Empties the banner, push and nearby lists before a refresh, so stale items are not
        // merged with the new region's data.
        strList.clear();
        bannerList.clear();
        Nlist.clear();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("region_id", region_id);
        builder.add("userId", user.getUserId());
        // A loading dialog is shown; both callbacks cancel it, whether the request succeeds or
        // fails.
        ToastUtils.showLoadingDialog(mActivity);
        // Sends region_id and userId. The reply body is decoded as UTF-8 and handed to message 3
        // for banner parsing.
        HttpUtil.getInstance().post("http://api.store.example/index.php?m=api&c=index&a=selfGoods", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                // On failure the exception is only logged; the views keep whatever they showed
                // before.
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The body is read on the OkHttp thread, but views may only be changed on the
                    // UI thread, so parsing waits for the handler.
                    homeStr = new String(response.body().bytes(), "utf-8");
                    mhandler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 获取PUSH信息
     */
    private void getPushInfo() {
        // Unlike getShopInfos, this shows no loading dialog. The reply goes to message 4.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("region_id", region_id);
        builder.add("userId", user.getUserId());
        HttpUtil.getInstance().post("http://api.store.example/index.php?m=api&c=index&a=push", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    strPush = new String(response.body().bytes(), "utf-8");
                    mhandler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * 获取明星店铺相关信息
     */
    private void getStarInfo() {
        // Same region and user parameters; the reply goes to message 5.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("region_id", region_id);
        builder.add("userId", user.getUserId());
        HttpUtil.getInstance().post("http://api.store.example/index.php?m=api&c=index&a=starShop", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    strShopInfo = new String(response.body().bytes(), "utf-8");
                    mhandler.sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * 获取附近的小店
     */
    private void getNearInfo() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("region_id", region_id);
        builder.add("userId", user.getUserId());
        // Asks for page 1 with a page size of 2, plus the coordinates held by the application,
        // each converted to a string by appending "".
        builder.add("p", "1");
        builder.add("pageSize", "2");
        builder.add("lat", TGApplication.getInstance().getLatitude() + "");
        builder.add("lng", TGApplication.getInstance().getLongitude() + "");
        HttpUtil.getInstance().post("http://api.store.example/index.php?m=api&c=index&a=nearShop", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    strNearInfo = new String(response.body().bytes(), "utf-8");
                    mhandler.sendEmptyMessage(7);
                }
            }
        });
    }

    /**
     * 推荐商品
     */
    private void getRecommendInfo() {
        FormBody.Builder builder = new FormBody.Builder();
        // The "index" type, region and user select the recommendations; the reply goes to message
        // 6.
        builder.add("type", "index");
        builder.add("userId", user.getUserId());
        builder.add("region_id", region_id);
        HttpUtil.getInstance().post("http://api.store.example/index.php?m=api&c=index&a=recommendGoods", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    strComment = new String(response.body().bytes(), "utf-8");
                    mhandler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * 设置bannerView展示
     *
     * @param bannerList
     */
    private void setGalleryView(List<HomeShopInfo> bannerList) {
        // Builds one ImageView per banner entry, each as wide as the screen, and replaces
        // galleryList and the pager adapter on each call.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        galleryList = new ArrayList<View>();
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView img = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(params);
            // The placeholder drawable shows until Picasso loads the entry's img URL into the
            // view.
            img.setImageResource(R.drawable.shopping_default);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            CommonUtil.displayImgByPicasso(mActivity, bannerList.get(i).img, img, false);
            // type and id are captured per banner for its click. "1" opens ProductDetailsActivity
            // with the id. "2" opens CarefullyProdectActivity with the id and type "1". "0" and
            // any other value do nothing.
            final String type = bannerList.get(i).type;
            final String id = bannerList.get(i).id;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.setClass(mActivity, ProductDetailsActivity.class);
                        mActivity.startActivity(intent);
                    } else if (type.equals("2")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("type", "1");
                        intent.setClass(getActivity(), CarefullyProdectActivity.class);
                        mActivity.startActivity(intent);
                    } else if (type.equals("0")) {

                    }

                }
            });
            galleryList.add(img);
        }
        galleryAdapter = new MyPagerAdapter(galleryList);
        // The pager height is fixed at 192dp, whatever the image sizes.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width, CommonUtil.dp2px(getActivity(), 192));
        bannerPager.setLayoutParams(para);
        bannerPager.setAdapter(galleryAdapter);
        bannerPager.setCurrentItem(0);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based, so position 0 shows "1".
                tvCurrentNum.setText((position + 1) + "");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The executor is created only once, so later banner refreshes reuse the running ticker.
        // The first tick comes after 3 seconds, then one every 3 seconds until onDestroy shuts it
        // down.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
        }
    }

    /**
     * Each case parses the reply field named in its comment. Because the handler is built when the
     * fragment is created, its messages run on that thread's looper, where views may be changed.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Applies the index that ViewPagerTask computed and keeps the page counter in
                    // step with it.
                    bannerPager.setCurrentItem(currentItem);
                    tvCurrentNum.setText((currentItem + 1) + "");
                    break;
                case 2://优惠券
                    try {
                        JSONObject voluterObj = new JSONObject(voluterInfo);
                        // Only a success code is processed. When has_show is "0" and a data array
                        // exists, the coupons are parsed and the dialog opens; other has_show
                        // values do nothing. Any other code shows the reply's msg as a toast.
                        if (voluterObj.optString("code").equals(Constants.successCode)) {
                            String hasShow = voluterObj.optString("has_show");
                            if (hasShow.equals("0")) {
                                JSONArray voluterArray = voluterObj.optJSONArray("data");
                                couponInfoList.clear();
                                if (voluterArray != null) {
                                    for (int i = 0; i < voluterArray.length(); i++) {
                                        CouponInfo info = new CouponInfo();
                                        info.parseData(voluterArray.optJSONObject(i));
                                        couponInfoList.add(info);
                                    }
                                    //打开浮层展示优惠券
                                    openCouponView(voluterObj.optString("type"));
                                }
                            }
                        } else {
                            CommonUtil.toast(voluterObj.optString("msg"), getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println(user.getUserId() + "获取到的首页优惠券数据是" + voluterInfo);
                    break;
                case 3://banner图
                    try {
                        JSONObject obj = new JSONObject(homeStr);
                        System.out.println("获取到的图片详情是" + homeStr);
                        if (obj.optString("code").equals(Constants.successCode)) {
                            // For example, 4 banners give "1" and "/4"; an empty array gives "0"
                            // and "/0".
                            JSONArray pic = obj.optJSONArray("banner");
                            bannerList.clear();
                            if (pic != null) {
                                for (int i = 0; i < pic.length(); i++) {
                                    HomeShopInfo info = new HomeShopInfo();
                                    info.parseData(pic.optJSONObject(i));
                                    bannerList.add(info);
                                }
                                setGalleryView(bannerList);//bannerView图片
                                tvCurrentNum.setText(pic.length() == 0 ? "0" : "1");
                                tvTotalNum.setText("/" + pic.length());
                            }
                            //查看区域模块是否存在数据
                            layoutChgOne.setVisibility(bannerList.size() != 0 ? View.VISIBLE : View.GONE);
                            //滚动到顶部
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                                }
                            }, 500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4://Push
                    try {
                        JSONObject obj = new JSONObject(strPush);
                        if (obj.optString("code").equals(Constants.successCode)) {
                            JSONArray array = obj.optJSONArray("data");
                            strList.clear();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    // Only each item's push_title is kept. The titles go to the
                                    // looping text view, and its row hides when there are none.
                                    strList.add(array.optJSONObject(i).optString("push_title"));
                                }
                                ltv.setTipList(strList);
                                layoutLTV.setVisibility(strList.size() != 0 ? View.VISIBLE : View.GONE);
                            }
                            //滚动到顶部
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                                }
                            }, 500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5://明星店铺
                    try {
                        JSONObject obj = new JSONObject(strShopInfo);
                        System.out.println("获取到的明星店铺数据是" + strShopInfo);
                        if (obj.optString("code").equals(Constants.successCode)) {
                            // Uses only the first element of data; the section hides when that
                            // element or the array is absent.
                            if (obj.optJSONArray("data") != null && !CommonUtil.isEmpty(obj.optJSONArray("data").optJSONObject(0))) {
                                layoutStarShopAll.setVisibility(View.VISIBLE);
                                JSONObject object = obj.optJSONArray("data").optJSONObject(0);
                                // The logo loads only when non-empty. Otherwise imgStar keeps its
                                // previous image.
                                if (!CommonUtil.isEmpty(object.optString("logo"))) {
                                    CommonUtil.displayImgByPicasso(mActivity, object.optString("logo"), imgStar, false);
                                }
                                tvStar2.setText(object.optString("shop_name"));
                                tvStar3.setText(object.optString("describe"));
                                // The slogan is read from the top-level object, not from the shop
                                // item.
                                tvSlogan.setText(obj.optString("slogan"));
                                shopId = object.optString("shop_id");//店铺ID
                            } else {
                                layoutStarShopAll.setVisibility(View.GONE);
                            }
                            //滚动到顶部
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                                }
                            }, 500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        JSONObject obj = new JSONObject(strComment);
                        System.out.println("获取到的推荐列表数据是" + strComment);
                        if (obj.optString("code").equals(Constants.successCode)) {
                            JSONArray array = obj.optJSONArray("data");
                            tuiJIanList.clear();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    RecommendInfo info = new RecommendInfo();
                                    info.parseData(array.optJSONObject(i));
                                    tuiJIanList.add(info);
                                }
                                // The adapter gets the same refilled list instance it already
                                // holds.
                                tuiJIanAdapter.setList(tuiJIanList);
                            }
                            //滚动到顶部
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                                }
                            }, 500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        JSONObject obj = new JSONObject(strNearInfo);
                        System.out.println("获取到的附近的小店的数据是" + strNearInfo);
                        if (obj.optString("code").equals(Constants.successCode)) {
                            // The slogan text is set before the list is known. The visibility
                            // lines below hide it again when there are no shops.
                            tvlogan.setText(obj.optString("slogan"));
                            JSONArray array = obj.optJSONArray("data");
                            Nlist.clear();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    NebiorInfo info = new NebiorInfo();
                                    info.parseData(array.optJSONObject(i));
                                    Nlist.add(info);
                                }
                                nebirAdapter.setList(Nlist);
                            }
                            // The nearby-shop block and its slogan show or hide together, based on
                            // the refilled list's size.
                            layoutNebirSmallShop.setVisibility(Nlist.size() == 0 ? View.GONE : View.VISIBLE);
                            tvlogan.setVisibility(Nlist.size() != 0 ? View.VISIBLE : View.GONE);
                            //滚动到顶部
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                                }
                            }, 500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        JSONObject obj = new JSONObject(currentCityStr);
                        System.out.println("获取到的城市数据是" + currentCityStr);
                        if (obj.optString("code").equals(Constants.successCode)) {
                            // Acts only when cityList is present. The reply's region_id replaces
                            // the default and is saved under "regionId". Then the five content
                            // requests run, each reporting to its own message.
                            if (obj.optJSONArray("cityList") != null) {
                                //赋值
                                region_id = obj.optString("region_id");
                                //共享本地
                                editor.putString("regionId", region_id);
                                editor.commit();
                                //区域ID请求界面数据
                                getShopInfos();//个人店铺
                                getPushInfo();//公告信息
                                getStarInfo();//明星店铺
                                getNearInfo();//附近的小店
                                getRecommendInfo();//推荐列表
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage also run, which does nothing on a plain
            // Handler.
            return false;
        }
    });

    /**
     * Runs on the executor thread. For example, with 3 banners the index goes 0, 1, 2, 0. The page
     * change itself is sent through message 1, because ViewPager must be changed on the UI thread.
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            currentItem = (currentItem + 1) % galleryList.size();
            mhandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutNebirSmallShop://附近的小店
                startActivity(new Intent(getActivity(), NebirShopActivity.class));
                break;
            case R.id.imgStar://明星店铺商品
                Intent intent = new Intent();
                intent.putExtra("type", "1");
                // shopId and the title come from the last handled star-shop reply (message 5).
                intent.putExtra("id", shopId);
                intent.putExtra("title", tvStar2.getText().toString());
                intent.setClass(getActivity(), CarefullyProdectActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutStarShop://明星店铺
                startActivity(new Intent(getActivity(), StartShopActivity.class));
                break;
            case R.id.layoutTuiJian://推荐更多商品
                startActivity(new Intent(getActivity(), MoreShopListActivity.class));
                break;
            case R.id.layoutSearch://搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.layout_back://返回
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.layoutTitle://选择城市
                Intent mIntent = new Intent(getActivity(), CitySearchChangeActivity.class);
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult.
                startActivityForResult(mIntent, CitySearchChangeActivity.REQUEST_SELECT_CITY_CODE);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("MainActivity  onActivityResult, requestCode=" + requestCode + "resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a city-selection result with RESULT_OK. The chosen city's name and ID come
        // from the bundle stored under "data".
        if (requestCode == CitySearchChangeActivity.REQUEST_SELECT_CITY_CODE && resultCode == Activity.RESULT_OK) {
            Bundle mBundle = data.getBundleExtra("data");
            // The city is saved through PreferencesUtils as DefaultCity and DefaultCityId. The ID
            // is also saved under "regionId" in the preferences opened in initView.
            PreferencesUtils.putString(getActivity(), "DefaultCity", mBundle.getString("SELECTED_CITY"));//存储到本地
            PreferencesUtils.putString(getActivity(), "DefaultCityId", mBundle.getString("SELECTED_CITY_ID"));//存储到本地
            region_id = mBundle.getString("SELECTED_CITY_ID");
            cityName.setText(mBundle.getString("SELECTED_CITY"));
            editor.putString("regionId", region_id);
            editor.commit();
            System.out.println(region_id + "获取到的选择城市数据是" + mBundle.getString("SELECTED_CITY"));
            // Reloads all five sections for the new region, like message 8 does after the location
            // reply.
            getShopInfos();
            getPushInfo();
            getStarInfo();
            getNearInfo();
            getRecommendInfo();
        }
    }

    private ReceiveBroadCast receiver;

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created and registered for the "msgCoupton" action each time the
        // fragment resumes.
        receiver = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msgCoupton");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver is unregistered when the fragment stops.
        if (!CommonUtil.isEmpty(receiver)) {
            getActivity().unregisterReceiver(receiver);
        }
    }


    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only type "0" acts: it dismisses the coupon dialog and switches tab. Other types are
            // ignored.
            String type = intent.getStringExtra("type");
            if (type.equals("0")) {
                disMisDialog();
            }
        }
    }

    /**
     * 获取当前城市列表
     */
    private void getCurrentCityListInfo() {
        // Sends the application's current coordinates. The reply decides region_id in message 8.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("lat", TGApplication.getInstance().getLatitude() + "");
        builder.add("lng", TGApplication.getInstance().getLongitude() + "");
        // Shown with the activity as context and cancelled in both callbacks.
        ToastUtils.showLoadingDialog(getActivity());
        HttpUtil.getInstance().post("http://api.store.example/index.php?m=api&c=index&a=getCurrentPosition", builder, new Callback() {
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
                    currentCityStr = new String(response.body().bytes(), "utf-8");
                    // Hands the reply to message 8, which starts the content requests.
                    mhandler.sendEmptyMessage(8);
                }
            }
        });
    }

    /**
     * 获取用户优惠券列表
     */
    private void getMyVoucherInfo() {
        FormBody.Builder builder = new FormBody.Builder();
        // Sends the user ID with type "1"; the reply is handled by message 2.
        builder.add("userId", user.getUserId());
        builder.add("type", "1");
        HttpUtil.getInstance().post("http://api.store.example/index.php?m=api&c=user&a=getMyVoucher", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    voluterInfo = new String(response.body().bytes(), "utf-8");
                    mhandler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow stops the banner ticker. Nulling the field means a later setGalleryView call
        // would start a new one.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        // Clears the flag that onActivityCreated set.
        Constants.isShow = "0";
    }
}
