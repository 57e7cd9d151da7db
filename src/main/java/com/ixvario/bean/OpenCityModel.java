package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A city where the service is open. sortLetters is set on the client (pinyin initial, or "#").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenCityModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 1 for the default city */
	private int is_default;
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
