/*
 * Orders strings by comparing the results of PingYinHelper.getPingYin lexicographically; both
 * arguments have to be Strings.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.helper;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        String o1Name = PingYinHelper.getPingYin((String) lhs);
        String o2Name = PingYinHelper.getPingYin((String) rhs);
        return o1Name.compareTo(o2Name);
    }
}
