// Stand-in for xUtils 2's RequestParams: body fields of a request, sent form-urlencoded, or multipart when a file is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	final List<String[]> fields = new ArrayList<String[]>();
	final List<FilePart> files = new ArrayList<FilePart>();

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		files.add(new FilePart(name, file, mimeType));
	}

	static class FilePart {
		final String name;
		final File file;
		final String mimeType;

		FilePart(String name, File file, String mimeType) {
			this.name = name;
			this.file = file;
			this.mimeType = mimeType;
		}
	}
}
