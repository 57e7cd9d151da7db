/*
 * Binds a JSON reply that carries only the count of nearby couriers.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 附近配送员
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearByShippers {

    public int shipper_num;
}
