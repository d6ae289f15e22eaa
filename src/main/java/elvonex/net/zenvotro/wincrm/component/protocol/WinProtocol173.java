/*
 * Sends a protocol-173 request with a user name, the old password and the new one, and records
 * whether the server accepted it.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import org.json.JSONObject;

/**
 * 173协议
 *
 */
public class WinProtocol173 extends MyProtocol {

	private String username;
	private String oldPwd;
	private String newPwd;

	public WinProtocol173(String username, String oldPwd, String newPwd) {
		super(173, false);
		this.username = username;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
	}

	public boolean success = false;
	public String msg = "";

	// 重用jsonobject构建请求参数
	@Override
	protected void onRequestArgs(JSONObject json) throws Exception {
		json.put("user", username);
		json.put("pwd", oldPwd);
		json.put("npwd", newPwd);
	}

	// 返回json方式结果处理
	@Override
	protected void onJsonResult(int errCode, String jsonText, String msg) {
		// Success means error code 0 only. msg keeps the server's message in both cases, so a
		// caller can show why a change failed.
		this.success = (errCode == 0);
		this.msg = msg;
	}

}
