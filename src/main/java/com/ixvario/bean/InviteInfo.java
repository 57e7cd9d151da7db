/*
 * Holds reward totals that Jackson binds from JSON through the setters: a time plus the integer
 * amounts total_fee, directly and indirection, which the getters return for display. Unknown keys
 * are skipped, so extra server fields do not stop binding.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 用来展示奖励金额
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteInfo {
    private String time;
    private int total_fee;
    private int directly;
    private int indirection;

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setDirectly(int directly) {
        this.directly = directly;
    }

    public int getDirectly() {
        return directly;
    }

    public void setIndirection(int indirection) {
        this.indirection = indirection;
    }

    public int getIndirection() {
        return indirection;
    }
}
