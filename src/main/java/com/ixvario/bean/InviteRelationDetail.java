/*
 * Binds one invite relation from JSON into public fields, including the reward status codes listed
 * above reward_status and the reward amount as an int.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteRelationDetail {
    public String rel_id;
    public String rel_uid;
    public String name;
    public String phone;
    //    0	未完成
//    10	待领取
//    20	已领取
    public int reward_status;
    public int reward_amount;
    public String avator;
    public String nick;
}
