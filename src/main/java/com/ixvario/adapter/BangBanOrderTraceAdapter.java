/*
 * Binds the rows of an order's event timeline: each BangBanOrderTrace gives a numeric event and an
 * order kind, which pick a title and subtitle from the parallel string tables below and an icon.
 * Rendering splits by viewer. When the uid stored under "goods_uid" in preferences equals the
 * item's shipper_uid, one branch is used; otherwise the other, which can also show a static map of
 * the item's position whose overlay opens a detail activity. setOrderStatus has to be called
 * before rows are bound, because the map rows depend on that status. Tapping a phone number opens
 * the hosting activity's call dialog.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.BangBanOrderTrace;
import com.ixvario.bean.LatLngBean;
import com.ixvario.mapapi.overlayutil.OverlayManager;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyLookupShipperPositionActivity;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are built in getView with the ViewHolder pattern. mDatas and mInflater are not declared in
 * this class and are inherited from Common2Adapter.
 */
public class BangBanOrderTraceAdapter extends Common2Adapter<BangBanOrderTrace> {
    private Context mContext;
    /**
     * Every table has 12 entries and is indexed directly by the parsed event number, so usable
     * events are 0 to 11. An empty entry means no text for that event, and a kind's title table
     * and subtitle table are always read with the same index.
     */
    private String[] orderEventsPaiDui = new String[] {"", "订单创建成功", "订单己取消", "订单支付成功", "揽货人已接单",
            "取消了接单", "揽货人己排队", "揽货人完成排队", "发表了评价", "下单人确认签收", "发表了投诉", ""};
    private String[] subOrderEventPaiDui = new String[] {"", "快去支付吧", "", "等待揽货人接单", "", "",
            "请留意时间", "请确认签收", "", "", "", ""};

    /**
     * Title and subtitle tables for kind 11, indexed by event exactly like the kind 10 pair above.
     */
    private String[] orderEventsExpress = new String[] {"", "订单创建成功", "订单己取消", "订单下单成功", "快递员己接单",
            "取消了接单", "快递员己完成服务", "", "发表了评价", "下单人确认签收", "发表了投诉", ""};
    private String[] subOrderEventExpress = new String[] {"", "", "", "等待快递员人接单", "", "",
            "", "请确认签收", "", "", "", ""};

    /**
     * Title and subtitle tables for kind 12, same indexing.
     */
    private String[] orderEventsDriver = new String[] {"", "订单创建成功", "订单己取消", "订单下单成功", "代驾员己接单",
            "取消了接单", "代贺员服务中", "代驾员己完成服务", "发表了评价", "下单人确认签收", "发表了投诉", ""};
    private String[] subOrderEventDriver = new String[] {"", "", "", "等待代驾员接单", "", "",
            "", "请确认签收", "", "", "", ""};

    /**
     * Title and subtitle tables for kind 13, same indexing.
     */
    private String[] orderEventsHomeService = new String[] {"", "订单创建成功", "订单己取消", "订单下单成功", "家政员己接单",
            "取消了接单", "家政员服务中", "家政员己完成服务", "发表了评价", "下单人确认签收", "发表了投诉", ""};
    private String[] subOrderEventHomeService = new String[] {"", "", "", "等待家政员接单", "", "",
            "", "请确认签收", "", "", "", ""};
    /**
     * Read only while binding event 4 and event 6 rows, where the values 3 and 6 respectively
     * allow the map. The default of 0 never shows a map.
     */
    private int mOrderStatus;

    public BangBanOrderTraceAdapter(Context ctx, List<BangBanOrderTrace> list) {
        super(ctx, list);
        mContext = ctx;
    }

    /**
     * Rows already bound keep their map state until they are bound again, so the status should be
     * set before the list is filled or refreshed.
     */
    public void setOrderStatus(int status){
        mOrderStatus = status;
    }

    public final class ViewHolder {
        @ViewInject(R.id.ll_order)
        private LinearLayout ll_order;
        @ViewInject(R.id.ll_order_trace_info)
        private LinearLayout ll_order_trace_info;
        @ViewInject(R.id.ll_contact_info)
        private LinearLayout ll_contact_info;
        @ViewInject(R.id.ll_rating_info)
        private LinearLayout ll_rating_info;

