// Stand-in for the Hyphenate (EaseMob) IM SDK interface com.hyphenate.EMMessageListener: told of each message that arrives.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
	void onMessageReceived(List<EMMessage> messages);

	void onCmdMessageReceived(List<EMMessage> messages);
}
