/*
 * Holds a ranking table read from a stream, plus public layout, cursor and scroll fields for other
 * code. read fills the parallel scores and names arrays, so entry i is scores[i] with names[i].
 */
package unnamed;

import java.io.DataInputStream;

public final class ScoreTable {
    public int rankNumber;
    public int selectedIndex;
    public int entryCount;
    public int originX;
    public int originY;
    public int cellWidth;
    public int cellHeight;
    public int gapX;
    public int gapY;
    public int pageSize;
    public int rowCapacity = 8;
    public int columnCapacity = 8;
    public int scrollOffset;
    public int cursorRow;
    public int cursorColumn;
    public int step = 1;
    public int tick;
    public int focusIndex = -1;
    public int[] levels = new int[9];
    public int phase;
    public int timer;
    public int depth;
    public boolean active = false;
    public boolean locked = false;
    public boolean visible = false;
    public boolean dirty = false;
    public int slot;
    public int[] slotIds = new int[8];
    public int[] slotValues = new int[8];
    public ScoreTable parentState;
    public boolean finished;
    public int[] scores = new int[0];
    public String[] names = new String[0];

    // a table as the server sends it: the rank of its marked entry, that entry (-1 none), then the entries
    public void read(DataInputStream input) {
        // Any read error sets entryCount to 0, and a negative count fails at allocation the same
        // way. Callers should therefore loop on entryCount, not on the array lengths, which may
        // hold a partial or older table.
        try {
            rankNumber = input.readInt();
            selectedIndex = input.readInt();
            entryCount = input.readInt();
            scores = new int[entryCount];
            names = new String[entryCount];
            for (int i = 0; i < entryCount; i++) {
                scores[i] = input.readInt();
                names[i] = input.readUTF();
            }
        } catch (Exception e) {
            entryCount = 0;
        }
        // The stream is closed after success or failure alike, and close errors are ignored.
        try {
            input.close();
        } catch (Exception e) {
        }
    }
}
