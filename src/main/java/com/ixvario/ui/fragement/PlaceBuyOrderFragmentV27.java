/*
 * Shows two server-loaded category lists and a hold-to-talk button that records a voice order.
 * initView wires the button only when the microphone check passes on API 23 and above; otherwise
 * onRequestPermissionsResult wires it once the permission is granted. initData sends two list
 * requests, and each fills its own adapter on success. Pressing the button starts a 61-second
 * SafeCountTimer and releasing it cancels the timer. A release or a timeout while recording ends
 * in easeVoiceRecorderCallback, which saves the voice file and its length in mPlaceBuyOrder and
 * opens PlaceBuyOrderActivity with it.
 */
package com.ixvario.ui.fragement;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.adapter.BangMaiCategoryAdapter;
import com.ixvario.adapter.GoodsCategoryAdapter;
import com.ixvario.base.BaseFragment;
import com.ixvario.base.BaseRecyclerAdapter;
import com.ixvario.bean.BangMaiCategory;
import com.ixvario.bean.BuyGoodsCategory;
import com.ixvario.bean.PlaceBuyOrderBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.order.MallShopListActivity;
import com.ixvario.ui.activity.order.PlaceBuyOrderActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.FullyGridLayoutManager;
import com.ixvario.view.SpaceItemDecoration;
import com.ixvario.widget.EaseVoiceRecorderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaceBuyOrderFragmentV27 extends BaseFragment {

    @ViewInject(R.id.voice_recorder_view)
    private EaseVoiceRecorderView voiceRecorderView;
    @ViewInject(R.id.btn_voice_input)
    private Button btn_voice_input;
    @ViewInject(R.id.rv_bangmai_category)
    private RecyclerView rv_bangmai_category;
    @ViewInject(R.id.rv_goods_category)
    private RecyclerView rv_goods_category;

    /**
     * Shared by every recording in this fragment: the callback overwrites voice and voice_duration
     * each time and then sends the whole bean as a parcelable.
     */
    private PlaceBuyOrderBean mPlaceBuyOrder = new PlaceBuyOrderBean();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");


    /**
     * Each adapter starts with an empty list; the load methods later replace its contents through
     * clear and addAll.
     */
    BangMaiCategoryAdapter mBangmaiCategoryAdapter;
    List<BangMaiCategory> mBangMaiCategoryList;

    List<BuyGoodsCategory> mGoodsCategoryList;
    GoodsCategoryAdapter mGoodsCategoryAdapter;

    @Override
    public void initView(View view) {
        // On API 23 and above, a failed check leaves the button without a touch listener until
        // onRequestPermissionsResult reports a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.checkMicPhonePermission(mContext)) {
                initViewItems();
            }
        } else {
            initViewItems();
        }

        // Goods categories scroll as a single horizontal row, while the category grid below uses
        // four columns.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_goods_category.setLayoutManager(mLayoutManager);

        FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 4);
        rv_bangmai_category.setLayoutManager(manager);
        mBangMaiCategoryList = new ArrayList<>();
        mBangmaiCategoryAdapter = new BangMaiCategoryAdapter(mContext, mBangMaiCategoryList);
        mBangmaiCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The tapped item's names string is passed to the order screen under the key
                // "names".
                Intent intent = new Intent(mContext, PlaceBuyOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("names", mBangmaiCategoryAdapter.getItem(position).names);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        rv_bangmai_category.setAdapter(mBangmaiCategoryAdapter);


        // 25 dp is converted to pixels so the gap between goods items matches the screen density.
        int space = Utils.dp2px(mContext, 25);
        rv_goods_category.addItemDecoration(new SpaceItemDecoration(space));
        mGoodsCategoryList = new ArrayList<>();
        mGoodsCategoryAdapter = new GoodsCategoryAdapter(mContext, mGoodsCategoryList);
        mGoodsCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                LogUtils.e("onItemClickListener");
                // The shop list screen receives both cate_id and cate_name of the tapped item.
                Intent intent = new Intent(mContext, MallShopListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cate_id", mGoodsCategoryAdapter.getItem(position).cate_id);
                bundle.putString("cate_name", mGoodsCategoryAdapter.getItem(position).cate_name);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        rv_goods_category.setAdapter(mGoodsCategoryAdapter);
    }

    /**
     * Called from initView, or from onRequestPermissionsResult after a grant; any exception thrown
     * while attaching the listener is only printed.
     */
    private void initViewItems() {
        try {
            btn_voice_input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Actions other than down and up, such as moves, skip the switch and go
                    // straight to the recorder view.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A 100 ms vibration confirms the press before recording begins.
                            Vibrator vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            btn_voice_input.setBackground(getResources().getDrawable(R.drawable.icon_voice_place_order_release));
                            // 60 * 1000 + 1000 = 61000 ms with 1000 ms ticks, so onFinish runs
                            // about 61 seconds after the press unless release cancels it first; a
                            // new timer is made on each press.
                            safeCountTimer = new SafeCountTimer(60 * 1000 + 1000, 1000);
                            safeCountTimer.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            btn_voice_input.setBackground(getResources().getDrawable(R.drawable.icon_voice_place_order));
                            // Cancelling stops the timeout path, so the recorder view ends this
                            // recording through its own handling of the up event.
                            safeCountTimer.cancel();
                            // If nothing is recording, the up event is consumed here and never
                            // reaches the recorder view.
                            if (!voiceRecorderView.isRecording()) return false;
                            break;
                    }
                    // Down, move and, while recording, up events all go to the recorder view with
                    // the shared callback, and its return value becomes the touch result.
                    return voiceRecorderView.onPressToSpeakBtnTouch(v, event, easeVoiceRecorderCallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // The two requests are independent, since each fills only its own adapter, so their order
        // does not matter.
        loadGoodsCategory();
        loadBangMaiCategory();

    }


    /**
     * 网络请求 加载棒买品类
     **/
    public void loadBangMaiCategory() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            RequestApi.postCommon_List(getActivity(), Constant.URL.GET_BUY_CATES,
                    params,
                    new SimpleResultListener<List<BangMaiCategory>>() {
                        @Override
                        public void onSuccess(List<BangMaiCategory> data) {
                            // Null data keeps the current items, and the failure and exception
                            // handlers are empty, so a failed load leaves the list unchanged.
                            if (data != null) {
                                mBangmaiCategoryAdapter.clear();
                                mBangmaiCategoryAdapter.addAll(data);
                            }
                        }

                        @Override
                        public void onSuccess(int totalPage, String message) {

                        }

                        @Override
                        public void onFailure(String failureMessage) {

                        }

                        @Override
                        public void onException(String failureInfo) {

                        }
                    }, new BangMaiCategory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 网络请求 加载商城商品品类
     **/
    public void loadGoodsCategory() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            RequestApi.postCommon_List(getActivity(), Constant.URL.GOODS_BUY_MALL_CATES,
                    params,
                    new SimpleResultListener<List<BuyGoodsCategory>>() {
                        @Override
                        public void onSuccess(List<BuyGoodsCategory> data) {
                            // Same replace-on-success rule as the buy categories: null data or a
                            // failure leaves the goods list as it was.
                            if (data != null) {
                                mGoodsCategoryAdapter.clear();
                                mGoodsCategoryAdapter.addAll(data);
                            }
                        }

                        @Override
                        public void onSuccess(int totalPage, String message) {

                        }

                        @Override
                        public void onFailure(String failureMessage) {

                        }

                        @Override
                        public void onException(String failureInfo) {

                        }
                    }, new BuyGoodsCategory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the timer from the latest press so that ACTION_UP can cancel that same instance.
     */
    private SafeCountTimer safeCountTimer;

    /**
     * 录音超时后自动停止录音并提交
     **/
    public class SafeCountTimer extends CountDownTimer {

        public SafeCountTimer(long millisInFuture,
                              long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * onTick is empty; only onFinish does work, and it does so only if the recorder is still
         * running when time runs out.
         */
        @Override
        public void onFinish() {
            if (voiceRecorderView.isRecording()) {
                try {
                    // stopRecoding returns the recorded length, and only a positive length is
                    // passed on, so an empty recording opens no order screen.
                    int toolTime = voiceRecorderView.stopRecoding();
                    if (toolTime > 0) {
                        if (easeVoiceRecorderCallback != null) {
                            // Timeout uses the same callback as a normal release, so both paths
                            // fill the order bean and navigate the same way.
                            easeVoiceRecorderCallback.onVoiceRecordComplete(voiceRecorderView.getVoiceFilePath
                                    (), toolTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    }

    /**
     * Receives the finished recording from either the recorder view or SafeCountTimer.
     */
    public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback = new
            EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                @Override
                public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                    LogUtils.e("voiceFilePath=" + voiceFilePath);
                    LogUtils.e("voiceTimeLength=" + voiceTimeLength);
                    mPlaceBuyOrder.voice = voiceFilePath;
                    mPlaceBuyOrder.voice_duration = voiceTimeLength;

                    // Resets the pressed state and clears the touch listener on the recorder view
                    // itself before leaving the screen.
                    voiceRecorderView.setPressed(false);
                    voiceRecorderView.setOnTouchListener(null);
                    Intent intent = new Intent(mContext, PlaceBuyOrderActivity.class);
                    // The extras class loader is set so that PlaceBuyOrderBean can be rebuilt from
                    // the bundle on the receiving side.
                    intent.setExtrasClassLoader(PlaceBuyOrderBean.class.getClassLoader());
                    final Bundle bundle = new Bundle();
                    // PlaceBuyOrderActivity reads the bean under the key "PlaceBuyOrder".
                    bundle.putParcelable("PlaceBuyOrder", mPlaceBuyOrder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            };

    @Override
    public View setContentView(LayoutInflater inflater) {
        // Inflated with no parent; inject then fills the @ViewInject fields, which initView needs
        // to be set before it runs.
        View view = inflater.inflate(R.layout.fragment_place_buy_order, null);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * These lifecycle overrides only call super and add no behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.e("onRequestPermissionResult");
        switch (requestCode) {
            // Only the microphone request code is handled; results for any other code are ignored.
            case PermissionUtils.PERMISSION_MICPHONE_REQ_CODE: {
                // Only the first result is checked, and an empty array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViewItems();
                } else {
                    // On denial the button stays unwired, and a toast tells the user that
                    // recording was not allowed.
                    ToastUtils.showTextToast(mContext, "你没有允许程序开启录音功能");
                }
                return;
            }

        }
    }
}
