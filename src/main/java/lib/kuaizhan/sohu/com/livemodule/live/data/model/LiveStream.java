/*
 * Three public strings, the push url, pull url and stream name, each null when absent from the
 * response.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 创建直播流的返回结果
 */
public class LiveStream {
    public String pushUrl;
    public String pullUrl;
    public String streamName;
}
