/*
 * Choosing menu item 29 from the main menu must stop the game thread.
 */
package unnamed;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.startToMainMenu();
        Phone.choose(29);
        Phone.waitFor("the game thread to stop", () -> GameCanvas.gameThread == null);
    }
}
