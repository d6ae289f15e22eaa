/*
 * Configures the JSON pack helper once, in the constructor, with every column listed in
 * DepartmentModel.DepartmentColumns._all.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.pack;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.DepartmentModel;

/**
 * @Description 部门包装类
 */
public class DepartmentPack extends JSONPackHelper {

    public DepartmentPack() {
        super();
        String[] params = DepartmentModel.DepartmentColumns._all;
        setUnpackParams(params);
    }

}
