// Stand-in for the hosted IM service's handler registry (in-process).
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMMessageManager {

    private static final Map<Class<?>, List<AVIMMessageHandler>> sHandlers = new HashMap<>();

    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz,
            AVIMMessageHandler handler) {
        List<AVIMMessageHandler> handlers = sHandlers.get(clazz);
        if (handlers == null) {
            handlers = new ArrayList<>();
            sHandlers.put(clazz, handlers);
        }
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregisterMessageHandler(Class<? extends AVIMMessage> clazz,
            AVIMMessageHandler handler) {
        List<AVIMMessageHandler> handlers = sHandlers.get(clazz);
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    /**
     * The handlers registered for the class and for its message superclasses.
     */
    static synchronized List<AVIMMessageHandler> handlersFor(Class<?> clazz) {
        List<AVIMMessageHandler> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && AVIMMessage.class.isAssignableFrom(c); c = c.getSuperclass()) {
            List<AVIMMessageHandler> handlers = sHandlers.get(c);
            if (handlers != null) {
                result.addAll(handlers);
            }
        }
        return result;
    }
}
