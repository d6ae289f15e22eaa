/*
 * Plays an audio clip named by the last path segment of a URL. It looks first in the prebuilt
 * assets, then in the business resource directory, and otherwise downloads the clip into that
 * directory on a background task. A single lazily created MediaPlayer and the path it is playing
 * are the shared state. Calling play() again for the clip that is playing toggles pause and
 * resume, a different clip resets the player, and completion or any playback error releases it. A
 * download does not start playback; a later play() call finds the finished file.
 */
package elvonex.net.zenvotro.wincrm.component.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zenvotro.winbase.constant.DirConstants;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

/**
 * 语音播放操作的封装
 */
public class AudioPlayManager {
    /**
     * The first caller's Context is the one kept for all later asset access and playback.
     */
    private static AudioPlayManager sInstance;
    private Context mContext;
    // 正在播放的语音消息的路径
    private String mPlayingPath;
    /**
     * Created on demand by initMediaPlayer() and set back to null by release(), so it is null
     * between clips.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Holds the URLs whose DownloadTask is running, so a second play() of the same URL during a
     * download starts no new task. Entries are added by play() and removed on the worker thread.
     */
    private List<String> mDownloadingUrl;
    private AudioPlayManager(Context context) {
        mContext = context;
        // Wrapped so that each add, contains and remove call is synchronized, since play() and
        // DownloadTask reach the list from different threads.
        mDownloadingUrl=Collections.synchronizedList(new ArrayList<String>());
    }
    public static AudioPlayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioPlayManager(context);
        }
        return sInstance;
    }

    private void initMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // 在结束之后不循环
            mMediaPlayer.setLooping(false);
            // On completion the player is released rather than rewound, so the next play() of even
            // the same clip builds a new player and starts from the beginning.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayingPath = null;
                    // 释放内存
                    release();
                }
            });
        }
    }

    /**
     * 释放MediaPlayer占用的资源
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Clearing the path makes the next playAudio() treat any file as new rather than as a
        // pause/resume toggle.
        mPlayingPath = null;
    }

    /**
     * 通过url获取文件名（最后一个"/"之后的部分）
     * 
     * @param url
     * @return
     */
    private String getFileName(String url) {
        String fileName = null;
        // For example, a URL ending in /voice/a.amr gives a.amr, while a URL with no slash yields
        // null.
        int idx = url.lastIndexOf("/");
        if (idx != -1) {
            fileName = url.substring(idx + 1);
        }
        return fileName;
    }

    /**
     * 播放语音消息 1.首先在assets预置目录中查找音频文件 2.找不到的话，查找业务资源目录 3.还没有的话，就要下载
     * 
     * @param url
     */
    public void play(String url) {
        String fileName = getFileName(url);

        String path =  DirConstants.DEFAULT_PREBUILD_BIZRES_DIR + fileName;
        if (isAssetsAudioExist(path.substring("assets://".length()))) {
            playAudio(path, true);
        } else {
            path = DirConstants.DEFAULT_BUSINESS_RES_DIR
                    + fileName;
            File file = new File(path);
            if (file.exists()) {

                playAudio(path, false);
            } else {
                // 当该url当前没有下载时，才执行
                if (!mDownloadingUrl.contains(url)) {
                    mDownloadingUrl.add(url);
                    // The task only stores the file under DEFAULT_BUSINESS_RES_DIR; the clip plays
                    // when a later play() call takes the file branch above.
                    new DownloadTask().execute(url);
                }
            }
        }

    }

    /**
     * 播放语音
     * 
     * @param filePath
     * @param isAssets
     */
    private void playAudio(String filePath, boolean isAssets) {
        try {
            initMediaPlayer();
            // 判断是否在播放该语音
            if (!filePath.equals(mPlayingPath)) {
                // reset() brings a player that held another clip back to the idle state so that a
                // new data source can be set.
                mMediaPlayer.reset();
                if (isAssets) {
                    // Assets are read through a descriptor with offset and length, and the
                    // descriptor is closed once the player has taken the data source.
                    AssetFileDescriptor fd = mContext.getAssets().openFd(
                            filePath.substring("assets://".length()));
                    try {
                        mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                                fd.getLength());
                    } finally {
                        fd.close();
                    }
                } else {
                    mMediaPlayer.setDataSource(mContext, Uri.fromFile(new File(filePath)));
                }
                // prepare() blocks the calling thread until the clip is ready; mPlayingPath is
                // recorded only after start() returns, so a clip that fails is not treated as the
                // current one.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mPlayingPath = filePath;
            } else {
                // 验证是否在播放
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                } else {
                    mMediaPlayer.start();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, an unreadable file or an illegal player state,
            // drops the player entirely, and the next call starts from scratch.
            e.printStackTrace();
            release();
        }
    }

    /**
     * 语音文件是否存在
     * 
     * @param filePath
     * @return
     */
    private boolean isAssetsAudioExist(String filePath) {
        boolean ret = false;
        try {
            // Existence is tested by opening and closing the asset stream; a missing asset throws
            // IOException and is reported as false.
            InputStream istr = mContext.getAssets().open(filePath);
            istr.close();
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Downloads a URL into a .tmp file in DEFAULT_BUSINESS_RES_DIR, resuming from the bytes
     * already present, then renames the file to its plain name. The finally block drops the URL
     * from mDownloadingUrl whether or not the download succeeded.
     */
    class DownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String url=params[0];
            String fileName=getFileName(url);
            try {
            // 缓存文件
            String tmpPath= DirConstants.DEFAULT_BUSINESS_RES_DIR+fileName+".tmp";
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            // This first request serves only to read the full content length, and it is aborted
            // before any body is read.
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            // 获得文件的长度
            long fileSize = entity.getContentLength();
            // releases the connection for the next request
            get.abort();
            long downLoadSize=0;
            // 得到缓存文件
            File file = new File(tmpPath);
            // A leftover .tmp file from an earlier interrupted run gives the offset to resume
            // from.
            if(file.exists()){
                // 如果已经存在,获得缓存文件的长度
                downLoadSize=file.length();
            }
            // If the .tmp file already holds exactly fileSize bytes, it is only renamed; otherwise
            // a ranged request fetches the rest. For example, fileSize 5000 with 2048 bytes on
            // disk sends Range bytes=2048-5000 and writes from offset 2048.
            if(fileSize==0||fileSize!=downLoadSize){
                Header header = new BasicHeader("Range", "bytes=" + downLoadSize + "-" + fileSize);
                get = new HttpGet(url);
                get.addHeader(header);
                response = client.execute(get);
                int status = response.getStatusLine().getStatusCode();
                // A non-2xx status is thrown and ends in the catch below, leaving the .tmp file in
                // place for a later attempt to resume.
                if (status < 200 || status >= 300) {
                    throw new RuntimeException("unexpected status " + status);
                }
                InputStream inputStream = null;
                inputStream = response.getEntity().getContent();
                if (inputStream == null) {
                    throw new RuntimeException("stream is null");
                }
                try {
                if(!file.exists()){
                    file.createNewFile();
                }
                // 将文件输出到缓存文件
                RandomAccessFile fos = new RandomAccessFile(file, "rw");
                try {
                // Writing starts at the resume offset so that the bytes saved earlier are kept.
                fos.seek(downLoadSize);
                byte[] buf = new byte[1024];
                int numread;
                   while ((numread = inputStream.read(buf)) > 0) {
                    fos.write(buf, 0, numread);
                }
                } finally {
                    fos.close();
                }
                // 修改文件的类型
                File setFile = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR
                        + fileName);
                // play() finds the clip under its final name only after writing has finished and
                // the file is closed.
                file.renameTo(setFile);
                } finally {
                    inputStream.close();
                }
            }else{
                File setFile = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR
                        + fileName);
                file.renameTo(setFile);
            }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                mDownloadingUrl.remove(url);
            }

            return null;
        }

    }

}
