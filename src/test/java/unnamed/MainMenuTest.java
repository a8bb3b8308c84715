/*
 * Tests for the main menu's items against one game started for the whole class with cheats on and
 * a catalogue URL. Each test must end back on stage 0, and the @After method waits for that, so a
 * test that leaves elsewhere makes the next one fail. The tests drive the phone with Phone.choose,
 * press and type. They check the static state of the game's classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/* The main menu's items, one game started for them all; each test starts and ends on the main menu. */
public class MainMenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // Cheats are needed by cheatCodes, and the catalogue URL by
        // moreGamesIsOfferedWithACatalogue.
        Phone.startToMainMenu("Cheats: on", "UNITYGAMECATALOGURL: http://127.0.0.1:9/catalogue");
    }

    @After
    public void backToMainMenu() {
        Phone.waitForStage(0);
    }

    @Test
    public void soundOptionTurnsSoundOnAndIsSaved() {
        Phone.choose(14);
        Phone.waitForStage(1);
        // Sound starts off. Choosing 1 turns it and the music on, and sequenceData[7] then holds
        // 2.
        assertFalse(SoundPlayer.enabled);
        Phone.choose(1);
        Phone.waitFor("sound on", () -> SoundPlayer.enabled);
        assertTrue(GameCanvas.musicOn);
        assertEquals(2, GameController.sequenceData[7]);
        Phone.choose(2);
        Phone.waitFor("sound off", () -> !SoundPlayer.enabled);
        assertFalse(GameCanvas.musicOn);
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void languageOptionLoadsTheTableAndReturnsToOptions() {
        Phone.choose(14);
        Phone.waitForStage(1);
        Phone.choose(30);
        Phone.waitForStage(4);
        // Item 8 switches the text table to German, with language index 4. Item 5 switches it back
        // to English.
        Phone.choose(8);
        Phone.waitForStage(1);
        assertEquals("Optionen", TextRenderer.getString(14));
        assertEquals(4, GameCanvas.languageIndex);
        Phone.choose(30);
        Phone.waitForStage(4);
        Phone.choose(5);
        Phone.waitForStage(1);
        assertEquals("Options", TextRenderer.getString(14));
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void highScoresShowTheDefaultTable() {
        Phone.choose(16);
        Phone.waitForStage(2);
        assertEquals(3, GameController.sequenceData[1]);
        assertEquals("JACK", GameCanvas.highScoreNames[0].toString());
        assertEquals("NINA", GameCanvas.highScoreNames[4].toString());
        assertEquals(10000, GameCanvas.highScores[0]);
        assertEquals(1000, GameCanvas.highScores[4]);
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void helpPagesOnAndBackThenSelectLeavesAtTheEnd() {
        Phone.choose(17);
        Phone.waitForStage(5);
        // The first help page has key action 102 and the last page action 3. SELECT is pressed at
        // most ten times to reach the last page, which must still be stage 5 before a final SELECT
        // leaves.
        assertEquals(102, BaseCanvas.getKeyAction(0));
        Phone.press(Phone.DOWN);
        Phone.waitFor("the second page", () -> GameCanvas.font.lastPage || BaseCanvas.getKeyAction(0) == 3);
        Phone.press(Phone.UP);
        Phone.waitFor("the first page", () -> BaseCanvas.getKeyAction(0) == 102);
        for (int i = 0; i < 10 && BaseCanvas.getKeyAction(0) != 3; i++) {
            Phone.press(Phone.SELECT);
        }
        assertEquals(5, Phone.stage());
        Phone.press(Phone.SELECT);
    }

    @Test
    public void aboutShowsTheMidletNameAndVersion() {
        Phone.choose(20);
        Phone.waitForStage(9);
        assertEquals("24 Agent Down", GameCanvas.font.tokenBuffers[3].toString());
        assertEquals("1.0.1", GameCanvas.font.tokenBuffers[4].toString());
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void aSoftHyphenAndALetterTheFontLacksTakeNoWidth() {
        // A soft hyphen and a CJK character must add no width beyond "AB".
        assertEquals(GameCanvas.font.measureWidth(new StringBuffer("AB")), GameCanvas.font.measureWidth(new StringBuffer("A\u00adB\u4e00")));
    }

    @Test
    public void moreGamesIsOfferedWithACatalogue() {
        Phone.choose(27);
        assertEquals(0, Phone.stage());
    }

    @Test
    public void cheatCodes() {
        // GameCanvas.random is replaced before the cheat starts a mini-game.
        GameCanvas.random = TrainingTest.firstMap(10);
        Phone.press(Phone.POUND);
        // "#3002" starts level 2: levelIndex 1, briefing mode 5 and objective 175 + 1 % 5 = 176.
        Phone.type("3002");
        Phone.waitFor("level 2", () -> GameCanvas.currentState instanceof PlayScreen);
        assertEquals(1, PlayScreen.levelIndex);
        assertEquals(5, PlayScreen.mode);
        assertEquals(176, GameCanvas.objectiveTextId);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the warehouse", () -> PlayScreen.mode == 6);
        // the digits move the player too: 2 is up, 5 is select
        Phone.press(Phone.POUND);
        Phone.type("2005");
        Phone.waitFor("the frame counter", () -> GameCanvas.showFrameCounter);
        Phone.press(Phone.POUND);
        Phone.type("2008");
        // "#2008" brings up the result with text 226 while PlayScreen is still in mode 6. SELECT
        // then returns to the main menu with no saved score.
        Phone.waitFor("the won dialog", () -> GameCanvas.resultTextId == 226 && ((PlayScreen) GameCanvas.currentState).getState() == 6);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the main menu", () -> GameCanvas.currentState == GameController.instance);
        assertEquals(0, GameCanvas.savedScore);
        // Reset so that the frame counter does not carry over into later tests.
        GameCanvas.showFrameCounter = false;
    }
}
