/*
 * Plays each training mini-game through the real key path. train opens the training list from the
 * main menu, checks the briefing's objective text id and starts the game, and the test then
 * presses keys while reading the game object's fields. dismiss waits for the end state, checks the
 * result text and returns to the main menu, which the @After wait requires. field reads private
 * fields by reflection, and firstMap seeds GameCanvas.random so the warehouse and copter games
 * start on their first map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/* The five mini-games from the training list: played with the keys to their end and back to the main menu. */
public class TrainingTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startToMainMenu();
    }

    @After
    public void backToMainMenu() {
        Phone.waitForStage(0);
    }

    // opens a training entry, checks its briefing and starts the mini-game
    static Screen train(int label, int briefing, Class<?> type) {
        Phone.choose(13);
        Phone.waitForStage(6);
        Phone.choose(label);
        // The briefing is identified by its objective text id before the right soft key starts the
        // game.
        Phone.waitFor("the briefing", () -> GameController.state == 79);
        assertEquals(briefing, GameCanvas.objectiveTextId);
        Phone.press(Phone.SOFT_RIGHT);
        // The current screen must be of the expected class and finished loading. The 200 ms after
        // that let it run its first frames before keys arrive.
        Phone.waitFor("the mini-game", () -> type.isInstance(GameCanvas.currentState) && !GameCanvas.loading);
        Phone.sleep(200);
        return GameCanvas.currentState;
    }

    // the ended mini-game's dialog is dismissed with select
    static void dismiss(int state, int message) {
        // Waits on the current screen's own state, then checks the result text before select
        // closes the dialog.
        Phone.waitFor("the end dialog", () -> GameCanvas.currentState.getState() == state);
        assertEquals(message, GameCanvas.resultTextId);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the main menu", () -> GameCanvas.currentState == GameController.instance);
    }

    // a random whose first draw below n is 0, so that the mini-game takes its first map
    static Random firstMap(int n) {
        // Tries seeds from 0 upward until the first nextInt, taken modulo n and made positive, is
        // 0. It then returns a new Random with that seed, so its first draw repeats that value,
        // and a game drawing its map as abs(nextInt() % n) gets map 0.
        for (long seed = 0; ; seed++) {
            if (Math.abs(new Random(seed).nextInt() % n) == 0) {
                return new Random(seed);
            }
        }
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so an inherited field is not
            // found. Any reflection failure fails the test as an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void codeLockOpensWhenTheLitDigitsAreKeyed() {
        LockScreen lock = (LockScreen) train(185, 179, LockScreen.class);
        // Presses the digit the lock expects next until its state leaves 6666. The 200-press limit
        // keeps a lock that never opens from hanging the test.
        for (int i = 0; i < 200 && lock.state == 6666; i++) {
            Phone.press('0' + lock.targetDigits[lock.digitIndex]);
        }
        dismiss(6667, 21);
    }

    @Test
    public void codeLockWrongDigitStartsOver() {
        LockScreen lock = (LockScreen) train(185, 179, LockScreen.class);
        // The condition presses a digit on each poll until one has been taken, which leaves the
        // lock waiting for its second digit.
        Phone.waitFor("a digit keyed", () -> {
            Phone.press('0' + lock.targetDigits[lock.digitIndex]);
            return lock.digitIndex == 1;
        });
        // One more than the expected second digit, wrapping from 9 to 0, is always a wrong key,
        // and it must send digitIndex back to 0.
        Phone.press('0' + (lock.targetDigits[1] + 1) % 10);
        assertEquals(0, lock.digitIndex);
        quitFromPause();
    }

    // pause, objectives, resume, then quit to the main menu
    static void quitFromPause() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", () -> GameCanvas.paused && Phone.stage() == 8 && GameController.itemsBuilt);
        Phone.choose(38);
        // Waits until the objectives text reaches its last page, or until BaseCanvas reports
        // action 3 for key 0. The right soft key then returns to the pause list.
        Phone.waitFor("the objectives", () -> GameCanvas.font.lastPage || BaseCanvas.getKeyAction(0) == 3);
        Phone.press(Phone.SOFT_RIGHT);
        // Item 37 resumes the game. The pause list is then opened again and item 41 quits to the
        // main menu.
        Phone.choose(37);
        Phone.waitFor("the game again", () -> !GameCanvas.paused);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", () -> GameCanvas.paused && Phone.stage() == 8 && GameController.itemsBuilt);
        Phone.choose(41);
        Phone.waitFor("the main menu", () -> GameCanvas.currentState == GameController.instance && !GameCanvas.paused);
    }

    @Test
    public void warehouseIsWonWithEveryCrateOnAGoal() {
        // Seeded so the warehouse takes its first map, the map the moves below are written for.
        GameCanvas.random = firstMap(10);
        BoardScreen board = (BoardScreen) train(182, 176, BoardScreen.class);
        // the crate pushed down against the wall stays there, and the player with it
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, board.playerRow);
        // the left soft key lays the board out again
        Phone.press(Phone.SOFT_LEFT);
        // After the reset the player is back at column 2, and the two right presses put every
        // crate on a goal.
        assertEquals(2, board.playerCol);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        dismiss(6667, 223);
    }

    @Test
    public void copterReachesTheGoal() {
        GameCanvas.random = firstMap(5);
        ScrollScreen copter = (ScrollScreen) train(183, 177, ScrollScreen.class);
        // holding a key takes it down, letting go up: kept in the clear middle rows
        boolean holding = false;
        long end = System.currentTimeMillis() + 20000;
        while (copter.getState() == 6666 && !copter.crashed && System.currentTimeMillis() < end) {
            // Holds down while the copter is at or above y 96 and releases it below that line,
            // changing the key only when the side changes. The copter therefore weaves around y
            // 96.
            boolean low = (Integer) field(copter, "copterY") > 96;
            if (low == holding) {
                holding = !low;
                if (holding) {
                    Phone.hold(Phone.DOWN);
                } else {
                    Phone.release(Phone.DOWN);
                }
            }
            // A 2 ms poll reacts well within one 20 ms frame.
            Phone.sleep(2);
        }
        // The key is released in case the loop ended while holding it, so it isn't still down in
        // the next test.
        Phone.release(Phone.DOWN);
        dismiss(6667, 88);
    }

    @Test
    public void copterCrashesIntoTheWall() {
        // With no key pressed, the copter meets a wall on its own.
        ScrollScreen copter = (ScrollScreen) train(183, 177, ScrollScreen.class);
        Phone.waitFor("the crash", () -> copter.crashed);
        dismiss(6668, 89);
    }

    // the sight brought down to the terrorist's middle, fired as he walks under its centre
    static void shootTerrorist(TitleScreen sniper) {
        // Moves the sight down until sightY + 12 reaches at least targetY + 8. The horizontal
        // centre then stays fixed while the target walks, and the shot fires once targetX + 8 is
        // within 2 pixels of it.
        while (sniper.sightY + 12 < sniper.targetY + 8) {
            Phone.press(Phone.DOWN);
        }
        int centre = sniper.sightX + 12;
        Phone.waitFor("the terrorist under the sight", () -> Math.abs(sniper.targetX + 8 - centre) <= 2);
        Phone.press(Phone.SELECT);
    }

    @Test
    public void sniperHitsWithTheSightOnTheTerrorist() {
        TitleScreen sniper = (TitleScreen) train(181, 175, TitleScreen.class);
        shootTerrorist(sniper);
        dismiss(6667, 25);
    }

    @Test
    public void sniperLosesAfterThreeMisses() {
        TitleScreen sniper = (TitleScreen) train(181, 175, TitleScreen.class);
        // Two unaimed shots count as two misses, and the third ends the game in state 6668 with
        // text 26.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        assertEquals(2, sniper.misses);
        Phone.press(Phone.SELECT);
        dismiss(6668, 26);
    }

    @Test
    public void spinLockOpensWithFivePins() {
        SettingsScreen lock = (SettingsScreen) train(184, 178, SettingsScreen.class);
        // a miss clears the pins and moves the mark
        Phone.waitFor("the ball on the mark", () -> lock.ballPlace == lock.markedPlace && lock.stepTimer == 0);
        Phone.press(Phone.SELECT);
        assertEquals(1, lock.pins);
        Phone.waitFor("the ball off the mark", () -> lock.ballPlace != lock.markedPlace && lock.stepTimer == 0);
        Phone.press(Phone.SELECT);
        assertEquals(0, lock.pins);
        // Keeps hitting the mark until the state leaves 6666, after which at least five pins must
        // be set.
        while (lock.state == 6666) {
            Phone.waitFor("the ball on the mark", () -> lock.ballPlace == lock.markedPlace && lock.stepTimer == 0);
            Phone.press(Phone.SELECT);
        }
        assertTrue(lock.pins >= 5);
        dismiss(6667, 21);
    }
}
