/*
 * Holds a time plus lng and lat, all kept as strings, mapped from JSON.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShipperPosition {
    public String time;
    public String lng;
    public String lat;
}
