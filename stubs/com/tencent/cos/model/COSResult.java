// Stand-in for the object storage SDK's result (code 0 is success).
package com.tencent.cos.model;

public class COSResult {

    public int code;

    public String msg;
}
