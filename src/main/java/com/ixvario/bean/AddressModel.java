/*
 * Id and name pair filled from JSON.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressModel {
	public String id;
	public String name;
}
