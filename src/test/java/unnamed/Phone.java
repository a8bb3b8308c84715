/*
 * Runs the game MIDlet in this JVM and drives it as a player would. start writes a JAD with the
 * frame time and any extra lines, launches MicroEmulator's Headless on a daemon thread and waits
 * for the game to load. The key helpers then send key events to BaseCanvas, while the wait helpers
 * poll statics of GameController and GameCanvas. All state is static, so a JVM holds one game, and
 * the tests must drive it one step after another.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/* The test harness: starts the MIDlet once in this JVM in MicroEmulator's Headless mode and presses its keys. */
public final class Phone {
    /**
     * Key codes handed to the canvas: the negative values are the soft and direction keys, STAR
     * and POUND are the character codes of '*' and '#', and digits are passed as their characters.
     */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            CLEAR = -8, STAR = 42, POUND = 35;
    /**
     * Frame time in milliseconds, written into the JAD as FRAMETIME and used to size the pause
     * after a press and after a wait.
     */
    static final int FRAME = 20;

    // extra JAD lines such as "Cheats: on"
    public static void start(String... properties) throws IOException {
        File jad = File.createTempFile("agentdown", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-Name: 24 Agent Down\nMIDlet-Version: 1.0.1\nMIDlet-Vendor: Ixtatec\n"
                    + "MIDlet-1: 24 Agent Down, , com.ixtatec._24II._24II\nFRAMETIME: " + FRAME + "\n");
            for (String line : properties) {
                out.write(line + "\n");
            }
        }
        // The emulator runs on its own daemon thread, so the test thread stays free to drive it
        // and the JVM can exit when the tests end. The RMS is kept in memory, so each JVM starts
        // with no saved data.
        Thread phone = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--propertiesjad", jad.getPath(), "com.ixtatec._24II._24II"}));
        phone.setDaemon(true);
        phone.start();
        // Every later helper reads GameController.instance and the loaded assets, so they must
        // exist before start returns.
        waitFor("the game to load", () -> GameCanvas.assetsLoaded && GameController.instance != null);
    }

    // a fresh phone through the language list (English), the sound prompt (off) and the intro to the main menu
    public static void startToMainMenu(String... properties) throws IOException {
        start(properties);
        waitForStage(4);
        press(SELECT);
        waitForStage(3);
        press(DOWN);
        press(SELECT);
        waitFor("the title", () -> GameController.state == 3);
        press(SELECT);
        waitFor("the main menu", () -> GameController.state == 4 && stage() == 0 && !GameController.needsReload);
    }

    public static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        // The key is held for four frames, 80 ms with FRAME at 20, so the game's frame loop sees
        // it down before it is released.
        sleep(FRAME * 4);
        canvas().keyReleased(keyCode);
    }

    // a number typed key by key
    public static void type(String digits) {
        for (char c : digits.toCharArray()) {
            press(c);
        }
    }

    public static void hold(int keyCode) {
        canvas().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        canvas().keyReleased(keyCode);
    }

    static BaseCanvas canvas() {
        return BaseCanvas.instance;
    }

    public static int stage() {
        // The stage id is entry 0 of sequenceData, or -1 before any stage is loaded.
        return GameController.sequenceData == null ? -1 : GameController.sequenceData[0];
    }

    // chooses the item showing this string in the current list, and selects it
    public static void choose(int stringId) {
        int target = -1;
        // sequenceData[5] is the item count, and each item takes four shorts from index 7, the
        // first of them its string id. If two items match, the last one is chosen.
        for (int i = 0; i < GameController.sequenceData[5]; i++) {
            if (GameController.sequenceData[7 + i * 4] == stringId) {
                target = i;
            }
        }
        if (target < 0) {
            throw new AssertionError("stage " + stage() + " has no item " + stringId);
        }
        // Up to 20 presses, each one moving the cursor a step toward the target. A list the cursor
        // can't walk through fails the check below instead of looping forever.
        for (int i = 0; i < 20 && GameController.currentItem != target; i++) {
            press(GameController.currentItem < target ? DOWN : UP);
        }
        if (GameController.currentItem != target) {
            throw new AssertionError("item " + target + " of stage " + stage() + " not reached: " + GameController.currentItem);
        }
        press(SELECT);
    }

    public static void waitForStage(int stage) {
        // A stage counts as ready only in state 4, with its items built and no pending state
        // change, so a choose right after it never reads a half-built list.
        waitFor("stage " + stage, () -> GameController.state == 4 && stage() == stage && GameController.itemsBuilt && GameCanvas.nextState == null);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 10 ms for up to 20 seconds. Once the condition holds it sleeps two more
        // frames, so the game settles before the next key.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(10);
        }
        sleep(FRAME * 2);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked, so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
