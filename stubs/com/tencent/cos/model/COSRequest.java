// Stand-in for the object storage SDK's request base.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

public class COSRequest {

    private String mBucket;

    private String mCosPath;

    private String mSign;

    private IUploadTaskListener mListener;

    public String getBucket() {
        return mBucket;
    }

    public void setBucket(String bucket) {
        mBucket = bucket;
    }

    public String getCosPath() {
        return mCosPath;
    }

    public void setCosPath(String cosPath) {
        mCosPath = cosPath;
    }

    public String getSign() {
        return mSign;
    }

    public void setSign(String sign) {
        mSign = sign;
    }

    public IUploadTaskListener getListener() {
        return mListener;
    }

    public void setListener(IUploadTaskListener listener) {
        mListener = listener;
    }
}
