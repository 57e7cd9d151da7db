/*
 * Wraps an array of PaiDuiItemBean entries and a string array, parsed from JSON.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaiDuiBean {

	public PaiDuiItemBean[] list;

	public String[] show_serviced_data;
}
