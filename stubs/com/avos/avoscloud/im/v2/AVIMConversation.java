// Stand-in for the hosted IM service's conversation: members and history kept in-process, per id.
package com.avos.avoscloud.im.v2;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {

    private static final Map<String, Room> sRooms = new HashMap<>();

    private static class Room {
        final List<String> members = new ArrayList<>();
        final List<AVIMMessage> messages = new ArrayList<>();
    }

    private final AVIMClient mClient;

    private final String mConversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        mClient = client;
        mConversationId = conversationId;
    }

    private Room room() {
        Room room = sRooms.get(mConversationId);
        if (room == null) {
            room = new Room();
            sRooms.put(mConversationId, room);
        }
        return room;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public List<String> getMembers() {
        synchronized (AVIMConversation.class) {
            return new ArrayList<>(room().members);
        }
    }

    public void join(final AVIMConversationCallback callback) {
        AVIMException error = null;
        if (!mClient.isOpen()) {
            error = new AVIMException("client " + mClient.getClientId() + " is not open");
        } else {
            synchronized (AVIMConversation.class) {
                List<String> members = room().members;
                if (!members.contains(mClient.getClientId())) {
                    members.add(mClient.getClientId());
                }
            }
        }
        postDone(callback, error);
    }

    /**
     * Stores the message and hands it to the registered handlers for every other member whose
     * client is open.
     */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        message.setFrom(mClient.getClientId());
        message.setConversationId(mConversationId);
        message.setTimestamp(System.currentTimeMillis());
        List<String> members;
        synchronized (AVIMConversation.class) {
            room().messages.add(message);
            members = new ArrayList<>(room().members);
        }
        // Delivery here reaches only other members whose client is open in this process, and the
        // callback never gets an error; the real conversation sends through the service, which can
        // fail.
        List<AVIMMessageHandler> handlers = AVIMMessageManager.handlersFor(message.getClass());
        for (String member : members) {
            if (TextUtils.equals(member, mClient.getClientId())) {
                continue;
            }
            final AVIMClient other = AVIMClient.openClient(member);
            if (other == null) {
                continue;
            }
            final AVIMConversation conversation = other.getConversation(mConversationId);
            for (final AVIMMessageHandler handler : handlers) {
                AVIMClient.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onMessage(message, conversation, other);
                    }
                });
            }
        }
        postDone(callback, null);
    }

    /**
     * The latest {@code limit} messages, oldest first.
     */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        final List<AVIMMessage> result;
        synchronized (AVIMConversation.class) {
            List<AVIMMessage> messages = room().messages;
            int from = Math.max(0, messages.size() - Math.max(0, limit));
            result = new ArrayList<>(messages.subList(from, messages.size()));
        }
        if (callback == null) {
            return;
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    private void postDone(final AVIMConversationCallback callback, final AVIMException error) {
        if (callback == null) {
            return;
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }
}
