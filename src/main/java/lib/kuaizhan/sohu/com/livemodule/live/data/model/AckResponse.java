package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 推流状态确认的返回结果（streamName, status, lastActive），调用方不读取其内容
 */
public class AckResponse {
}
