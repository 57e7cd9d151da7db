/*
 * Collects the integer codes and labels the app uses for order status, order kind, order type and
 * the user's role in an order.
 */
package com.ixvario.bean;

public class OrderConstant {
    /**
     * The label index lines up with the ORDER_STATUS_TYPE codes. Index 0 is the all-status entry,
     * and NEED_RECEIVE = 4, for example, picks the fifth label.
     */
    public static String[] ORDER_STATUS = {"全部状态", "待付款", "待应答", "待取件", "待收件", "待确认", "已完成", "已取消"};
    public static class ORDER_STATUS_TYPE{

        public static final int NEED_PAY = 1;//待付款
        public static final int NEED_RESPONSE = 2;//待应答
        public static final int NEED_TAKE = 3;//待取
        public static final int NEED_RECEIVE = 4;//待收
        public static final int NEED_CONFIRM = 5;//待确认
        public static final int COMPLETED = 6;//已完成
        public static final int CANCELLED = 7;//已取消

    }

    /**
     * These codes are neither declared in numeric order nor bit flags, so an order's kind matches
     * exactly one of them; a child order, for example, has kind 2.
     */
    public static class ORDER_KIND {
        public static final int NORMAL_ORDER = 0;//正常订单
        public static final int CHILD_ORDER = 2;// 子订单
        public static final int DRIVER_ORDER = 12;//司机单
        public static final int COMBINED_ORDER = 1;// 组合订单（包含子订单）
        public static final int IMPORT_ORDER = 4;// 代购订单
        public static final int BUY_ORDER = 7;
        public static final int CALL_ORDER = 5;//寻物订单

        public static final int MALL_ORDER = 6;

        public static final int OTHER_ORDER = 3;
        public static final int THIRD_PARTY = 8;

        public static final int BUY_MALL_ORDER = 9;//购物时返回的order
        public static final int PAIDUI_ORDER = 10;
        public static final int EXPRESS_ORDER =11;

        /**
         * 家政订单
         */
        public static final int JIAZHENG_ORDER = 13;


    }

    public static class ORDER_TYPE {

        /**
         * The values 1, 2, 4 and 8 are distinct bits, so they could be ORed into one mask. They
         * are private, so only this nested class and OrderConstant can read them.
         */
        private static final int ORDER_TYPE_JI = 1;
        private static final int ORDER_TYPE_SHOU = 2;
        private static final int ORDER_TYPE_SHAO = 4;
        private static final int ORDER_TYPE_DAI = 8;

    }

    /**
     * 角色身份
     */
    public static class ORDER_ROLE_TYPE {

        /**
         * These are powers of two, so one int can hold several roles: SENDER | SHIPPER gives 5,
         * and (role & SHIPPER) != 0 tests for the courier role.
         */
        public static final int SENDER = 1;//发件
        public static final int RECEIVER = 2;//收件
        public static final int SHIPPER = 4;//配送
        public static final int AGENT = 8;//代理


    }
}
