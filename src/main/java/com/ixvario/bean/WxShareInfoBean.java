/*
 * Holds a title, a description and an int share target type, mapped from JSON.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WxShareInfoBean {
    public String title;
    public String description;
    public int type;     // 0:微信好友；1:微信朋友圈
}
