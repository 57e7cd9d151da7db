/*
 * Holds a server reply that Jackson binds by matching JSON keys to these public fields. Unknown
 * keys are skipped, and the nested Easemob object is bound from its own JSON object in the same
 * way.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsInit {
    public String uuid;
    public String time;
    public String perm;
    public String pay;
    public String send;
    public String recv;
    public String chck;
    public String token;
    public String uid;
    public Easemob easemob;
    public String query;// 询问创建订单的状态: 0 未创建  1创建
    public String count;
    public String voucher_amount;

    public String balance;//余额
    public String amount;
    public String id;//用户uid
    public String user_type;//用户类型

  public String         payid;

  @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Easemob {
        public String error;
        public String username;
        public String password;
    }

    /**
     * Only uuid, time and perm appear in the text, so the other fields are left out of any log
     * output built from it.
     */
    public String toString() {
        return "GoodsInit [uuid=" + uuid + ", time=" + time + ", perm=" + perm + "]";
    }
}
