// Stand-in for the object storage SDK's upload request.
package com.tencent.cos.model;

public class PutObjectRequest extends COSRequest {

    private String mSrcPath;

    /** "1": keep an existing object of the same path (the upload fails); "0": overwrite. */
    private String mInsertOnly = "0";

    private boolean mSliceFlag;

    public String getSrcPath() {
        return mSrcPath;
    }

    public void setSrcPath(String srcPath) {
        mSrcPath = srcPath;
    }

    public String getInsertOnly() {
        return mInsertOnly;
    }

    public void setInsertOnly(String insertOnly) {
        mInsertOnly = insertOnly;
    }

    public boolean isSliceFlag() {
        return mSliceFlag;
    }

    public void setSliceFlag(boolean sliceFlag) {
        mSliceFlag = sliceFlag;
    }
}
