/*
 * Starts a fresh phone and picks the second language in the list, with down then select, then
 * passes the sound prompt, the intro and the title. It checks French strings, languageIndex 2 and
 * that the game is not paused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
    @Test
    public void freshPhoneChoosesFrenchAndReachesTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitForStage(4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitForStage(3);
        assertEquals("Activer le son ?", TextRenderer.getString(31));
        Phone.press(Phone.SELECT);
        // Unlike Phone.startToMainMenu, this path waits for the intro in state 2 before the title.
        Phone.waitFor("the intro", () -> GameController.state == 2);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the title", () -> GameController.state == 3);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the main menu", () -> GameController.state == 4 && Phone.stage() == 0);
        assertEquals("Nouvelle partie", TextRenderer.getString(11));
        assertEquals(2, GameCanvas.languageIndex);
        assertFalse(GameCanvas.paused);
    }
}
