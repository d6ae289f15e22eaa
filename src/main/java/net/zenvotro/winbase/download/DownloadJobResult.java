package net.zenvotro.winbase.download;

/**
 * Result a download worker reports for each chunk. The buffer is reused for every chunk.
 */
public class DownloadJobResult {
    // 0 收到数据，1 连接或数据不全，2 读取出错，3 受策略限制
    private int mRespCode;
    private long mStart;
    private int mValidDataLen;
    private final byte[] mBuffer;

    public DownloadJobResult(int bufferSize) {
        mBuffer = new byte[bufferSize];
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public int getRespCode() {
        return mRespCode;
    }

    public void setRespCode(int respCode) {
        mRespCode = respCode;
    }

    public void setStart(long start) {
        mStart = start;
    }

    public int getValidDataLen() {
        return mValidDataLen;
    }

    public void setValidDataLen(int validDataLen) {
        mValidDataLen = validDataLen;
    }
}
