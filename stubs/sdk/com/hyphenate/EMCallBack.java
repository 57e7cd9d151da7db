// Stand-in for the Hyphenate (EaseMob) IM SDK interface com.hyphenate.EMCallBack (no registry serves the SDK).
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
