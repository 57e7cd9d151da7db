/*
 * Shows the user's orders in four swipeable tabs, each holding its own pull-to-refresh list, and
 * lets the user confirm or cancel an order. Choosing a tab resets paging, sets the status filter
 * and posts a fresh request. The request is sent off the main thread, and its JSON reply is handed
 * to a main-thread Handler. That Handler rebuilds one shared order list, which a single adapter
 * shows in all four lists. A request counter lets the Handler drop replies from requests that a
 * newer fresh load has replaced, and confirm and cancel both reload page one once they succeed.
 */
package com.ixvario.ui.activity.shopping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.MyOrderAdapter;
import com.ixvario.ui.activity.shopping.adapter.MyPagerAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.OrderInfo;
import com.ixvario.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单页面
 */

public class MyOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout layout_back;
    private ViewPager viewsSwitcher;
    private TextView tvChgOne;
    private TextView tvChgTwo;
    private TextView tvChgThree;
    private TextView tvChgFour;
    private RelativeLayout layoutChgOne;
    private RelativeLayout layoutChgTwo;
    private RelativeLayout layoutChgThree;
    private RelativeLayout layoutChgFour;
    private View viewTabOne;
    private View viewTabTwo;
    private View viewTabThree;
    private View viewTabFour;
    private TextView[] tvTotals;
    private View[] viewTotals;

    /**
     * The four inflated tab pages, in tab order, are given to this adapter as the ViewPager
     * content.
     */
    private MyPagerAdapter pagerAdapter;
    private List<View> viewList;
    /**
     * Holds the "list" array from the last accepted reply.
     */
    private JSONArray jsonArray;
    /**
     * One list shared by every tab: only the visible tab's data is held, and it is replaced on
     * each fresh load.
     */
    private List<OrderInfo> orderInfoList;
    private MyOrderAdapter orderAdapter;
    /**
     * One-based page number sent as "p"; it is reset to 1 on a fresh load and incremented on
     * load-more.
     */
    private int pageNo = 1;
    private UserService user;
    /**
     * Total order count the server reports for the current filter, used to tell when every page
     * has arrived.
     */
    private int listCount;
    /**
     * Whether the latest request appends a page (true) or replaces the list (false); the Handler
     * sets it again from each reply.
     */
    private boolean isLoadings = true;
    /**
     * Status filter sent with each request: empty for tab 0, otherwise the tab index as text, such
     * as "2" for tab 2.
     */
    private String status = "";
    /**
     * Current tab index as a string, "0" to "3". The refresh listener uses it to pick which list's
     * spinner to close.
     */
    private String type;
    private List<String> orderList;
    private View orderList1, orderList2, orderList3, orderList4;
    private PullToRefreshRecycleView pulltoRefreshOrder1, pulltoRefreshOrder2, pulltoRefreshOrder3, pulltoRefreshOrder4;
    private LinearLayout layoutEmpty1, layoutEmpty2, layoutEmpty3, layoutEmpty4;
    /**
     * Raw reply bodies. The confirm and cancel callbacks store theirs in cancelOrderStr before
     * signalling the Handler, which parses it.
     */
    private String orderStr,cancelOrderStr;
    /**
     * Counter for fresh loads. Only replies tagged with its current value are applied, so a reply
     * from a tab the user has left is discarded.
     */
    private int orderRequestSeq;
    /**
     * Created on the main thread during construction, so every branch below runs on the UI thread
     * and may touch views. Message 17 carries an order-list reply, message 18 a cancel reply and
     * message 19 a confirm reply.
     */
    private Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 17){
                // arg1 is the sequence number taken when the request was sent. Example: the user
                // loads tab 1 (seq 5) and then switches to tab 2 (seq 6); when tab 1's late reply
                // arrives with arg1 5, it is ignored.
                if (msg.arg1 != orderRequestSeq){
                    return false;
                }
                orderStr = (String) msg.obj;
                // arg2 is 1 for a load-more reply. The flag travels with the message because a
                // newer request may have changed isLoadings since this one was sent.
                isLoadings = msg.arg2 == 1;
                try {
                    JSONObject jsonObject = new JSONObject(orderStr);
                    System.out.println("获取到的订单列表详细数据是" + orderStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)){
                        jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray != null){
                            // A fresh load replaces what is shown, and a load-more appends the new
                            // page after the rows already there.
                            if (!isLoadings){
                                orderInfoList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++){
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.parseData(jsonArray.optJSONObject(i));
                                orderInfoList.add(orderInfo);
                            }
                            // The adapter is shared by all four lists, so one setList call updates
                            // whichever tab is showing.
                            orderAdapter.setList(orderInfoList);
                            listCount = Integer.parseInt(jsonObject.optString("count"));
                            // Load-more stays enabled until the rows held equal the reported
                            // count. Example: with count 25 and page size 10, after page 2 there
                            // are 20 rows and more can load; after page 3 there are 25 and no more
                            // is set. An empty result keeps load-more enabled.
                            if (orderInfoList.size() == 0 || orderInfoList.size() != listCount){
                                pulltoRefreshOrder1.setNoMoreData(false);
                                pulltoRefreshOrder2.setNoMoreData(false);
                                pulltoRefreshOrder3.setNoMoreData(false);
                                pulltoRefreshOrder4.setNoMoreData(false);
                            }else {
                                pulltoRefreshOrder1.setNoMoreData(true);
                                pulltoRefreshOrder2.setNoMoreData(true);
                                pulltoRefreshOrder3.setNoMoreData(true);
                                pulltoRefreshOrder4.setNoMoreData(true);
                            }
                            // Every tab gets the same visibility because they all show the same
                            // shared list; an empty reply shows the empty layout in place of the
                            // lists.
                            if (orderInfoList.size() == 0){
                                layoutEmpty1.setVisibility(View.VISIBLE);
                                layoutEmpty2.setVisibility(View.VISIBLE);
                                layoutEmpty3.setVisibility(View.VISIBLE);
                                layoutEmpty4.setVisibility(View.VISIBLE);
                                pulltoRefreshOrder1.setVisibility(View.GONE);
                                pulltoRefreshOrder2.setVisibility(View.GONE);
                                pulltoRefreshOrder3.setVisibility(View.GONE);
                                pulltoRefreshOrder4.setVisibility(View.GONE);
                            }else {
                                layoutEmpty1.setVisibility(View.GONE);
                                layoutEmpty2.setVisibility(View.GONE);
                                layoutEmpty3.setVisibility(View.GONE);
                                layoutEmpty4.setVisibility(View.GONE);
                                pulltoRefreshOrder1.setVisibility(View.VISIBLE);
                                pulltoRefreshOrder2.setVisibility(View.VISIBLE);
                                pulltoRefreshOrder3.setVisibility(View.VISIBLE);
                                pulltoRefreshOrder4.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        CommonUtil.toast(jsonObject.optString("msg"), MyOrderActivity.this);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (msg.what == 18){
                try {
                    JSONObject jsonObject = new JSONObject(cancelOrderStr);
                    System.out.println("获取到的取消订单的参数是" + cancelOrderStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)){
                        // After a cancel succeeds, the list is reloaded from page 1 with the
                        // current filter, so the changed order shows its new state.
                        getMyOrderInfo(false,false);
                    }else {
                        CommonUtil.toast(jsonObject.optString("msg"), MyOrderActivity.this);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else if (msg.what == 19){
                try {
                    JSONObject jsonObject = new JSONObject(cancelOrderStr);
                    System.out.println("获取到的确认订单的参数是" + cancelOrderStr);
                    // A successful confirmation shows the server's message and then reloads page
                    // 1; a failed one only shows the message.
                    if (jsonObject.optString("code").equals(Constants.successCode)){
                        CommonUtil.toast(jsonObject.optString("msg"), MyOrderActivity.this);
                        getMyOrderInfo(false,false);
                    }else {
                        CommonUtil.toast(jsonObject.optString("msg"), MyOrderActivity.this);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_order_view);
        // Order matters: views must be found before listeners are attached, and initData needs
        // both the views and orderInfoList, which initView creates.
        init();
        CommonUtil.addActivity(this);
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutChgOne = (RelativeLayout) findViewById(R.id.layoutChgOne);
        layoutChgTwo = (RelativeLayout) findViewById(R.id.layoutChgTwo);
        layoutChgThree = (RelativeLayout) findViewById(R.id.layoutChgThree);
        layoutChgFour = (RelativeLayout) findViewById(R.id.layoutChgFour);
        tvChgOne = (TextView) findViewById(R.id.tvChgOne);
        tvChgTwo = (TextView) findViewById(R.id.tvChgTwo);
        tvChgThree = (TextView) findViewById(R.id.tvChgThree);
        tvChgFour = (TextView) findViewById(R.id.tvChgFour);
        viewTabOne = findViewById(R.id.viewTabOne);
        viewTabTwo = findViewById(R.id.viewTabTwo);
        viewTabThree = findViewById(R.id.viewTabThree);
        viewTabFour = findViewById(R.id.viewTabFour);
        viewsSwitcher = (ViewPager) findViewById(R.id.viewsSwitcher);
        orderInfoList = new ArrayList<>();
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutChgOne.setOnClickListener(this);
        layoutChgTwo.setOnClickListener(this);
        layoutChgThree.setOnClickListener(this);
        layoutChgFour.setOnClickListener(this);
    }

    private void initData() {
        // The launching intent must pass "type" as a numeric string from "0" to "3"; it picks the
        // opening tab, and Integer.parseInt below throws if it is null or not a number.
        type = getIntent().getStringExtra("type");
        orderList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String order = i + "";
            orderList.add(order);
        }
        orderAdapter = new MyOrderAdapter(this, orderInfoList);
        // tvTotals and viewTotals are index-aligned with the tabs, so position i in
        // chgCurrentStatus refers to the same tab in both.
        tvTotals = new TextView[]{tvChgOne, tvChgTwo, tvChgThree, tvChgFour};
        viewTotals = new View[]{viewTabOne, viewTabTwo, viewTabThree, viewTabFour};
        viewList = new ArrayList<>();
        // The four pages come from one layout, so each findViewById below searches only inside its
        // own page to get that page's list and empty view.
        orderList1 = LayoutInflater.from(this).inflate(R.layout.act_myorder_list_view, null);
        orderList2 = LayoutInflater.from(this).inflate(R.layout.act_myorder_list_view, null);
        orderList3 = LayoutInflater.from(this).inflate(R.layout.act_myorder_list_view, null);
        orderList4 = LayoutInflater.from(this).inflate(R.layout.act_myorder_list_view, null);
        pulltoRefreshOrder1 = orderList1.findViewById(R.id.pulltoRefreshOrder);
        pulltoRefreshOrder2 = orderList2.findViewById(R.id.pulltoRefreshOrder);
        pulltoRefreshOrder3 = orderList3.findViewById(R.id.pulltoRefreshOrder);
        pulltoRefreshOrder4 = orderList4.findViewById(R.id.pulltoRefreshOrder);
        layoutEmpty1 = orderList1.findViewById(R.id.layoutEmpty);
        layoutEmpty2 = orderList2.findViewById(R.id.layoutEmpty);
        layoutEmpty3 = orderList3.findViewById(R.id.layoutEmpty);
        layoutEmpty4 = orderList4.findViewById(R.id.layoutEmpty);
        viewList.add(orderList1);
        viewList.add(orderList2);
        viewList.add(orderList3);
        viewList.add(orderList4);
        pagerAdapter = new MyPagerAdapter(viewList);
        viewsSwitcher.setAdapter(pagerAdapter);
        // Registered before the initial setCurrentItem, so opening on a tab other than 0 sets that
        // tab's filter and loads it.
        viewsSwitcher.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                viewsSwitcher.setCurrentItem(i);
                chgCurrentStatus(i);
                // Each page change starts a fresh load: type, paging and filter are reset together
                // so the request and the Handler both see the new tab. Example: selecting tab 3
                // gives type "3", pageNo 1 and status "3".
                type = i + "";
                pageNo = 1;
                status = i == 0 ? "" : i + "";
                getMyOrderInfo(false, false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewsSwitcher.setCurrentItem(Integer.parseInt(type));
        pulltoRefreshOrder1.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshOrder1.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshOrder1.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshOrder1.setReFreshEnabled(true);
        pulltoRefreshOrder1.setLoadMoreEnabled(true);
        pulltoRefreshOrder2.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshOrder2.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshOrder2.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshOrder2.setReFreshEnabled(true);
        pulltoRefreshOrder2.setLoadMoreEnabled(true);
        pulltoRefreshOrder3.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshOrder3.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshOrder3.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshOrder3.setReFreshEnabled(true);
        pulltoRefreshOrder3.setLoadMoreEnabled(true);
        pulltoRefreshOrder4.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshOrder4.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshOrder4.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshOrder4.setReFreshEnabled(true);
        pulltoRefreshOrder4.setLoadMoreEnabled(true);
        pulltoRefreshOrder1.setAdapter(orderAdapter);
        pulltoRefreshOrder2.setAdapter(orderAdapter);
        pulltoRefreshOrder3.setAdapter(orderAdapter);
        pulltoRefreshOrder4.setAdapter(orderAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMyOrderInfo(true, false);
    }

    /**
     * One listener serves all four lists. The list to act on is chosen by type: "0", "1" and "2"
     * map to lists 1 to 3, and any other value maps to list 4.
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {

        @Override
        public void onRefresh() {
            PullToRefreshRecycleView recyclerView = type.equals("0") ? pulltoRefreshOrder1 : type.equals("1") ? pulltoRefreshOrder2 : type.equals("2") ? pulltoRefreshOrder3 : pulltoRefreshOrder4;
            // After a 100 ms delay a fresh load is sent, and the refresh spinner is closed as soon
            // as the request goes out, not when its reply arrives.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMyOrderInfo(false, false);
                    PullToRefreshRecycleView recyclerView = type.equals("0") ? pulltoRefreshOrder1 : type.equals("1") ? pulltoRefreshOrder2 : type.equals("2") ? pulltoRefreshOrder3 : pulltoRefreshOrder4;
                    recyclerView.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            PullToRefreshRecycleView recyclerView = type.equals("0") ? pulltoRefreshOrder1 : type.equals("1") ? pulltoRefreshOrder2 : type.equals("2") ? pulltoRefreshOrder3 : pulltoRefreshOrder4;
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing true increments pageNo and reuses the current sequence number, so
                    // the appended page is still accepted if no fresh load starts in between.
                    getMyOrderInfo(false, true);
                    PullToRefreshRecycleView recyclerView = type.equals("0") ? pulltoRefreshOrder1 : type.equals("1") ? pulltoRefreshOrder2 : type.equals("2") ? pulltoRefreshOrder3 : pulltoRefreshOrder4;
                    recyclerView.setloadMoreComplete();
                }
            }, 100);
        }
    };


    @Override
    public void onClick(View v) {
        // Tapping a tab header only moves the pager; the data load happens in onPageSelected. The
        // ViewPager does not report a page as selected again when the tapped tab is already
        // showing.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layoutChgOne:
                viewsSwitcher.setCurrentItem(0);
                break;
            case R.id.layoutChgTwo:
                viewsSwitcher.setCurrentItem(1);
                break;
            case R.id.layoutChgThree:
                viewsSwitcher.setCurrentItem(2);
                break;
            case R.id.layoutChgFour:
                viewsSwitcher.setCurrentItem(3);
                break;
        }
    }

    private void getMyOrderInfo(boolean show, boolean loadings) {
        // A load-more asks for the next page, and anything else asks for page 1 again.
        if (loadings) {
            pageNo++;
        } else {
            pageNo = 1;
        }
        isLoadings = loadings;
        // Only a fresh load advances the counter, which makes every reply from earlier requests
        // stale. A load-more keeps the current value so it belongs to the list it extends.
        final int seq = loadings ? orderRequestSeq : ++orderRequestSeq;
        final boolean append = loadings;
        // The page is captured now so a failure handler can tell whether pageNo has moved on since
        // this request was sent.
        final int requestPage = pageNo;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId",user.getUserId());
        builder.add("pageSize", "10");
        builder.add("p", pageNo + "");
        builder.add("status", status);
        // show is true only for the load from onResume; tab switches, pulls and load-more run
        // without the dialog.
        if (show) {
            ToastUtils.showLoadingDialog(this);
        }
        HttpUtil.getInstance().post("http://api.orders.example/index.php?m=api&c=MyOrder&a=getMyOrderList", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                // A failed load-more rolls the page back so the next pull asks for the same page
                // again. Example: page 3 fails, pageNo drops to 2, and the next load-more asks for
                // 3 again. The rollback runs on the Handler thread and is skipped if pageNo has
                // already changed.
                if (append) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageNo == requestPage) {
                                pageNo = requestPage - 1;
                            }
                        }
                    });
                }
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The body is read here on the callback thread. Parsing and view updates wait
                    // until the message reaches the main-thread Handler, which also gets the
                    // sequence number and append flag.
                    String str = new String(response.body().bytes(), "utf-8");
                    handler.obtainMessage(17, seq, append ? 1 : 0, str).sendToTarget();
                }
            }
        });

    }

    /**
     * Sends a confirm-delivery request for one order with the user's id. The reply is stored in
     * cancelOrderStr and handled by message 19, which reloads the list if it succeeded.
     */
    public void enterOrderInfo(String orderId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", user.getUserId());
        builder.add("id", orderId);

        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post("http://api.orders.example/index.php?m=api&c=myOrder&a=confirmDelivery",builder,new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)){
                    Log.e("error",e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)){
                    cancelOrderStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(19);
                }
            }
        });
    }

    /**
     * Sends a cancel request for one order. It shares cancelOrderStr with the confirm request, and
     * message 18 reloads the list if the cancel succeeded.
     */
    public void cancelOrder(String orderId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", user.getUserId());
        builder.add("id", orderId);

        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post("http://api.orders.example/index.php?m=api&c=myOrder&a=cancelOrder",builder,new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)){
                    Log.e("error",e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)){
                    cancelOrderStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(18);
                }
            }
        });
    }

    /**
     * Marks the tab at position as selected, with its underline shown and dark text, and every
     * other tab plain, with no underline and gray text.
     */
    private void chgCurrentStatus(int position) {
        for (int i = 0; i < viewTotals.length; i++) {
            if (i == position) {
                viewTotals[i].setVisibility(View.VISIBLE);
                tvTotals[i].setTextColor(this.getResources().getColor(R.color.text_dark));
            } else {
                viewTotals[i].setVisibility(View.GONE);
                tvTotals[i].setTextColor(this.getResources().getColor(R.color.text_gray));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1003:
                if (grantResults.length > 0) {

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        CommonUtil.removeActivity();
    }
}
