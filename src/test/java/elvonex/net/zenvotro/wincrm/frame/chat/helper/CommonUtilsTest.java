package elvonex.net.zenvotro.wincrm.frame.chat.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.NoticeModel;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /** Server times (yyyyMMddHHmmss) and shown times (sendTime, session updateTime) compare as one
     *  number, so sessions and notices sort together; other text is shown as it is. */
    @Test
    public void timeFormsCompare() {
        assertEquals("2026-12-10 15:00", CommonUtils.getTime("20261210150000"));
        assertEquals("soon", CommonUtils.getTime("soon"));
        assertEquals(20261210150000L, CommonUtils.getLongFromyyyyMMddHHmmss("2026-12-10 15:00"));
        assertEquals(20261210150000L, CommonUtils.getLongFromyyyyMMddHHmmss("20261210150000"));
        assertTrue(CommonUtils.getLongFromyyyyMMddHHmmss(CommonUtils.getyyyyMMddHHmm(System.currentTimeMillis()))
                > CommonUtils.getLongFromyyyyMMddHHmmss("20261210150000"));
        assertEquals(0, CommonUtils.getLongFromyyyyMMddHHmmss(""));
    }

    /** A model listed twice is kept once, in its first place. */
    @Test
    public void removeDuplicateKeepsOrder() {
        BaseModel a = new NoticeModel(RuntimeEnvironment.getApplication());
        BaseModel b = new NoticeModel(RuntimeEnvironment.getApplication());
        List<BaseModel> list = new ArrayList<BaseModel>(Arrays.asList(a, b, a, b, a));
        assertEquals(Arrays.asList(a, b), CommonUtils.removeDuplicate(list));
    }
}
