// Stand-in for the object storage SDK's region list.
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_TJ,
    COS_GZ,
    COS_SH
}
