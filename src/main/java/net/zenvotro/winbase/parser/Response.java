/*
 * Holds one decoded server reply and fills its public fields from a byte buffer. doParsering reads
 * a 2-byte type, a 4-byte error code and a 4-byte content length, then that many content bytes, a
 * 4-byte file length and that many file bytes. The content and file sections are decrypted with
 * ParserUtils.getInfoKey over the NaviHelper salt. doParseringNavi instead treats the whole buffer
 * as one payload under the fixed navigation key and sets only mContent.
 */
package net.zenvotro.winbase.parser;

import android.util.Log;

import net.zenvotro.winbase.utils.CryptoUtils;

public class Response {

  private static final String TAG = Response.class.getSimpleName();
  private static final int TYPE_LEN = 2;
  private static final int ERROR_LEN = 4;
  private static final int CONTENT_LEN = 4;
  private static final int FILE_LEN = 4;
  /**
   * Evaluates to 14, the size of the header fields when both the content and the file are empty.
   */
  private static final int MIN_LENGTH = TYPE_LEN + ERROR_LEN + CONTENT_LEN + FILE_LEN;
  public byte[] mBType = new byte[TYPE_LEN];
  public int mType;
  public byte[] mBError = new byte[ERROR_LEN];
  public int mError;
  public byte[] mBContentLength = new byte[CONTENT_LEN];
  public byte[] mBContent;
  public int mContentLength = 0;
  public String mContent = null;
  public byte[] mBFileLength = new byte[FILE_LEN];
  public byte[] mBFile;
  public int mFileLength = 0;
  public String mFile = null;

  private NaviHelper mNaviHelper;

  public Response(NaviHelper helper) {
    mNaviHelper = helper;
  }

  @Override
  public String toString() {

    String message = "";
    message += "type: " + mType + "\n";
    message += "error: " + mError + "\n";
    message += "ContentLength: " + mContentLength + "\n";
    message += "Content: " + mContent + "\n";
    message += "FileLength: " + mFileLength + "\n";
    message += "File: " + mFile + "\n";

    return message;
  }

  public void doParseringNavi(byte[] cyperText) {

    byte[] key = ParserUtils.getNaviKey();

    mContent = ParserUtils.decryptWithoutBase64(cyperText, key);
  }

  /**
   * Offsets for an example content length of 20: content is bytes 10 to 29, the file length is
   * bytes 30 to 33, and the file starts at byte 34. A length larger than the remaining buffer
   * makes arraycopy throw. That exception is caught and logged, and fields set before it keep
   * their values.
   */
  public void doParsering(byte[] cyperText) {

    long len = cyperText.length;
    if (len < MIN_LENGTH) {

      Log.d(TAG, "the minium length of response is 8, but here only get " + len);
      return;
    }

    byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());

    try {
      System.arraycopy(cyperText, 0, mBType, 0, TYPE_LEN);
      mType = CryptoUtils.byteToShort(mBType);

      System.arraycopy(cyperText, 2, mBError, 0, ERROR_LEN);
      mError = CryptoUtils.byteToInt(mBError);

      System.arraycopy(cyperText, 6, mBContentLength, 0, CONTENT_LEN);
      mContentLength = CryptoUtils.byteToInt(mBContentLength);
      // A zero length leaves mBContent and mContent unchanged.
      if (0 != mContentLength) {
        mBContent = new byte[mContentLength];
        System.arraycopy(cyperText, TYPE_LEN + ERROR_LEN + CONTENT_LEN,
                         mBContent, 0, mContentLength);
        mContent = ParserUtils.decryptWithoutBase64(mBContent, key);
      }

      System.arraycopy(cyperText, TYPE_LEN + ERROR_LEN + CONTENT_LEN + mContentLength,
                       mBFileLength, 0, FILE_LEN);
      mFileLength = CryptoUtils.byteToInt(mBFileLength);
      if (0 != mFileLength) {
        mBFile = new byte[mFileLength];
        System.arraycopy(cyperText, TYPE_LEN + ERROR_LEN + CONTENT_LEN + FILE_LEN + mContentLength,
                         mBFile, 0, mFileLength);
        mFile = ParserUtils.decryptWithoutBase64(mBFile, key);
      }
    } catch (Exception e) {
      Log.e(TAG, "failed to parser the response", e);
    }
  }
}