        @ViewInject(R.id.tv_order_trace_title)
        private TextView tv_order_trace_title;
        @ViewInject(R.id.tv_order_trace_sub_title)
        private TextView tv_order_trace_sub_title;
        @ViewInject(R.id.tv_order_trace_date)
        private TextView tv_order_trace_date;
        @ViewInject(R.id.tv_order_trace_vline)
        private TextView tv_order_trace_vline;

        @ViewInject(R.id.tv_contact_info_title)
        private TextView tv_contact_info_tile;
        @ViewInject(R.id.tv_contact_phone)
        private TextView tv_contact_phone;

        @ViewInject(R.id.tv_order_trace_remark)
        private TextView tv_order_trace_remark;

        @ViewInject(R.id.comment_ratingBar)
        private RatingBar comment_ratingBar;

        @ViewInject(R.id.iv_order_trace_icon)
        private ImageView iv_order_trace_icon;

        /**
         * Shown only on map rows, and its gestures are switched off there. Clicks on the map area
         * are handled through map_mask's listener instead.
         */
        @ViewInject(R.id.mapview_shipper_position)
        private TextureMapView mapview_shipper_position;

        @ViewInject(R.id.fl_map_info)
        private FrameLayout fl_map_info;

        @ViewInject(R.id.map_mask)
        private View map_mask;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int lastItemIndex = mDatas.size() - 1;
        int lastItemEvent = Integer.valueOf(mDatas.get(lastItemIndex).event);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bangban_order_trace_item, null);

            holder = new ViewHolder();
            // inject must run before any holder field is touched, because it is what assigns each
            // annotated field from the row's view tree.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Recycled rows keep whatever visibility, text colour and click listener the last row left
        // them. That is why visibility is reset below before anything is decided. Title colour
        // and ll_rating_info are not reset, so they can carry over from an earlier row.
        final BangBanOrderTrace theBangBanOrderTrace = mDatas.get(position);
        // event is a numeric string. A non-number throws NumberFormatException, and a value
        // outside 0..11 throws ArrayIndexOutOfBoundsException when the tables below are indexed.
        int orderEvent = Integer.valueOf(theBangBanOrderTrace.event);

        // Hidden on every bind. It is made visible again only for event 8 with a non-empty rank.
        holder.comment_ratingBar.setVisibility(View.GONE);

        // Only on the final row is the vline view made invisible; it keeps its space in the
        // layout.
        if (position == mDatas.size() - 1) {
            holder.tv_order_trace_vline.setVisibility(View.INVISIBLE);
        }
        String ordereventstr = "";
        String subordereventstr = "";

        // kind 10, 11, 12 or 13 picks the table pair, and any other kind leaves both strings
        // empty. Example: kind 11, event 4 gives orderEventsExpress[4] as the title and
        // subOrderEventExpress[4] as the subtitle, which is empty and therefore hidden.
        if (theBangBanOrderTrace.kind == 10) {
            ordereventstr = orderEventsPaiDui[orderEvent];
            subordereventstr = subOrderEventPaiDui[orderEvent];
        } else if (theBangBanOrderTrace.kind == 11) {
            ordereventstr = orderEventsExpress[orderEvent];
            subordereventstr = subOrderEventExpress[orderEvent];
        } else if (theBangBanOrderTrace.kind == 12) {
            ordereventstr = orderEventsDriver[orderEvent];
            subordereventstr = subOrderEventDriver[orderEvent];
        } else if (theBangBanOrderTrace.kind == 13) {
            ordereventstr = orderEventsHomeService[orderEvent];
            subordereventstr = subOrderEventHomeService[orderEvent];
        }

        // Read again on each bind and compared with shipper_uid to choose the branch below.
        String goodsUid = PreferencesUtils.getString(mContext, "goods_uid", "");

        // Hidden by default; only event 4 shows the contact block, on either side.
        holder.ll_contact_info.setVisibility(View.GONE);

