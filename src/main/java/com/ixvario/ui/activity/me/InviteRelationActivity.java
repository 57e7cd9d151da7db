/*
 * Lists invite-relation records using PtrListViewActivity, supplying the layout, title, request
 * URL, bean class name and adapter through overrides. One shared paramMap drives every page
 * request: the first load and pull-to-refresh start from 0, while load-more continues from the
 * last loaded item's rel_id. Tapping a record whose reward_status is 2 opens a bottom share
 * dialog, built once on first use. From that dialog, the WeChat message button sends a web page
 * message whose title and description come from getWxShareInfo, fetched at startup with share type
 * 2.
 */
package com.ixvario.ui.activity.me;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.adapter.InviteRelationDetailAdapter;
import com.ixvario.base.PtrListViewActivity;
import com.ixvario.bean.InviteRelationDetail;
import com.ixvario.bean.WxShareInfoBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ImageUtils;
import com.ixvario.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//统一使用PtrListView模式
public class InviteRelationActivity extends PtrListViewActivity<InviteRelationDetail> {
    private Context mContext;

    private String mStrUserId;

    private InviteRelationDetailAdapter inviteRelationDetailAdapter;
    /**
     * Shared by the first load, refresh and load-more; invite_type is set once in onListCreate and
     * kept, because later requests only overwrite from, last and size.
     */
    private Map<String, Object> paramMap = new HashMap<String, Object>();

    //请求参数、请求的页面布局必须设置

    private String beanName = "com.ixvario.bean.InviteRelationDetail";
    private String strRequestUrl = Constant.URL.GOODS_INVITE_RELATIONS;

    private int layoutId = R.layout.activity_common_ptr_listview;

    /**
     * Created and registered by RegistWxAPI during onListCreate, before any share can be sent.
     */
    private IWXAPI wx_api;
    /**
     * Null until the first click on a reward_status 2 item, then reused for later clicks.
     */
    private Dialog mDlgShare;

    /**
     * shareToWeXin sends to the timeline only for WX_TIMELINE and to a chat session for any other
     * value; WXREMIND_SHARE_INFO is the share_type sent to the server.
     */
    private final int WX_TIMELINE = 1;
    private final int WX_SESSION = 0;
    private final int WXREMIND_SHARE_INFO = 2;


    /**
     * These views live in the dialog layout and stay null until createShareDialog injects the
     * inflated dialog view.
     */
    @ViewInject(R.id.wexin_timeline)
    private LinearLayout wexin_timeline;

    @ViewInject(R.id.wexin_message)
    private LinearLayout wexin_message;
    @ViewInject(R.id.iv_close)
    private ImageView iv_close;
    /**
     * Starts as an empty bean, so a share before the server replies still reads its title and
     * description; a successful reply replaces it with the first returned item.
     */
    private WxShareInfoBean mRemindShareInfo = new WxShareInfoBean();

    //请求的页面布局必须返回
    @Override
    protected int setContentViewId() {
        return layoutId;
    }

