/*
 * Builds a three-filter drop-down bar for an order list (role, status and kind) on top of views
 * that already exist in an Activity's layout. init looks up the buttons, lists, mask and
 * animations. The inner controller then fills each list with items and binds it to its button,
 * with itself as the container that opens and closes menus. At most one menu is open at a time,
 * tracked in currentDropdownView, and a tap on the mask closes it. Selections the user makes go to
 * the registered listener, while setSelector changes a selection from code.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import com.ixvario.R;
import com.ixvario.widget.dropdownmenu.DropdownButton;
import com.ixvario.widget.dropdownmenu.DropdownItemObject;
import com.ixvario.widget.dropdownmenu.DropdownListView;

import java.util.ArrayList;
import java.util.List;

public class BangBanDropDownMenuHolder {
    
    private static final int ID_ALL = 0;
    /**
     * The position of each label is the number its status item gets in init. init reads this array
     * and ORDER_STATUS_TITLE in step up to ORDER_STATUS.length, so the title array must be at
     * least as long.
     */
    public static String[] ORDER_STATUS = {"全部", "待付款", "待应答", "己接单", "服务中",
            "待确认" , "已完成", "已取消"};
    /**
     * Each constant equals its index in ORDER_STATUS; for example, order_status_6 names entry 6.
     */
    public static int order_status_1 = 1;
    public static int order_status_2 = 2;
    public static int order_status_3 = 3;
    public static int order_status_4 = 4;
    public static int order_status_5 = 5;
    public static int order_status_6 = 6;
    public static int order_status_7 = 7;
    public static String[] ORDER_STATUS_TITLE = {"所有状态", "待付款", "待应答", "待取件", "待收件",
            "待确认" , "已完成", "已取消"};
    /**
     * init reads these role arrays at fixed indexes 0 to 2. setSelector loops ORDER_ROLE.length
     * times over the role dataset, so that dataset must hold at least that many items.
     */
    public static String[] ORDER_ROLE = {"全部", "我捎货的", "我下单的"};
    public static String[] ORDER_ROLE_TITLE = {"所有角色", "我捎货的", "我下单的"};

    public static int order_type_1 = 1;
    public static int order_type_2 = 2;
    public static int order_type_4 = 4;
    public static int order_type_8 = 8;

    // (type:1排队，2快递，4代驾,8家政)
    public static String[] PAIDUI_ORDER_STATUS_INFOS = {"全部状态", "", "正在等待捎货人应答",
            "正在飞奔途中", "正在排队中", "请确认并评价（否则默认在排队完成24小时后,系统自动确认）",
            "感谢使用捎货，期待再次为您服务！","感谢使用捎货，期待再次为您服务！"};
    /**
     * Every *_INFOS table has eight slots, one per ORDER_STATUS index, and uses an empty string
     * where that status has no text.
     */
    public static String[] EXPRESS_ORDER_STATUS_INFOS = {"全部状态", "", "正在等待捎货人应答",
            "正在飞奔途中", "", "请确认并评价（否则默认在完成24小时后,系统自动确认）",
            "感谢使用捎货，期待再次为您服务！","感谢使用捎货，期待再次为您服务！"};
    public static String[] DRIVER_ORDER_STATUS_INFOS = {"全部状态", "",
            "正在等待代驾员应答", "正在飞奔途中", "", "请确认并评价（否则默认在完成24小时后,系统自动确认）",
            "感谢使用捎货，期待再次为您服务！","感谢使用捎货，期待再次为您服务！"};
    public static String[] JIAZHENG_ORDER_STATUS_INFOS = {"全部状态", "",
            "正在等待家政员应答", "正在飞奔途中", "", "请确认并评价（否则默认在完成24小时后,系统自动确认）",
            "感谢使用捎货，期待再次为您服务！","感谢使用捎货，期待再次为您服务！"};

    /**
     * The _SHIPPER tables use the same eight-slot status indexing as the tables above.
     */
    public static String[] PAIDUI_ORDER_STATUS_INFOS_SHIPPER = {"全部状态", "", "",
            "排队地址:", "排队时间:", "等待用户确认",
            "感谢使用捎货，期待再次为您服务！","感谢使用捎货，期待再次为您服务"};

    public static String[] EXPRESS_ORDER_STATUS_INFOS_SHIPPER = {"全部状态", "","","","",
            "等待用户确认","感谢使用捎货，期待再次为您服务！","感谢使用捎货，期待再次为您服务"};

    public static String[] DRIVER_ORDER_STATUS_INFOS_SHIPPER = {"全部状态",  "",
            "","目的地:","","等待用户确认","感谢使用捎货，期待再次为您服务！","感谢使用捎货，期待再次为您服务"};

    public static String[] JIAZHENG_ORDER_STATUS_INFOS_SHIPPER = {"全部状态",   "",
            "","目的地:","","等待用户确认","感谢使用捎货，期待再次为您服务！","感谢使用捎货，期待再次为您服务"};

    /**
     * init reads both kind arrays at fixed indexes 0 to 4, so each needs at least five entries.
     */
    public static String[] ORDER_KIND = {"全部", "帮排队", "找快递","找代驾","找家政"};
    public static String[] ORDER_KIND_TITLE = {"订单分类", "帮排队", "找快递","找代驾","找家政"};

    /**
     * The controller reads the holder's view and animation fields directly, so they must be
     * assigned before its init runs.
     */
    private DropdownButtonsController dropdownButtonsController = new DropdownButtonsController();

    private BangBanDropDownListener listener;

    DropdownButton dropdownBtnOrderRole;
    DropdownButton dropdownBtnOrderStatus;
    DropdownButton dropdownBtnOrderKind;
    DropdownListView dropdownLVOrderRole;
    DropdownListView dropdownLVOrderStatus;
    DropdownListView dropdownLVOrderKind;
    
    /**
     * A full-screen cover behind the open menu. It is shown while a menu is open, and tapping it
     * closes the menu.
     */
    View mask;

    Animation dropdown_in;
    Animation dropdown_out;
    Animation dropdown_mask_out;
    public void init(Activity context) {
        // The casts assume the Activity's layout holds these ids with these view types; otherwise
        // this throws ClassCastException or leaves a null field.
        mask = (View)context.findViewById(R.id.mask);
        dropdownBtnOrderRole = (DropdownButton)context.findViewById(R.id.dropdownBtnOrderRole);
        dropdownBtnOrderStatus = (DropdownButton) context.findViewById(R.id.dropdownBtnOrderStatus);
        dropdownBtnOrderKind = (DropdownButton)context.findViewById(R.id.dropdownBtnOrderKind);
        dropdownLVOrderRole = (DropdownListView) context.findViewById(R.id.dropdownLVOrderRole);
        dropdownLVOrderStatus = (DropdownListView) context.findViewById(R.id.dropdownLVOrderStatus);
        dropdownLVOrderKind = (DropdownListView)context.findViewById(R.id.dropdownLVOrderKind);
        dropdown_in = AnimationUtils.loadAnimation(context, R.anim.dropdown_in);
        dropdown_out = AnimationUtils.loadAnimation(context, R.anim.dropdown_out);
        dropdown_mask_out = AnimationUtils.loadAnimation(context, R.anim.dropdown_mask_out);
        // This must come after the lookups and the animation loads, because binding the lists and
        // attaching the mask-out listener use those fields. The datasets are only ever appended
        // to, so calling init a second time adds a second copy of every item.
        dropdownButtonsController.init();
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdownButtonsController.hide();
            }
        });
        dropdownButtonsController.flushCounts();
    }

    public void setDropDownListener(BangBanDropDownListener listener) {
        this.listener = listener;
    }
    
    /**
     * type 0 targets the status menu, 1 the role menu, and any other value the kind menu; the
     * controller documents the rest.
     */
    public void setSelector(String selector, int type) {
        dropdownButtonsController.setSelector(selector, type);
    }

    /**
     * Acts as the container for all three lists: a list asks it to show or hide itself, and it
     * passes selections on to the holder's listener.
     */
    private class DropdownButtonsController implements DropdownListView.Container {

        private List<DropdownItemObject> datasetOrderRole = new ArrayList<DropdownItemObject>();
        private List<DropdownItemObject> datasetOrderStauts = new ArrayList<DropdownItemObject>();
        private List<DropdownItemObject> datasetOrderKind = new ArrayList<DropdownItemObject>();

        /**
         * The menu now open, or null when none is. The mask-out animation reads this value to
         * decide whether to collapse everything.
         */
        private ScrollView currentDropdownView;

        @Override
        public void show(ScrollView currentDropdownView) {
            // first hide current
            ScrollView last = this.currentDropdownView;
            // Switching menus closes the old one at once, without the mask animation, so the mask
            // stays visible between menus.
            if (last != null) {
                last.clearAnimation();
                
                last.startAnimation(dropdown_out);
                // The old menu goes GONE straight after its out animation starts. Any view that is
                // not a DropdownListView is treated as a DropdownFilterView.
                last.setVisibility(View.GONE);
                // uncheck the button
                if (last instanceof DropdownListView) ((DropdownListView)last).button.setChecked(false);
                else ((DropdownFilterView)last).button.setChecked(false);
            }
            // then show new menu
            this.currentDropdownView = currentDropdownView;
            mask.clearAnimation();
            mask.setVisibility(View.VISIBLE);
            currentDropdownView.clearAnimation();
            currentDropdownView.startAnimation(dropdown_in);
            currentDropdownView.setVisibility(View.VISIBLE);
            // check the button
            if (currentDropdownView instanceof DropdownListView) ((DropdownListView)this.currentDropdownView).button.setChecked(true);
            else ((DropdownFilterView)this.currentDropdownView).button.setChecked(true);
        }

        @Override
        public void hide() {
            // Unlike show, hide does not set the menu or the mask to GONE. It only starts the out
            // animations, and reset at the end of the mask animation does the hiding.
            ScrollView last = this.currentDropdownView;
            if (last != null) {
                last.clearAnimation();
                last.startAnimation(dropdown_out);
                if (last instanceof DropdownListView) ((DropdownListView)last).button.setChecked(false);
                else ((DropdownFilterView)last).button.setChecked(false);
                
                mask.clearAnimation();
                mask.startAnimation(dropdown_mask_out);
            }
            // Clearing this before the animation ends lets onAnimationEnd see that no menu is
            // open.
            this.currentDropdownView = null;
        }
        
        /**
         * Collapses every list and the mask with no animation. This is the resting state both
         * before binding and after a close.
         */
        void reset() {
            dropdownLVOrderRole.setVisibility(View.GONE);
            dropdownLVOrderStatus.setVisibility(View.GONE);
            dropdownLVOrderKind.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
            dropdownLVOrderStatus.clearAnimation();
            dropdownLVOrderRole.clearAnimation();
            dropdownLVOrderKind.clearAnimation();
            mask.clearAnimation();
        }

        void init() {
            reset();
            // Role items carry the numbers 0, 4 and 8, not their positions, so setSelector("4", 1)
            // picks the second role.
            datasetOrderRole.add(new DropdownItemObject(ORDER_ROLE_TITLE[0], ORDER_ROLE[0], 0, "0"));
            datasetOrderRole.add(new DropdownItemObject(ORDER_ROLE_TITLE[1], ORDER_ROLE[1], 4, "4"));
            datasetOrderRole.add(new DropdownItemObject(ORDER_ROLE_TITLE[2], ORDER_ROLE[2], 8, "8"));
            dropdownLVOrderRole.bind(this.datasetOrderRole, dropdownBtnOrderRole, this, ID_ALL);

            for (int i = 0; i < ORDER_STATUS.length; i++) {
                // For status, each item's number and string are both its index i, so selector "3"
                // matches the fourth item.
                datasetOrderStauts.add(new DropdownItemObject(ORDER_STATUS_TITLE[i], ORDER_STATUS[i], i, "" +i));
            }
            dropdownLVOrderStatus.bind(this.datasetOrderStauts, dropdownBtnOrderStatus, this, ID_ALL);
            
            datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[0], ORDER_KIND[0], 0, "0"));
            // Kind items after the first carry the numbers 10 to 13, so setSelector("12", 2) picks
            // the fourth kind.
            datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[1], ORDER_KIND[1], 10, "10"));
            datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[2], ORDER_KIND[2], 11, "11"));
            datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[3], ORDER_KIND[3], 12, "12"));
            datasetOrderKind.add(new DropdownItemObject(ORDER_KIND_TITLE[4], ORDER_KIND[4], 13, "13"));

            dropdownLVOrderKind.bind(this.datasetOrderKind, dropdownBtnOrderKind, this, ID_ALL);
            
            dropdown_mask_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // If show ran while the mask was still fading, a menu is open again and the
                    // reset is skipped, so the new menu stays visible.
                    if (currentDropdownView == null) {
                        reset();
                    }
                }
            });
        }
        
        /**
         * Each list rebuilds its display from its bound data; init calls this once after binding.
         */
        public void flushCounts() {
            dropdownLVOrderRole.flush();
            dropdownLVOrderStatus.flush();
            dropdownLVOrderKind.flush();
        }
        
        @Override
        public void onSelectionChanged(DropdownListView dropdownListView, DropdownItemObject current) {
            // User picks are dropped until setDropDownListener has been called.
            if (listener != null)
                listener.onSelectionChanged(dropdownListView, current);
        }

        @Override
        public void setSelector(String selector, int type) {
            // The selector must be a decimal integer string. Integer.valueOf throws
            // NumberFormatException for anything else, null included. If no item has a matching
            // id, nothing changes.
            if (type == 0) {
                //order status
                int status = Integer.valueOf(selector).intValue();

                for (int i = 0; i < ORDER_STATUS.length; i++) {
                    DropdownItemObject d = datasetOrderStauts.get(i);
                    if (d.id == status) {
                        dropdownLVOrderStatus.current = d;
                        dropdownLVOrderStatus.flush();
                        // The button is highlighted only when the selection is not the "all" item,
                        // whose id is 0. For example, status "0" clears the highlight and "5" sets
                        // it.
                        if (d.id != 0) {
                            dropdownBtnOrderStatus.setTextHighLight(true);
                        } else {
                            dropdownBtnOrderStatus.setTextHighLight(false);
                        }
                        break;
                    }
                }
            } else if (type == 1) {
                //order role
                int role = Integer.valueOf(selector).intValue();

                for (int i = 0; i < ORDER_ROLE.length; i++) {
                    DropdownItemObject d = datasetOrderRole.get(i);
                    if (d.id == role) {
                        dropdownLVOrderRole.current = d;
                        dropdownLVOrderRole.flush();
                        if (d.id != 0) {
                            dropdownBtnOrderRole.setTextHighLight(true);
                        } else {
                            dropdownBtnOrderRole.setTextHighLight(false);
                        }
                        break;
                    }
                }
            } else {
                //order kind
                int kind = Integer.valueOf(selector).intValue();

                // The kind loop has no break after a match, so it checks all five items, and an
                // item with a matching id still sets current, flushes and updates the highlight.
                for (int i = 0; i < ORDER_KIND.length; i++) {
                    DropdownItemObject d = datasetOrderKind.get(i);
                    if (d.id == kind) {
                        dropdownLVOrderKind.current = d;
                        dropdownLVOrderKind.flush();
                        if (d.id != 0) {
                            dropdownBtnOrderKind.setTextHighLight(true);
                        } else {
                            dropdownBtnOrderKind.setTextHighLight(false);
                        }
                    }
                }

            }
        }
    }
    
    /**
     * Called with the list the user changed and its newly picked item.
     */
    public interface BangBanDropDownListener {
        void onSelectionChanged(DropdownListView current, DropdownItemObject obj);
    }
}