        // Drops the first 5 and the last 3 characters, so a value laid out as "yyyy-MM-dd
        // HH:mm:ss" shows "MM-dd HH:mm". A time shorter than 8 characters throws
        // StringIndexOutOfBoundsException.
        holder.tv_order_trace_date.setText(theBangBanOrderTrace.time.substring(5, theBangBanOrderTrace.time.length() - 3));
        // Events 1 and 3 share one icon, and 2 and 5 share another. Events 0 and 11 match no case,
        // so the image view keeps whatever the recycled row last showed.
        if (orderEvent == 1 || orderEvent == 3) {
            holder.iv_order_trace_icon.setImageResource(R.drawable.icon_order_trace_1);
        } else if (orderEvent == 2 || orderEvent == 5) {
            holder.iv_order_trace_icon.setImageResource(R.drawable.icon_order_trace_6);
        } else if (orderEvent == 4) {
            holder.iv_order_trace_icon.setImageResource(R.drawable.icon_order_trace_2);
        } else if (orderEvent == 6) {
            holder.iv_order_trace_icon.setImageResource(R.drawable.icon_order_trace_3);
        } else if (orderEvent == 7) {
            holder.iv_order_trace_icon.setImageResource(R.drawable.icon_order_trace_4);
        } else if (orderEvent == 9) {
            holder.iv_order_trace_icon.setImageResource(R.drawable.icon_order_trace_8);
        } else if (orderEvent == 8) {
            holder.iv_order_trace_icon.setImageResource(R.drawable.icon_order_trace_7);
        } else if (orderEvent == 10) {
            holder.iv_order_trace_icon.setImageResource(R.drawable.icon_order_trace_5);
        }



