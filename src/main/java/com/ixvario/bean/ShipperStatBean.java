/*
 * Wraps one int shipping status read from JSON through its setter. A missing key leaves the value
 * at 0.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShipperStatBean {
    private int shipping_status;

    public void setShipping_status(int shipping_status) {
        this.shipping_status = shipping_status;
    }

    public int getShipping_status() {
        return shipping_status;
    }
}
