/*
 * Holds the same field set as RewardDetail, int amount and balance figures plus string labels,
 * mapped from JSON with unknown keys ignored.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslateDetail {
    public int amount;
    public int balance;
    public int frozen_balance;
    public int frozen_credit;
    public String id;
    public String payment;
    public String symbol;
    public String time;
    public String title;
    public String type;
    public String type_name;
}
