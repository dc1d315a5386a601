// Stand-in for the object storage SDK's client settings.
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSConfig {

    private COSEndPoint mEndPoint;

    public void setEndPoint(COSEndPoint endPoint) {
        mEndPoint = endPoint;
    }

    public COSEndPoint getEndPoint() {
        return mEndPoint;
    }
}
