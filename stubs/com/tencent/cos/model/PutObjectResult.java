// Stand-in for the object storage SDK's upload result.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {

    public String url;

    public String source_url;

    public String resource_path;

    public String access_url;
}
