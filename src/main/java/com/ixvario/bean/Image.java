/*
 * Jackson target holding one image path, read through the public field.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A banner image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {
	public String path;
}
