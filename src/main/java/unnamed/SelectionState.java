package unnamed;

public final class SelectionState {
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
    public SelectionState parentState;
    public boolean finished;
}