        holder.tv_order_trace_remark.setVisibility(View.GONE);
        holder.mapview_shipper_position.setVisibility(View.GONE);
        holder.fl_map_info.setVisibility(View.GONE);
        // Clearing the listener on every bind means a recycled row that once showed a map cannot
        // open the position screen with another item's captured data.
        holder.map_mask.setOnClickListener(null);
        // Shipper-side branch. The subtitle is always hidden here and only the title table is
        // used.
        if (goodsUid.equals(theBangBanOrderTrace.shipper_uid)) {
            holder.tv_order_trace_title.setText(ordereventstr);
            holder.tv_order_trace_sub_title.setVisibility(View.GONE);

            // For event 2, a non-empty content replaces the table title; the other branch applies
            // the same rule.
            if (orderEvent == 2) {
                if (!TextUtils.isEmpty(theBangBanOrderTrace.content)) {
                    holder.tv_order_trace_title.setText(theBangBanOrderTrace.content);
                } else {
                    holder.tv_order_trace_title.setText(ordereventstr);
                }
            } else if (orderEvent == 4) {
                // This side shows creater_mobile, while the other side shows shipper_mobile for
                // the same event.
                holder.ll_contact_info.setVisibility(View.VISIBLE);
                holder.tv_contact_info_tile.setText("下单人电话:");
                LogUtils.e("下单人电话:" + theBangBanOrderTrace.creater_mobile);
                holder.tv_contact_phone.setText(theBangBanOrderTrace.creater_mobile);
            } else if (orderEvent == 8) {
                holder.tv_order_trace_title.setText("发表了评价");
                holder.tv_order_trace_title.setTextColor(Color.parseColor("#F96268"));

                holder.ll_rating_info.setVisibility(View.VISIBLE);
                // Float.valueOf accepts text such as "4.5" and sets the bar to 4.5. A non-numeric
                // rank throws NumberFormatException.
                if (theBangBanOrderTrace.rank != null && theBangBanOrderTrace.rank.length() > 0) {
                    holder.comment_ratingBar.setVisibility(View.VISIBLE);
                    holder.comment_ratingBar.setRating(Float.valueOf(theBangBanOrderTrace.rank));
                } else {
                    holder.comment_ratingBar.setVisibility(View.GONE);
                }


                // The remark line appears only when content is non-empty.
                if (TextUtils.isEmpty(theBangBanOrderTrace.content)) {
                    holder.tv_order_trace_remark.setVisibility(View.GONE);
                } else {
                    holder.tv_order_trace_remark.setText(theBangBanOrderTrace.content);
                    holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
                }
            } else if (orderEvent == 9) {
                holder.tv_order_trace_sub_title.setVisibility(View.GONE);
            } else if (orderEvent == 10) {
                holder.tv_order_trace_title.setText("发表了投诉");
                holder.tv_order_trace_title.setTextColor(Color.parseColor("#F96268"));

                // Complaint rows reuse the rating container but keep the rating bar hidden, so
                // only the remark text can appear in it.
                holder.ll_rating_info.setVisibility(View.VISIBLE);
                holder.comment_ratingBar.setVisibility(View.GONE);


                if (TextUtils.isEmpty(theBangBanOrderTrace.content)) {
                    holder.tv_order_trace_remark.setVisibility(View.GONE);
                } else {
                    holder.tv_order_trace_remark.setText(theBangBanOrderTrace.content);
                    holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
                }
            }





        } else { //下单人
            // Other-viewer branch: the subtitle shows only when the table entry is non-empty. For
            // event 1, kind 10 reads subOrderEventPaiDui[1], which is non-empty and shown; kind 11
            // reads subOrderEventExpress[1], which is empty, so the subtitle is hidden.
            holder.tv_order_trace_title.setText(ordereventstr);
            if (!TextUtils.isEmpty(subordereventstr)) {
                holder.tv_order_trace_sub_title.setVisibility(View.VISIBLE);
                holder.tv_order_trace_sub_title.setText(subordereventstr);
            } else {
                holder.tv_order_trace_sub_title.setVisibility(View.GONE);
            }

            if (orderEvent == 2) {
                if (!TextUtils.isEmpty(theBangBanOrderTrace.content)) {
                    holder.tv_order_trace_title.setText(theBangBanOrderTrace.content);
                } else {
                    holder.tv_order_trace_title.setText(ordereventstr);
                }
            } else if (orderEvent == 4) {

                // Event 4 on this side always shows the contact block with shipper_mobile and
                // hides the subtitle. The map is added only under the status condition below.
                LogUtils.d("mOrderStatus=" + mOrderStatus);
                holder.ll_contact_info.setVisibility(View.VISIBLE);
                holder.tv_contact_info_tile.setText("电话:");
                holder.tv_contact_phone.setText(theBangBanOrderTrace.shipper_mobile);

                holder.tv_order_trace_sub_title.setVisibility(View.GONE);

                // The map appears only when mOrderStatus is 3 and kind is 11, 12 or 13. For
                // example, status 3 with kind 10 shows the phone number but no map.
                if (mOrderStatus == 3 && (theBangBanOrderTrace.kind == 11 ||
                        theBangBanOrderTrace.kind == 12 ||
                        theBangBanOrderTrace.kind == 13)) {
                    holder.mapview_shipper_position.setVisibility(View.VISIBLE);
                    holder.fl_map_info.setVisibility(View.VISIBLE);
                    //隐藏地图上所有控件
                    holder.mapview_shipper_position.showScaleControl(false);//比例尺
                    holder.mapview_shipper_position.showZoomControls(false);//缩放按钮

                    final BaiduMap map = holder.mapview_shipper_position.getMap();

                    // All gestures, the compass and overlooking are turned off, so the embedded
                    // map stays fixed inside the scrolling list. Interaction goes through the mask
                    // click instead.
                    UiSettings uiSettings = map.getUiSettings();
                    uiSettings.setOverlookingGesturesEnabled(false);
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setRotateGesturesEnabled(false);
                    uiSettings.setScrollGesturesEnabled(false);
                    uiSettings.setZoomGesturesEnabled(false);

                    // The child at index 1 is hidden only when it is an ImageView or a
                    // ZoomControls; any other child there, or none at all, is left as it is.
                    View child = holder.mapview_shipper_position.getChildAt(1);
                    if (child != null &&
                            (child instanceof ImageView || child instanceof ZoomControls)){
                        child.setVisibility(View.INVISIBLE);
                    }
                    // Supplies one marker at the item's lat/lng with the pin_shipper_position
                    // icon, z-index 10, not draggable. The marker and polyline click callbacks
                    // only return false.
                    OverlayManager manager = new OverlayManager(map) {

                        @Override
                        public List<OverlayOptions> getOverlayOptions() {


                            List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();

                            final LatLng shipperPosition = new LatLng(theBangBanOrderTrace.lat, theBangBanOrderTrace.lng);
                            BitmapDescriptor bdDesc = BitmapDescriptorFactory.fromResource(R.drawable.pin_shipper_position);

                            mOverlayOptions.add(new MarkerOptions()
                                    .position(shipperPosition)
                                    .icon(bdDesc)
                                    .zIndex(10)
                                    .draggable(false));
                            return mOverlayOptions;
                        }

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }

                        @Override
                        public boolean onPolylineClick(Polyline polyline) {
                            return false;
                        }
                    };

                    // 将Overlay加入到地图中显示
                    manager.addToMap();
                    // Runs after addToMap, once the marker has been placed on the map.
                    manager.zoomToSpan();

                    // The listener captures the item bound now. It sends a one-element LatLngBean
                    // list under "orderLatLng", the kind under "orderkind", and "shipper_uid".
                    holder.map_mask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtils.e("mapview_shipper_position, clicked");
                            Intent intent = new Intent(mContext, MyLookupShipperPositionActivity.class);
                            Bundle bundle = new Bundle();
                            ArrayList<LatLngBean> latLngBeenList = new ArrayList<LatLngBean>();
                            latLngBeenList.add(new LatLngBean(theBangBanOrderTrace.lat, theBangBanOrderTrace.lng));

                            bundle.putParcelableArrayList("orderLatLng",latLngBeenList);
                            // Copies kind into "orderkind" only for 10 to 13; any other kind
                            // leaves the key unset.
                            if (theBangBanOrderTrace.kind == 10) {
                                bundle.putInt("orderkind", 10);
                            } else if (theBangBanOrderTrace.kind == 11) {
                                bundle.putInt("orderkind", 11);
                            } else if (theBangBanOrderTrace.kind == 12) {
                                bundle.putInt("orderkind", 12);
                            } else if (theBangBanOrderTrace.kind == 13) {
                                bundle.putInt("orderkind", 13);
                            }
                            bundle.putString("shipper_uid", theBangBanOrderTrace.shipper_uid);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }
            } else if (orderEvent == 6) {
                // Second map case: event 6 with mOrderStatus 6 and kind 10. Its setup mirrors the
                // event 4 map above.
                if (mOrderStatus == 6 &&
                        theBangBanOrderTrace.kind == 10) {
                    holder.mapview_shipper_position.setVisibility(View.VISIBLE);
                    holder.fl_map_info.setVisibility(View.VISIBLE);
                    //隐藏地图上所有控件
                    holder.mapview_shipper_position.showScaleControl(false);//比例尺
                    holder.mapview_shipper_position.showZoomControls(false);//缩放按钮

                    final BaiduMap map = holder.mapview_shipper_position.getMap();

                    UiSettings uiSettings = map.getUiSettings();
                    uiSettings.setOverlookingGesturesEnabled(false);
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setRotateGesturesEnabled(false);
                    uiSettings.setScrollGesturesEnabled(false);
                    uiSettings.setZoomGesturesEnabled(false);

                    View child = holder.mapview_shipper_position.getChildAt(1);
                    if (child != null &&
                            (child instanceof ImageView || child instanceof ZoomControls)){
                        child.setVisibility(View.INVISIBLE);
                    }
                    OverlayManager manager = new OverlayManager(map) {

                        @Override
                        public List<OverlayOptions> getOverlayOptions() {


                            List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();

                            final LatLng shipperPosition = new LatLng(theBangBanOrderTrace.lat, theBangBanOrderTrace.lng);
                            BitmapDescriptor bdDesc = BitmapDescriptorFactory.fromResource(R.drawable.pin_shipper_position);

                            mOverlayOptions.add(new MarkerOptions()
                                    .position(shipperPosition)
                                    .icon(bdDesc)
                                    .zIndex(10)
                                    .draggable(false));
                            return mOverlayOptions;
                        }

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }

                        @Override
                        public boolean onPolylineClick(Polyline polyline) {
                            return false;
                        }
                    };

                    // 将Overlay加入到地图中显示
                    manager.addToMap();
                    manager.zoomToSpan();

                    holder.map_mask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtils.e("mapview_shipper_position, clicked");
                            Intent intent = new Intent(mContext, MyLookupShipperPositionActivity.class);
                            Bundle bundle = new Bundle();
                            ArrayList<LatLngBean> latLngBeenList = new ArrayList<LatLngBean>();
                            latLngBeenList.add(new LatLngBean(theBangBanOrderTrace.lat, theBangBanOrderTrace.lng));

                            bundle.putParcelableArrayList("orderLatLng",latLngBeenList);
                            // The guard above lets only kind 10 reach this listener, so
                            // "orderkind" is always 10 here.
                            if (theBangBanOrderTrace.kind == 10) {
                                bundle.putInt("orderkind", 10);
                            }
                            bundle.putString("shipper_uid", theBangBanOrderTrace.shipper_uid);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }
            } else if (orderEvent == 8) {
                // Same rating and remark handling as on the shipper side.
                holder.tv_order_trace_title.setText("发表了评价");
                holder.tv_order_trace_title.setTextColor(Color.parseColor("#F96268"));

                holder.ll_rating_info.setVisibility(View.VISIBLE);
                if (theBangBanOrderTrace.rank != null && theBangBanOrderTrace.rank.length() > 0) {
                    holder.comment_ratingBar.setVisibility(View.VISIBLE);
                    holder.comment_ratingBar.setRating(Float.valueOf(theBangBanOrderTrace.rank));

                } else {
                    holder.comment_ratingBar.setVisibility(View.GONE);
                }


                if (TextUtils.isEmpty(theBangBanOrderTrace.content)) {
                    holder.tv_order_trace_remark.setVisibility(View.GONE);
                } else {
                    holder.tv_order_trace_remark.setText(theBangBanOrderTrace.content);
                    holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
                }

                // The subtitle may have been made visible above for a non-empty table entry; it is
                // hidden here regardless.
                holder.tv_order_trace_sub_title.setVisibility(View.GONE);



            } else if (orderEvent == 10) {
                holder.tv_order_trace_title.setText(" 发表了投诉");
                holder.tv_order_trace_title.setTextColor(Color.parseColor("#F96268"));

                // As on the shipper side, the rating container is shown while the bar stays
                // hidden.
                holder.ll_rating_info.setVisibility(View.VISIBLE);
                holder.comment_ratingBar.setVisibility(View.GONE);


                if (TextUtils.isEmpty(theBangBanOrderTrace.content)) {
                    holder.tv_order_trace_remark.setVisibility(View.GONE);
                } else {
                    holder.tv_order_trace_remark.setText(theBangBanOrderTrace.content);
                    holder.tv_order_trace_remark.setVisibility(View.VISIBLE);
                }
            }
        }

        // Copied into a final local so the anonymous click listener below can capture it.
        final ViewHolder holder1 = holder;

        // Set on every bind, even when the contact block is hidden.
        holder.tv_contact_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the adapter's context to MyBangBanOrderDetailActivity and uses its
                // mDlgCall field. The adapter must be created with that activity, or a click
                // throws ClassCastException; a null dialog makes the click do nothing.
                TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity) mContext).mDlgCall;
                if (mDlgCall != null) {
                    mDlgCall.show();
                    // The number is read from the view at click time, so it is whatever the row's
                    // latest bind put there.
                    mDlgCall.setPhoneText(holder1.tv_contact_phone.getText().toString());
                }
            }
     });
        return convertView;
    }
}
