/*
 * Holds one growth record for a child, such as height, weight, a picture path and a text entry, as
 * a plain bean with a getter and setter per field. It carries no JsonColumn keys, so it is filled
 * only through its setters. It implements java.io.Serializable, so a whole record can be passed as
 * a Serializable extra in a Bundle or Intent. Primitive fields start at 0 until set.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

/**
 * 一条成长记录（表growth_log的一行，由441上传）。id为0表示尚未保存到本地。
 */
public class GrowthLog implements java.io.Serializable {

    private int mId;
    /** 服务器id */
    private String mSId;
    private String mAddTime;
    private String mContent;
    private int mDayOf;
    /**
     * Height and weight are floats that read 0.0 when never set, so 0 cannot be told apart from a
     * missing measurement.
     */
    private float mHeight;
    private float mWeight;
    /** 图片的本地路径 */
    private String mPicUrl;
    private String mRecordTime;
    /** 孩子的id */
    private String mChild;
    /**
     * Both status fields are ints that start at 0; nothing shown gives their values a meaning.
     */
    private int mStatus;
    private int mSyncStatus;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * The server-id accessors are spelled getsId and setsId, so callers must use exactly these
     * names.
     */
    public String getsId() {
        return mSId;
    }

    public void setsId(String sId) {
        mSId = sId;
    }

    public String getAddTime() {
        return mAddTime;
    }

    public void setAddTime(String addTime) {
        mAddTime = addTime;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getDayOf() {
        return mDayOf;
    }

    public void setDayOf(int dayOf) {
        mDayOf = dayOf;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public float getWeight() {
        return mWeight;
    }

    public void setWeight(float weight) {
        mWeight = weight;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public String getRecordTime() {
        return mRecordTime;
    }

    public void setRecordTime(String recordTime) {
        mRecordTime = recordTime;
    }

    public String getChild() {
        return mChild;
    }

    public void setChild(String child) {
        mChild = child;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        mSyncStatus = syncStatus;
    }
}
