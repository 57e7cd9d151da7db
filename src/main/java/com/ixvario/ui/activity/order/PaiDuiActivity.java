/*
 * Lists the queue-help service categories for the user's default city and opens the ordering
 * screen for the category tapped. onCreate reads the default city name and id from preferences,
 * then initView builds a four-column grid and sets up the collapsed FAQ and fee-rule panels.
 * loadPaiDuiService posts the city id and refills the grid and the rotating advert text from the
 * returned PaiDuiBean. An empty category list swaps the scroll content for the no-service view.
 * Header and panel taps reach onClick through its @OnClick annotation after ViewUtils.inject.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.adapter.PaiDuiCategoryAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.base.BaseRecyclerAdapter;
import com.ixvario.bean.PaiDuiBean;
import com.ixvario.bean.PaiDuiItemBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.ResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.view.FullyGridLayoutManager;
import com.ixvario.widget.ReboundScrollView;
import com.ixvario.widget.TextSwitcherView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帮排队服务选择
 */
public class PaiDuiActivity extends BaseActivity {
    private Context mContext;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.main_content)
    private ReboundScrollView main_content;
    @ViewInject(R.id.ll_paidui_no_service)
    private LinearLayout ll_paidui_noservice;
    @ViewInject(R.id.tv_paidui_adv)
    private TextSwitcherView tv_paidui_adv;
    @ViewInject(R.id.rv_paidui_category)
    private RecyclerView rv_paidui_category;
    /**
     * Filled from PreferencesUtils in onCreate before the request; only the id is sent as the
     * "city_id" parameter.
     */
    private String mStrDefaultCity = "", mStrDefaultCityId = "";

    private PaiDuiBean          mPaiDuiBean;
    private PaiDuiCategoryAdapter mPaiDuiCategoryAdapter;

    @ViewInject(R.id.ll_faq)
    private LinearLayout ll_faq;
    @ViewInject(R.id.iv_faq_action)
    private ImageView    iv_faq_action;
    @ViewInject(R.id.tv_faq)
    private TextView     tv_faq;
    @ViewInject(R.id.ll_jifeeguize)
    private LinearLayout ll_jifeeguize;
    @ViewInject(R.id.iv_jifei_action)
    private ImageView    iv_jifei_action;
    @ViewInject(R.id.tv_jifeiguize)
    private TextView     tv_jifeiguize;

    /**
     * At first this is the list handed to the adapter in initView. After a load the field points
     * to a new list, and the adapter is refilled through clear and addAll rather than given a new
     * adapter.
     */
    private List<PaiDuiItemBean> mPaiduiCategory = new ArrayList<>();
    @ViewInject(R.id.v_divider)
    private View v_divider;

    /**
     * Advert lines shown by tv_paidui_adv. Each successful load replaces the list and passes it to
     * setTexts.
     */
    private ArrayList<String> mPaiDuiAdv = new ArrayList<>();



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paidui);
        ViewUtils.inject(this);
        mContext = this;

        // Both preference values must be read before loadPaiDuiService runs, since it sends the
        // city id.
        mStrDefaultCity = PreferencesUtils.getString(this, "DefaultCity");
        mStrDefaultCityId=PreferencesUtils.getString(mContext, "DefaultCityId");
        initView();

        // Called after initView so that mPaiDuiCategoryAdapter and the views exist when onSuccess
        // uses them.
        loadPaiDuiService();
    }

    /**
     * 加载帮排队服务类型
     */
    private void loadPaiDuiService() {

        final Map<String, Object> params = new HashMap<>();
        params.put("city_id", mStrDefaultCityId);

        RequestApi.postCommon(mContext, Constant.URL.GOODS_HELPDO_SERVICE_TYPE, params, new ResultListener<PaiDuiBean>() {
            @Override
            public void onSuccess(PaiDuiBean data) {
                // A null bean leaves the state initView set: content visible and the no-service
                // view hidden.
                if(data == null){
                    return;
                }
                if(data != null) {

                    mPaiDuiCategoryAdapter.clear();
                    mPaiduiCategory = new ArrayList<>();
                    // Elements of data.list are copied one by one via Collections.addAll into the
                    // fresh list, which then goes to the adapter.
                    Collections.addAll(mPaiduiCategory,data.list);
                    mPaiDuiCategoryAdapter.addAll(mPaiduiCategory);

                    mPaiDuiAdv =new ArrayList<>();
                    Collections.addAll(mPaiDuiAdv,data.show_serviced_data);
                    tv_paidui_adv.setTexts(mPaiDuiAdv);


                    // For example, a city returning zero categories hides main_content and shows
                    // ll_paidui_noservice, while a count of 1 or more does the reverse.
                    if(mPaiduiCategory.size()==0) {
                        main_content.setVisibility(View.GONE);
                        ll_paidui_noservice.setVisibility(View.VISIBLE);
                    }else{
                        ll_paidui_noservice.setVisibility(View.GONE);
                        main_content.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Status-code replies, exceptions and failures are all ignored, so the screen keeps
            // whatever state initView or a previous load left.
            @Override
            public void onSuccess(int status_code, String msg) {

            }

            @Override
            public void onException(String errorMsg) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        }, new PaiDuiBean());
    }

    private void initView() {
        tv_title_center.setText("帮排队");
        // Both panels start collapsed; onClick uses their visibility as the expanded or collapsed
        // state.
        tv_faq.setVisibility(View.GONE);
        tv_jifeiguize.setVisibility(View.GONE);

        // Four category cells per row.
        FullyGridLayoutManager manager=new FullyGridLayoutManager(mContext,4);
        rv_paidui_category.setLayoutManager(manager);

        mPaiDuiCategoryAdapter = new PaiDuiCategoryAdapter(mContext,mPaiduiCategory);
        rv_paidui_category.setAdapter(mPaiDuiCategoryAdapter);
        // Starts with the content shown; only a successful load with an empty list switches to the
        // no-service view.
        ll_paidui_noservice.setVisibility(View.GONE);
        main_content.setVisibility(View.VISIBLE);

        mPaiDuiCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent=new Intent();
                intent.setClass(mContext, PlacePaiDuiOrderActivity.class);
                Bundle bundle=new Bundle();
                // The adapter item is cast to Parcelable so it can travel in the Bundle under the
                // key "PaiDuiItem".
                bundle.putParcelable("PaiDuiItem",(Parcelable) mPaiDuiCategoryAdapter.getItem(position));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void initViewItems() {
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


    @OnClick({R.id.iv_title_left, R.id.ll_faq, R.id.ll_jifeeguize})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.ll_faq:
                // GONE means the panel is collapsed. A tap then expands the text, tints the header
                // with the background colour, shows the up arrow and hides the divider; the else
                // branch restores the collapsed look.
                if (tv_faq.getVisibility() == View.GONE) {
                    tv_faq.setVisibility(View.VISIBLE);
                    ll_faq.setBackgroundColor(getResources().getColor(R.color.background));
                    iv_faq_action.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
                    v_divider.setVisibility(View.GONE);
                } else {
                    tv_faq.setVisibility(View.GONE);
                    ll_faq.setBackgroundColor(getResources().getColor(R.color.white));
                    iv_faq_action.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                    v_divider.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_jifeeguize:
                // Same toggle as the FAQ panel, but without the divider change.
                if (tv_jifeiguize.getVisibility() == View.GONE) {
                    tv_jifeiguize.setVisibility(View.VISIBLE);
                    ll_jifeeguize.setBackgroundColor(getResources().getColor(R.color.background));
                    iv_jifei_action.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
                } else {
                    tv_jifeiguize.setVisibility(View.GONE);
                    ll_jifeeguize.setBackgroundColor(getResources().getColor(R.color.white));
                    iv_jifei_action.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                }
                break;
        }

    }


}
