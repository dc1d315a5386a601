// Stand-in for the chat app sign-in SDK's response base type.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;

    public String errStr;

    private int mType;

    public BaseResp() {
    }

    public BaseResp(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
