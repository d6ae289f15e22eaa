/*
 * Column names and projection arrays for three tables: download_items, download_thumbnails and
 * download_votes. It extends BaseColumns, so _ID is the "_id" column. ALL_COLUMNS is the full item
 * projection, and ALL_COLUMNS_WITHOUT_POLICY drops the scheduling and state fields. The three tag
 * columns are declared at the end and referenced through the interface name from the arrays above
 * them.
 */
package net.zenvotro.winbase.download;

import android.provider.BaseColumns;

public interface DownloadDBColumns extends BaseColumns {

	 /**
	   * 下载项表Items，各个字段定义信息
	   */
	 // 下载项表名称
	 public final static String TABLE_NAME_DOWNLOAD_ITEMS = "download_items";
	 // 下载项的客户端唯一ID
	 public final static String DOWNLOAD_ID = "download_id";
	 // 下载项的ID
	 public final static String RES_ID = "res_id";
	 // 分类:categoryid:
	 public final static String RES_CATEGORY = "res_category";
	 // 分类
	 public final static String RES_TYPE = "res_type";
	 // descriptions :
	 public final static String RES_INFO = "res_info";
	 // desc 资源中的desc字段
	 public final static String RES_DESC = "res_desc";
	 // 资源版本ver
	 public final static String RES_VERSION = "res_version";
	 // link filed: url/href
	 public final static String RES_URL = "res_url";
	 //  下载文件类型
	 public final static String RES_DOWNLOAD_TYPE = "res_dt";
	 // 下载文件的Md5
	 public final static String RES_MD5 = "res_md5";
	 //  新闻标题的缩略图片
	 public final static String RES_THUMBNAIL = "res_thumbnails";
	 //  下载策略
	 public final static String RES_NW = "res_nw";
	 //  激活状态
	 public final static String RES_ACTIVE = "res_active";
	 //  开始策略时间标示
	 public final static String RES_TIME_START = "res_start";
	 //  结束策略时间标示
	 public final static String RES_TIME_END = "res_end";
	 //  当前资源文件目标本地名，即移动改名后的目标文件
	 public final static String RES_REPLACE = "res_replace";
	 //  分类文字说明
	 public final static String RES_VENDOR = "res_vendor";
	 //  资源大小
	 public final static String RES_SIZE = "res_size";
	 //  是否已经下载完成
	 public final static String RES_COMPLETED = "res_completed";
	 //  当前下载状态
	 public final static String RES_PROGRESS = "res_progress";
	 //  当前文件的下载存放地址
	 public final static String RES_DST = "res_dst";
	 //  该资源是否被加密
	 public final static String RES_CRYPTO = "res_encrypt";
	 //  加码salt
	 public final static String RES_SALT = "res_salt";
	 //  加密长度
	 public final static String RES_ENC_LEN = "res_enc_len";
	 //  资源的标签，可不唯一如"today,news"
	 public final static String RES_TAG = "res_tag";
	 //  资源文件解压缩包后的存放目录
	 public final static String RES_UNZIP_DIR = "res_unzip_dir";

	 // 当前列定义
     	 public final static String[] ALL_COLUMNS = {
			 _ID,
			 RES_ID,
			 RES_DOWNLOAD_TYPE,
			 RES_CATEGORY,
			 RES_TYPE,
			 RES_INFO,
			 RES_DESC,
			 RES_VERSION,
			 RES_URL,
			 RES_MD5,
			 RES_THUMBNAIL,
			 RES_NW,
			 RES_ACTIVE,
			 RES_TIME_START,
			 RES_TIME_END,
			 RES_REPLACE,
			 RES_VENDOR,
			 RES_SIZE,
			 RES_COMPLETED,
			 RES_PROGRESS,
			 RES_DST,
			 RES_CRYPTO,
			 RES_SALT,
			 RES_ENC_LEN,
			 RES_TAG,
			 RES_UNZIP_DIR,
     			 DownloadDBColumns.RES_ALERT_TAG,
     			 DownloadDBColumns.RES_TASK_STATE,
     			 DownloadDBColumns.RES_STATUS_TAG
	 };

	 /**
	  * Leaves out download type, network policy, active, start and end times, unzip directory and
	  * task state, and keeps the remaining item columns in the same order.
	  */
	 public final static String[] ALL_COLUMNS_WITHOUT_POLICY = {
			 _ID,
			 RES_ID,
			 RES_CATEGORY,
			 RES_TYPE,
			 RES_INFO,
			 RES_DESC,
			 RES_VERSION,
			 RES_URL,
			 RES_MD5,
			 RES_THUMBNAIL,
			 RES_REPLACE,
			 RES_VENDOR,
			 RES_SIZE,
			 RES_COMPLETED,
			 RES_PROGRESS,
			 RES_DST,
			 RES_CRYPTO,
			 RES_SALT,
			 RES_ENC_LEN,
			 RES_TAG,
     			 DownloadDBColumns.RES_ALERT_TAG,
     			 DownloadDBColumns.RES_STATUS_TAG
	 };
	 

	 /**
	   * 资源下载缩略图下载信息表Items，各个字段定义信息
	   */
	 // 缩略图下载项表名称
	 public final static String TABLE_NAME_THUMBNAILS = "download_thumbnails";
	 // 缩略图的服务端的url
	 public final static String THUMB_URL = "thumb_url";
	 // 缩略图的SDCard 地址
	 public final static String THUMB_PATH= "thumb_path";

	 // 当前列定义
	 public final static String[] THUMB_COLUMNS = {
			_ID,
			DOWNLOAD_ID,
			THUMB_URL,
			THUMB_PATH,
			RES_COMPLETED
	 };

	 /**
	   * 资源文件对应投票选项的表Items，各个字段定义信息
	   */
	 // 投票表名
	 public final static String TABLE_NAME_VOTE = "download_votes";

     /**
      * These names are plain "type", "name" and "num", so any query that joins them with the items
      * table must qualify them.
      */
     public final static String VOTE_TYPE = "type";
     public final static String VOTE_NAME = "name";
     public final static String VOTE_NUM = "num";

     // 当前列定义
     public final static String[] VOTE_COLUMNS = {
            _ID,
            RES_ID,
            DOWNLOAD_ID,
            VOTE_TYPE,
            VOTE_NAME,
            VOTE_NUM
     };

     /**
      * 资源文件标识TAG
      */
     public final static String RES_ALERT_TAG = "res_alert_tag";
     /**
      * Appears only in ALL_COLUMNS, not in the projection without policy.
      */
     public final static String RES_TASK_STATE = "res_task_state";

     /**
      * Appears in both item projections.
      */
     public final static String RES_STATUS_TAG = "res_status_tag";

}
