// Stand-in for the hosted IM service's message base type.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    private String mFrom;

    private String mConversationId;

    private long mTimestamp;

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getConversationId() {
        return mConversationId;
    }

    void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }
}
