/*
 * Holds a send-way id and title mapped from JSON, with unknown keys ignored. The public fields
 * also have getters and setters.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SendWayBean{
    /**
     * Starts at 0, so JSON without this key leaves the id at 0.
     */
    public int sendway_id = 0;
    public String title;

    public void setSendway_id(int sendway_id) {
        this.sendway_id = sendway_id;
    }

    public int getSendway_id() {
        return sendway_id;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
