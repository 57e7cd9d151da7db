/*
 * Shows a paged list of shops fetched from a server, on top of PtrListViewActivity, which handles
 * loading and the list itself. This class supplies the title, layout, request URL, bean class name
 * and adapter. It also keeps one shared paramMap of request parameters. The first load and
 * pull-to-refresh both reset the paging cursor to 0, while load-more sends the shop_id of the last
 * loaded shop as the cursor. On every resume, setDataStatus recounts how many items each shop has
 * in the cart, reading them from preferences, and then the adapter is refreshed. Tapping a shop
 * opens ShopDetailActivity with that shop's id.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.adapter.BuyShopInfoAdapter;
import com.ixvario.base.PtrListViewActivity;
import com.ixvario.bean.BuyGoodsShopInfo;
import com.ixvario.bean.ShopCartGoodsInfo;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MallShopListActivity extends PtrListViewActivity<BuyGoodsShopInfo> {

    /**
     * Default title. onListCreate replaces it with cate_name when the intent has extras, and the
     * current value is also passed as cate_name to the detail screen.
     */
    private String strActivityTitle = "爆款团购";
    private int intLayoutId = R.layout.activity_buy_shoplist;
    // 网络请求地址
    private String strRequestUrl = Constant.URL.GOODS_BUY_MALL_SHOPS;
    //商品对象
    protected String beanName = "com.ixvario.bean.BuyGoodsShopInfo";
    private BuyShopInfoAdapter manageAdapter;
    /**
     * Shared by the first load, refresh and load-more, and each of them overwrites its keys in
     * place. cate_id is put only once, in onListCreate, and is never removed, so it goes with
     * every later request.
     */
    private Map<String, Object> paramMap = new HashMap<>();
    private ImageView iv_title_right;
    private Context mContext;

    @Override
    protected String setActivityTitle() {
        return strActivityTitle;
    }

    @Override
    protected int setContentViewId() {
        return intLayoutId;
    }

    @Override
    protected BaseAdapter setAdapter() {
        // The adapter wraps mDatas itself, so numInShopCarts values written by setDataStatus
        // appear after notifyDataSetChanged.
        manageAdapter = new BuyShopInfoAdapter(this, mDatas);
        return manageAdapter;
    }

    @Override
    protected String setRequestUrl() {
        return strRequestUrl;
    }

    @Override
    protected String setBeanName() {
        return beanName;
    }

    @Override
    protected View.OnClickListener setOnFooterViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    @Override
    protected AdapterView.OnItemClickListener setOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one before indexing mDatas, so tapping
                // position 3 opens mDatas.get(2).
                BuyGoodsShopInfo buyGoodsShopInfo=mDatas.get(position - 1);
                // Relies on mContext, which onListCreate sets before any data is loaded.
                Intent intent=new Intent(mContext,ShopDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("cate_name",strActivityTitle);
                bundle.putString("shop_id",buyGoodsShopInfo.shop_id);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        };
    }

    @Override
    protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        };

    }

    @Override
    protected void onListCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mContext=this;
        // Runs before the first request, using the same "Shop_id" key stem from which
        // setDataStatus builds its per-shop keys.
        PreferencesUtils.removeAllShopInfo(MallShopListActivity.this,"Shop_id");
        if (bundle != null) {
            String cate_id = bundle.getString("cate_id");
            // Bundle.getString returns null when cate_name is missing, so the title becomes null
            // in that case.
            strActivityTitle = bundle.getString("cate_name");
            paramMap.put("cate_id", cate_id);
        }
        initView();
        // First page: cursor from and last at 0, page size 10, plus the current location taken
        // from TGApplication.
        paramMap.put("size", 10);
        paramMap.put("from",0);
        paramMap.put("last", 0);
        paramMap.put("lat", TGApplication.getInstance().getLatitude());
        paramMap.put("lng", TGApplication.getInstance().getLongitude());
        // true marks a fresh load, while OnLoadMoreHandler passes false to append.
        loadData(true, paramMap);
    }

    @Override
    protected void RefreshBeginHandler() {
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        paramMap.put("lat", TGApplication.getInstance().getLatitude());
        paramMap.put("lng", TGApplication.getInstance().getLongitude());
        loadData(true, paramMap);
    }

    @Override
    protected void setDataStatus(){
        // Each shop's cart is a list of JSON strings stored under "Shop_id" plus its shop_id.
        // Every entry's num is summed, so shop "7" with entries of num 2 and 3 gets 5, and a shop
        // with no stored list gets 0.
        for(int i=0;i<mDatas.size();i++){
            // Reset for each shop so totals never carry over from the previous shop.
            int shopAllGoodSnum=0;
            String strShopId=mDatas.get(i).shop_id;
            ArrayList<String> shoplistJson = PreferencesUtils.getArrayList(mContext, "Shop_id" + strShopId);
            if(shoplistJson!=null) {
                Gson gson = new Gson();
                for (int j = 0; j < shoplistJson.size(); j++) {
                    ShopCartGoodsInfo shopCartInfo = gson.fromJson(shoplistJson.get(j), ShopCartGoodsInfo.class);
                    shopAllGoodSnum+=shopCartInfo.num;
                }
            }
            mDatas.get(i).numInShopCarts=shopAllGoodSnum;
        }
    }

    @Override
    // 上拉加载更多
    protected void OnLoadMoreHandler() {
        // The cursor is the last loaded shop's shop_id, not a numeric offset: if the last row has
        // shop_id "42", from becomes "42". mDatas must be non-empty here, or get(size - 1) throws
        // IndexOutOfBoundsException.
        paramMap.put("from", mDatas.get(mDatas.size() - 1).shop_id);
        paramMap.put("size", 10);
        paramMap.put("last", 0);
        paramMap.put("lat", TGApplication.getInstance().getLatitude());
        paramMap.put("lng", TGApplication.getInstance().getLongitude());
        loadData(false, paramMap);
    }

    @Override
    protected int getFootViewIconResId() {
        return R.drawable.shop_default_img;
    }

    @Override
    protected String getFooterViewEmpty1() {
        return "没有更多了";
    }

    @Override
    protected String getFooterViewEmpty2() {
      return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        LogUtils.e("onResume");
        // Recounts cart totals every time the screen comes back to the foreground. manageAdapter
        // must already exist, which means the base class has to have called setAdapter before this
        // runs.
        setDataStatus();
        manageAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void initView() {
    }
}
