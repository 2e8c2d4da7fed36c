/*
 * Tests AppDatabase under Robolectric, taking a database from DateWiseTest.db(). The first test
 * checks that inserted recordings have their uid trimmed, keep one row per audio link and can be
 * filtered by date text. The second checks that deleteTable clears the recordings but not the
 * stored notifications, and that inserting works again afterwards.
 */
package net.norlato.radiodroid2;

import static net.norlato.radiodroid2.DateWiseTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.norlato.radiodroid2.OrissaApp.AppDatabase;
import net.norlato.radiodroid2.OrissaApp.KirtanObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local recordings store that Date Wise Hazris, the unopened screens and the sync/clear paths rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Each row becomes "uid link completeName", so one list comparison checks the uid trim, the
     * duplicate drop, order and the derived file name together.
     */
    private static List<String> rows(List<KirtanObject> rows) {
        List<String> uids = new ArrayList<>();
        for (KirtanObject row : rows) {
            uids.add(row.getUid() + " " + row.getAudioLink() + " " + row.getCompleteName());
        }
        return uids;
    }

    // insertKirtanRecords trims the uid and keeps the first row of a link; getKirtanRecordings filters on the date text.
    @Test
    public void recordingsKeepOneRowPerLinkAndFilterByDate() {
        AppDatabase db = db();
        // The padded uid is expected back as "12-07-2021__04:30-am", which shows that the spaces
        // are trimmed on insert.
        db.insertKirtanRecords(new KirtanObject(" 12-07-2021__04:30-am ", "A", "i", "12-07-2021", "l1", "", ""));
        // Shares link l1 with the row above, so this row is dropped, and its date later returns
        // nothing.
        db.insertKirtanRecords(new KirtanObject("13-07-2021__04:30-am", "B", "i", "13-07-2021", "l1", "", ""));
        db.insertKirtanRecords(new KirtanObject("14-12-2026__05:00-am", "C", "i", "14-12-2026", "l2", "", ""));

        // completeName is name + "_" + date + ".mp3"; for example, "A" and "12-07-2021" give
        // "A_12-07-2021.mp3".
        assertEquals(Arrays.asList("12-07-2021__04:30-am l1 A_12-07-2021.mp3", "14-12-2026__05:00-am l2 C_14-12-2026.mp3"),
                rows(db.getKirtanRecordings(null)));
        // "2021" matches part of the date text, so only the 2021 row is returned, not the 2026
        // one.
        assertEquals(Arrays.asList("12-07-2021__04:30-am l1 A_12-07-2021.mp3"), rows(db.getKirtanRecordings("2021")));
        assertEquals(Arrays.asList("14-12-2026__05:00-am l2 C_14-12-2026.mp3"), rows(db.getKirtanRecordings("14-12-2026")));
        assertTrue(db.getKirtanRecordings("13-07-2021").isEmpty());
    }

    // deleteTable (sync, "Clear App Data") empties the recordings and keeps the stored pushes.
    @Test
    public void deleteTableEmptiesRecordingsButKeepsNotifications() {
        AppDatabase db = db();
        db.insertKirtanRecords(new KirtanObject("12-07-2021__04:30-am", "A", "i", "12-07-2021", "l1", "", ""));
        db.insertNotification("General", "{\"title\":\"t\"}");
        db.deleteTable();

        assertTrue(db.getKirtanRecordings(null).isEmpty());
        assertEquals(1, db.getAllNotifications().size());
        assertEquals("General", db.getAllNotifications().get(0).getFunction());
        // The row that was deleted can be inserted again, so clearing also removes the stored link
        // that would have marked it as a duplicate.
        db.insertKirtanRecords(new KirtanObject("12-07-2021__04:30-am", "A", "i", "12-07-2021", "l1", "", ""));
        assertEquals(1, db.getKirtanRecordings(null).size());
    }
}
