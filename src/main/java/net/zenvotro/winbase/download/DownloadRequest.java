package net.zenvotro.winbase.download;

import android.net.Uri;

import java.io.File;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.DownloadItemModel;

/**
 * DownloadRequest wrapper the DownloadItemModel in which has added the file
 * system location where to store the file after it downloading,
 * 
 */
public class DownloadRequest {

    /** default storage directory of the downloaded file */
    public static final String DEFAULT_STORAGE_DIRECTORY = DirConstants.DEFAULT_DIR;

    /* the type of the DownloadRequest */
    private int mRequestType = 1;
    /* the number of bytes transferred so far for the secondary file */
    private long mByteCompleted;
    /* the time remain for the download */
    private int mRemainTimes;
    /* total file size for the secondary file */
    private long mSizeTotal;
    private final DownloadItemModel mDownloadModel;
    // the speed of current exec downloadrequest   
    private int mSpeed;
    // The stored file path for current downloadrequest
    private String mStoredFilePath;
    /* The 'true' actual download url for this request. in order to resume the 
     * download request. */
    private String mActualDownloadURL;
    private int mFileType = 99; 
    
    private float mRanked = -1.0f;
    
    private int mState = 0;
    
    /**
     * Constructor for the download request.
     * 
     * @param model
     *            The DownloadItemModel of the download
     * @param storageDirectoryPath
     *            The absolutely path to store the file of the download request
     */
    public DownloadRequest(DownloadItemModel model,
            String storageDirectoryPath, int requestType, int fileType,
            String name) {
        // If the directory is not specified, attempt to retrieve it from the file
        mDownloadModel = model;
        String storageDir = storageDirectoryPath;
        if (null == storageDirectoryPath) {
            Uri uri = Uri.parse(model.mUrl);
            int type = FileHelper.getFileType(
                    WinBase.getApplication(), uri);
            if (type != fileType) {
                fileType = type;
            }
            storageDir = FileHelper.getStorePathByType(type);
        }
        mRequestType = requestType;
        mFileType = fileType;
        if (null == name) {
            name = FileHelper.getNameFromUri(model.mUrl);
        }
        if (storageDir.endsWith(File.separator)) {
            mStoredFilePath = storageDir + name;
        } else {
            mStoredFilePath = storageDir + File.separator + name;
        }
        mActualDownloadURL = model.mUrl;
        mState = model.mState;
    }

    /**
     * override the toString method in order to get a quickly read
     */
    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        
        // display the actual download url
        final String strActual = "ActualDownloadURL: " + mActualDownloadURL
                + '\n';
        
        // start the identifier
        info.append('@').append(Integer.toHexString(this.hashCode()));

        return "**********************************\n" + strActual
                + "======================================\n" + info;
    }
    
    /**
     * General constructor for the download request.
     * 
     * @param model
     *        The DownloadItemModel.
     * @param storeFilePath
     *        The directory to store the downloaded file.
     * @param requestType
     *        The type of the request.
     */
    public DownloadRequest(DownloadItemModel model, String storeFilePath,
            int requestType, final int fileType) {
        this(model, storeFilePath, requestType, fileType,  null);
    }

    /**
     * get the absolutely and 'true' download url for the mDownloadModel
     * 
     * @return the actual download url
     */
    public String getActualDownloadURL() {
        return mActualDownloadURL;
    }
    
    /**
     * set the absolutely and 'true' download url for the mDownloadModel in
     * order to resume download.
     * 
     * @param actualDownloadURL
     *            the absolute 'true' download url
     */
    public void setActualDownloadURL(String actualDownloadURL) {
        mActualDownloadURL = actualDownloadURL;
    }
    
    public int getSpeed() {
        return mSpeed;
    }
    
    public void setSpeed(final int speed) {
        mSpeed = speed;
    }
    /**
     * Get the number of bytes of this resource transferred so far.
     * 
     * @return the number of bytes which have been transferred so far for the
     *         secondary resources
     */
    public long getByteCompleted() {
        return mByteCompleted;
    }
    
    public void setByteCompleted(long byteCompleted) {
        mByteCompleted = byteCompleted;
    }

    public int getRemainTimes() {
        return mRemainTimes;
    }

    public void setRemainTimes(int remainTimes) {
        mRemainTimes = remainTimes;
    }

    /**
     * Set the total number of bytes for this resources.
     * 
     * @param sizeTotal
     *            the sizeTotal you want to set
     */
    public void setSizeTotal(long sizeTotal) {
        mSizeTotal = sizeTotal;
    }

    /**
     * get the total number of bytes for the resources
     * 
     * @return the total number of bytes
     */
    public long getSizeTotal() {
        return mSizeTotal;
    }

    public String getStoredFilePath() {
        return mStoredFilePath;
    }

    public void setStoredFilePath(String storeFilePath) {
        this.mStoredFilePath = storeFilePath;
    }

    /**
     * get the ranked for this request
     * @return the ranked for this request
     */
    public float getRanked() {
        return mRanked;
    }

    public void setRanked(float ranked) {
        mRanked = ranked;
    }
    
    /**
     * get the DownloadItemModel of this request
     * 
     * @return the DownloadItemModel
     */

    public synchronized DownloadItemModel getModel() {
        return this.mDownloadModel;
    }
    
    /**
     * set the type of the request
     * 
     * @param type
     *            the type of the request
     */
    public void setRequestType(int type) {
        mRequestType = type;
    }

    /**
     * get the type of the request
     * 
     * @return the request type.
     */
    public int getRequestType() {
        return mRequestType;
    }

    public void setFiletype(int type) {
        mFileType = type;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setState(int state) {
        mState = state;
    }
    
    public int getState() {
        return mState;
    }
}
