/*
 * Runs the app's home screen, which has a drawer of account shortcuts, a bottom bar that swaps the
 * delivery, purchase, errand and order-receiving fragments into one content frame, and header
 * controls for city, messages and the drawer. Most decisions first call getUserStatus, which
 * reloads login state, user-type bits and work status from preferences. Server calls for user
 * info, constants, open cities, the pending-order count, the app version and mall auto-login write
 * their results back to preferences and the views. A one-shot location fix picks the default city,
 * while a background location service starts only for shippers at work. Listeners and the receiver
 * are added and removed in paired lifecycle callbacks, and handlers move timer and network results
 * onto the main thread.
 */
package com.ixvario;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EasyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.ixvario.applib.controller.HXSDKHelper;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.bean.AdditionalInfoInOrderList;
import com.ixvario.bean.CommonConstsBean;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.OpenCityModel;
import com.ixvario.bean.ShipperStatBean;
import com.ixvario.bean.UserInfo;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.service.BaiduLocationService;
import com.ixvario.ui.activity.me.AddressManageEditActivity;
import com.ixvario.ui.activity.me.MeLevelActivity;
import com.ixvario.ui.activity.me.MePersonalActivity;
import com.ixvario.ui.activity.me.MessageActivity;
import com.ixvario.ui.activity.me.MyOrderEntranceActivity;
import com.ixvario.ui.activity.me.MySettingsActivity;
import com.ixvario.ui.activity.me.MyWalletActivity;
import com.ixvario.ui.activity.me.TGMallActivity;
import com.ixvario.ui.activity.me.WebViewActivity;
import com.ixvario.ui.activity.order.ChangeCityActivity;
import com.ixvario.ui.activity.shopping.IM.KeFuChatActivity;
import com.ixvario.ui.activity.shopping.IM.servicer.DemoHelper;
import com.ixvario.ui.activity.shopping.MyQRCodeActivity;
import com.ixvario.ui.activity.shopping.ShoppingHomeActivity;
import com.ixvario.ui.activity.shopping.dialog.SubmitDialog;
import com.ixvario.ui.activity.shopping.dialog.UpdateApkDialog;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.PicassoCircleTransform;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.ui.fragement.BangBanFragment;
import com.ixvario.ui.fragement.NotCompletedOrderFragment;
import com.ixvario.ui.fragement.PlaceBuyOrderFragment;
import com.ixvario.ui.fragement.PlaceOrderFragment;
import com.ixvario.ui.fragement.ReceiveOrderFragment;
import com.ixvario.ui.fragement.ShipperPerformanceFragment;
import com.ixvario.ui.login.LoginActivity;
import com.ixvario.utils.ActivityUtils;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.UpdateManager;
import com.ixvario.utils.UserUtils;
import com.ixvario.utils.ZTDeviceInfo;
import com.ixvario.widget.GuidePopupDialog;
import com.ixvario.widget.OffDutyErrorDialog;
import com.ixvario.widget.TelephoneCallDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SetWorkStatusCallBack so the order-receiving fragment can report work-status changes
 * back here, and serves as the shared click listener for the bottom bar and header views.
 */
public class MainActivity extends BaseFragmentActivity implements OnClickListener, ReceiveOrderFragment.SetWorkStatusCallBack {

    /**
     * Each fragment is created lazily on first use and kept in its field for reuse. Transactions
     * swap them in and out of R.id.id_content under string tags, and onActivityResult later finds
     * two of them again by those tags.
     */
    private NotCompletedOrderFragment mNotCompletedOrderFragment;
    private PlaceOrderFragment mPlaceOrderFragment;
    private PlaceBuyOrderFragment mPlaceBuyOrderFragment;
    private ReceiveOrderFragment mReceiveOrderFragment;
    private ShipperPerformanceFragment mShipperPerformanceFragment;
    private BangBanFragment mBangBanFragment;

    /**
     * Broadcast actions caught by PlaceOrderAgainReceiver. Each one switches to the matching tab
     * and carries the order id in the "orderid" extra.
     */
    public final static String ACTION_PLACE_ORDER_AGAIN = "com.ixvario.placeorderagain";
    public final static String ACTION_PLACE_BUYORDER_AGAIN = "com.ixvario.placebuyorderagain";
    public final static String ACTION_PLACE_BANGBANORDER_AGAIN = "com.ixvario.placebangbanorderagain";

    /**
     * Assigned in setDefaultFragment, setBtnFragment and PlaceOrderAgain. The sub-menu click
     * listeners and setReceiveOrderSubMenu use it without assigning it, so one of those methods
     * must have run first.
     */
    private FragmentManager fragmentManager;
    /**
     * Reassigned by every switch. Each path begins a fresh transaction on it before adding its
     * replace or remove steps.
     */
    private FragmentTransaction fragmentTransaction;

    private GuidePopupDialog mGuidPopupDialog = null;
    /**
     * Counts down to hide the order-status banner that ShowPopNotifyMessage shows. It is created
     * once in initView.
     */
    private SafeCountTimer mSafeCountTimer;
    private UpdateManager mUpdateManager;
    public TelephoneCallDialog mDlgCall;

    private DrawerLayout mDrawerLayout;          //侧滑菜单

    private FrameLayout mFlytMessage;        //消息盒子
    private Button mBtnReceiveOrder;    //接单
    private Button mBtnPlaceOrder;    //送货
    private Button mBtnPlaceOrderBuy;    //采购
    private Button mBtnTGMall;    //商城
    private Button mBtnBangBan;    //帮办
    private ImageView mIvMe;            //我的按钮

    private TextView mTvMsgCount;
    private LinearLayout mLlytSelectCity;    //城市选择

    //左侧栏
    private LinearLayout mLlytNickPhone;    //用户姓名和电话
    private ImageView mCivAvatar;                //用户头像
    private TextView mTvRestState;        //用户的休息状态
    private TextView mTvNickName;                //用户姓名
    private TextView mTvPhone;                    //用户电话
    private TextView mTvLoginRegister;    //登录注册
    private Button mBtnMyOrder;                //我的订单
    private Button mBtnMyWallet;                //我的钱包
    private Button mBtnMyInvite;                //邀请有奖
    private Button mBtnUsualAddress;        //常用地址
    private Button mBtnMySettings;                //设置
    private Button btn_my_usual_qrcode;
    private Button mBtnApply;                //申请成为捎货人
    private Button mBtnPromotion;        //优惠活动

    private TextView mTvCityName;
    private TextView mTvMeLevel;
    private ImageView mIvMeLevel;
    private LinearLayout mLlMeLevel;

    //左侧栏 接单下拉菜单
    private RelativeLayout mRlytReceiverOrderMenuBar;    //接单菜单条
    private Button mBtnSubReceiveOrder;    //附近接单
    private Button mBtnNotCompletedOrder;    //未完成的订单
    private ImageView mIvReceiveOrderLine; //接单按钮下的分割线
    private ImageView mIvNotCompletedOrderLine; //待办按钮下的分割线
    private ImageView mIvStopWork;    //休息的标志
    private Button mBtnShipperPerformance;
    private ImageView mIvShipperPerformance;

    /**
     * Request codes checked in onActivityResult. Besides the settings screen, the QR-code screen
     * also starts with REQ_LOGOUT, so an OK result from either one resets the home screen.
     */
    public static final int REQ_CHANGE_PERSON_INFO = 102;    //请求 -- 修改用户信息
    public static final int REQ_LOGOUT = 103;    //请求 -- 退出登录

    /**
     * Overwritten from the "login_status" preference by getUserStatus in onCreate before anything
     * reads it, so the initial true never takes effect.
     */
    public boolean mIsLogin = true;        //是否已经登录
    private LinearLayout ll_order_status_notify;
    private ImageView order_status_nofiy_close;
    private TextView tv_order_message;
    private RelativeLayout rl_main_activity;

    /**
     * A decimal number held as a string, whose bit 1 (value 2) marks a shipper who may receive
     * orders. For example "2" and "3" have that bit set, while "1" and "4" do not. The default "0"
     * means no roles.
     */
    private String mStrUserType = "0";        //当前用户的类型，按二进制位判断身份
    /**
     * Mirrors the SHIPPER_STATUS preference. It is also set directly by stop_work and
     * setWorkStatus, and the stop-work icon and drawer rest label follow it.
     */
    private int mIntWorkStatus = 0;        //抢单状态（0正常 1打烊）
    private String mStrLocalCity = "";            //本地城市（从百度地图API中获得）
    private String mStrDefaultCity = "";        //默认展示的城市
    /**
     * Holds only an empty model until loadOpenCity or the city picker in onActivityResult fills in
     * its name and id. The invite link reads its id.
     */
    private OpenCityModel mSelectedCity = new OpenCityModel();        //用户选择的城市
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;
    /**
     * A static handle to the latest instance. getUserStatus reads preferences through it, and the
     * overlay-permission dialog launches from it.
     */
    public static Activity activity;
    private Context mContext;
    private UserInfo mUserInfo;
    private OffDutyErrorDialog mOffDutyErrorDlg;
    /**
     * Created only after the chat login succeeds. onDestroy removes it only if it exists.
     */
    private MyConnectionListener connectionListener = null;

