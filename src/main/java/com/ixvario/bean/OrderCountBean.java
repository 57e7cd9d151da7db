/*
 * Binds per-status order counts and a summary time from JSON through the setters. The counts are
 * kept as strings, so callers must parse them before doing arithmetic. Unknown keys are ignored,
 * so a reply with more statuses than these still binds without error.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 获取订单中心的状态列表展示
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderCountBean {

    /**
     * payed 待付款条目
     * send" 代取件条目
     * recv" 待收件条目
     * chck"  待确认条目
     * time"  汇总时间
     */
    private String payed;
    private String send;
    private String recv;
    private String chck;
    private String time;


    public String getPayed() {
        return payed;
    }
    public void setPayed(String payed) {
        this.payed = payed;
    }
    public String getSend() {
        return send;
    }
    public void setSend(String send) {
        this.send = send;
    }
    public String getRecv() {
        return recv;
    }
    public void setRecv(String recv) {
        this.recv = recv;
    }
    public String getChck() {
        return chck;
    }
    public void setChck(String chck) {
        this.chck = chck;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }


}
