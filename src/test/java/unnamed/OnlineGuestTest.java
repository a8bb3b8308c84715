package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* The operator build's first start with an unknown nickname: play as guest. */
public class OnlineGuestTest {
    @Test
    public void guestSkipsRegistration() throws Exception {
        Phone.start(GameServerStub.operatorBuild(GameServerStub.start(), "IPC"));
        Phone.waitForStage(18);
        // Item 220 plays as guest with the name "guest" and skips registration.
        Phone.choose(220);
        Phone.waitForStage(3);
        assertEquals("guest", OnlineService.playerName.toString());
        assertTrue(OnlineService.guestMode);
    }
}
