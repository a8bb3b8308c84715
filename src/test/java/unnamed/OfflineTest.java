/*
 * With the operator build's server URL pointing at a closed port, the first start shows message
 * state 81. It must set result code 198 and guest mode, and SELECT goes on to stage 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/* The operator build's first start when the server does not answer. */
public class OfflineTest {
    @Test
    public void noAnswerPlaysAsGuest() throws Exception {
        int closed;
        // The port is taken and released at once, so nothing listens on it when the game connects.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        Phone.start(GameServerStub.operatorBuild("http://127.0.0.1:" + closed + "/", "SPR"));
        Phone.waitFor("the message", () -> GameController.state == 81);
        assertEquals(198, OnlineService.resultCode);
        assertTrue(OnlineService.guestMode);
        Phone.press(Phone.SELECT);
        Phone.waitForStage(3);
    }
}
