package elvonex.net.zenvotro.wincrm.component.share;

/**
 * 分享接口回调对象，在有分享结果反馈时会触发此接口。
 */
public interface IShareListener {
    
    /**
     * 此方法用于异步处理分享结果
     * @param action
     * @param errorCode
     * @param content
     */
    public void onResult(int action, int errorCode, String content);
}
