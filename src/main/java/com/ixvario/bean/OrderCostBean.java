/*
 * Binds one fee line from JSON: its title, the fee, and the part that goes to the shipper.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderCostBean {
    /**
     * title : 距离费用（700m/2）
     * fee : 0
     * to_shipper : 0
     */
    public int to_shipper;
    public String title;
    public int fee;
}
