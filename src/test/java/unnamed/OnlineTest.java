/*
 * Drives one phone, started once for the class, through an online session in a fixed order. The
 * tests run sorted by name, a_ to e_, and each one starts from the stage the previous one left, so
 * a_ must register before b_ submits a score and e_ ends the game last. Helpers type names,
 * acknowledge message pages after checking their result code, and open the Community stage.
 * GameServerStub keeps the registration and the scores from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* The operator build (SPR) against the game server's stand-in: a new phone registers, then the community jobs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start(GameServerStub.operatorBuild(GameServerStub.start(), "SPR"));
    }

    /**
     * Presses each character as a key, with '>' standing for the right key. In the name field
     * "2>2" gives "AA", and after the right key ">22" adds "B", as a_ checks.
     */
    static void typeName(String keys) {
        for (char c : keys.toCharArray()) {
            Phone.press(c == '>' ? Phone.RIGHT : c);
        }
    }

    // a message page: select leaves it
    static void message(int text) {
        // State 81 is taken as the message page. The result code must match before select leaves
        // the page, so a wrong server answer fails here and not at a later step.
        Phone.waitFor("message " + text, () -> GameController.state == 81);
        assertEquals(text, OnlineService.resultCode);
        Phone.press(Phone.SELECT);
    }

    static void community() {
        Phone.choose(210);
        Phone.waitForStage(13);
    }

    @Test
    public void a_unknownNicknameRegistersAfterARefusal() throws Exception {
        Phone.waitForStage(18);
        assertEquals(213, GameController.textId);
        // Item 216 on the stage 18 text opens the registration fields, state 83, with the name
        // field focused first.
        Phone.choose(216);
        Phone.waitFor("the fields", () -> GameController.state == 83);
        typeName("2>2");
        assertEquals("AA", GameController.nameInput.toString());
        Phone.press(Phone.DOWN);
        typeName("1234");
        assertEquals("1234", GameController.passwordInput.toString());
        // Submitting AA with password 1234 must come back as message 202 and reopen the fields.
        // The name is then lengthened to AAB and submitted again.
        Phone.press(Phone.SOFT_LEFT);
        message(202);
        Phone.waitFor("the fields again", () -> GameController.state == 83);
        Phone.press(Phone.UP);
        typeName(">22");
        Phone.press(Phone.SOFT_LEFT);
        message(205);
        assertEquals("AAB", OnlineService.playerName.toString());
        assertFalse(OnlineService.guestMode);
        // A registration sent from the server side is now refused with -1003, which shows that the
        // server holds the phone's registration.
        assertEquals(-1003, GameServerStub.send("M7Register", "XYZ", "1234"));
        // Leaving registration goes through stage 3 with the same down and select that
        // Phone.startToMainMenu uses, then the title, to the main menu.
        Phone.waitForStage(3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the title", () -> GameController.state == 3);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the main menu", () -> GameController.state == 4 && Phone.stage() == 0 && !GameController.needsReload);
    }

    @Test
    public void b_submittedScoreShowsInTheOnlineScores() {
        community();
        Phone.choose(221);
        Phone.waitFor("the online scores", () -> GameController.state == 46);
        // No score has been submitted yet, so the top table starts empty.
        assertEquals(0, OnlineService.topScoreTable.entryCount);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForStage(13);
        // the last game's score, as the story leaves it
        GameCanvas.lastScore = 2500;
        // The submit ends on message 218 and returns to stage 0, so Community is opened again to
        // read the tables.
        Phone.choose(222);
        message(218);
        Phone.waitForStage(0);
        community();
        Phone.choose(221);
        Phone.waitFor("the online scores", () -> GameController.state == 46);
        // The one submitted score heads the top table under the registered name AAB, and the
        // player's own table ranks it 1.
        assertEquals(1, OnlineService.topScoreTable.entryCount);
        assertEquals(2500, OnlineService.topScoreTable.scores[0]);
        assertEquals("AAB", OnlineService.topScoreTable.names[0]);
        assertEquals(1, OnlineService.ownScoreTable.rankNumber);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForStage(13);
    }

    @Test
    public void c_ratingNamesTheRatedItem() {
        Phone.choose(209);
        Phone.waitForStage(14);
        Phone.choose(240);
        Phone.waitForStage(23);
        // Token buffer 5 of the font holds the text shown for the rated item, here Good.
        assertEquals("Good", GameCanvas.font.tokenBuffers[5].toString());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForStage(14);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForStage(13);
    }

    @Test
    public void d_recommendAndSubmitsLeaveNoMenuHistory() {
        Phone.choose(235);
        Phone.waitForStage(19);
        Phone.choose(224);
        message(200);
        Phone.waitForStage(13);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForStage(0);
        // the menu history holds five stages: each submit takes back the one that opening Community pushed
        for (int i = 0; i < 5; i++) {
            community();
            Phone.choose(222);
            message(218);
            Phone.waitForStage(0);
        }
        // After the five submits, opening Community must still reach stage 13.
        community();
    }

    @Test
    public void e_lobbyEndsTheGame() {
        Phone.choose(235);
        Phone.waitForStage(19);
        Phone.choose(225);
        // Item 225 on stage 19 stops the game, which is seen as gameThread becoming null.
        Phone.waitFor("the game thread to stop", () -> GameCanvas.gameThread == null);
    }
}
