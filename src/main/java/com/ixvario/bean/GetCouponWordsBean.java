/*
 * Wraps the list of coupon text entries found under the JSON key words, ignoring other keys.
 */
package com.ixvario.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCouponWordsBean {
    public ArrayList<CouponWords> words;

    public GetCouponWordsBean() {

    }
}
