package unnamed;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/* The copter on a screen taller than its map: it starts above the map, which is drawn in the middle. */
public class TallScreenTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // A 400-pixel screen is taller than the copter's map.
        Phone.startToMainMenu("FORCESCREENHEIGHT: 400");
    }

    @After
    public void backToMainMenu() {
        // Released here as well, so a failed test leaves no key held for the next.
        Phone.release(Phone.DOWN);
        Phone.waitForStage(0);
    }

    static int field(ScrollScreen copter, String name) {
        return (Integer) TrainingTest.field(copter, name);
    }

    @Test
    public void copterAboveTheMapCrashesIntoItsTopWall() {
        ScrollScreen copter = (ScrollScreen) TrainingTest.train(183, 177, ScrollScreen.class);
        Phone.waitFor("the copter flying", () -> copter.introDone);
        Phone.hold(Phone.DOWN);
        Phone.waitFor("the crash", () -> copter.crashed);
        Phone.release(Phone.DOWN);
        // A crash ends the mini-game as lost, state 6668, with message 89.
        TrainingTest.dismiss(6668, 89);
    }

    @Test
    public void copterPastTheMapsEndHitsNothing() {
        ScrollScreen copter = (ScrollScreen) TrainingTest.train(183, 177, ScrollScreen.class);
        Phone.waitFor("the copter past the map's end", () -> field(copter, "copterX") > GameCanvas.screenWidth);
        // down through the rows of the map: 136 is its top at this height
        Phone.hold(Phone.DOWN);
        Phone.waitFor("the copter below the top wall", () -> field(copter, "copterY") > 136 + 16);
        Phone.release(Phone.DOWN);
        TrainingTest.quitFromPause();
    }
}
