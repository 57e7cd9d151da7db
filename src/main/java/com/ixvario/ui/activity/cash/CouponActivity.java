/*
 * Shows the user's coupons in a three-page ViewPager (unused, used, expired) with text tabs and a
 * sliding underline. onCreate injects the views, wires the title bar, sizes the underline and
 * sends the coupon-word request. The pages are built in init only after that request succeeds with
 * a non-null response. A page change listener slides the underline between the three tab
 * positions, using bmpW and offset and the previous page kept in currIndex, and colours the
 * selected tab red. Tab clicks only change the pager page, which in turn triggers the listener.
 */
package com.ixvario.ui.activity.cash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.adapter.FragmentAdapter;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.bean.CouponWords;
import com.ixvario.bean.GetCouponWordsBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.WebActivity;
import com.ixvario.ui.fragement.cash.CouponFragment;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DensityUtil;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.ZTDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponActivity extends BaseFragmentActivity {
    @ViewInject(R.id.id_page_vp)
    private ViewPager mPageVp;
    @ViewInject(R.id.id_tab_line_iv)
    private ImageView mTabLineIv;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_tab_1)
    private TextView tv_tab_1;
    @ViewInject(R.id.tv_tab_2)
    private TextView tv_tab_2;
    @ViewInject(R.id.tv_tab_3)
    private TextView tv_tab_3;
    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;

    /**
     * The list is filled once by init, in page order, and handed to FragmentAdapter.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentAdapter mFragmentAdapter;

    /**
     * Holds the words from the server response. The same list is passed to all three fragments.
     */
    private ArrayList<CouponWords> mCouponWords = new ArrayList<>();
    /**
     * screenWidth is the device width minus 30dp, and bmpW is one third of it: one tab's width and
     * the underline's width.
     */
    private int bmpW, screenWidth;// 动画图片宽度
    private int offset = 0;// 动画图片偏移量
    /**
     * Holds the page shown before the latest selection; onPageSelected reads it to pick the
     * animation start point.
     */
    private int currIndex = 0;// 当前页卡编号

    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_coupon);
        ViewUtils.inject(this);

        // The dialog is cancelled at the end of onCreate, right after loadCouponWords returns.
        ToastUtils.showLoadingDialog(mContext);

        tv_title_center.setText("优惠券");

        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setText("使用说明");
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponActivity.this, WebActivity.class);
                intent.putExtra("title", "优惠券使用说明");
                // The help page URL is the WeChat host from Constant plus a fixed path.
                intent.putExtra("url", Constant.getHostWx() + "html/coupon.html");
                startActivity(intent);
            }
        });

        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponActivity.this.finish();
            }
        });

        // This must run before init because MyOnPageChangeListener copies bmpW into its fields
        // when it is constructed. Created earlier, those fields would hold 0.
        initTabLineWidth();

        loadCouponWords();

        ToastUtils.cancelLoadingDialog();


    }

    private void loadCouponWords() {

        String url = Constant.URL.GOODS_COUPON_LIST;
        Map<String, Object> params = new HashMap<>();
        // The request sends use=1 as its only parameter.
        params.put("use", "1");

        RequestApi.postCommon(
                mContext, //上下文
                url, //url地址
                params, //参数
                new SimpleResultListener<GetCouponWordsBean>(){

                    @Override
                    public void onSuccess(GetCouponWordsBean response) {
                        if(response != null){

                            // The server list replaces the empty initial list before init hands it
                            // to the fragments.
                            mCouponWords = response.words;
                            LogUtils.e("mCouponWords"+mCouponWords.get(0).id+mCouponWords.get(0).title+mCouponWords.get(0).description);

                            // init appends to mFragmentList and installs a new adapter, so it is
                            // reached once per successful non-null response.
                            init();

                        }else {

                            LogUtils.e("mCouponWords can't be got");
                        }


                    }

                    @Override
                    public void onSuccess(int code, String message) {
                        if(!TextUtils.isEmpty(message)){

                            ToastUtils.showTextToast(mContext,message);

                        }
                    }

                    // On failure or exception nothing is shown, and the pager keeps no adapter.
                    @Override
                    public void onFailure(String message) {
                    }

                    @Override
                    public void onException(String exception) {

                    }

                },
                new GetCouponWordsBean()
        );

    }

    private void init() {
        // Pages 0, 1 and 2 get types 1, 2 and 3, each with its own empty-state texts and the same
        // empty icon.
        mFragmentList.add(CouponFragment.newInstace(1, "您没有未使用的优惠券", "多去关注官方活动吧",R.drawable.icon_coupon_empty,mCouponWords));
        mFragmentList.add(CouponFragment.newInstace(2, "您没有已使用的优惠券哦", "多去关注官方活动吧",R.drawable.icon_coupon_empty,mCouponWords));
        mFragmentList.add(CouponFragment.newInstace(3, "您没有过期优惠券哦", "多去关注官方活动吧",R.drawable.icon_coupon_empty,mCouponWords));

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        // Page 0 is selected before the listener is attached, so this initial selection does not
        // run onPageSelected.
        mPageVp.setCurrentItem(0);
        mPageVp.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    /*****************************************************
     * 初始化下标动画
     *****************************************************/
    private void initTabLineWidth() {

        // Example: a 1080 px wide device at density 3 gives 1080 - 90 = 990, so bmpW is 330 and
        // offset is 45.
        screenWidth = ZTDeviceInfo.getInstance().getWidthDevice().intValue() - DensityUtil.dip2px(this, 30);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
        // The underline is made one tab wide so it covers exactly one label.
        layoutParams.width = screenWidth / 3;
        mTabLineIv.setLayoutParams(layoutParams);

        bmpW = screenWidth / 3;//计算下标图片的实际宽度 = 宽度 / tab数量

        // 15dp is half of the 30dp removed from the width, which matches the layout's left margin.
        offset = DensityUtil.dip2px(this, 15);//左边距

    }

    /*****************************************************
     * 重置tab颜色
     *****************************************************/
    private void resetTextView() {
        // All labels are reset to black so only the newly selected one ends up red.
        tv_tab_1.setTextColor(Color.BLACK);
        tv_tab_2.setTextColor(Color.BLACK);
        tv_tab_3.setTextColor(Color.BLACK);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * The tab offsets are fixed when the listener is constructed. With bmpW 330, one is 330
         * and two is 660.
         */
        int one = bmpW;// 页卡1 -> 页卡2 偏移量
        int two = bmpW * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            resetTextView();

            Animation animation = null;
            // TranslateAnimation moves from fromX to toX relative to the view's layout position.
            // The start comes from currIndex and the end from position. Example: going from page 0
            // to page 1 with the numbers above slides from 45 px to 330 px.
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
            }

            // currIndex is updated here so the next selection starts from this page's position.
            currIndex = position;// 把新页卡标号赋值给当前页卡
            // setFillAfter keeps the underline drawn at its end point, because the animation does
            // not move the view's actual layout.
            animation.setFillAfter(true);// 设置动画的状态禁止恢复
            animation.setDuration(300);// 动画持续时间
            mTabLineIv.startAnimation(animation);// 动画开始

            // Only the selected page's label is coloured red.
            switch (position) {
                case 0:
                    tv_tab_1.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 1:
                    tv_tab_2.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 2:
                    tv_tab_3.setTextColor(getResources().getColor(R.color.red));
                    break;
            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * xUtils binds this method to the three tab views during ViewUtils.inject. setCurrentItem runs
     * the page listener only when the page actually changes.
     */
    @OnClick({R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_tab_1:
                mPageVp.setCurrentItem(0);
                break;
            case R.id.tv_tab_2:
                mPageVp.setCurrentItem(1);
                break;
            case R.id.tv_tab_3:
                mPageVp.setCurrentItem(2);
                break;
        }
    }
}
