// Stand-in for the chat app sign-in SDK's request base type.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
