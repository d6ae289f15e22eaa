/*
 * Fetches one page of the votes tied to a content id and parses the reply into vote items and a
 * total count. The constructor stores the id and page, and the base class sends getRequestInfo as
 * the GET body. The base listener later calls onResult, which fills the count and list that
 * getTotalRecord and getVoteItems return.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已投票的内容列表
 * @Package net.zenvotro.winbase.protocol
 * 
 */
public class WinProtocal387 extends WinProtocolBase {
    /**
     * 内容id
     */
    public static final String CONTENTID = "contentId";

    /**
     * 当前页
     */
    public static final String PAGE = "page";

    /**
     * 总记录数
     */
    public static final String STOTALRECORD = "totalRecord";

    /**
     * 投票详情
     */
    public static final String SVOTE = "vote";

    /**
     * 内容id
     */
    private String mContentId;

    /**
     * 当前页
     */
    private String mPage;

    /**
     * 总记录数
     */
    private int mTotalRecord = 0;

    /**
     * 投票详细列表
     */
    private List<VoteItem> mVotes = new ArrayList<VoteItem>();

    public WinProtocal387(Context context, String contentId, String page) {
        super(context);
        // Fixed protocol id that the base class passes to the parser manager with each request.
        PROTOCOL_ID = 387;
        mContentId = contentId;
        mPage = page;
    }

    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();

        try {
            // org.json drops a key whose value is null, so a null id or page is left out of the
            // body; the empty catch still returns whatever was put.
            obj.put(CONTENTID, mContentId);
            obj.put(PAGE, mPage);
        } catch (Exception e) {
        }
        return obj.toString();
    }

    @Override
    public void onResult(int type, Response response, String message) {
        // A non-zero error code only logs the message, so the count and list from an earlier reply
        // stay as they were.
        if (response.mError == 0) {
            try {
                JSONObject json = new JSONObject(response.mContent);
                if (json.has(STOTALRECORD)) {
                    // When the key is absent, the previous count is kept.
                    mTotalRecord = json.getInt(STOTALRECORD);
                }
                if (json.has(SVOTE)) {
                    JSONArray jsa = json.getJSONArray(SVOTE);
                    if (null != jsa && jsa.length() > 0) {
                        // The list is replaced only when the new array is non-empty, so an empty
                        // "vote" array leaves the previous page's items in place.
                        mVotes.clear();
                        for (int i = 0, n = jsa.length(); i < n; i++) {
                            JSONObject js = jsa.getJSONObject(i);
                            VoteItem vote = new VoteItem(js);
                            mVotes.add(vote);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed item stops the loop, leaving the items parsed before it in the list.
                e.printStackTrace();
            }
        } else {
            Log.e(WinProtocal387.class.getSimpleName(), "" + message);
        }
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    /**
     * Returns the live list, which the next non-empty reply clears and refills.
     */
    public List<VoteItem> getVoteItems() {
        return mVotes;
    }

    public int getTotalRecord() {
        return mTotalRecord;
    }

    public String getmContentId() {
        return mContentId;
    }

    public void setmContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    public String getmPage() {
        return mPage;
    }

    public void setmPage(String mPage) {
        this.mPage = mPage;
    }

}