    /**
     * 程序入口
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in a fixed order because later steps depend on fields and views that
        // earlier steps set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These three must exist before anything that uses them runs: the handler that stores the
        // mall login, the location listener that writes address text, and the mall button.
        user = UserService.getInstance(this);
        shared = getSharedPreferences(Constants.loginInfo, MODE_PRIVATE);
        editor = shared.edit();

        ViewUtils.inject(MainActivity.this);
        // Must be assigned before the getUserStatus call below, because getUserStatus reads
        // preferences through this static field.
        activity = this;
        mContext = this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Loaded before initView because initReceiveOrderSubMenu chooses the stop-work icon's
        // visibility from mIntWorkStatus.
        getUserStatus();
        LogUtils.e("before LoginInit");
        loginInit();
        loadServerConst();
        // The views must exist before setDefaultFragment runs, because it changes the selection
        // and visibility of the bottom buttons.
        initView();

        //检查是否登录，如果已经登录，就加载用户信息（在这里获得了用户类型），然后根据有没有接单权限，加载不同的Fragment。
        //如果没有登录，那么直接加载下单的默认Fragment
        if (mIsLogin) {
            // With false, a successful response ends in setDefaultFragment, so a logged-in user
            // sees the first fragment only after the user-info reply arrives. On failure or
            // exception no fragment is placed.
            loadUserInfo(false);
            //登录客服聊天服务器
            loginEMChange();
        } else {
            setDefaultFragment();
        }

        //开启定位，定位完成后会请求开通城市列表（loadOpenCity()）

        startLocationService();

        // A separate one-shot location lookup used to pick the default city. It runs whatever the
        // user type is, unlike the service started just above.
        initLocationService();

        // Registered once for the activity's life: the order screens send these while this one is
        // stopped beneath them.
        IntentFilter orderActionFilter = new IntentFilter();
        orderActionFilter.addAction(ACTION_PLACE_BUYORDER_AGAIN);
        orderActionFilter.addAction(ACTION_PLACE_ORDER_AGAIN);
        orderActionFilter.addAction(ACTION_PLACE_BANGBANORDER_AGAIN);
        // Unregistered in onDestroy, which keeps the registration tied to the activity's full
        // lifetime.
        registerReceiver(PlaceOrderAgainReceiver, orderActionFilter);

        //程序开始，没有要忽略新订单的弹窗
        PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 0);

        HXSDKHelper.getInstance().notifyForRecevingEvents();
        mUpdateManager = new UpdateManager(mContext);
        mUpdateManager.checkUpdateInfo(false);
        mDlgCall = new TelephoneCallDialog(mContext);
        //检测更新
        checkIsUpdateApk();


        //3秒后显示隐私提示并请求权限
        timer = new Timer();
        // A TimerTask runs on the Timer's own thread, so it only posts message 17 and lets
        // myHandler do the dialog and permission work on the main thread. It cancels its timer
        // after this single run.
        task = new TimerTask() {
            @Override
            public void run() {
                myHandler.sendEmptyMessage(17);
                if (null != timer)
                    timer.cancel();

            }
        };
        // One run after 3000 ms with no repeat period.
        timer.schedule(task, 3000);


    }


    /**
     * 显示更新弹窗
     */
    private void checkUpdate(String version,String content,String downloadUrl) {
        // The dialog is sized to the screen width minus 50 dp converted to pixels, and is centred.
        // For example, if that conversion gives 150 px on a 1080 px wide screen, the dialog is 930
        // px wide and as tall as its content.
        UpdateApkDialog updateApkDialog = new UpdateApkDialog(MainActivity.this,version,content,downloadUrl);
        Window dialogWindow = updateApkDialog.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialogWindow.setLayout(dm.widthPixels - CommonUtil.dp2px(MainActivity.this, 50), WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        updateApkDialog.showDialog();
    }
    /**
     * 检测是否需要更新
     */
    private void checkIsUpdateApk() {

        // Sends type=1 and hands the raw reply to message 18. The decision about whether to show
        // the update dialog is made in the handler.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", "1");

        HttpUtil.getInstance().post("http://appapi.example/index.php?m=api&c=user&a=appversion", builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs on an OkHttp worker thread. The body is decoded as UTF-8 into
                // updateStr here, and the parsing and dialog are left to the main-thread handler.
                if (!CommonUtil.isEmpty(response)) {
                    updateStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(18);
                }


            }
        });
    }


    /*
   商城自动登录
    */
    private void getShopInfo(String account, String uid) {



        // Auto-login for the mall using the stored account as phone and the stored goods uid. The
        // reply is handed to message 17 of handler, which opens the mall on success.
        FormBody.Builder builder = new FormBody.Builder();

        builder.add("phone", account);

        builder.add("uid", uid);


        HttpUtil.getInstance().post("https://appapi.example/index.php?m=api&c=User&a=autoLogin", builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    // Stored in a field rather than passed in the message, so the handler reads
                    // whatever reply was written last.
                    loginStr = new String(response.body().bytes(), "utf-8");


                    handler.sendEmptyMessage(17);
                }
            }
        });


    }


    /**
     * Written on network threads and read by handler on the main thread. They carry the raw JSON
     * text between the two.
     */
    private String loginStr;//商城登录结果
    private String updateStr;//是否更新
    /**
     * Holds the single delayed privacy and permission task. onDestroy cancels it in case the
     * activity ends before the task fires.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Set in onCreate. The mall button reads the mall user id from it, and showPriPrivacy reads
     * the first-notice flag from it.
     */
    private UserService user;
    /**
     * The loginInfo preference file. Through editor it receives the mall "user_id" and the
     * location description strings.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    /**
     * 3秒后显示隐私提示，再请求权限
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            // The privacy dialog is shown first, and the permission request follows immediately in
            // the same message. Neither step waits for the other.
            if (msg.what == 17) {

                showPriPrivacy();


                requestPermission();
            }


            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });
    /**
     * Receives results that network callbacks post from worker threads. Message 17 carries the
     * mall auto-login reply in loginStr, and message 18 carries the version-check reply in
     * updateStr.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override

        public boolean handleMessage(Message msg) {

            if (msg.what == 17) {
                try {
                    // A malformed reply throws JSONException, which is caught below and only
                    // printed, so nothing visible happens.
                    JSONObject json = new JSONObject(loginStr);


                    System.out.println(PreferencesUtils.getString(MainActivity.this, Constant.PrefrencesPt.USER_ACCOUNT) + "  " + PreferencesUtils.getString(MainActivity.this, "goods_uid") + "获取到的登录参数是" + loginStr);
                    // On success the mall's cloud_uid is saved as "user_id" in the loginInfo
                    // preferences and the mall home screen opens. Otherwise the server's data.info
                    // text is shown as a toast.
                    if (json.optString("code").equals(Constants.successCode)) {//成功

                        editor.putString("user_id", json.optJSONObject("data").optString("cloud_uid"));
                        editor.commit();

                        startActivity(new Intent(MainActivity.this.mContext, ShoppingHomeActivity.class));

                    } else {
                        CommonUtil.toast(json.optJSONObject("data").optString("info"), MainActivity.this.mContext);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (msg.what == 18) {
                try {
                    JSONObject json = new JSONObject(updateStr);
                    // The dialog appears only when the call succeeds, data is present,
                    // force_update is exactly "1" and the server version is newer. For example,
                    // force_update "1" with version_code "35" against a local 34 shows it, while
                    // force_update "0" shows nothing whatever the versions are.
                    if (json.optString("code").equals(Constants.successCode)) {//成功
                        JSONObject data = json.optJSONObject("data");
                        if (data!=null){
                            String force_update = data.optString("force_update");

                            if (force_update.equals("1") && Integer.parseInt(data.optString("version_code")) > CommonUtil.getVersionCode(mContext)) {
                                checkUpdate(data.optString("version_name"),data.optString("update_info"),data.optString("file_url"));
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return false;
        }

    });



    /**
     * Finishes this screen and then ends the whole process.
     */
    public void exitApp1() {
        this.finish();
        System.exit(0);

    }


    /**
     * 初始化方法
     */
    private void loginInit() {
        // Runs the init request only when the user is not logged in. Every outcome is only logged.
        boolean loginstatus = PreferencesUtils.getBoolean(
                this, "login_status", false);

        if (!loginstatus) {
            RequestApi.init(this,
                    new SimpleResultListener<GoodsInit>() {
                        @Override
                        public void onSuccess(GoodsInit data) {
                            LogUtils.d("Logininit "
                                    + "\n");
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            LogUtils.d("Logininit "
                                    + "\n" + msg);
                        }

                        @Override
                        public void onFailure(String error_msg) {
                            LogUtils.d("Logininit "
                                    + "failed "
                                    + "\n");
                        }

                        @Override
                        public void onException(String error_msg) {
                            LogUtils.d("Logininit "
                                    + "Exception "
                                    + "\n");
                        }
                    });
        }
    }

    /**
     * 开启定位
     */
    public void startLocationService() {
        // Reloads the login, type and work status first, because this method is public and may be
        // called after they change elsewhere.
        getUserStatus();
        if (mIsLogin) {			//只有掮客才有定位权限
            try {
                if (mStrUserType != null || !"null".equals(mStrUserType)) {
                    // The service starts only for a shipper whose work status is 0. For example,
                    // type "2" with status 0 starts it, while type "2" with status 1, or type "1"
                    // with any status, does not.
                    if (calBitValInPos(Integer.parseInt(mStrUserType), 1) == 1
                            && mIntWorkStatus == 0) {			//只有已经开工的掮客才有开启定位服务
                        Intent intent = new Intent(getApplicationContext(), BaiduLocationService.class);
                        intent.setAction("com.getcloation.service");
                        getApplicationContext().startService(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据是否有接单权限，分别加载默认的其它Fragment
     */
    private void setDefaultFragment() {
        // Called at startup, after logout, and when the user type changes. It resets the bottom
        // bar and the content frame to the default for the current role.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        getUserStatus();
        if (mIsLogin) {
            try {
                if (mStrUserType != null || !"null".equals(mStrUserType)) {
                    // Shippers land on the receive-order tab and return early.
                    // setReceiveOrderSubMenu commits its own transaction with the receive
                    // fragment, so the place-order replace below is not reached.
                    if (calBitValInPos(Integer.parseInt(mStrUserType), 1) == 1) {
                        //有接单权限，默认进入接单
                        mBtnReceiveOrder.setVisibility(View.VISIBLE);
                        mBtnReceiveOrder.setSelected(true);
                        mBtnPlaceOrderBuy.setSelected(false);
                        mBtnPlaceOrder.setSelected(false);
                        mBtnBangBan.setSelected(false);
                        setReceiveOrderSubMenu(true);
                        return;
                    } else {
                        //如果是普通用户，直接隐藏接单按钮
                        mBtnReceiveOrder.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached by logged-in users without the shipper bit, and also when parsing the user
            // type throws.
            LogUtils.e("mPlaceOrderFragment begin");
            mBtnPlaceOrder.setSelected(true);
            mBtnPlaceOrder.setVisibility(View.VISIBLE);
            mBtnPlaceOrderBuy.setVisibility(View.VISIBLE);
        } else {
            //如果没有登录，那么接单按钮一直隐藏
            mBtnReceiveOrder.setVisibility(View.GONE);
        }

        // Logged-out users and non-shippers both end up on the place-order tab with the sub-menu
        // bar hidden.
        mBtnPlaceOrder.setSelected(true);
        mBtnPlaceOrderBuy.setSelected(false);
        mBtnBangBan.setSelected(false);
        mBtnReceiveOrder.setSelected(false);
        setReceiveOrderSubMenu(false);
        // A new instance is built on each call, replacing any earlier one held in the field.
        mPlaceOrderFragment = new PlaceOrderFragment();
        fragmentTransaction.replace(R.id.id_content, mPlaceOrderFragment, "PlaceOrderFragment");
        fragmentTransaction.commit();
        if (mIsLogin) {
            // The guide is shown only when the flag is true, and the flag is then cleared, so the
            // guide appears once for each time the flag is set to true.
            if (PreferencesUtils.getBoolean(mContext, "noraml_user_guide_popup", false)) {
                ShowGuidePopupDialog("guide_normal_user");
            }
            PreferencesUtils.putBoolean(mContext, "noraml_user_guide_popup", false);
        }
    }

    /**
     * 左侧栏内的菜单按钮
     */
    private void initLeftDrawerButtons() {
        // Binds the drawer views and their click handlers. Most entries send a logged-out user to
        // the login screen instead of their target page.
        LinearLayout llTop = (LinearLayout) findViewById(R.id.ll_top);
        mCivAvatar = (ImageView) findViewById(R.id.civ_avatar);
        mTvRestState = (TextView) findViewById(R.id.tv_rest_state);
        mTvNickName = (TextView) findViewById(R.id.tv_me_nickname);
        mTvPhone = (TextView) findViewById(R.id.tv_me_mobile);

        mLlytNickPhone = (LinearLayout) findViewById(R.id.ll_nick_phone);
        mTvLoginRegister = (TextView) findViewById(R.id.tv_login_register);
        mBtnMyOrder = (Button) findViewById(R.id.btn_my_order);
        mBtnMyWallet = (Button) findViewById(R.id.btn_my_wallet);
        mBtnMyInvite = (Button) findViewById(R.id.btn_my_invited);
        mBtnUsualAddress = (Button) findViewById(R.id.btn_my_usual_address);
        mBtnMySettings = (Button) findViewById(R.id.btn_my_settings);
        btn_my_usual_qrcode = (Button) findViewById(R.id.btn_my_usual_qrcode);
        mBtnApply = (Button) findViewById(R.id.btn_apply_ixvario);
        mBtnPromotion = (Button) findViewById(R.id.btn_promotions);
        mTvMeLevel = (TextView) findViewById(R.id.tv_me_level);
        mIvMeLevel = (ImageView) findViewById(R.id.iv_me_level);
        mLlMeLevel = (LinearLayout) findViewById(R.id.ll_me_level);


        // Passes mUserInfo as a parcel. It stays null until the first successful loadUserInfo, so
        // before then the level page receives no user info.
        mLlMeLevel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }

                Intent intent = new Intent(mContext, MeLevelActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("user_info", mUserInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQ_CHANGE_PERSON_INFO);
            }
        });


        // The avatar, nickname and phone all open the personal page with REQ_CHANGE_PERSON_INFO,
        // so returning from it refreshes the drawer through onActivityResult.
        mCivAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }
                Intent intent = new Intent(mContext, MePersonalActivity.class);
                startActivityForResult(intent, REQ_CHANGE_PERSON_INFO);
            }
        });

        mTvNickName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }
                Intent intent = new Intent(mContext, MePersonalActivity.class);
                startActivityForResult(intent, REQ_CHANGE_PERSON_INFO);
            }
        });


        mTvPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }
                Intent intent = new Intent(mContext, MePersonalActivity.class);
                startActivityForResult(intent, REQ_CHANGE_PERSON_INFO);
            }
        });

        // Of the drawer entries, only My Orders closes the drawer as it opens its page.
        mBtnMyOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }
                ActivityUtils.startNewIntent(mContext, MyOrderEntranceActivity.class);
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        mBtnMyWallet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }
                ActivityUtils.startNewIntent(mContext, MyWalletActivity.class);
            }
        });
        // Builds the invite page address from the cached mall base URL and the goods uid, then
        // appends the region, coordinates and a fixed version through RequestApi's query encoder.
        mBtnMyInvite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLogin) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, TGMallActivity.class);
                    Bundle bundle = new Bundle();
                    String url = PreferencesUtils.getString(mContext, "common_const_cloud_mall_url", "");
                    String uid = PreferencesUtils.getString(mContext, "goods_uid");
                    LogUtils.e("url=" + url);
                    url = url + "/invite/index" + "?uid=" + uid;
                    bundle.putString("webview_title", "邀请有奖");

                    Map<String, Object> map = new HashMap<>();
                    map.put("region_id", mSelectedCity.getId());
                    map.put("lat", TGApplication.getInstance().getLatitude());
                    map.put("lng", TGApplication.getInstance().getLongitude());
                    map.put("version", "3.2");
                    // Because "?uid=" was appended just above, the address already contains "?" at
                    // this point, and the extra parameters are joined with "&".
                    if (url.contains("?")) {
                        bundle.putString("webview_url", url + "&" + RequestApi.getURLRequestParams(mContext, map));
                    } else {
                        bundle.putString("webview_url", url + "?" + RequestApi.getURLRequestParams(mContext, map));
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                }
            }
        });
        mBtnUsualAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }
                Intent intent = new Intent(mContext, AddressManageEditActivity.class);
                startActivity(intent);
            }
        });


        // Uses REQ_LOGOUT, so an OK result from the QR-code screen closes the drawer and resets
        // the default fragment, the same as returning from settings.
        btn_my_usual_qrcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }
                Intent intent = new Intent(mContext, MyQRCodeActivity.class);
                startActivityForResult(intent, MainActivity.REQ_LOGOUT);
            }
        });

        mBtnMySettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }
                Intent intent = new Intent(mContext, MySettingsActivity.class);
                startActivityForResult(intent, MainActivity.REQ_LOGOUT);
            }
        });
        // Shippers and plain users (type exactly 1) open the application web page. Any other type
        // gets a refusal toast instead.
        mBtnApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    ActivityUtils.startNewIntent(mContext, LoginActivity.class);
                    return;
                }
                try {
                    if (mStrUserType != null || !"null".equals(mStrUserType)) {
                        int iUserType = Integer.parseInt(mStrUserType);
                        boolean isShipper = calBitValInPos(iUserType, 1) == 1;
                        // Only the exact value 1 counts here. For example, type "1" passes as a
                        // plain user, "2" passes as a shipper, and "4" matches neither and gets
                        // the toast.
                        boolean isNormalUser = iUserType == 1;//1 普通用户
                        if (isShipper || isNormalUser) {//是掮客或者是普通用户
                            Intent intent = new Intent();
                            intent.setClass(mContext, WebViewActivity.class);
                            Bundle bundle = new Bundle();
                            String goodsuid = PreferencesUtils.getString(mContext, "goods_uid");
                            String ApplyShipper = Constant.getHostWx() + "/exam/index" + "?uid=" + goodsuid;
                            bundle.putString("webview_title", "申请成为捎货人");
                            bundle.putString("webview_url", ApplyShipper);

                            LogUtils.e("webView_url" + ApplyShipper);

                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            ToastUtils.showTextToast(MainActivity.this.mContext,
                                    "您已是商家/加盟商/渠道号用户，不能申请成为捎货人，请另外申请注册新账号。");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Has no login check. The city id comes from the "DefaultCityId" preference, which is
        // empty until a city has been chosen or located.
        mBtnPromotion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String current_city_id = PreferencesUtils.getString(mContext, "DefaultCityId", "");
                String promotionUrl = Constant.getHostWx() + "html/bigeye" + "?current_city_id=" + current_city_id;
                Intent intent = new Intent(mContext, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webview_title", "优惠活动");
                bundle.putString("webview_url", promotionUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 底部 和 右上角按钮
     */
    private void initNavButtons() {
        // All five bottom buttons share the activity's onClick, which checks login and then calls
        // setBtnFragment.
        mBtnReceiveOrder = (Button) findViewById(R.id.btn_receive_order);
        mBtnPlaceOrder = (Button) findViewById(R.id.btn_place_order);
        mBtnPlaceOrderBuy = (Button) findViewById(R.id.btn_place_order_buy);
        mBtnTGMall = (Button) findViewById(R.id.btn_tgmall);
        mBtnBangBan = (Button) findViewById(R.id.btn_bang_ban);

        mBtnReceiveOrder.setOnClickListener(this);
        mBtnPlaceOrder.setOnClickListener(this);
        mBtnPlaceOrderBuy.setOnClickListener(this);
        mBtnTGMall.setOnClickListener(this);
        mBtnBangBan.setOnClickListener(this);

    }

    /**
     * 加载右上角的布局为接单的子菜单布局
     */
    private void initReceiveOrderSubMenu() {
        // Binds the shipper sub-menu of nearby orders, pending orders and performance. Its bar
        // stays hidden until setReceiveOrderSubMenu(true) shows it.
        mRlytReceiverOrderMenuBar = (RelativeLayout) findViewById(R.id.rl_receive_order_menu_bar);
        mBtnSubReceiveOrder = (Button) findViewById(R.id.btn_sub_receive_order);        //附近接单
        mBtnNotCompletedOrder = (Button) findViewById(R.id.btn_not_completed_order);    //待办
        mIvReceiveOrderLine = (ImageView) findViewById(R.id.iv_receive_order_line);
        mIvNotCompletedOrderLine = (ImageView) findViewById(R.id.iv_not_completed_order_line);
        mIvStopWork = (ImageView) findViewById(R.id.tv_stop_work);
        mBtnShipperPerformance = (Button) findViewById(R.id.btn_shipper_performance);    //业绩
        mIvShipperPerformance = (ImageView) findViewById(R.id.iv_shipper_performance);
        // Status 1 means the shipper has stopped work, so the stop-work icon is hidden. Any other
        // status shows it.
        if (mIntWorkStatus == 1) {
            mIvStopWork.setVisibility(View.GONE);
        } else {
            mIvStopWork.setVisibility(View.VISIBLE);
        }
        // All three sub-tabs follow the same steps: ignore a tap on the tab already selected,
        // refresh the pending count, move the underline and selection, then swap their fragment
        // into the content frame.
        mBtnSubReceiveOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnSubReceiveOrder.isSelected()) {
                    return;
                }
                //请求一次待办订单数量
                updateUnCompletedOrderCount();
                mIvReceiveOrderLine.setVisibility(View.VISIBLE);
                mIvNotCompletedOrderLine.setVisibility(View.INVISIBLE);
                mIvShipperPerformance.setVisibility(View.INVISIBLE);
                mBtnSubReceiveOrder.setSelected(true);
                mBtnNotCompletedOrder.setSelected(false);
                mBtnShipperPerformance.setSelected(false);
                if (mReceiveOrderFragment == null) {
                    mReceiveOrderFragment = new ReceiveOrderFragment();
                }
                Bundle bundle = new Bundle();
                // The current work status is passed as an argument on each switch, so the fragment
                // starts with the status known at that moment.
                bundle.putInt("work_status", mIntWorkStatus);
                mReceiveOrderFragment.setArguments(bundle);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.id_content, mReceiveOrderFragment, "ReceiveOrderFragment");
                fragmentTransaction.commit();
            }
        });
        mBtnNotCompletedOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnNotCompletedOrder.isSelected()) {
                    return;
                }
                //请求一次待办订单数量
                updateUnCompletedOrderCount();
                mIvNotCompletedOrderLine.setVisibility(View.VISIBLE);
                mIvReceiveOrderLine.setVisibility(View.INVISIBLE);
                mIvShipperPerformance.setVisibility(View.INVISIBLE);
                mBtnNotCompletedOrder.setSelected(true);
                mBtnSubReceiveOrder.setSelected(false);
                mBtnShipperPerformance.setSelected(false);
                if (mNotCompletedOrderFragment == null) {
                    mNotCompletedOrderFragment = new NotCompletedOrderFragment();
                }
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.id_content, mNotCompletedOrderFragment, "NotCompletedOrderFragment");
                fragmentTransaction.commit();
            }
        });
        mBtnShipperPerformance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnShipperPerformance.isSelected()) {
                    return;
                }
                //请求一次待办订单数量
                updateUnCompletedOrderCount();
                mIvShipperPerformance.setVisibility(View.VISIBLE);
                mIvNotCompletedOrderLine.setVisibility(View.INVISIBLE);
                mIvReceiveOrderLine.setVisibility(View.INVISIBLE);
                mBtnShipperPerformance.setSelected(true);
                mBtnSubReceiveOrder.setSelected(false);
                mBtnNotCompletedOrder.setSelected(false);
                if (mShipperPerformanceFragment == null) {
                    mShipperPerformanceFragment = new ShipperPerformanceFragment();
                }
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.id_content, mShipperPerformanceFragment, "ShipperPerformanceFragment");
                fragmentTransaction.commit();
            }
        });
        // Tapping the icon asks the server to switch this shipper off duty.
        mIvStopWork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stop_work();
            }
        });
    }

    private void stop_work() {
        String url = Constant.URL.GOODS_SWITCH_SHIPPER_STAT;
        Map<String, Object> map = new HashMap<>();
        // Requests status 1, the stopped state. The reply decides whether the view changes or a
        // warning dialog appears.
        map.put("shipping_status", 1);
        RequestApi.postCommon(mContext, url, map, new SimpleResultListener<ShipperStatBean>() {
            @Override
            public void onSuccess(ShipperStatBean data) {

                // Only a confirmed status of 1 updates the cached status and hides the icon. Any
                // other returned value leaves everything unchanged.
                if ( data.getShipping_status()==1){
                    PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.SHIPPER_STATUS, data.getShipping_status());
                    mIntWorkStatus =  data.getShipping_status();
                    // If the nearby tab is showing, that fragment refreshes in place. Otherwise
                    // the nearby tab's click handler runs, which switches to it and reloads it.
                    if (mBtnSubReceiveOrder.isSelected()) {
                        mIvStopWork.setVisibility(View.INVISIBLE);// 停工成功后，我的按钮下方图片消失
                        mReceiveOrderFragment.refresh();
                    } else {
                        mIvStopWork.setVisibility(View.GONE);// 停工成功后，我的按钮下方图片消失
                        mBtnSubReceiveOrder.callOnClick();
                    }
                }

            }

            @Override
            public void onSuccess(int code, String msg) {
                if (mOffDutyErrorDlg == null) {
                    mOffDutyErrorDlg = new OffDutyErrorDialog(mContext);
                }
                mOffDutyErrorDlg.init("捎货提醒您", "你还有未完成的订单,赶快处理吧。");
                mOffDutyErrorDlg.setButtonText("取消", "查看订单");
                mOffDutyErrorDlg.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void dialog(Bundle bundle) {
                        mBtnNotCompletedOrder.callOnClick();
                        mOffDutyErrorDlg.hide();
                    }

                    @Override
                    public void cancel(String result) {
                    }
                });
                mOffDutyErrorDlg.show();
            }

            @Override
            public void onFailure(String error_msg) {
            }

            @Override
            public void onException(String error_msg) {

            }
        }, new ShipperStatBean());
    }

    /**
     * 设置“接单”的子菜单布局
     *
     * @param isShown
     */
    private void setReceiveOrderSubMenu(boolean isShown) {
        // When shown, it resets the sub-menu to the nearby tab and commits its own transaction
        // putting the receive fragment in the content frame. When hidden, it only hides the bar
        // and leaves the content untouched.
        if (isShown) {
            mRlytReceiverOrderMenuBar.setVisibility(View.VISIBLE);
            mBtnSubReceiveOrder.setSelected(true);
            mBtnNotCompletedOrder.setSelected(false);
            mBtnShipperPerformance.setSelected(false);
            mIvReceiveOrderLine.setVisibility(View.VISIBLE);
            mIvNotCompletedOrderLine.setVisibility(View.INVISIBLE);
            mIvShipperPerformance.setVisibility(View.INVISIBLE);
            if (mReceiveOrderFragment == null) {
                mReceiveOrderFragment = new ReceiveOrderFragment();
            }
            //插入附近的抢单列表 Fragment
            fragmentTransaction = fragmentManager.beginTransaction();
            // The place and purchase fragments are removed explicitly in the same transaction
            // before the replace.
            if (mPlaceOrderFragment != null) {
                fragmentTransaction.remove(mPlaceOrderFragment);
            }
            if (mPlaceBuyOrderFragment != null) {
                fragmentTransaction.remove(mPlaceBuyOrderFragment);
            }
            fragmentTransaction.replace(R.id.id_content, mReceiveOrderFragment, "ReceiveOrderFragment");
            fragmentTransaction.commit();
        } else {
            //隐藏右上角整个子菜单
            mRlytReceiverOrderMenuBar.setVisibility(View.GONE);
        }
    }

    /**
     * 点击底部按钮分别切换到不同的布局
     *
     * @param ResId
     */
    private void setBtnFragment(int ResId) {
        // Each branch returns early if its button is already selected. It then moves the
        // selection, hides or shows the sub-menu, checks login, and swaps fragments in a
        // transaction begun here.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // In this branch the receive fragment is committed by setReceiveOrderSubMenu before the
        // login check, so even a logged-out user ends up with it in the frame before being sent to
        // log in.
        if (ResId == R.id.btn_receive_order) {
            if (mBtnReceiveOrder.isSelected()) {
                return;
            }
            mBtnReceiveOrder.setSelected(true);
            mBtnPlaceOrder.setSelected(false);
            mBtnPlaceOrderBuy.setSelected(false);
            mBtnBangBan.setSelected(false);
            mBtnTGMall.setSelected(false);
            setReceiveOrderSubMenu(true);
            if (!mIsLogin) {
                ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                return;
            }

        } else if (ResId == R.id.btn_place_order) {
            if (mBtnPlaceOrder.isSelected()) {
                return;
            }
            setReceiveOrderSubMenu(false);
            mBtnReceiveOrder.setSelected(false);
            mBtnPlaceOrder.setSelected(true);
            mBtnPlaceOrderBuy.setSelected(false);
            mBtnBangBan.setSelected(false);
            mBtnTGMall.setSelected(false);
            if (!mIsLogin) {
                ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                return;
            }
            if (mPlaceOrderFragment == null) {
                mPlaceOrderFragment = new PlaceOrderFragment();
            }
            if (mPlaceBuyOrderFragment != null) {
                fragmentTransaction.remove(mPlaceBuyOrderFragment);
            }
            if (mBangBanFragment != null) {
                fragmentTransaction.remove(mBangBanFragment);
            }

            // An empty order id opens a blank order form. PlaceOrderAgain passes a real id
            // instead.
            Bundle bundle = new Bundle();
            bundle.putString("order_id", "");
            mPlaceOrderFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.id_content, mPlaceOrderFragment, "PlaceOrderFragment");
            // commitAllowingStateLoss lets the switch go through even after the activity has saved
            // its state, as when a broadcast arrives while this screen is stopped.
            fragmentTransaction.commitAllowingStateLoss();
            if (PreferencesUtils.getBoolean(mContext, "noraml_user_guide_popup", false)) {
                ShowGuidePopupDialog("guide_normal_user");
            }
            PreferencesUtils.putBoolean(mContext, "noraml_user_guide_popup", false);

        } else if (ResId == R.id.btn_place_order_buy) {
            if (mBtnPlaceOrderBuy.isSelected()) {
                return;
            }
            setReceiveOrderSubMenu(false);
            mBtnReceiveOrder.setSelected(false);
            mBtnPlaceOrder.setSelected(false);
            mBtnPlaceOrderBuy.setSelected(true);
            mBtnBangBan.setSelected(false);
            mBtnTGMall.setSelected(false);
            if (!mIsLogin) {
                ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                return;
            }
            if (mPlaceOrderFragment != null) {
                fragmentTransaction.remove(mPlaceOrderFragment);
            }
            if (mPlaceBuyOrderFragment == null) {
                mPlaceBuyOrderFragment = new PlaceBuyOrderFragment();
            }
            if (mBangBanFragment != null) {
                fragmentTransaction.remove(mBangBanFragment);
            }
            fragmentTransaction.replace(R.id.id_content, mPlaceBuyOrderFragment, "PlaceBuyOrderFragment");
            fragmentTransaction.commitAllowingStateLoss();
            // Same one-time guide pattern as place-order, keyed on the purchase guide flag.
            if (PreferencesUtils.getBoolean(mContext, "place_buyorder_guide_popup", false)) {
                ShowGuidePopupDialog("guide_place_buyorder");
            }
            PreferencesUtils.putBoolean(mContext, "place_buyorder_guide_popup", false);

        } else if (ResId == R.id.btn_tgmall) {
            // The mall opens in a separate activity, so no bottom-button selection changes. A
            // stored mall user id opens it directly. Otherwise, if an account is stored,
            // getShopInfo logs in first and handler message 17 opens it. With neither, nothing
            // happens.
            if (mIsLogin) {
                System.out.println("获取到的商城数据" + PreferencesUtils.getString(MainActivity.this, Constant.PrefrencesPt.USER_ACCOUNT));
                if (!CommonUtil.isEmpty(user.getUserId())) {
                    startActivity(new Intent(mContext, ShoppingHomeActivity.class));
                } else if (!CommonUtil.isEmpty(PreferencesUtils.getString(MainActivity.this, Constant.PrefrencesPt.USER_ACCOUNT)))
                    getShopInfo(PreferencesUtils.getString(MainActivity.this, Constant.PrefrencesPt.USER_ACCOUNT), PreferencesUtils.getString(MainActivity.this, "goods_uid"));

            } else {
                ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);

            }

        } else if (ResId == R.id.btn_bang_ban) {
            if (mBtnBangBan.isSelected()) {
                return;
            }
            setReceiveOrderSubMenu(false);
            mBtnReceiveOrder.setSelected(false);
            mBtnPlaceOrder.setSelected(false);
            mBtnPlaceOrderBuy.setSelected(false);
            mBtnBangBan.setSelected(true);
            mBtnTGMall.setSelected(false);
            if (!mIsLogin) {
                ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                return;
            }

            if (mPlaceOrderFragment != null) {
                fragmentTransaction.remove(mPlaceOrderFragment);
            }

            if (mPlaceBuyOrderFragment != null) {
                fragmentTransaction.remove(mPlaceBuyOrderFragment);
            }

            // Unlike place-order, the errand fragment gets no arguments before it is shown.
            if (mBangBanFragment == null) {
                mBangBanFragment = new BangBanFragment();
            }

            fragmentTransaction.replace(R.id.id_content, mBangBanFragment, "BangBanFragment");
            fragmentTransaction.commitAllowingStateLoss();
            if (PreferencesUtils.getBoolean(mContext, "place_bangban_guide_popup", false)) {
                ShowGuidePopupDialog("guide_place_bangban_order");
            }
            PreferencesUtils.putBoolean(mContext, "place_bangban_guide_popup", false);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Each of these helpers binds its own group of views, and later code in this method relies
        // on them, for example setDefaultFragment using the buttons bound by initNavButtons.
        initNavButtons();
        initLeftDrawerButtons();
        initReceiveOrderSubMenu();

        mTvMsgCount = (TextView) findViewById(R.id.tv_msg_count);
        mLlytSelectCity = (LinearLayout) findViewById(R.id.ll_select_city);
        mTvCityName = (TextView) findViewById(R.id.tv_city_name);
        // Shows the cached city name, or the built-in default name if none is stored, until
        // loadOpenCity replaces it.
        String currentCity = PreferencesUtils.getString(mContext, "DefaultCity", "台州市");
        mTvCityName.setText(currentCity);
        mFlytMessage = (FrameLayout) findViewById(R.id.fl_message);
        mIvMe = (ImageView) findViewById(R.id.iv_me);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        rl_main_activity = (RelativeLayout) findViewById(R.id.main_activity);
        ll_order_status_notify = (LinearLayout) findViewById(R.id.ll_order_status_notify);
        tv_order_message = (TextView) findViewById(R.id.tv_order_message);
        order_status_nofiy_close = (ImageView) findViewById(R.id.order_status_notify_close);
        order_status_nofiy_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon calls onFinish directly to hide the banner at once. The countdown
                // keeps running and calls onFinish again when it ends, which only hides the banner
                // again.
                mSafeCountTimer.onFinish();
            }
        });
        // Fires onFinish 15 s after start. The 5 s ticks do nothing.
        mSafeCountTimer = new SafeCountTimer(15000, 5000);

        mLlytSelectCity.setOnClickListener(this);
        mFlytMessage.setOnClickListener(this);
        mIvMe.setOnClickListener(this);
    }


    private void showPriPrivacy() {
        // Returns without a dialog when the first-notice flag is "1".
        if(user.isFirstNotice().equals("1")){
          return;
        }

        SubmitDialog submitDialog = new SubmitDialog(MainActivity.this, "9", "");

        Window dialogWindow = submitDialog.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Same sizing as the update dialog, but with a 60 dp margin.
        dialogWindow.setLayout(dm.widthPixels - CommonUtil.dp2px(MainActivity.this, 60), WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        submitDialog.showDialog();
    }

    //动态申请相机、麦克风、写权限
    private void requestPermission() {
        // The request is skipped below Android 6.0 (API 23), where permissions are granted at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, VIDEO_PERMISSIONS, VIDEO_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry opens the go-to-settings dialog and shows a toast. For example, results
        // of granted, denied, granted, granted stop the loop at the second entry.
        if (requestCode == VIDEO_PERMISSIONS_CODE) {
            if (grantResults.length == VIDEO_PERMISSIONS.length) {  // 请求权限结果
                boolean permissionGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }

                }
                if (!permissionGranted) {  // 权限被拒绝
                    showDialog();
                    CommonUtil.toast("请求权限被拒绝", mContext);
                }
            } else {
                CommonUtil.toast("已授权", mContext);
            }
        }
    }

    private void showDialog() {
        // The dialog cannot be dismissed by tapping outside it. Yes opens this app's system
        // settings page, and No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("录像需要相机、录音和读写权限，是否去设置？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToAppSetting();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();//取消弹出框
            }
        }).setCancelable(false).show();
    }


    /**
     * The request code, matched in onRequestPermissionsResult.
     */
    private static final int VIDEO_PERMISSIONS_CODE = 1;
    /**
     * Four permissions asked for together. onRequestPermissionsResult compares the result count
     * against this array's length.
     */
    private final static String[] VIDEO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    // 跳转到权限设置界面
    private void goToAppSetting() {
        // Opens the system details page for this package, where the user can grant the permissions
        // by hand.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 重置个人用户信息
     */
    private void resetUserInfo() {
        // The logged-in branch writes into mUserInfo and reads its level, so it requires a
        // successful loadUserInfo first. onActivityResult guards its call for that reason.
        getUserStatus();
        if (mIsLogin) {
            String avatar = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_LOGO, "");
            String nickname = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NICKNAME, "");
            String mobilePhone = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_MOBILEPHONE, "");
            String signature = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_SIGNATURE, "");
            String sex = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_GENDER, "");
            mUserInfo.avator = avatar;
            mUserInfo.nick = nickname;
            mUserInfo.phone = mobilePhone;
            mUserInfo.signature = signature;
            // An empty or "保密" gender maps to 0, "男" maps to 1, and any other text maps to 2.
            if ("".equals(sex) || "保密".equals(sex)) {
                mUserInfo.sex = 0;
            } else if ("男".equals(sex)) {
                mUserInfo.sex = 1;
            } else {
                mUserInfo.sex = 2;
            }
            if (!TextUtils.isEmpty(avatar)) {
                // Loads the avatar at high priority, cropped to a circle, with the default icon
                // shown while loading and on error.
                Picasso.with(mContext)
                        .load(avatar)
                        .placeholder(R.drawable.default_user_icon)
                        .error(R.drawable.default_user_icon)
                        .priority(Picasso.Priority.HIGH)
                        .transform(new PicassoCircleTransform())
                        .into(mCivAvatar);
            } else {
                mCivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));
            }

            // The rest label appears for any nonzero work status.
            if (mIntWorkStatus == 0) {
                mTvRestState.setVisibility(View.GONE);
            } else {
                mTvRestState.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(nickname)) {
                mTvNickName.setText(nickname);
            } else {
                mTvNickName.setText("无昵称");
            }
            mTvPhone.setText(mobilePhone);
            mLlytNickPhone.setVisibility(View.VISIBLE);
            mTvLoginRegister.setVisibility(View.GONE);
            try {
                // Shippers see the check-info label on the apply button, and everyone else sees
                // the apply label.
                if (mStrUserType != null || !"null".equals(mStrUserType)) {
                    if (calBitValInPos(Integer.parseInt(mStrUserType), 1) == 1) {
                        mBtnApply.setText(getResources().getString(R.string.check_takegoodsman_info));
                    } else {
                        mBtnApply.setText(getResources().getString(R.string.apply_for_ixvario_man));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLlMeLevel.setVisibility(View.VISIBLE);
            // Falls back to the normal level icon when the server sent no icon address.
            if (!TextUtils.isEmpty(mUserInfo.level.icon)) {
                ImageLoaderUtils.displayImage(mUserInfo.level.icon, mIvMeLevel, R.drawable.icon_user_level_normal);
            } else {
                mIvMeLevel.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_level_normal));
            }
            mTvMeLevel.setText(mUserInfo.level.title);
        } else {
            // Logged out: the drawer resets to the default avatar and the login/register prompt.
            mCivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));
            mTvRestState.setVisibility(View.GONE);
            mLlytNickPhone.setVisibility(View.GONE);
            mTvLoginRegister.setVisibility(View.VISIBLE);
            mLlMeLevel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back event is consumed here. Only the first key-down (repeat count 0) acts, so
        // holding the key does not trigger the exit repeatedly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitApp();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void exitApp() {
        LogUtils.e("exitApp");
        // A first press shows the exit dialog and arms isExit for 3 s. A second press within that
        // window, whether it reaches the dialog's key listener or this method, hides the dialog
        // and exits the app.
        if (!isExit) {
            isExit = true;
            ToastUtils.showExitDialog(mContext);
            ToastUtils.mExitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                            LogUtils.e("ExitDialog onKey");
                            if (isExit) {
                                ToastUtils.hideExitDialog();
                                TGApplication.getInstance().appExit(MainActivity.this);
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            // After 3000 ms, mHandler clears isExit, so a later press starts the cycle again.
            mHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
            ToastUtils.hideExitDialog();
            TGApplication.getInstance().appExit(this);
        }
    }

    /**
     * Static, so the flag is shared by every instance of this activity.
     */
    private static boolean isExit = false;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the message listener added in onResume and pops this activity from the chat
        // helper's stack, keeping both paired with onResume.
        ChatClient.getInstance().chatManager().removeMessageListener(messageListener);
        DemoHelper.getInstance().popActivity(this);
    }

    private void loginEMChange() {
        String username = PreferencesUtils.getString(mContext, "gcm_username");
        String password = PreferencesUtils.getString(mContext, "gcm_password");
        // Logs in to the chat service only if a stored username is present. On success it adds the
        // connection listener that watches for forced disconnects. Errors are ignored.
        if (username != null && username.length() > 0) {
            ChatClient.getInstance().login(username, password, new com.hyphenate.helpdesk.callback.Callback() {
                @Override
                public void onSuccess() {
                    Log.e("main", "登陆聊天服务器成功！");
                    connectionListener = new MyConnectionListener();
                    ChatClient.getInstance().addConnectionListener(connectionListener);
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers with the chat helper and adds the message listener each time the screen
        // returns. onStop undoes both.
        DemoHelper.getInstance().pushActivity(this);
        ChatClient.getInstance().chatManager().addMessageListener(messageListener);
        //每次回到主页就刷新未完成订单的数量
        if (mIsLogin) {
            // Only shippers refresh the pending-order count when the screen comes back.
            String userType = mStrUserType;
            if (userType != null || !"null".equals(userType)) {
                if (calBitValInPos(Integer.parseInt(mStrUserType), 1) == 1) {
                    updateUnCompletedOrderCount();
                }
            }
        }
        LogUtils.e(" MainActivity onResume");
        // A message returned here has already been marked read, so the refreshUI call inside
        // ShowPopNotifyMessage does not show it a second time.
        ShowPopNotifyMessage(getLastUnReadOrderMessage());
        updateUnreadLabel();
        //登记当前处于前台的Activity
        ((TGHXSDKHelper) TGHXSDKHelper.getInstance()).pushActivity(MainActivity.this);
    }

    /**
     * 获取最后一条未读的配送订单消息，用于弹出提醒
     */
    private EMMessage getLastUnReadOrderMessage() {
        // Scans each conversation's last message for one with type 9 and voice 3 or 4. The first
        // such message ends the scan: it is returned and marked read if it was unread, and null is
        // returned if it was already read.
        if (PreferencesUtils.getBoolean(this, "login_status", false)) {
            Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
            for (EMConversation conversation : conversationMap.values()) {
                EMMessage liveMessage = conversation.getLastMessage();
                if (liveMessage == null) {    // a conversation whose history was cleared
                    continue;
                }
                int msgType = liveMessage.getIntAttribute("type", 0);
                if (msgType == 9) {
                    int orderCmd = liveMessage.getIntAttribute("voice", 0);
                    if (orderCmd == 3 || orderCmd == 4) {
                        if (liveMessage.isUnread()) {
                            liveMessage.setUnread(false);
                            return liveMessage;
                        } else {
                            return null;
                        }
                    }
                }
            }

        }
        return null;
    }

    @Override
    protected void onDestroy() {
        ToastUtils.hiddenTextToast();
        // Unregisters the receiver added in onCreate before the superclass teardown, then removes
        // the chat connection listener and cancels the privacy timer.
        unregisterReceiver(PlaceOrderAgainReceiver);
        super.onDestroy();
        if (connectionListener != null) {
            ChatClient.getInstance().removeConnectionListener(connectionListener);
        }
        if (timer != null)
            timer.cancel();
    }

    /**
     * 加载配置文件数据
     */
    private void loadServerConst() {
        // Caches server constants in preferences under "common_const_*" keys. Other code reads
        // them later, such as the mall base URL used by the invite link.
        Map<String, Object> map = new HashMap<>();
        RequestApi.loadServerConst(this, Constant.URL.GOODS_COMMON_CONSTS, map, new SimpleResultListener<CommonConstsBean>() {
            @Override
            public void onSuccess(CommonConstsBean data) {
                //保存配置文件数据到本地

                //保险最小金额
                PreferencesUtils.putInt(MainActivity.this, "common_const_insure_min", data.getInsure_min());
                //保险最大金额
                PreferencesUtils.putInt(MainActivity.this, "common_const_insure_max", data.getInsure_max());
                //保证金最大金额
                PreferencesUtils.putFloat(MainActivity.this, "common_const_vouch_max", data.getVouch_max());
                //保险费率
                PreferencesUtils.putFloat(MainActivity.this, "common_const_insure_rate", data.getInsure_rate());
                //默认保险金额
                PreferencesUtils.putInt(MainActivity.this, "common_const_insure_default", data.getInsure_default());
                //默认小费
                PreferencesUtils.putInt(MainActivity.this, "common_const_tip_default", data.getTip_default());
                //最大小费数
                PreferencesUtils.putInt(MainActivity.this, "common_const_tip_max", data.getTip_max());
                // 商城地址
                PreferencesUtils.putString(MainActivity.this, "common_const_cloud_mall_url", data.getCloud_business_url());
                //备注项数据
                PreferencesUtils.putArrayList(MainActivity.this, "common_const_remark_items", data.getRemark_items());
                //在线客服地址
                PreferencesUtils.putString(MainActivity.this, "common_cons_online_service", data.getOnline_service());
            }

            @Override
            public void onSuccess(int code, String message) {
                // A message-only reply is shown as a toast when it is not empty. Failures and
                // exceptions are ignored.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showTextToast(mContext, message);
                }
            }

            @Override
            public void onFailure(String error_msg) {
            }

            @Override
            public void onException(String error_msg) {
            }
        }, new CommonConstsBean());
    }

    /**
     * 获取用户信息, 并将用户信息保存到本地并加载到左侧菜单中
     */
    private void loadUserInfo(final boolean isShowDrawerLayout) {
        // Sends device and app version details and receives the full user profile, which is copied
        // to preferences. The flag selects between the drawer-opening path (header tap) and the
        // startup path.
        try {
            Map<String, Object> maps = new HashMap<String, Object>();
            String device_mode = ZTDeviceInfo.getInstance().getDeviceModel();
            String app_version = ZTDeviceInfo.getInstance().getAppVersionName();
            String device_version = ZTDeviceInfo.getInstance().getOsVersion();
            maps.put("app_version", app_version);
            maps.put("device_name", "Android");
            maps.put("device_version", device_version);
            maps.put("device_mode", device_mode);
            RequestApi.postCommon(mContext, Constant.URL.GOODS_USER_INFO, maps, new SimpleResultListener<UserInfo>() {
                @Override
                public void onSuccess(UserInfo data) {
                    if (data == null) {
                        return;
                    }
                    mUserInfo = data;
                    LogUtils.e(data.toString());
                    UserUtils.fillUser(mContext, data);
                    /**************** 保存默认行业 *******************/
                    String industry = data.user_default_industry_title;
                    int industry_id = 0;
                    // Finds the id of the industry whose title equals the default industry title.
                    // If none matches, 0 is saved along with the title.
                    for (int i = 0; i < data.user_industries.size(); i++) {
                        if (industry.equals(data.user_industries.get(i).getTitle())) {
                            industry_id = data.user_industries.get(i).getIndustry_id();
                            break;
                        }
                    }
                    PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.USER_DEFAULT_INDUSTRY_ID, industry_id);
                    PreferencesUtils.putString(mContext, Constant.PrefrencesPt.USER_DEFAULT_INDUSTRY, industry);
                    //保存用户类型USER_TYPE
                    PreferencesUtils.putString(mContext, Constant.PrefrencesPt.USER_TYPE, data.user_type);
                    //保存抢单状态
                    PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.SHIPPER_STATUS, data.shipping_status);
                    //是否被封号
                    PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.SHIPPER_FORBIDDEN_STATUS, data.forbidden_status);
                    //保存用户等级ID
                    PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.USER_LEVEL_ID, data.level.id);
                    LogUtils.e("forbidden_status" + data.forbidden_status+data.forbidden_tips);
                    //保存封号原因
                    PreferencesUtils.putString(mContext,Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS,data.forbidden_tips);

                    if (isShowDrawerLayout) {
                        // mStrUserType still holds the earlier type here, so the fragment is
                        // rebuilt only when the type changed. The getUserStatus call then loads
                        // the new type from the preference saved above, before setDefaultFragment
                        // uses it.
                        if (!mStrUserType.equals(data.user_type)) {    //如果用户类型，没有更变的话，就不用刷新Fragment和重置菜单了
                            if (calBitValInPos(Integer.parseInt(data.user_type), 1) == 1) {
                                mBtnReceiveOrder.setVisibility(View.VISIBLE);
                                getUserStatus();
                                setDefaultFragment();
                            } else {
                                getUserStatus();
                                setDefaultFragment();
                            }
                        }
                        resetUserInfo();            //重置菜单
                        // The drawer opens only after the refreshed profile has been applied to
                        // its views.
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                        if (mIsLogin) {
                            if (mStrUserType != null || !"null".equals(mStrUserType)) {
                                if (calBitValInPos(Integer.parseInt(mStrUserType), 1) != 1) {    //普通用户
                                    if (PreferencesUtils.getBoolean(mContext, "apply_shipper_guide_popup", false)) {
                                        ShowGuidePopupDialog("guide_apply_shipper");
                                    }
                                    PreferencesUtils.putBoolean(mContext, "apply_shipper_guide_popup", false);
                                }
                            }
                        }
                    } else {
                        // The startup path builds the default fragment. On Android 6.0 and later
                        // it also asks for the overlay permission if it is missing, and the result
                        // comes back through onActivityResult with PERMISSION_SETTING_REQ_CODE.
                        getUserStatus();
                        setDefaultFragment();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(mContext)) {
                                PermissionUtils.showMessageOkCancel(activity, "需要您开启顶层窗口提醒以收到新订单提醒。现在去设置", "去设置", "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                        activity.startActivityForResult(intent, PermissionUtils.PERMISSION_SETTING_REQ_CODE);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onException(String e) {
                }

                @Override
                public void onFailure(String error_msg) {
                    // A failure shows its message as a toast. An exception is ignored.
                    ToastUtils.showTextToast(mContext, error_msg);
                }
            }, new UserInfo());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserStatus() {
        // When a preference is missing, work status defaults to 0 and type to "0". The activity
        // static must already be set.
        mIsLogin = PreferencesUtils.getBoolean(MainActivity.activity, "login_status");
        mIntWorkStatus = PreferencesUtils.getInt(MainActivity.activity, Constant.PrefrencesPt.SHIPPER_STATUS, 0);
        mStrUserType = PreferencesUtils.getString(MainActivity.activity, Constant.PrefrencesPt.USER_TYPE, "0");
    }

    private void ShowGuidePopupDialog(String layoutName) {
        // One dialog is kept and its content swapped to the named layout on each call.
        if (mGuidPopupDialog == null) {
            mGuidPopupDialog = new GuidePopupDialog(mContext);
        }
        mGuidPopupDialog.setContentView(layoutName);
        mGuidPopupDialog.show();
    }


    /**
     * Added in onResume and removed in onStop, so it only updates the badge while the screen is
     * visible.
     */
    ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(final List<com.hyphenate.chat.Message> messages) {
            //收到消息
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread. This badge text comes from the help-desk client's own
                    // unread count, while updateUnreadLabel counts messages in the chat
                    // conversations.
                    int unReadMsgCountTotal = ChatClient.getInstance().chatManager().getUnreadMsgsCount();
                    mTvMsgCount.setText(String.valueOf(unReadMsgCountTotal));
                    if (EasyUtils.isAppRunningForeground(MainActivity.this)) {
                        //发送一条通知
                        DemoHelper.getInstance().getNotifier().onNewMesg(messages);
                    }
                }
            });
        }

        @Override
        public void onCmdMessage(List<com.hyphenate.chat.Message> messages) {
            //收到透传消息
        }

        @Override
        public void onMessageSent() {
        }

        @Override
        public void onMessageStatusUpdate() {
            //消息状态变动
        }
    };

    /**
     * 刷新未读消息数标签
     */
    public void updateUnreadLabel() {
        // A count of 0 hides the badge instead of showing "0". Otherwise the badge shows the
        // total.
        int count = getUnreadMsgCountTotal();
        LogUtils.e("unReadMsgCountTotal=" + count);
        if (count != 0) {
            mTvMsgCount.setText(String.valueOf(count));
            mTvMsgCount.setVisibility(View.VISIBLE);
        } else {
            mTvMsgCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新一次待办订单数量
     */
    public void updateUnCompletedOrderCount() {
        try {
            String url = Constant.URL.GOODS_ORDER_MINE;
            Map<String, Object> maps = new HashMap<>();
            // Asks for only one order (size 1) with statuses 3 and 4 and type 4. Only the pending
            // total and the cancel time limit in the reply are used.
            maps.put("stat", "3,4");
            maps.put("type", "4");
            maps.put("size", 1);
            maps.put("from", 0);
            maps.put("last", 0);
            RequestApi.postCommon(mContext, url, maps, new SimpleResultListener<AdditionalInfoInOrderList>() {
                                      @Override
                                      public void onSuccess(AdditionalInfoInOrderList data) {
                                          // The pending tab label shows the server's count, for
                                          // example "待办(3)".
                                          mBtnNotCompletedOrder.setText("待办(" + data.getWait_do_num() + ")");
                                          PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, data.getLeave_cancel_time());
                                      }

                                      @Override
                                      public void onSuccess(int code, String msg) {
                                      }

                                      @Override
                                      public void onFailure(String error_msg) {
                                      }

                                      @Override
                                      public void onException(String error_msg) {
                                      }
                                  }
                    , new AdditionalInfoInOrderList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first paragraph of the message's body attribute in the banner and starts the 15 s
     * countdown that hides it. Calling start again restarts the countdown.
     */
    private void ShowPopNotifyMessage(EMMessage liveMessage) {
        if (liveMessage != null) {
            String msgBody = liveMessage.getStringAttribute("body", "");
            // The body is split on a blank line and the first paragraph's line breaks become
            // spaces. For example, "A\nB\n\nC" is shown as "A B".
            String[] split = msgBody.split("\n\n");
            if (split.length > 0) {
                tv_order_message.setText(split[0].replace("\n", " "));
            }
            ll_order_status_notify.setVisibility(View.VISIBLE);
            mSafeCountTimer.start();
            refreshUI(liveMessage);
        }

    }

    /**
     * 获取未读消息数
     *
     * @return
     */
    public int getUnreadMsgCountTotal() {
        // Counts each unread message in every loaded conversation, and returns 0 when the user is
        // not logged in.
        int unreadMsgCountTotal = 0;
        if (PreferencesUtils.getBoolean(this, "login_status", false)) {
            Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
            for (EMConversation conversation : conversationMap.values()) {
                List<EMMessage> liveMessages = conversation.getAllMessages();
                for (EMMessage liveMessage : liveMessages) {
                    if (liveMessage.isUnread()) {
                        unreadMsgCountTotal = unreadMsgCountTotal + 1;
                    }
                }
            }
            return unreadMsgCountTotal;
        } else {
            return unreadMsgCountTotal;
        }
    }

    /**
     * 刷新文字和图片显示
     *
     * @param emMessage
     */
    private void refreshUI(final EMMessage emMessage) {
        // Posts its work to the UI thread. Voice 3 or 4 pops up only while the message is still
        // unread, and marks it read first so the same message is not shown again.
        LogUtils.e("refreshUI message=" + emMessage.getBody().toString());
        runOnUiThread(new Runnable() {
            public void run() {
                int cmd = emMessage.getIntAttribute("voice", 0);
                if (cmd == 3 || cmd == 4) {
                    // 只弹出未读的消息，已读的已经展示过
                    if (emMessage.isUnread()) {
                        emMessage.setUnread(false);
                        ShowPopNotifyMessage(emMessage);
                    }
                }else if (cmd ==2) {
                    emMessage.getStringAttribute("orderid", "");
                }
                // The unread badge is refreshed whichever branch ran.
                updateUnreadLabel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reloads login state before each click, because login may have changed in another screen.
        getUserStatus();
        switch (id) {
            case R.id.btn_receive_order:
                if (mIsLogin) {
                    setBtnFragment(id);
                    //刷新待办订单数量
                    updateUnCompletedOrderCount();
                } else {
                    ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                    return;
                }
                break;
            case R.id.btn_place_order:
                if (mIsLogin) {
                    setBtnFragment(id);
                } else {
                    ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                    return;
                }
                break;
            case R.id.btn_place_order_buy:
                if (mIsLogin) {
                    setBtnFragment(id);
                } else {
                    ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                    return;
                }
                break;
            // The mall button goes straight to setBtnFragment, which does its own login check.
            case R.id.btn_tgmall:
                setBtnFragment(id);
                break;
            case R.id.btn_bang_ban:
                if (mIsLogin) {
                    setBtnFragment(id);
                } else {
                    ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                    return;
                }
                break;
            case R.id.iv_me:
                if (mIsLogin) {
                    // The drawer opens only after the user info reply arrives, through
                    // loadUserInfo(true).
                    loadUserInfo(true);
                } else {
                    ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                    return;
                }
                break;
            case R.id.ll_select_city:
                if (mIsLogin) {
                    Intent intentSelectCity = new Intent(mContext, ChangeCityActivity.class);
                    // The picked city comes back in onActivityResult under the request code
                    // defined by the city screen.
                    startActivityForResult(intentSelectCity, ChangeCityActivity.REQUEST_SELECT_CITY_CODE);
                } else {
                    ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                    return;
                }
                break;
            case R.id.fl_message:
                if (mIsLogin) {
                    Intent intent = new Intent(mContext, MessageActivity.class);
                    startActivity(intent);
                } else {
                    ActivityUtils.startNewIntent(MainActivity.activity, LoginActivity.class);
                    return;
                }
                break;

            default:
                break;
        }
    }

    //百度定位服务
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores null fixes and server-error fixes. A usable fix saves the city and the
            // address descriptions, loads the open-city list, and stops the client, so each start
            // gives at most one used fix.
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                //保存定位城市
                mStrLocalCity = location.getCity();
                editor.putString("locationDescribe", location.getLocationDescribe());
                editor.putString("getAddressDescribe", location.getAddrStr());
                editor.commit();
                //定位完成，加载可以开通的城市列表
                loadOpenCity();
                mLocationClient.stop();
            }
        }
    };

    /**
     * 初始化定位Service
     */
    private void initLocationService() {
        // Creates and starts the client only once for each activity instance, even if called
        // again.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }

    public LocationClientOption getDefaultLocationClientOption() {
        // Builds the options once and returns the same object on later calls. They ask for high
        // accuracy, address text, location descriptions and points of interest, with GPS enabled.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 设置定位模式，高精度
            mLocationClientOption.setCoorType("bd09ll");
            // 返回的定位结果是百度经纬度
            mLocationClientOption.setScanSpan(0);
            // 设置定时定位的时间间隔。单位毫秒
            mLocationClientOption.setIsNeedAddress(true);
            // 返回的定位结果包含地址信息
            mLocationClientOption.setIsNeedLocationDescribe(true);
            mLocationClientOption.setNeedDeviceDirect(false);
            // 不需要手机机头的方向
            mLocationClientOption.setLocationNotify(false);
            // 不按1S 1次频率输出GPS结果
            mLocationClientOption.setIgnoreKillProcess(true);
            // 设置是否需要位置语义化结果
            mLocationClientOption.setIsNeedLocationDescribe(true);
            mLocationClientOption.setIsNeedLocationPoiList(true);
            mLocationClientOption.SetIgnoreCacheException(false);
            mLocationClientOption.setOpenGps(true);
            mLocationClientOption.setProdName("shaohuo");
        }
        return mLocationClientOption;
    }


    /**
     * Watches the chat connection. Only a disconnect with one of four listed error codes triggers
     * any action.
     */
    public class MyConnectionListener implements ChatClient.ConnectionListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(int errorCode) {
            // For any of these codes, the open customer-service chat screen, if there is one, is
            // closed, and the chat client logs out, all on the UI thread.
            if (errorCode == 204 || errorCode == 206 || errorCode == 202 || errorCode == 207) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (KeFuChatActivity.instance != null) {
                            KeFuChatActivity.instance.finish();
                        }
                        //账号在其他设备登录了
                        ChatClient.getInstance().logout(false, null);//退出客服
                    }
                });
            }
        }
    }

    private BroadcastReceiver PlaceOrderAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action runs its handler on the UI thread with the "orderid" extra, which may be
            // null if the sender did not add it.
            if (intent.getAction().equals(ACTION_PLACE_ORDER_AGAIN)) {
                final String orderId = intent.getStringExtra("orderid");
                runOnUiThread(new Runnable() {
                    public void run() {
                        PlaceOrderAgain(orderId);

                    }
                });
            } else if (intent.getAction().equals(ACTION_PLACE_BUYORDER_AGAIN)) {
                LogUtils.e("PlaceBuyAgain");
                final String orderId = intent.getStringExtra("orderid");
                runOnUiThread(new Runnable() {
                    public void run() {
                        PlaceBuyOrderAgain(orderId);
                    }
                });
            } else if (intent.getAction().equals(ACTION_PLACE_BANGBANORDER_AGAIN)) {
                LogUtils.e("PlaceBangBanOrder agian");
                final String orderId = intent.getStringExtra("orderid");
                runOnUiThread(new Runnable() {
                    public void run() {
                        PlaceBangBanOrderAgain(orderId);
                    }
                });
            }

        }
    };

    private void PlaceOrderAgain(String order_id) {
        // When the place-order tab is already showing, the existing fragment refreshes with the
        // order id. Otherwise the fragment gets the id as an argument and is swapped in.
        if (mBtnPlaceOrder.isSelected()) {
            mPlaceOrderFragment.refresh(order_id);
        } else {
            // 不管切换到另外的哪个界面，现在都回到“下单”的界面
            fragmentManager = getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            getUserStatus();

            Bundle bundle = new Bundle();
            bundle.putString("order_id", order_id);
            if (mPlaceOrderFragment == null) {
                mPlaceOrderFragment = new PlaceOrderFragment();
            }
            mPlaceOrderFragment.setArguments(bundle);
            setReceiveOrderSubMenu(false);
            mBtnReceiveOrder.setSelected(false);
            mBtnPlaceOrder.setSelected(true);
            mBtnPlaceOrderBuy.setSelected(false);
            mBtnBangBan.setSelected(false);
            mBtnTGMall.setSelected(false);
            fragmentTransaction.replace(R.id.id_content, mPlaceOrderFragment, "PlaceOrderFragment");

            fragmentTransaction.commitAllowingStateLoss();


        }

        // Each of the three re-order paths closes the drawer if it is open, so the order form is
        // visible.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void PlaceBuyOrderAgain(String order_id) {
        // Switches to the purchase tab only if it is not already selected. setBtnFragment then
        // does the login check and the swap.
        if (!mBtnPlaceOrderBuy.isSelected()) {
            getUserStatus();
            setBtnFragment(R.id.btn_place_order_buy);
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void PlaceBangBanOrderAgain(String order_id) {
        // Same pattern for the errand tab.
        if (!mBtnBangBan.isSelected()) {
            getUserStatus();
            setBtnFragment(R.id.btn_bang_ban);
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * 自定义计时器，用于15秒后让新订单提醒消失
     */
    public class SafeCountTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            // The total time and tick interval go straight to CountDownTimer. initView uses 15 s
            // and 5 s.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Sets the full-screen flag on the root layout and hides the banner. The close icon
            // also reaches this through a direct call.
            rl_main_activity.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ll_order_status_notify.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long arg0) {
        }
    }

    /**
     * 从服务器加载开通的城市列表
     */
    private void loadOpenCity() {
        // Replaces the app-wide open-city list with the reply, then chooses the default city. The
        // located city is used if the list contains it, otherwise the entry marked is_default 1.
        // The choice is saved to preferences and shown.
        Map<String, Object> map = new HashMap<String, Object>();
        RequestApi.postCommon_List(mContext, Constant.URL.GOODS_ADDRESS_OPENCITY, map, new SimpleResultListener<List<OpenCityModel>>() {
            @Override
            public void onSuccess(List<OpenCityModel> data) {
                mStrDefaultCity = "";
                if (TGApplication.getInstance().mListOpenCity.size() != 0) {
                    TGApplication.getInstance().mListOpenCity.clear();
                }
                TGApplication.getInstance().mListOpenCity.addAll(data);

                // mStrDefaultCity was just emptied, so it always takes the located city name here.
                if (TextUtils.isEmpty(mStrDefaultCity)) {
                    mStrDefaultCity = mStrLocalCity;    //以定位城市作为默认城市
                }
                boolean hasCity = false;
                // Matching is by exact name. For example, a located city whose name is not in the
                // list falls through to the is_default entry below.
                for (OpenCityModel tmp : data) {
                    if (tmp.getName().equals(mStrDefaultCity)) {
                        PreferencesUtils.putString(mContext, "DefaultCity", tmp.getName());
                        PreferencesUtils.putString(mContext, "DefaultCityId", tmp.getId());
                        hasCity = true;
                        break;
                    }
                }
                // If there is neither a name match nor an is_default entry, the earlier preference
                // values stay and are what gets shown.
                if (!hasCity) {        //列表中没有定位城市时，使用服务端标记的默认城市
                    for (OpenCityModel tmp : data) {
                        if (tmp.getIs_default() == 1) {
                            mStrDefaultCity = tmp.getName();
                            PreferencesUtils.putString(mContext, "DefaultCity", tmp.getName());
                            PreferencesUtils.putString(mContext, "DefaultCityId", tmp.getId());
                            break;
                        }
                    }
                }
                // mSelectedCity is rebuilt from the saved preferences, so the view shows whatever
                // the branches above stored.
                mSelectedCity.setName(PreferencesUtils.getString(mContext, "DefaultCity", ""));
                mSelectedCity.setId(PreferencesUtils.getString(mContext, "DefaultCityId", ""));
                mTvCityName.setText(mSelectedCity.getName());
            }

            @Override
            public void onSuccess(int code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showTextToast(mContext, msg);
                }
            }

            @Override
            public void onFailure(String error_msg) {

            }

            @Override
            public void onException(String error_msg) {

            }
        }, new OpenCityModel());
    }

    /**
     * Returns 1 if the bit at posInBits is set, otherwise 0. For example, source 3 with position 1
     * gives 3 & 2 = 2, so 1; source 1 gives 1 & 2 = 0, so 0.
     */
    private static int calBitValInPos(int source, int posInBits) {
        return (source & (1 << posInBits)) == 0 ? 0 : 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("MainActivity  onActivityResult, requestCode=" + requestCode + "resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChangeCityActivity.REQUEST_SELECT_CITY_CODE && resultCode == Activity.RESULT_OK) {
            // The picked city becomes the new default in preferences. If the nearby-orders tab is
            // showing, the fragment found by its tag reloads for the new city.
            mSelectedCity = (OpenCityModel) data.getExtras().getParcelable("SELECTED_CITY");
            PreferencesUtils.putString(mContext, "DefaultCity", mSelectedCity.getName());
            PreferencesUtils.putString(mContext, "DefaultCityId", mSelectedCity.getId());
            mTvCityName.setText(mSelectedCity.getName());

            //立即加载附近待抢单的单子
            if (mBtnSubReceiveOrder.isSelected()) {
                mReceiveOrderFragment = (ReceiveOrderFragment) fragmentManager.findFragmentByTag("ReceiveOrderFragment");
                if (mReceiveOrderFragment != null) {
                    mReceiveOrderFragment.reloadData();
                }
            }
        }
        // The drawer fills from the user info, which may not have come yet.
        if (requestCode == REQ_CHANGE_PERSON_INFO && mUserInfo != null) {
            resetUserInfo();
        }
        // An OK result from settings or the QR screen closes the drawer and rebuilds the default
        // fragment from the current preferences.
        if (requestCode == REQ_LOGOUT && resultCode == Activity.RESULT_OK) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            setDefaultFragment();
        }
        // The pending-orders fragment is looked up by tag and refreshed only if it is present.
        if ((requestCode == 20 || requestCode == 100) && resultCode == Activity.RESULT_OK) {
            mNotCompletedOrderFragment = (NotCompletedOrderFragment) fragmentManager.findFragmentByTag("NotCompletedOrderFragment");
            if (mNotCompletedOrderFragment != null) {
                mNotCompletedOrderFragment.refresh();
            }
        }
        // Returning from the overlay settings page while the permission is still denied only shows
        // a toast.
        if (requestCode == PermissionUtils.PERMISSION_SETTING_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(mContext)) {
                    ToastUtils.showTextToast(mContext, "你禁用了弹窗提醒,如需要打开功能请重启程序设置允许");
                }
            }
        }
    }

    /**
     * 接单状态变化时调用的回调方法
     */
    @Override
    public void setWorkStatus(boolean isResume) {
        // Resuming work shows the stop-work icon and sets the status to 0. Pausing only hides the
        // icon and leaves mIntWorkStatus as it was.
        if (isResume) {
            mIvStopWork.setVisibility(View.VISIBLE);
            mIntWorkStatus = 0;
        } else {
            mIvStopWork.setVisibility(View.GONE);
        }
    }
}
