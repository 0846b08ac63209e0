/*
 * Robolectric tests drive TDataManager through saving, reading, counting, updating, paging and
 * deleting rows. Each step joins several results into one string, so a single assertion checks
 * several queries at once.
 */
package com.bramezo.sdk.db.manager;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.db.bean.TData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TDataManagerTest {
    private final TDataManager m = TDataManager.getInstance();

    /**
     * Saves a row with the given type, guid and extra1, stores the guid again in attr under n, and
     * returns what saveData returns.
     */
    private long save(int type, String guid, long extra1) {
        TData d = new TData();
        d.type = type;
        d.guid = guid;
        d.extra1 = extra1;
        d.attr = new JSONObject().fluentPut("n", guid);
        return m.saveData(d);
    }

    /**
     * Joins the guids with spaces in list order, so the assertions also check ordering.
     */
    private static String guids(List<TData> list) {
        StringBuilder sb = new StringBuilder();
        for (TData d : list) sb.append(d.guid).append(' ');
        return sb.toString().trim();
    }

    /** The t_data rows saved, read back, counted, updated and deleted, by type and guid. */
    @Test
    public void storesRecords() {
        // Starts from delAll, so the counts below depend only on the three rows saved here.
        m.delAll();
        long id = save(1, "a", 0);
        save(1, "b", 0);
        save(2, "a", 0);
        // Type 1 lists a then b, type 1 holds 2 rows, type 2 with guid a holds 1, and guid a
        // appears under 2 types.
        assertEquals("a b 2 1 2", guids(m.getDataList(1)) + " " + m.getDataCount(1) + " " + m.getDataCountByTypeGuid(2, "a") + " "
                + m.getDataCountByGuid("a"));
        // Exactly one row should change; the reads below show that x:1 lands in data, e in extra
        // and 7 in extra4, while attr keeps its n entry.
        assertEquals(1, m.updateDataByTypeGuid(1, "b", null, new JSONObject().fluentPut("x", 1), "e", -1, -1, -1, 7, -1, -1));
        TData b = m.getDataByGuid(1, "b");
        assertEquals("b e 7 {\"x\":1} 1", b.attr.get("n") + " " + b.extra + " " + b.extra4 + " " + b.data + " "
                + m.getDataCountByTypeGuid(1, "b", 7));
        m.delById("" + id);
        // After the delete by id, that lookup gives null; guid a still has its type 2 row and guid
        // b has one row, so the two deletes remove 2 and both types end up empty.
        assertEquals("null 2 0", m.getDataById("" + id) + " " + (m.delByGuid("a") + m.delByGuid("b")) + " "
                + (m.getDataCount(1) + m.getDataCount(2)));
    }

    /** Pages count from 1, newest first; extras filter; a custom order; a guid with a quote is deleted safely. */
    @Test
    public void pagesFiltersAndQuotes() {
        m.delAll(3);
        // Guids g1 to g5 get extra1 values 1, 0, 1, 0, 1, and o'k gets 5.
        for (int i = 1; i <= 5; i++) save(3, "g" + i, i % 2);
        save(3, "o'k", 5);
        // Newest first, the rows are o'k, g5, g4, g3, g2, g1, so page 2 of size 2 is g4 g3.
        // Filtering extra1 = 1 leaves g5, g3, g1, whose page 2 is g1, and ordering by _id gives g1
        // g2 on page 1.
        assertEquals("g4 g3, g1, g1 g2", guids(m.getDataListByTypeAndPage(3, null, -1, -1, -1, -1, -1, -1, null, 2, 2)) + ", "
                + guids(m.getDataListByTypeAndPage(3, null, 1, -1, -1, -1, -1, -1, null, 2, 2)) + ", "
                + guids(m.getDataListByTypeAndPage(3, null, -1, -1, -1, -1, -1, -1, "order by _id ", 1, 2)));
        m.delByTypeGuid(3, "o'k");
        m.delByTypeExtra1(3, 1);
        assertEquals(3, m.getDataCount(3));
    }
}
