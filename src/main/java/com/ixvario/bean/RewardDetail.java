/*
 * Holds one balance change record mapped from JSON: int amount and balance figures plus string
 * labels, with unknown keys ignored.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardDetail {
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
