// Stand-in for the hosted IM service's message handler type.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
