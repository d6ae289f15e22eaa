/*
 * Checks two JSON mappings. UserInfo is built from a customer array and written back with
 * UserInfo.toJSON. Reply classes are filled by Json.from, where missing optional fields take
 * defaults and a missing required field throws JSONException. The round trip also shows that
 * UserInfo.getInstance keeps one shared instance.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M157Result;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M160Result;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class JsonMaperTest {

    @Test
    public void customerArrayMapsToUserInfoAndBack() {
        // Numbers given as strings, such as totalPoints "120", come back as ints; the first array
        // element supplies all values checked here.
        UserInfo u = UserInfo.getInstance(null, "[{\"customerId\":\"c1\",\"mobile\":\"13800000001\","
                + "\"lastName\":\"Li\",\"gender\":\"Mr\",\"birthday\":\"19900101\",\"totalPoints\":\"120\","
                + "\"addresses\":[{\"addressId\":\"a1\",\"provinceId\":\"11\",\"cityId\":\"1101\","
                + "\"address1\":\"Road 1\",\"zip\":\"100000\",\"isDefault\":true}]}]");
        assertEquals("c1", u.getId());
        assertEquals(120, u.getTotalPoints());
        assertEquals("a1", u.getAddresses().get(0).getAddressId());
        assertTrue(u.isProfileComplete());

        u.setTotalPoints(100);
        // An empty zip makes the profile incomplete after the round trip, whereas
        // isProfileComplete was true before.
        u.getAddresses().get(0).setZip("");
        UserInfo back = UserInfo.getInstance(null, UserInfo.toJSON(u).toString());
        assertEquals(100, back.getTotalPoints());
        assertEquals("13800000001", back.getMobileNum());
        assertTrue(back.getAddresses().get(0).isDefault());
        assertFalse(back.isProfileComplete());
        // 133 writes its request into the shared instance
        assertSame(back, UserInfo.getInstance(null, null));
    }

    @Test
    public void requiredAndOptionalColumnsOfReplies() throws Exception {
        M157Result r = Json.from("{\"curpage\":1,\"items\":[{\"point\":\"5\",\"expiretime\":\"2030-01-01\","
                + "\"readtime\":\"2029-01-01\",\"itemid\":\"i1\"}]}", M157Result.class);
        // curpage given as the number 1 reads as the string "1"; an absent totalpage gives 0 and
        // an absent url null, so both are optional in M157Result.
        assertEquals("1", r.curpage);
        assertEquals(0, r.totalpage);
        assertEquals("i1", r.items.get(0).itemid);
        assertNull(r.items.get(0).url);

        // Here curpage and totalpage arrive as strings and totalcount as a number; totalpage "3"
        // still reads as the int 3.
        M160Result p = Json.from("{\"curpage\":\"2\",\"totalpage\":\"3\",\"totalcount\":25,\"items\":[]}",
                M160Result.class);
        assertEquals(3, p.totalpage);
        assertTrue(p.items.isEmpty());
        try {
            // Same reply without totalcount: Json.from throws instead of defaulting it.
            Json.from("{\"curpage\":\"2\",\"totalpage\":3,\"items\":[]}", M160Result.class);
            fail("totalcount is required");
        } catch (JSONException expected) {
        }
    }
}
