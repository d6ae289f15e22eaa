package net.zenvotro.winbase.parser;

/**
 * 请求结果监听, 在子线程中回调
 */
public interface IParserListener {

    /**
     * @param type 请求类型
     * @param reqCode 请求码
     * @param response 返回内容, 出错时 mError 为 -1
     * @param msg 本地错误信息, 成功时为 null
     */
    void onResult(int type, int reqCode, Response response, String msg);
}
