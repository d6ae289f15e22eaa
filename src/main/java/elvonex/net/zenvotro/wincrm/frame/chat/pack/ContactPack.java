/*
 * Selects which contact columns the JSON pack helper works with: the int constructor picks the
 * list set or the full set from ContactModel.ContactColumns, and the no-argument constructor sets
 * none, so its caller must call setParams or setSimpleParams before unpacking.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.pack;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;

/**
 * @Description 用户(扩展自消息联系人基类)包装类
 */
public class ContactPack extends JSONPackHelper {

    
    /**
     * The two tag values here are the only ones the constructor switch matches.
     */
    public static class PackTag {
        /** 设置简单(精简)的打包方法(主要用于List显示的联系人） */
        public static final int _4List = 0;
        /** 设置完全的打包方法(主要用于单个联系人显示和显示详细组的成员） */
        public static final int _all = 1;
    }

    public ContactPack(int tag) {
        switch (tag) {
        case PackTag._4List:
            setSimpleParams();
            break;
        case PackTag._all:
            setParams();
            break;
        // Any other tag, e.g. 2, sets no unpack params, the same as the no-argument constructor.
        default:
            break;
        }
    }

    public ContactPack() {
    }

    /**
     * 设置显示全部需要的参数。 注意：要确保相应的包装类中有与该参数对应的字段和get(key)/put(key,value)方法(参数和方法的大小
     * 写必须一直)
     */
    public void setParams() {
        String[] params = ContactModel.ContactColumns._all;
        setUnpackParams(params);
    }

    /**
     * 设置列表显示联系人需要的参数
     */
    public void setSimpleParams() {
        String[] _4List = ContactModel.ContactColumns._4list;
        setUnpackParams(_4List);
    }

}
