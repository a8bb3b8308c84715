package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/* The rules the menus rest on, without the emulator. */
public class MenuRulesTest {
    static short[] filter(short[] stage) throws Exception {
        Method filter = GameController.class.getDeclaredMethod("filterSequenceEntries", short[].class);
        filter.setAccessible(true);
        return (short[]) filter.invoke(null, (Object) stage.clone());
    }

    static short[] items(short[] stage) {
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
        GameCanvas.coinCount = 0;
        GameCanvas.catalogUrl = null;
        assertArrayEquals(new short[] {11, 13}, items(filter(stage)));
        GameCanvas.coinCount = 500;
        GameCanvas.catalogUrl = "http://127.0.0.1:9/";
        assertArrayEquals(new short[] {11, 12, 27}, items(filter(stage)));
    }
}
