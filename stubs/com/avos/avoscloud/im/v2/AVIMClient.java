// Stand-in for the hosted IM service's client: an in-process registry, callbacks on the main looper.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;
import java.util.Map;

public class AVIMClient {

    /** Code handed to onClientOffline when the same id signs in with another tag. */
    private static final int OFFLINE_OTHER_TAG = 1;

    private static final Map<String, AVIMClient> sClients = new HashMap<>();

    private static final Map<String, AVIMClient> sOpenClients = new HashMap<>();

    private static AVIMClientEventHandler sEventHandler;

    private static boolean sMessageQueryCacheEnable = true;

    private final String mClientId;

    private final String mTag;

    private boolean mOpen;

    private final Map<String, AVIMConversation> mConversations = new HashMap<>();

    private AVIMClient(String clientId, String tag) {
        mClientId = clientId;
        mTag = tag;
    }

    /**
     * One client per id; asking with another tag makes a new client for that id.
     */
    public static synchronized AVIMClient getInstance(String clientId, String tag) {
        AVIMClient client = sClients.get(clientId);
        if (client == null || !TextUtils.equals(client.mTag, tag)) {
            client = new AVIMClient(clientId, tag);
            sClients.put(clientId, client);
        }
        return client;
    }

    public static void setMessageQueryCacheEnable(boolean enable) {
        sMessageQueryCacheEnable = enable;
    }

    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        sEventHandler = handler;
    }

    public String getClientId() {
        return mClientId;
    }

    /**
     * Opening puts offline the client of the same id that was open before (another tag).
     */
    public void open(final AVIMClientCallback callback) {
        final AVIMClient previous;
        synchronized (AVIMClient.class) {
            previous = sOpenClients.get(mClientId);
            sOpenClients.put(mClientId, this);
            mOpen = true;
            if (previous != null && previous != this) {
                previous.mOpen = false;
            }
        }
        final AVIMClientEventHandler handler = sEventHandler;
        if (previous != null && previous != this && handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onClientOffline(previous, OFFLINE_OTHER_TAG);
                }
            });
        }
        // Open always reports success at once, with no server behind it; the real client connects
        // to the service and can hand the callback an error.
        postDone(callback);
    }

    public void close(final AVIMClientCallback callback) {
        synchronized (AVIMClient.class) {
            if (sOpenClients.get(mClientId) == this) {
                sOpenClients.remove(mClientId);
            }
            mOpen = false;
        }
        postDone(callback);
    }

    public synchronized AVIMConversation getConversation(String conversationId) {
        if (conversationId == null) {
            return null;
        }
        AVIMConversation conversation = mConversations.get(conversationId);
        if (conversation == null) {
            conversation = new AVIMConversation(this, conversationId);
            mConversations.put(conversationId, conversation);
        }
        return conversation;
    }

    synchronized boolean isOpen() {
        return mOpen;
    }

    static synchronized AVIMClient openClient(String clientId) {
        return sOpenClients.get(clientId);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void postDone(final AVIMClientCallback callback) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }
}
