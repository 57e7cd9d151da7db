// Stand-in for the old WeChat SDK's WXWebpageObject: a link shared as a message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
