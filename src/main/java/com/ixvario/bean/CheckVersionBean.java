/*
 * Carries the fields of a version-check response decoded from JSON; extra JSON keys are ignored.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public  class  CheckVersionBean {
		public int version_code;
		public String version_name;
		public String file_url;
		public int force_update;
		public String update_info;
}
