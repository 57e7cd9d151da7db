/*
 * Holds a header and body text pair with an isReduce flag, built from JSON or through its
 * constructors.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EstimateFeeInfoBean {
    public String header;
    public String body;
    public boolean isReduce;

    public EstimateFeeInfoBean() {
    }

    public EstimateFeeInfoBean(String header, String body, boolean isReduce) {
        this.header = header;
        this.body = body;
        this.isReduce = isReduce;
    }

    /**
     * Delegates to the three-argument constructor with isReduce set to false.
     */
    public EstimateFeeInfoBean(String header, String body) {
        this(header, body, false);
    }

    @Override
    public String toString() {
        // The text includes header and body but not isReduce.
        return "OrderOtherInfoBean [header=" + header + ", body=" + body + "]";
    }
}
