// Stand-in for the hosted IM service's text message (Parcelable: text, attrs as strings, sender).
package com.avos.avoscloud.im.v2.messages;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.HashMap;
import java.util.Map;

public class AVIMTextMessage extends AVIMMessage implements Parcelable {

    private String mText;

    private Map<String, Object> mAttrs;

    public AVIMTextMessage() {
    }

    protected AVIMTextMessage(Parcel in) {
        mText = in.readString();
        setFrom(in.readString());
        Bundle attrs = in.readBundle(AVIMTextMessage.class.getClassLoader());
        if (attrs != null) {
            mAttrs = new HashMap<>();
            for (String key : attrs.keySet()) {
                mAttrs.put(key, attrs.getString(key));
            }
        }
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public Map<String, Object> getAttrs() {
        return mAttrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        mAttrs = attrs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only text, sender and attrs go into this parcel, so the copy read back has no
        // conversation id or timestamp, whereas the service's own message parcel carries both.
        dest.writeString(mText);
        dest.writeString(getFrom());
        Bundle attrs = null;
        if (mAttrs != null) {
            attrs = new Bundle();
            for (Map.Entry<String, Object> entry : mAttrs.entrySet()) {
                Object value = entry.getValue();
                attrs.putString(entry.getKey(), value == null ? null : value.toString());
            }
        }
        dest.writeBundle(attrs);
    }

    public static final Creator<AVIMTextMessage> CREATOR = new Creator<AVIMTextMessage>() {
        @Override
        public AVIMTextMessage createFromParcel(Parcel in) {
            return new AVIMTextMessage(in);
        }

        @Override
        public AVIMTextMessage[] newArray(int size) {
            return new AVIMTextMessage[size];
        }
    };
}
