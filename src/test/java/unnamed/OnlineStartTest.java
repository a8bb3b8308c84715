/*
 * Registers the nickname AGENT with GameServerStub before the phone starts, so the first start of
 * the CNG build finds it known. The test checks the text and the player name shown, then makes two
 * menu choices into the rating stage and checks that guest mode is off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* The operator build's first start with a registered nickname. */
public class OnlineStartTest {
    @Test
    public void knownNicknameOpensThePlayersMenu() throws Exception {
        String url = GameServerStub.start();
        assertEquals(0, GameServerStub.send("M7Register", "AGENT", "1234"));
        Phone.start(GameServerStub.operatorBuild(url, "CNG"));
        Phone.waitForStage(17);
        assertEquals(212, GameController.textId);
        assertEquals("AGENT", OnlineService.playerName.toString());
        Phone.choose(210);
        Phone.waitForStage(20);
        Phone.choose(209);
        // the CNG rating stage
        Phone.waitForStage(14);
        assertTrue(!OnlineService.guestMode);
    }
}
