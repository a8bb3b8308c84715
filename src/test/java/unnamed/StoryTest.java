/*
 * Plays story mode on one phone started with the Cheats: on JAD line, which lets a mini-game be
 * won by pressing pound and typing 2008. Each test starts on the main menu, and the @After wait
 * checks that it ends there too. savedScore, savedLevel and the high-score table keep their values
 * from one test to the next. Helpers start a new game, start a level's mini-game from its
 * briefing, win it by the cheat and pick pause-menu items.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/* Story mode: New game or Continue, levels won and lost, the pause menu, the high-score entry. */
public class StoryTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startToMainMenu("Cheats: on");
    }

    @After
    public void backToMainMenu() {
        // Every test must end on the main menu's stage 0, or the next test's choose would read the
        // wrong list.
        Phone.waitForStage(0);
    }

    static PlayScreen newGame() {
        Phone.choose(11);
        Phone.waitFor("level 1's briefing", () -> GameCanvas.currentState instanceof PlayScreen && PlayScreen.mode == 5);
        return (PlayScreen) GameCanvas.currentState;
    }

    // the briefing's right soft key starts the level's mini-game
    static void startMiniGame() {
        Phone.press(Phone.SOFT_RIGHT);
        // Waits for mode 6 with loading finished, then 200 ms more before any key is sent.
        Phone.waitFor("the mini-game", () -> PlayScreen.mode == 6 && !GameCanvas.loading);
        Phone.sleep(200);
    }

    static void cheatWin() {
        cheatWinAndLeave();
        Phone.waitFor("the next briefing", () -> PlayScreen.mode == 5);
    }

    static void cheatWinAndLeave() {
        startMiniGame();
        // resultTextId is cleared first, so the wait below can only see the 226 set by this win
        // and not a value left from an earlier game.
        GameCanvas.resultTextId = 0;
        Phone.press(Phone.POUND);
        Phone.type("2008");
        Phone.waitFor("the won dialog", () -> GameCanvas.resultTextId == 226);
        Phone.press(Phone.SELECT);
    }

    static void pauseAndChoose(int item) {
        Phone.press(Phone.SOFT_RIGHT);
        // The pause list is stage 7 in story mode, while TrainingTest waits for stage 8.
        Phone.waitFor("the pause menu", () -> GameCanvas.paused && Phone.stage() == 7 && GameController.itemsBuilt);
        Phone.choose(item);
    }

    @Test
    public void newGameWinsLevelOneAndBriefsLevelTwo() {
        newGame();
        assertEquals(0, PlayScreen.levelIndex);
        assertEquals(0, PlayScreen.score);
        assertEquals(175, GameCanvas.objectiveTextId);
        startMiniGame();
        // Level 1's mini-game is read from the screen's private game field as a TitleScreen and
        // won with the aim TrainingTest uses.
        TitleScreen sniper = (TitleScreen) TrainingTest.field(GameCanvas.currentState, "game");
        TrainingTest.shootTerrorist(sniper);
        Phone.waitFor("the won dialog", () -> sniper.state == 6667);
        Phone.press(Phone.SELECT);
        Phone.waitFor("level 2's briefing", () -> PlayScreen.mode == 5);
        assertEquals(1, PlayScreen.levelIndex);
        // A won level adds 500 points and saves the next level index and the score, which is what
        // Continue later resumes from.
        assertEquals(500, PlayScreen.score);
        assertEquals(176, GameCanvas.objectiveTextId);
        assertEquals(1, GameCanvas.savedLevel);
        assertEquals(500, GameCanvas.savedScore);
        startMiniGame();
        // Item 40 on the pause list leaves the level for the main menu.
        pauseAndChoose(40);
        Phone.waitFor("the main menu", () -> GameCanvas.currentState == GameController.instance);
    }

    @Test
    public void quitKeepsTheLevelForContinueAndEndGameClearsIt() {
        newGame();
        cheatWin();
        startMiniGame();
        // Item 41 leaves with the saved level and score kept, so Continue, item 12, resumes at
        // level 2 with 500 points.
        pauseAndChoose(41);
        Phone.waitForStage(0);
        assertEquals(500, GameCanvas.savedScore);
        assertEquals(1, GameCanvas.savedLevel);
        Phone.choose(12);
        Phone.waitFor("level 2's briefing", () -> GameCanvas.currentState instanceof PlayScreen && PlayScreen.mode == 5);
        assertEquals(1, PlayScreen.levelIndex);
        assertEquals(500, PlayScreen.score);
        startMiniGame();
        // restart level: the level's mini-game again
        Screen first = (Screen) TrainingTest.field(GameCanvas.currentState, "game");
        // Item 39 restarts the level: a different game object must appear, and the pause must be
        // lifted.
        pauseAndChoose(39);
        Phone.waitFor("a new mini-game", () -> TrainingTest.field(GameCanvas.currentState, "game") != first && !GameCanvas.paused);
        pauseAndChoose(40);
        Phone.waitForStage(0);
        // Item 40 clears the saved score, and the main menu no longer lists Continue, item 12.
        assertEquals(0, GameCanvas.savedScore);
        for (int i = 0; i < GameController.sequenceData[5]; i++) {
            assertTrue(GameController.sequenceData[7 + i * 4] != 12);
        }
    }

    @Test
    public void lostGameTakesANameIntoTheTable() {
        newGame();
        // Five cheat wins at 500 each give 2500, and the objective text comes back to 175, the
        // same as level 1's.
        for (int level = 0; level < 5; level++) {
            cheatWin();
        }
        assertEquals(2500, PlayScreen.score);
        assertEquals(175, GameCanvas.objectiveTextId);
        startMiniGame();
        // Three unaimed shots lose the sniper game, as sniperLosesAfterThreeMisses in TrainingTest
        // also shows.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the lost dialog", () -> GameCanvas.resultTextId == 26);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the name entry", () -> PlayScreen.mode == 3);
        PlayScreen play = (PlayScreen) GameCanvas.currentState;
        // The name entry opens with cursor 3 in state 3, the same slot 3 where the new name and
        // score are found afterwards.
        assertEquals(3, play.cursor);
        assertEquals(3, play.getState());
        // 2 gives A, right moves on to the next letter, and 2 pressed twice gives B.
        Phone.press('2');
        Phone.press(Phone.RIGHT);
        Phone.press('2');
        Phone.press('2');
        assertEquals("AB", GameController.nameInput.toString());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(0);
        assertEquals("AB", GameCanvas.highScoreNames[3].toString());
        assertEquals(2500, GameCanvas.highScores[3]);
        assertEquals(2000, GameCanvas.highScores[4]);
        // After the lost game lastScore keeps 2500, while savedScore is cleared.
        assertEquals(2500, GameCanvas.lastScore);
        assertEquals(0, GameCanvas.savedScore);
    }

    @Test
    public void trainingStoryLevelReturnsToTheMenuAfterIt() {
        Phone.choose(13);
        Phone.waitForStage(6);
        Phone.choose(186);
        Phone.waitFor("the level's briefing", () -> GameCanvas.currentState instanceof PlayScreen && PlayScreen.mode == 5);
        // A level started from the training list sets levelSkipped. After it is won the game
        // returns to the main menu, not to a next briefing, and no score is saved.
        assertTrue(GameCanvas.levelSkipped);
        cheatWinAndLeave();
        Phone.waitFor("the main menu", () -> GameCanvas.currentState == GameController.instance);
        assertEquals(0, GameCanvas.savedScore);
    }
}
