package com.ixvario.ui.activity.shopping.tools;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of the upload queues. MultipartRequest_1 builds its own multipart body and
 * content type, which HurlStack sends as they are.
 */
public class MultiPartStack extends HurlStack {
}
