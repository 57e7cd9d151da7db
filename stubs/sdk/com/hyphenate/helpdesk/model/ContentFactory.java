// Stand-in for the Hyphenate helpdesk (kefu) SDK class com.hyphenate.helpdesk.model.ContentFactory.
package com.hyphenate.helpdesk.model;

public class ContentFactory {
	/** The given visitor info, or a new empty one when it is null. */
	public static VisitorInfo createVisitorInfo(VisitorInfo info) {
		return info != null ? info : new VisitorInfo();
	}
}
