// Stand-in for the Hyphenate (EaseMob) IM SDK class com.hyphenate.chat.EMMessageBody (base of the message bodies).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
