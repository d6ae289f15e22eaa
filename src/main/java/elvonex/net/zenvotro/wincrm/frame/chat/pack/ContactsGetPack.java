/*
 * Configures the JSON pack helper with three fixed keys, departments, discussions and type, for
 * the contacts-get response.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.pack;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;

/**
 * @Description 获取组/部门包装类
 */
public class ContactsGetPack extends JSONPackHelper {

    public ContactsGetPack() {
        super();
        String[] params = { "departments", "discussions","type" };
        setUnpackParams(params);
    }

}
