/*
 * Registration input: UserRegisterLogic.isRegisterSuc sends nick and userpic.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

public class User {

	public String nick;
	public String userpic;

}