    //页面的标题必须返回
    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.invite_relation_detail);
    }


    //页面要请求的后台接口必须返回
    @Override
    protected String setRequestUrl() {
        return strRequestUrl;
    }

    //需要映射的javaBean类必须返回
    @Override
    protected String setBeanName() {
        return beanName;
    }

    //setContentView之前的动作，一般为初始化数据和初始化视图，主要供子类重写
    @Override
    protected void onListCreate(Bundle savedInstanceState) {
        //设置请求参数paramMap与JavaBean的一致性，请求方法的向下兼容
        paramMap.put("invite_type", 1);
        // from 0 and last 0 request the first page, with a size of 10 items.
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        mContext = this;
        loadData(true, paramMap);
        initView();
        RegistWxAPI();
        // Fetches the reminder share text in the background so it is ready when the dialog's share
        // button is used.
        getWxShareInfo(WXREMIND_SHARE_INFO);
    }

    //下拉刷新时请求的处理方法,实现类需要对paramMap的每个参数都做初始化
    @Override
    protected void RefreshBeginHandler() {
        // Resets the paging cursor to the first page and leaves invite_type untouched.
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        loadData(true, paramMap);

    }

    //上拉加载更多时的处理方法,从当前列表最后一条的rel_id继续请求
    @Override
    protected void OnLoadMoreHandler() {
        // Continues after the last loaded record's rel_id, so it needs at least one item in
        // mDatas; with an empty list the index is -1 and get throws.
        paramMap.put("from", mDatas.get(mDatas.size() - 1).rel_id);
        paramMap.put("size", 10);
        paramMap.put("last", 0);
        loadData(false, paramMap);

    }

    @Override
    protected AdapterView.OnItemClickListener setOnItemClickListener() {

        return new AdapterView.OnItemClickListener() {
            // position - 1 maps the list position to the mDatas index, e.g. position 1 reads
            // mDatas[0].
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //根据服务器返回结果，做展示后处理
                int nRewardStatus = mDatas.get(position - 1).reward_status;
                // Only reward_status 2 reacts; the dialog is created on the first such click and
                // just shown again on later ones.
                if (nRewardStatus == 2) {
                    if (mDlgShare != null) {
                        mDlgShare.show();
                    } else {
                        createShareDialog();
                        mDlgShare.show();
                    }
                }
            }
        };
    }

    @Override
    protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {


        return null;
    }

    @Override
    protected View.OnClickListener setOnFooterViewClickListener() {
        return null;
    }

    @Override
    protected String getFooterViewEmpty1() {
        return "";
    }

    @Override
    protected String getFooterViewEmpty2() {
        return "";
    }

    @Override
    protected int getFootViewIconResId() {
        return 0;
    }

    //必须返回适配器
    @Override
    protected BaseAdapter setAdapter() {
        // The adapter receives the same mDatas list the paging code appends to, so it reflects
        // loaded pages without a copy.
        inviteRelationDetailAdapter = new InviteRelationDetailAdapter(this, mDatas);
        return inviteRelationDetailAdapter;
    }

    /**
     * These ids live in the dialog layout, not in the activity content view; createShareDialog
     * binds them on the inflated dialog view.
     */
    @OnClick({R.id.wexin_message, R.id.iv_close})
    public void onClick(View v) {
        // Only the message button and close icon are handled; the timeline button is hidden in
        // createShareDialog. These clicks can only come from the dialog, so mDlgShare is already
        // set.
        switch (v.getId()) {
            case R.id.wexin_message:
                shareToWeXin(WX_SESSION);
                break;
            case R.id.iv_close:
                mDlgShare.dismiss();
                break;
        }
    }

    @Override
    protected void setDataStatus() {


    }

    private void initView() {
    }

    private void RegistWxAPI() {
        // The third argument asks the WeChat SDK to check the app signature; registerApp must run
        // before sendReq.
        wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wx_api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Builds a web page message pointing at the wallet recharge path on the WeChat host, with the
     * fetched title and description and the logo as thumbnail, then sends it and closes the
     * dialog. If the logo fails to decode, it toasts and returns, leaving the dialog open.
     */
    private void shareToWeXin(int nTimeLineOrSession) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = Constant.getHostWx() + "wallet/recharge";
        LogUtils.e(webpage.webpageUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.mediaObject = webpage;
        msg.description = mRemindShareInfo.description;
        msg.title = mRemindShareInfo.title;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo256);
        if (bmp == null) {
            Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] thumb = ImageUtils.Bitmap2Bytes(bmp);
        msg.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the type plus the current milliseconds, e.g. "webpage" and 12345
        // give "webpage12345".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (nTimeLineOrSession == WX_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wx_api.sendReq(req);
        mDlgShare.dismiss();
    }

    private String buildTransaction(final String type) {
        // A null type yields the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void createShareDialog() {
        View view = View.inflate(this, R.layout.dialog_share, null);
        ViewUtils.inject(this, view);
        mDlgShare = new Dialog(this, R.style.custom_dialog);
        mDlgShare.setContentView(view);
        mDlgShare.setCanceledOnTouchOutside(true);
        wexin_timeline = (LinearLayout) view.findViewById(R.id.wexin_timeline);
        wexin_timeline.setVisibility(View.GONE);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("提醒充值");
        WindowManager.LayoutParams w = mDlgShare.getWindow().getAttributes();
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int width = point.x;
        int height = point.y;
        // The width is the display width from getSize, and Gravity.BOTTOM anchors the dialog to
        // the screen's lower edge.
        w.width = width;
        w.gravity = Gravity.BOTTOM;
        mDlgShare.getWindow().setAttributes(w);
    }

    public void getWxShareInfo(int type_id) {
        try {
            // A local map shadows the paging field, so this request leaves the list's from, last
            // and size values untouched.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("share_type", type_id);
            RequestApi.postCommon_List(InviteRelationActivity.this, Constant.URL.GOODS_GET_WXSHAREINFO, paramMap,
                    new SimpleResultListener<List<WxShareInfoBean>>() {
                        @Override
                        public void onSuccess(List<WxShareInfoBean> oInfo) {
                            // Only the first item is used; a null or empty list keeps the current
                            // share info.
                            if (oInfo != null && oInfo.size() > 0) {
                                mRemindShareInfo = oInfo.get(0);
                            }
                        }

                        @Override
                        public void onSuccess(int code, String message) {
                            // A code-and-message reply toasts only when the message is non-empty;
                            // failures and exceptions always toast.
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showTextToast(mContext, message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils.showTextToast(mContext, message);
                        }

                        @Override
                        public void onException(String message) {
                            ToastUtils.showTextToast(mContext, message);
                        }

                    }, new WxShareInfoBean());
        } catch (Exception e) {
            // An exception here is only printed, and the default share info stays in place.
            e.printStackTrace();
        }
    }
}
