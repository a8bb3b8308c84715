/*
 * Checks game logic by calling it directly on static state, with no emulator: menu filtering
 * through the private filterSequenceEntries reached by reflection, placing a score in the
 * five-entry local high-score table, and ScoreTable reading a server answer. Each test first sets
 * the statics it relies on, because GameCanvas fields keep their values between tests in the JVM.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.junit.Test;

/* The rules the menus, the high-score tables and the online score tables rest on, without the emulator. */
public class RulesTest {
    static short[] filter(short[] stage) throws Exception {
        Method filter = GameController.class.getDeclaredMethod("filterSequenceEntries", short[].class);
        filter.setAccessible(true);
        // A clone is passed, so the literal array is unchanged for the second filter call.
        return (short[]) filter.invoke(null, (Object) stage.clone());
    }

    static short[] items(short[] stage) {
        // Reads the item string ids with the layout Phone.choose uses: the count at index 5 and
        // four shorts per item from index 7.
        short[] ids = new short[stage[5]];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = stage[7 + i * 4];
        }
        return ids;
    }

    @Test
    public void filtersShowItemsBySavedGameAndCatalogue() throws Exception {
        // always, with a saved game, without one, with a catalogue
        short[] stage = {0, 0, -1, 3, -1, 4, 0, 11, 1, 33, 0, 12, 1, 52, 1, 13, 0, 6, 2, 27, 20, 0, 7};
        // With no saved score and no catalogue URL, only 11, the item always shown, and 13, the
        // item shown without a saved game, remain.
        GameCanvas.savedScore = 0;
        GameCanvas.catalogUrl = null;
        assertArrayEquals(new short[] {11, 13}, items(filter(stage)));
        // With a saved score of 500 and a catalogue URL set, 13 drops out while 12 and 27 appear.
        GameCanvas.savedScore = 500;
        GameCanvas.catalogUrl = "http://127.0.0.1:9/";
        assertArrayEquals(new short[] {11, 12, 27}, items(filter(stage)));
    }

    static void table(int... scores) {
        for (int i = 0; i < 5; i++) {
            // Fills all five slots with the given scores and the names P0 to P4, so each case
            // starts from a known table.
            GameCanvas.highScores[i] = scores[i];
            GameCanvas.highScoreNames[i] = new StringBuffer("P" + i);
        }
    }

    @Test
    public void aScoreTakesItsPlaceAndShiftsTheTableDown() {
        table(10000, 8000, 5000, 2000, 1000);
        // 12000 beats every entry, so it takes slot 0 with an empty name, P0 to P3 move down one
        // place, and 1000 and P4 drop off.
        assertEquals(0, GameController.insertHighScore(12000));
        assertArrayEquals(new int[] {12000, 10000, 8000, 5000, 2000}, GameCanvas.highScores);
        assertEquals("", GameCanvas.highScoreNames[0].toString());
        assertEquals("P0", GameCanvas.highScoreNames[1].toString());
        assertEquals("P3", GameCanvas.highScoreNames[4].toString());
        table(10000, 8000, 5000, 2000, 1000);
        // 1500 beats only the last entry, 1000, so it takes slot 4 and nothing above it moves.
        assertEquals(4, GameController.insertHighScore(1500));
        assertArrayEquals(new int[] {10000, 8000, 5000, 2000, 1500}, GameCanvas.highScores);
        assertEquals("P3", GameCanvas.highScoreNames[3].toString());
        table(10000, 8000, 5000, 2000, 1000);
        // A score equal to the lowest, 1000, doesn't enter: the result is -1 and the table is
        // unchanged.
        assertEquals(-1, GameController.insertHighScore(1000));
        assertArrayEquals(new int[] {10000, 8000, 5000, 2000, 1000}, GameCanvas.highScores);
    }

    @Test
    public void scoreTableReadsWhatTheServerSends() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Rank 7, selected index 1 and two entries, then a score and a UTF name for each entry.
        out.writeInt(7);
        out.writeInt(1);
        out.writeInt(2);
        out.writeInt(900);
        out.writeUTF("ANN");
        out.writeInt(800);
        out.writeUTF("BOB");
        ScoreTable table = new ScoreTable();
        table.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(7, table.rankNumber);
        assertEquals(1, table.selectedIndex);
        assertEquals(2, table.entryCount);
        assertEquals(800, table.scores[1]);
        assertEquals("BOB", table.names[1]);
        // a table cut short holds no entries
        byte[] cut = new byte[bytes.size() - 4];
        System.arraycopy(bytes.toByteArray(), 0, cut, 0, cut.length);
        // Dropping the last four bytes cuts into BOB's UTF string. The read must then leave
        // entryCount at 0, not one partial entry.
        table.read(new DataInputStream(new ByteArrayInputStream(cut)));
        assertEquals(0, table.entryCount);
    }
}
