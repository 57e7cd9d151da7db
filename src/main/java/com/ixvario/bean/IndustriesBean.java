/*
 * Binds one service-range entry from JSON, as the sample in the class comment shows. Getters and
 * setters sit over public fields, and unknown keys are ignored.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 服务范围实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndustriesBean {
    /*
    industry_id":"2","title":"美食","sendway_ids":"1,2,3,4"
     */
    public int industry_id;
    public String title;
    /**
     * Kept as the raw comma-separated text, for example "1,2,3,4"; nothing in this class splits it
     * into ids.
     */
    public String sendway_ids;

    public IndustriesBean() {

    }

    public int getIndustry_id() {
        return industry_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSendway_ids() {
        return sendway_ids;
    }

    public void setIndustry_id(int industry_id) {
        this.industry_id = industry_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSendway_ids(String sendway_ids) {
        this.sendway_ids = sendway_ids;
    }

    @Override
    public String toString() {
        // Each field after the first starts on a new line.
        return "IndustiesBean= industry_id" + industry_id + "\n title=" + title + "\n sendway_ids=" + sendway_ids;
    }
}
