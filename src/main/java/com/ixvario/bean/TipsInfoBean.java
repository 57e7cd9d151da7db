/*
 * Holds a message type code and its text, mapped from JSON.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TipsInfoBean {
    public int type;     //消息类型
    public String words;  //消息文字内容
}
