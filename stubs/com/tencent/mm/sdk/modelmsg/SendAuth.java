// Stand-in for the chat app sign-in SDK's sign-in messages.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Resp extends BaseResp {

        public String code;

        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
