/*
 * Hosts a two-page search screen, with goods on page 0 and shops on page 1, each page showing hot
 * keywords and a shared search history until results arrive. Searches start from the keyboard's
 * search action, a history row or a hot keyword chip, and are posted as forms over HTTP. Each
 * OkHttp callback stores the raw body in a field and sends a numbered message to a main-thread
 * Handler, which parses the JSON and swaps the page from the keyword view to its result list.
 * History is kept in SharedPreferences as one comma-joined string with the newest keyword first,
 * trimmed to ten entries when loaded.
 */
package com.ixvario.ui.activity.shopping;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.CarefullyProductAdapter;
import com.ixvario.ui.activity.shopping.adapter.MyPagerAdapter;
import com.ixvario.ui.activity.shopping.adapter.SearchHistoryAdapter;
import com.ixvario.ui.activity.shopping.adapter.StartShopInfoAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.CarefullyShopInfo;
import com.ixvario.ui.activity.shopping.moudle.StarShopInfo;
import com.ixvario.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Pager holding leftView (goods) and rightView (shops); its selected position drives
     * currentStatus and the underline views viewLeft and viewRight.
     */
    private ViewPager viewsSwitcher;
    private RelativeLayout layout_back;
    private LinearLayout layoutLeft,layoutRight;
    /**
     * Each pair holds the same widget from two separate inflations of the common keyword layout:
     * the first of each pair belongs to the goods page and the second to the shop page, so taps on
     * them call goodsSearch or shopSearch respectively.
     */
    private AutoNewLineLayout layoutHot,layoutHot1;
    private ListView searchRecordList,searchRecordList1;//搜索记录列表
    private List<String> historyList;
    private SearchHistoryAdapter historyAdapter;
    private TextView tvClearSearch,tvClearSearch1;//清除历史搜索按钮
    private View viewLeft,viewRight;
    private LinearLayout layoutLeftView,layoutRightView;
    private View leftView,rightView;
    private View commonView,commonView1;
    /**
     * Set from the pager position in onPageSelected, so it only ever holds "0" or "1"; the editor
     * search action reads it to choose goodsSearch or shopSearch.
     */
    private String currentStatus = "0";//0商品,1店铺
    private EditText etSearch;
    private List<View> viewList;
    private MyPagerAdapter pagerAdapter;

    /**
     * Result lists that stay GONE until a search response with at least one item arrives; while
     * hidden, the keyword container of the same page is shown instead.
     */
    private PullToRefreshRecycleView pulltoRefreshSearchGood,pulltoRefreshSearchShop;
    private List<CarefullyShopInfo> goodsList;
    private CarefullyProductAdapter goodsAdapter;
    /**
     * Hot keywords from the latest hotsearchtext response; the chip click listeners index into
     * this array by position, so it is replaced whole on each response.
     */
    private String[] tvTotals;
    private RelativeLayout layoutDelete;
    private List<StarShopInfo> starList;
    private StartShopInfoAdapter startAdapter;

    /**
     * Opened on the Constants.loginInfo file; the history string lives under
     * Constants.HistorySearchKeyWord in the same file.
     */
    private SharedPreferences shared;//声明共享数据引用
    private SharedPreferences.Editor editor;//声明编辑数据引用
    private int listCount;
    private int pageSize = 10;
    private int pageNo = 1;
    private UserService user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_view);
        init();
    }

    /**
     * Order matters: initView sets user and the widget fields, initListener needs those widgets,
     * and initData calls getHotSearchInfo, which reads user.getRegionId().
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        // Two independent inflations of the same layout, because one view instance can sit in only
        // one parent and each page needs its own hot/history block.
        commonView = LayoutInflater.from(this).inflate(R.layout.act_search_common_view, null);
        commonView1 = LayoutInflater.from(this).inflate(R.layout.act_search_common_view, null);
        viewsSwitcher = (ViewPager)findViewById(R.id.viewsSwitcher);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutHot = (AutoNewLineLayout)commonView.findViewById(R.id.layoutHot);
        layoutHot1 = (AutoNewLineLayout)commonView1.findViewById(R.id.layoutHot);
        searchRecordList = (ListView)commonView.findViewById(R.id.searchRecordList);
        searchRecordList1 = (ListView)commonView1.findViewById(R.id.searchRecordList);
        layoutLeft = (LinearLayout)findViewById(R.id.layoutLeft);
        layoutRight = (LinearLayout)findViewById(R.id.layoutRight);
        viewLeft = findViewById(R.id.viewLeft);
        viewRight = findViewById(R.id.viewRight);
        etSearch = (EditText) findViewById(R.id.etSearch);
        tvClearSearch = (TextView)commonView.findViewById(R.id.tvClearSearch);
        tvClearSearch1 = (TextView)commonView1.findViewById(R.id.tvClearSearch);
        layoutDelete = (RelativeLayout)findViewById(R.id.layoutDelete);
        // MODE_PRIVATE keeps the file readable only by this app; editor is reused for every later
        // write to it.
        shared = getSharedPreferences(Constants.loginInfo,MODE_PRIVATE);//创建共享数据对象
        editor = shared.edit();//创建编辑数据对象
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutLeft.setOnClickListener(this);
        layoutRight.setOnClickListener(this);
        tvClearSearch.setOnClickListener(this);
        tvClearSearch1.setOnClickListener(this);
        layoutDelete.setOnClickListener(this);
        //搜索记录列表点击事件
        searchRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Goods-page history row: runs the search and then puts the keyword in the box, so
                // the delete button appears through the text watcher.
                goodsSearch(historyList.get(i));
                showEditText(historyList.get(i));
            }
        });
        //搜索记录列表点击事件
        searchRecordList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Shop-page history row; it reads the same historyList as the goods page because
                // both ListViews share one adapter.
                shopSearch(historyList.get(i));
                showEditText(historyList.get(i));
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete button is visible exactly while the box holds text, checked after
                // every edit, including setText calls from showEditText and the delete button
                // itself.
                if(CommonUtil.isEmpty(editable.toString())) {
                    layoutDelete.setVisibility(View.GONE);
                }else {
                    layoutDelete.setVisibility(View.VISIBLE);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a request; other editor actions fall through
                // to the false return.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(currentStatus.equals("0")) {
                        goodsSearch(v.getText().toString());
                    }else if(currentStatus.equals("1")) {
                        shopSearch(v.getText().toString());
                    }
                    // History is saved only from the keyboard search, not from history rows or hot
                    // chips. A new keyword is prepended with a trailing comma, e.g. "shoe" onto
                    // "bag," gives "shoe,bag,"; if String.contains finds the text anywhere in the
                    // stored string, nothing is written.
                    String strings = shared.getString(Constants.HistorySearchKeyWord, "");
                    if(!strings.contains(v.getText().toString())) {
                        editor.putString(Constants.HistorySearchKeyWord,v.getText().toString()+","+strings);
                        editor.commit();//提交数据
                    }
                }
                // Returning false leaves the action unconsumed, so the framework's default
                // handling for it still runs.
                return false;
            }
        });
    }

    private void initData() {
        viewList = new ArrayList<>();
        leftView = LayoutInflater.from(this).inflate(R.layout.act_search_left_view, null);
        rightView = LayoutInflater.from(this).inflate(R.layout.act_search_right_view, null);
        viewList.add(leftView);
        viewList.add(rightView);
        layoutLeftView = (LinearLayout)leftView.findViewById(R.id.layoutLeftView);
        layoutRightView = (LinearLayout)rightView.findViewById(R.id.layoutRightView);
        pulltoRefreshSearchGood = (PullToRefreshRecycleView)leftView.findViewById(R.id.pulltoRefreshSearchGood);
        // Goods are laid out two per row; shops use a single-column linear list below.
        pulltoRefreshSearchGood.setLayoutManager(new GridLayoutManager(this,2));
        // 5 dp is converted to pixels once in the decoration's constructor and applied on all four
        // sides of each item.
        pulltoRefreshSearchGood.addItemDecoration(new SpaceItemDecoration(5));
        pulltoRefreshSearchGood.setItemAnimator(new DefaultItemAnimator());
        // 下拉刷新监听
        pulltoRefreshSearchGood.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshSearchGood.setReFreshEnabled(true);
        pulltoRefreshSearchGood.setLoadMoreEnabled(true);
        // Hidden until handleMessage receives a non-empty goods result.
        pulltoRefreshSearchGood.setVisibility(View.GONE);
        pulltoRefreshSearchShop = (PullToRefreshRecycleView)rightView.findViewById(R.id.pulltoRefreshSearchShop);
        pulltoRefreshSearchShop.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshSearchShop.setItemAnimator(new DefaultItemAnimator());
        // 下拉刷新监听
        pulltoRefreshSearchShop.setRefreshAndLoadMoreListener(refreshListener1);
        pulltoRefreshSearchShop.setReFreshEnabled(true);
        pulltoRefreshSearchShop.setLoadMoreEnabled(true);
        pulltoRefreshSearchShop.setVisibility(View.GONE);
        // Clears whatever the left and right page layouts inflated with, then inserts the keyword
        // blocks, so each page starts on its hot/history view.
        layoutLeftView.removeAllViews();
        layoutLeftView.addView(commonView);
        layoutRightView.removeAllViews();
        layoutRightView.addView(commonView1);
        // MyPagerAdapter receives both page views in order, so page index 0 is goods and 1 is
        // shops, matching the "0"/"1" values of currentStatus.
        pagerAdapter = new MyPagerAdapter(viewList);
        viewsSwitcher.setAdapter(pagerAdapter);
        viewsSwitcher.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewsSwitcher.setCurrentItem(position);
                viewLeft.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
                viewRight.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                // Converts the page index to the string form compared in onEditorAction, e.g.
                // position 1 becomes "1" and selects shop search.
                currentStatus = position+"";
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        goodsList = new ArrayList<>();
        // The adapters are created over the same list objects that handleMessage clears and
        // refills, and setList is called after each refill to refresh them.
        goodsAdapter = new CarefullyProductAdapter(this,goodsList,"0");
        pulltoRefreshSearchGood.setAdapter(goodsAdapter);
        starList = new ArrayList<>();
        startAdapter = new StartShopInfoAdapter(this,starList,"1");
        pulltoRefreshSearchShop.setAdapter(startAdapter);

        // Asynchronous: the response lands in handleMessage as message 19 and fills both
        // hot-keyword layouts later.
        getHotSearchInfo();
        historyList = new ArrayList<>();
        historyAdapter = new SearchHistoryAdapter(this,historyList);
        searchRecordList.setAdapter(historyAdapter);
        // One adapter and one list back both pages, so any change to the history appears on both
        // tabs at once.
        searchRecordList1.setAdapter(historyAdapter);
        setHistoryListInfoShow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            // setCurrentItem also fires onPageSelected when the page changes, which updates
            // currentStatus; the underline visibility is set here as well so it matches even when
            // the page is already selected.
            case R.id.layoutLeft:
                viewsSwitcher.setCurrentItem(0);
                viewLeft.setVisibility(View.VISIBLE);
                viewRight.setVisibility(View.INVISIBLE);
                break;
            case R.id.layoutRight:
                viewsSwitcher.setCurrentItem(1);
                viewLeft.setVisibility(View.INVISIBLE);
                viewRight.setVisibility(View.VISIBLE);
                break;
            case R.id.tvClearSearch:
                //清空搜索历史列表
                if(CommonUtil.isEmpty(shared.getString(Constants.HistorySearchKeyWord, ""))) {
                    CommonUtil.toast("暂时没有历史搜索",SearchActivity.this);
                    return;
                }
                editor.putString(Constants.HistorySearchKeyWord,"");
                editor.commit();//提交数据
                // A fresh empty list is handed to the shared adapter; the history item listeners
                // read the field, so they see the new list too.
                historyList =  new ArrayList<>();
                historyAdapter.setList(historyList);
                break;
            case R.id.layoutDelete:
                // Emptying the box hides both result lists and brings back both keyword views,
                // whichever page is showing.
                etSearch.setText("");
                layoutDelete.setVisibility(View.GONE);
                pulltoRefreshSearchGood.setVisibility(View.GONE);
                layoutLeftView.setVisibility(View.VISIBLE);
                pulltoRefreshSearchShop.setVisibility(View.GONE);
                layoutRightView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 展示历史搜索词汇
     */
    private void setHistoryListInfoShow() {
        // String.split drops trailing empty strings, so "a,b," yields two entries; an empty store
        // yields one empty string, which the loop below skips.
        String s = shared.getString(Constants.HistorySearchKeyWord, "");
        String[] strings = s.split(",");
        // History is a comma-joined string with the newest keyword first, so the ten newest are
        // kept and the older ones trimmed here.
        if(strings.length > 10) {
            String StringChanged = TextUtils.join(",", Arrays.copyOf(strings, 10)) + ",";
            editor.putString(Constants.HistorySearchKeyWord,StringChanged);
            editor.commit();//提交数据
        }
        // Re-read after the possible trim so the list matches what was just committed; this runs
        // once from initData, so keywords saved later in the same session are not added to the
        // list until it runs again.
        String[] split = shared.getString(Constants.HistorySearchKeyWord, "").split(",");
        historyList.clear();
        // Empty pieces, e.g. from consecutive commas, are skipped so no blank rows appear.
        for(int i = 0;i < split.length;i++) {
            if(!CommonUtil.isEmpty(split[i])) {
                historyList.add(split[i]);
            }
        }
        historyAdapter.setList(historyList);
    }

    private void showEditText(String keyWord) {
        etSearch.setText(keyWord);
    }

    private String searchStr;
    //搜索商品
    private void goodsSearch(String keyWord) {
        // Goods search sends the user's region id with the text; shop search below sends only
        // search_text.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("region_id",user.getRegionId());
        builder.add("search_text",keyWord);
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=search&a=goodsSearch", builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    // Runs on OkHttp's worker thread, so the body is only stored in the field and
                    // message 17 hands the parsing to the main thread through handler.
                    searchStr = new String(response.body().bytes(),"utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    //搜索商店
    private void shopSearch(String keyWord) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("search_text",keyWord);
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=search&a=shopSearch", builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    // Uses the same searchStr field as goodsSearch; message 18 tells handleMessage
                    // to parse it as shops.
                    searchStr = new String(response.body().bytes(),"utf-8");
                    handler.sendEmptyMessage(18);
                }
            }
        });
    }

    private String hotStr;
    //获取热门搜索信息
    private void getHotSearchInfo() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("region_id",user.getRegionId());
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=search&a=hotsearchtext", builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    // Stored in its own field, so a hot-keyword response never overwrites search
                    // results; message 19 selects the hot-keyword branch.
                    hotStr = new String(response.body().bytes(),"utf-8");
                    handler.sendEmptyMessage(19);
                }
            }
        });
    }

    /**
     * Built without an explicit Looper while the activity is constructed, so it is bound to that
     * thread's looper and all view updates below run on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Goods results: only a response whose code equals Constants.successCode and that
            // carries a "result" array changes the list; any other response leaves the current
            // results untouched.
            if (message.what == 17) {
                System.out.println("获取到的搜索结果数据是" + searchStr);
                try {
                    JSONObject json = new JSONObject(searchStr);
                    if (json.optString("code").equals(Constants.successCode)) {
                        JSONArray jsonArray = json.optJSONArray("result");
                        if(jsonArray != null) {
                            // Results replace the previous ones rather than appending, since each
                            // search asks for a single page.
                            goodsList.clear();
                            for(int i = 0; i < jsonArray.length();i++) {
                                CarefullyShopInfo shopInfo = new CarefullyShopInfo();
                                shopInfo.parseData(jsonArray.optJSONObject(i));
                                goodsList.add(shopInfo);
                            }
                            goodsAdapter.setList(goodsList);
                            // Load-more is switched off after every search because the whole
                            // result arrives in one response.
                            pulltoRefreshSearchGood.setNoMoreData(true);
                            // With zero items the keyword view stays in front and the toast below
                            // reports the empty result.
                            if(jsonArray.length() > 0) {
                                pulltoRefreshSearchGood.setVisibility(View.VISIBLE);
                                layoutLeftView.setVisibility(View.GONE);
                            }else {
                                pulltoRefreshSearchGood.setVisibility(View.GONE);
                                layoutLeftView.setVisibility(View.VISIBLE);
                            }
                            if(goodsList.size() == 0) {
                                CommonUtil.toast("没有搜索到商品",SearchActivity.this);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (message.what == 18) {
                System.out.println("获取到的搜索店铺结果数据是" + searchStr);
                try {
                    JSONObject json = new JSONObject(searchStr);
                    // Same rules as the goods branch, applied to starList and the shop page; an
                    // empty shop result shows no toast.
                    if (json.optString("code").equals(Constants.successCode)) {
                        JSONArray jsonArray = json.optJSONArray("result");
                        if(jsonArray != null) {
                            starList.clear();
                            for(int i = 0; i < jsonArray.length();i++) {
                                StarShopInfo shopInfo = new StarShopInfo();
                                shopInfo.parseData(jsonArray.optJSONObject(i));
                                starList.add(shopInfo);
                            }
                            startAdapter.setList(starList);
                            pulltoRefreshSearchShop.setNoMoreData(true);
                            if(jsonArray.length() > 0) {
                                pulltoRefreshSearchShop.setVisibility(View.VISIBLE);
                                layoutRightView.setVisibility(View.GONE);
                            }else {
                                pulltoRefreshSearchShop.setVisibility(View.GONE);
                                layoutRightView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(message.what == 19) {
                System.out.println("获取到的热门搜索词汇数据是"+hotStr);
                try {
                    JSONObject json = new JSONObject(hotStr);
                    if (json.optString("code").equals(Constants.successCode)) {
                        // The keywords arrive as a string under hotSearchText.text. Removing the
                        // sequences "[ and ]" (quote then bracket, and the reverse) lets a JSON
                        // array wrapped in quotes be parsed directly. If text is empty, new
                        // JSONArray fails, the catch below logs it, and the chips stay as they
                        // were.
                        JSONObject jsonObject = json.optJSONObject("hotSearchText");
                        if(jsonObject != null) {
                            JSONArray array = jsonObject.optJSONArray("text");
                            String text = jsonObject.optString("text");
                            if(!CommonUtil.isEmpty(text)) {
                                text = text.replaceAll("\\\"\\[","");
                                text = text.replaceAll("\\]\\\"","");
                            }
                            JSONArray jsonArray = new JSONArray(text);
                            // Sized to the parsed array; optString returns an empty string for any
                            // entry that is not a string.
                            tvTotals = new String[jsonArray.length()];
                            for(int i = 0; i < jsonArray.length();i++) {
                                tvTotals[i] = jsonArray.optString(i);
                            }
                            // Both layouts are cleared first, so a repeated response replaces the
                            // chips instead of adding a second set.
                            layoutHot.removeAllViews();
                            layoutHot1.removeAllViews();
                            for(int i = 0; i < tvTotals.length;i++) {
                                View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_hot_search, null);
                                TextView tvName = (TextView)view.findViewById(R.id.tv_name);
                                tvName.setText(tvTotals[i]);
                                layoutHot.addView(view);
                                // Copied into a final local because the anonymous listener can
                                // only capture effectively final values; it indexes tvTotals when
                                // tapped.
                                final int pos = i;
                                tvName.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goodsSearch(tvTotals[pos]);
                                        showEditText(tvTotals[pos]);
                                    }
                                });
                            }
                            // Same chips for the shop page: a separate inflation per layout, each
                            // calling shopSearch instead of goodsSearch.
                            for(int i = 0; i < tvTotals.length;i++) {
                                View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_hot_search, null);
                                TextView tvName = (TextView)view.findViewById(R.id.tv_name);
                                tvName.setText(tvTotals[i]);
                                layoutHot1.addView(view);
                                final int pos = i;
                                tvName.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shopSearch(tvTotals[pos]);
                                        showEditText(tvTotals[pos]);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false marks the message as not handled, so the Handler's own handleMessage
            // is also called.
            return false;
        }
    });

    /**
     * 下拉刷新 上拉加载
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {

        /**
         * 下拉刷新
         */
        @Override
        public void onRefresh() {
            // 模拟请求后台加载数据
            pulltoRefreshSearchGood.postDelayed(new Runnable() {
                // Ends the pull-down indicator 100 ms after it starts; no request is made and the
                // goods list is unchanged.
                @Override
                public void run() {
                    // 当数据请求完成后，调用这个方法，会使下拉刷新复原。
                    pulltoRefreshSearchGood.setReFreshComplete();
                }
            }, 100);
        }

        /**
         * 上拉加载
         */
        @Override
        public void onLoadMore() {
            // 模拟请求后台加载新的数据
            pulltoRefreshSearchGood.postDelayed(new Runnable() {
                // Ends the load-more footer after 100 ms without fetching data;
                // setNoMoreData(true) from the last search also applies.
                @Override
                public void run() {
                    // 当新的数据请求完成后，调用这个方法，会使上拉加载复原。
                    pulltoRefreshSearchGood.setloadMoreComplete();
                }
            }, 100);
        }

    };

    //下拉刷新
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener1 = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {

        /**
         * 下拉刷新
         */
        @Override
        public void onRefresh() {
            // 模拟请求后台加载数据
            pulltoRefreshSearchShop.postDelayed(new Runnable() {
                // Same no-request handling for the shop list, on the shop list's own view.
                @Override
                public void run() {
                    // 当数据请求完成后，调用这个方法，会使下拉刷新复原。
                    pulltoRefreshSearchShop.setReFreshComplete();
                }
            }, 100);
        }

        /**
         * 上拉加载
         */
        @Override
        public void onLoadMore() {
            // 模拟请求后台加载新的数据
            pulltoRefreshSearchShop.postDelayed(new Runnable() {
                // Ends the shop list's load-more after 100 ms with no new items.
                @Override
                public void run() {
                    // 当新的数据请求完成后，调用这个方法，会使上拉加载复原。
                    pulltoRefreshSearchShop.setloadMoreComplete();
                }
            }, 100);
        }

    };

    /**
     * Applies the same offset to all four sides of every item, so neighbouring goods cards are 2 ×
     * 5 = 10 dp apart and the outer edges get 5 dp.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;

        public SpaceItemDecoration(int Space) {
            // The conversion uses the activity's context and happens once, so a later density
            // change does not alter the offset.
            mSpace = CommonUtil.dp2px(SearchActivity.this,Space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.top = mSpace;
            outRect.bottom = mSpace;
            outRect.right = mSpace;
        }
    }

}
