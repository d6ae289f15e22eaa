/*
 * Runnable that fills local storage from a ContactsGetModel: it refreshes groups, then fetches the
 * departments and calls getContacts on each one. It reports the outcome to the handler as an empty
 * message, LOAD_SUC or LOAD_FAIL.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.task;

import android.os.Handler;
import android.util.Log;

import java.util.List;

import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactsGetModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.DepartmentModel;

/**
 * @Description 专门用来将网络获取到的联系人装入本地数据库
 */
public class ContactsLoadTask implements Runnable {
    private final Handler mHandler;
    private final ContactsGetModel mModel;
    public static final int LOAD_SUC = 1;
    public static final int LOAD_FAIL = 2;

    public ContactsLoadTask(ContactsGetModel model, Handler handler) {
        mModel = model;
        mHandler = handler;
    }

    public void run() {
        try {
            //用于更新组数据库中的内容
            mModel.getGroups();
            //获得部门信息并且将部门信息包括人都装入数据库-两步
            List<DepartmentModel> departments = mModel.getDepartments();
            if (departments.size() > 0) {
                // A failure for one department is logged and skipped, so the other departments
                // still load and the run still reports LOAD_SUC.
                for (DepartmentModel department : departments)
                    try {
                        department.getContacts();
                    } catch (Exception e) {
                        Log.e("Parse departments 2 contacts", String.valueOf(e));
                        Log.e("Parse departments 2 contacts",
                                "Parse departments 2 contacts wrongs");
                    }
            }
            mHandler.sendEmptyMessage(LOAD_SUC);
        } catch (Exception e) {
            // Reached only when getGroups or getDepartments throws, or when the department list is
            // null.
            mHandler.sendEmptyMessage(LOAD_FAIL);
        }
    }
}
