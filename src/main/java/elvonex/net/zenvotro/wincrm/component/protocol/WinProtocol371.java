/*
 * Builds the protocol-371 GET request with a user name and telephone number under the keys
 * username and telephone; the content of the reply is not stored.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol371 extends WinProtocolBase {

	private static final String USERNAME = "username";
	private static final String TELEPHONE = "telephone";

	private String mUserName;
	private String mTelephone;

	public WinProtocol371(Context context, String userName, String telephone) {
		super(context);
		PROTOCOL_ID = 371;
		mUserName = userName;
		mTelephone = telephone;
	}

	@Override
	public void onResult(int protocol_type, Response response,
			String errorMessage) {
		if (response.mError == 0) {
		}
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(USERNAME, mUserName);
			obj.put(TELEPHONE, mTelephone);
		} catch (Exception e) {
		}

		// Exceptions from put are swallowed, so any keys after the failing one are left out of the
		// returned text.
		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
