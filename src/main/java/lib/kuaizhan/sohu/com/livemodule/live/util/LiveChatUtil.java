/*
 * Bridges the instant-messaging SDK's message callbacks to one callback interface.
 * LiveMessageHandler forwards only text messages, together with their conversation and client, and
 * drops every other message type.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

public class LiveChatUtil {

    public interface LiveMessageCallBack {
        void onReceiveMessage(AVIMTextMessage avimMessage, AVIMConversation conversation, AVIMClient client);
    }

    /**
     * 聊天室消息处理，把文本消息交给回调
     */
    public static class LiveMessageHandler extends AVIMMessageHandler {
        private LiveMessageCallBack mCallBack;

        public LiveMessageHandler(LiveMessageCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            // Non-text messages are ignored silently. So is every message when the handler was
            // built with a null callback.
            if (message instanceof AVIMTextMessage && mCallBack != null) {
                mCallBack.onReceiveMessage((AVIMTextMessage) message, conversation, client);
            }
        }
    }
}
