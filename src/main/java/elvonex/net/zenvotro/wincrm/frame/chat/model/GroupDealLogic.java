/*
 * Sends group join, quit, create and detail requests through SyncRequest and reads the JSON reply.
 * packStr builds every request body with the same five keys, user, id, isjoin, name and usertype.
 * Join and quit both use interface 327 and differ only in isjoin, "1" or "0". Create uses 328 and
 * sends isjoin empty. getGroupDetails also fills a caller-supplied list with the group's members.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.ContactPack;

/**
 * Blocking group requests: join, quit, create and details. Each returns true only when the reply
 * JSON has msg equal to "success". An empty reply returns false without a toast of its own
 * (SyncRequest shows the no-data toast). Every other failure shows a toast.
 */
public class GroupDealLogic {

    // send request and pack params.
    private final SyncRequest requestHelper;
    /**
     * Used both to show toasts and to construct the ContactModels built in getGroupDetails.
     */
    private final Context mContext;

    public GroupDealLogic(Context context) {
        requestHelper = new SyncRequest(context);
        mContext = context;
    }

    public boolean joinGroup(String employeeid, String groupid) {
        boolean res = false;
        // Group name is sent empty and isjoin "1" marks a join.
        String info = packStr(employeeid, groupid, "", "1");
        // 获取网络回复值
        String result = requestHelper.request(327,
                info);

        try {
            // A null or empty reply gives false without a toast here.
            if (TextUtils.isEmpty(result)) {
                return res;
            }
            JSONObject json = new JSONObject(result);
            if (!json.has("msg")) {
                Toast.makeText(mContext, R.string.chat_no_data_from_server,
                        Toast.LENGTH_SHORT).show();
                return res;
            }
            if (json.getString("msg").equals("success")) {
                res = true;
            } else {
                Toast.makeText(mContext, "msg data is wrong.", Toast.LENGTH_SHORT)
                        .show();
                res = false;
            }
        } catch (JSONException e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Fields a request does not use are sent as empty strings; usertype is always "internal". A
     * JSONException from put is swallowed, so the JSON built so far is still returned.
     */
    private String packStr(String employeeid, String groupid, String groupname,
                           String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("user", employeeid);
            json.put("id", groupid);
            json.put("isjoin", type);
            json.put("name", groupname);
            json.put("usertype", "internal");
        } catch (JSONException e) {
        }
        return json.toString();
    }

    // quit group.
    public boolean quitGroup(String employeeid, String groupid) {
        boolean res = false;
        // Same body as joinGroup except that isjoin is "0".
        String info = packStr(employeeid, groupid, "", "0");
        // 获取网络回复值
        String result = requestHelper.request(327,
                info);
        try {
            if (TextUtils.isEmpty(result)) {
                return res;
            }
            JSONObject json = new JSONObject(result);
            if (!json.has("msg")) {
                Toast.makeText(mContext, R.string.chat_no_data_from_server,
                        Toast.LENGTH_SHORT).show();
                return res;
            }
            if (json.getString("msg").equals("success")) {
                res = true;
            } else {
                Toast.makeText(mContext, "msg data is wrong.", Toast.LENGTH_SHORT)
                        .show();
                res = false;
            }
        } catch (JSONException e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return res;
    }

    // create group.
    public boolean createGroup(String creator, String groupname) {
        // true: success
        boolean res = false;
        // Only the creator and the group name are filled; id and isjoin are sent empty.
        String info = packStr(creator, "", groupname, "");
        String result = requestHelper.request(328,
                info);

        try {
            if (TextUtils.isEmpty(result)) {
                return res;
            }
            JSONObject json = new JSONObject(result);
            if (!json.has("msg")) {
                Toast.makeText(mContext, R.string.chat_no_data_from_server,
                        Toast.LENGTH_SHORT).show();
                return res;
            }
            if (json.getString("msg").equals("success")) {
                res = true;
            } else {
                Toast.makeText(mContext, "msg data is wrong.", Toast.LENGTH_SHORT)
                        .show();
                res = false;
            }
        } catch (JSONException e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return res;
    }

    // group details.
    public boolean getGroupDetails(String employeeid, String groupid,
                                   String groupname, List<ContactModel> mContacts) {
        boolean flag = false;
        // Both the group name and isjoin are sent empty; the groupname argument is not used for
        // the request.
        String info = packStr(employeeid, groupid, "", "");
        // 获取网络回复值
        String result = requestHelper.request(ParserConstants.GET_TYPE_324_GROUP_DETAIL,
                info);
        try {
            // There is no empty-reply check here; a null or malformed reply fails in this parse
            // and is handled by the catch below, which shows the exception message.
            JSONObject json = new JSONObject(result);
            if (!json.has("msg")) {
                Toast.makeText(mContext, R.string.chat_no_data_from_server,
                        Toast.LENGTH_SHORT).show();
                return flag;
            }
            if (json.getString("msg").equals("success")) {
                groupname = json.getString("name");
                String contactsJSon = json.getString("contacts");
                JSONArray array = new JSONArray(contactsJSon);
                // Members are appended to the caller's list, which is not cleared first; if an
                // element fails, the members added before it remain in the list.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Each member is unpacked with only the id, name and large head URL columns;
                    // the other ContactColumns keep the "" preset by the ContactModel constructor.
                    ContactPack contactPack = new ContactPack();
                    contactPack.setUnpackParams(
                            new String[]{ContactModel.ContactColumns._id,
                                    ContactModel.ContactColumns._name,
                                    ContactModel.ContactColumns._largeHeadUrl});
                    ContactModel contact = new ContactModel(mContext);
                    contactPack.unpack(contact, obj.toString());
                    mContacts.add(contact);
                }
                flag = true;
            } else {
                Toast.makeText(mContext, "msg data is wrong.", Toast.LENGTH_SHORT)
                        .show();
                flag = false;
            }
        } catch (Exception e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

}
