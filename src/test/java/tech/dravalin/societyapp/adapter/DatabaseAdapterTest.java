/*
 * Tests DatabaseAdapter's two stores. The first is the visitor log, where records are "<~>"-joined
 * strings keyed by timestamp and parsed back into Visitor objects. The second is the upload queue
 * of strings keyed by id. The visitor records are built with record() from VisitorLogActivityTest.
 */
package tech.dravalin.societyapp.adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import tech.dravalin.societyapp.model.Visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tech.dravalin.societyapp.Activity.VisitorLogActivityTest.record;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {
    private final DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void visitorLogIsNewestFirstSkipsOtherRowsDropsQuotesAndIsNullWhenEmptyOrShort() {
        // An empty log reads as null, not as an empty list.
        assertNull(db.getAllVisitorData());
        db.insertVisitorData(1, record(1, "O'Neil", "91", "MH01", "Tea", "A-1"));
        db.insertVisitorData(3, record(3, "Bose", "93", "MH03", "Gas", "C-3"));
        // A CALL record in the same log is not returned as a visitor, which is why only two
        // entries come back.
        db.insertVisitorData(2, "CALL<~>2<~>B-2<~>Mehta<~>92<~>gate@x");
        ArrayList<Visitor> visitors = db.getAllVisitorData();
        assertEquals(2, visitors.size());
        // The newest timestamp comes first: 3 before 1.
        assertEquals(Arrays.asList("3", "Bose", "93", "MH03", "Lane 1", "In", "Gas", "C-3", "gate@x"), fields(visitors.get(0)));
        // The apostrophe in the stored name is gone when the record is read back.
        assertEquals(Arrays.asList("1", "ONeil"), fields(visitors.get(1)).subList(0, 2));

        db.insertVisitorData(4, "VISITOR<~>4<~>Short");
        // One record with too few fields makes the whole read null, rather than only that row
        // being skipped.
        assertNull(db.getAllVisitorData());
    }

    private static java.util.List<String> fields(Visitor v) {
        return Arrays.asList(v.getTimestamp(), v.getName(), v.getPhone(), v.getVehicleNumber(), v.getAddress(),
                v.getStatus(), v.getPurpose(), v.getFlatNumber(), v.getWatchmanEmail());
    }

    @Test
    public void deleteVisitorDataKeepsTheCutOffAndNewer() {
        for (long ts : new long[]{100, 200, 300}) {
            db.insertVisitorData(ts, record(ts, "V" + ts, "9", "MH", "P", "F"));
        }
        // Rows older than the given timestamp are removed, so 200 and 300 stay, with 300 first.
        db.deleteVisitorData("200");
        ArrayList<Visitor> left = db.getAllVisitorData();
        assertEquals(2, left.size());
        assertEquals("200", left.get(1).getTimestamp());
    }

    @Test
    public void queueGivesOldestFirstAndDeleteRemovesById() {
        db.insertData(20, "b");
        db.insertData(10, "a");
        // The queue is ordered by id, not by insertion: 10 comes before 20 even though it was
        // added second.
        assertEquals("'a'", db.getStringData());
        db.deleteData("10");
        assertEquals("'b'", db.getStringData());
        db.deleteData("20");
        assertNull(db.getStringData());
    }

    @Test
    public void insertDataInBunchNeedsListsOfEqualLength() {
        // With two ids but one value, nothing is written at all.
        db.insertDataInBunch(new ArrayList<>(Arrays.asList(1L, 2L)), new ArrayList<>(Arrays.asList("x")));
        assertTrue(db.getAllStringData().isEmpty());
        db.insertDataInBunch(new ArrayList<>(Arrays.asList(2L, 1L)), new ArrayList<>(Arrays.asList("b", "a")));
        // The values come back in id order, 1 then 2, each in quotes.
        assertEquals(Arrays.asList("'a'", "'b'"), db.getAllStringData());
    }
}
