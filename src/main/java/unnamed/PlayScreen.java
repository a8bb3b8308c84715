/*
 * Runs story mode as three modes: a briefing (5), a mini-game (6) and high-score name entry (3).
 * Afterwards it hands back to GameController's menu state 4. execute switches mode and ends by
 * storing the command in the static mode, except for 12 and for a score that makes no table row,
 * which both return early. update drives the current mode. A mini-game that ends in state 6667
 * adds 500 points and moves to the next level's briefing, saving progress. Any other end, or
 * finishing level index 19, goes to name entry. levelIndex, score and mode are static, so they
 * outlive each PlayScreen and are read from outside.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/* story mode: 20 levels, each a briefing and a mini-game, then the high-score entry */
public final class PlayScreen implements Screen {
    public static int phase;
    public static long lastShowTime;
    public static int levelIndex;
    public static int score;
    public static int mode;                 // 5 briefing, 6 mini-game, 3 name entry
    public int pendingCommand;
    public int cursor = -1;                 // row of the high-score table being named
    private Screen game;

    public PlayScreen() {
        // When levelSkipped is set, the levelIndex already in the static field is kept instead of
        // being reset to the saved level.
        if (!GameCanvas.levelSkipped) {
            PlayScreen.levelIndex = GameCanvas.savedLevel;
        }
        this.execute(5);
    }

    public final void handleCommand(int cmd, int arg) {
        this.execute(cmd);
    }

    public final void execute(int cmd) {
        GameCanvas.resumeGame();
        BaseCanvas.clearKeys();
        switch (cmd) {
            case 5: {
                this.game = null;
                // Five mini-games cycle by level. For example, levelIndex 1 gives 176, which case
                // 6 turns into a BoardScreen. levelIndex 7 gives 177, a ScrollScreen. The last
                // text, 179, falls to the default and builds a LockScreen.
                GameCanvas.objectiveTextId = 175 + PlayScreen.levelIndex % 5;
                GameCanvas.screenDirty = true;
                GameCanvas.setupText(8, GameCanvas.screenWidth >> 3, GameCanvas.objectiveTextId, 49);
                break;
            }
            case 6: {
                // The mini-game is picked from the objective text set by the briefing, so
                // execute(6) relies on execute(5) having run first for the current level.
                switch (GameCanvas.objectiveTextId) {
                    case 175: {
                        this.game = new TitleScreen();
                        break;
                    }
                    case 176: {
                        this.game = new BoardScreen();
                        break;
                    }
                    case 177: {
                        this.game = new ScrollScreen();
                        break;
                    }
                    case 178: {
                        this.game = new SettingsScreen();
                        break;
                    }
                    default: {
                        this.game = new LockScreen();
                    }
                }
                break;
            }
            case 3: {
                // mode is set to 3 here, before the possible early return, so that execute(12)
                // sees mode 3 and does not save the finished run's level and score back over the
                // progress cleared below.
                PlayScreen.mode = 3;
                this.game = null;
                // The returned row is where the score was placed. -1 means no place, and name
                // entry is skipped.
                this.cursor = GameController.insertHighScore(PlayScreen.score);
                GameCanvas.lastScore = PlayScreen.score;
                // The saved level and score are reset, so the next PlayScreen constructed without
                // levelSkipped starts again from level index 0.
                GameCanvas.savedScore = 0;
                GameCanvas.savedLevel = 0;
                GameCanvas.saveProgress();
                if (this.cursor == -1) {
                    this.execute(12);
                    return;
                }
                GameController.nameInput.setLength(0);
                // Names are at most three characters, and input starts in mode 0 with no previous
                // key.
                GameController.maxTextLength = 3;
                GameController.inputMode = 0;
                GameController.lastKey = -1;
                BaseCanvas.clearSoftKeys();
                BaseCanvas.setSoftKey(3, 0);
                GameCanvas.screenDirty = true;
                break;
            }
            case 12: {
                // Progress is saved only when leaving mid-run. After name entry it has already
                // been cleared and must stay so.
                if (PlayScreen.mode != 3) {
                    GameCanvas.savedLevel = PlayScreen.levelIndex;
                    GameCanvas.savedScore = PlayScreen.score;
                    GameCanvas.saveProgress();
                }
                this.game = null;
                GameController.instance.setState(4);
                GameCanvas.setState(GameController.instance, false);
                return;
            }
            default: {
                return;
            }
        }
        // Reached only for commands 5, 6 and 3, so mode is always one of these while the screen
        // runs.
        PlayScreen.mode = cmd;
    }

    // end game: the score so far goes to the high-score entry
    public final void confirm() {
        this.execute(3);
    }

    public final int getState() {
        return PlayScreen.mode;
    }

    public final void setState(int state) {
        if (this.game != null) {
            this.game.setState(state);
        }
    }

    public final void applyState() {
        GameCanvas.needsRepaint = true;
        if (this.game != null) {
            this.game.applyState();
        }
    }

    public final boolean isDone() {
        return false;
    }

    public final void update() {
        if (GameCanvas.paused) {
            GameController.instance.updatePauseMenu(this);
            return;
        }
        switch (PlayScreen.mode) {
            case 5: {
                // Either the menu input or that held key leaves the briefing for the mini-game.
                if (GameCanvas.handleMenuInput() || BaseCanvas.isKeyHeld(262144) != 0) {
                    this.execute(6);
                }
                break;
            }
            case 6: {
                this.game.update();
                // While levelSkipped is set, a finished game is not scored here. The mini-games
                // themselves return to the main menu in that case.
                if (!this.game.isDone() || GameCanvas.levelSkipped) {
                    break;
                }
                // Only 6667 counts as won. 6668 (time out or too many misses) or any other state
                // ends the run with the score so far.
                if (this.game.getState() != 6667) {
                    this.execute(3);
                    break;
                }
                // For example, a score of 1000 at levelIndex 4 becomes 1500 at levelIndex 5. The
                // next briefing then shows text 175 again.
                PlayScreen.score += 500;
                ++PlayScreen.levelIndex;
                // Twenty levels are indexes 0 to 19. Winning level index 19 goes straight to name
                // entry without a further save.
                if (PlayScreen.levelIndex >= 20) {
                    this.execute(3);
                    break;
                }
                GameCanvas.savedLevel = PlayScreen.levelIndex;
                GameCanvas.savedScore = PlayScreen.score;
                GameCanvas.saveProgress();
                this.execute(5);
                break;
            }
            case 3: {
                // keyTimer counts down once per frame while it is non-negative. When it drops
                // below zero, lastKey is reset to -1, the same value execute(3) starts it with.
                if (GameController.keyTimer >= 0 && --GameController.keyTimer < 0) {
                    GameController.lastKey = -1;
                }
                GameController.handleTextInput(GameController.nameInput);
                // The typed name replaces the name in the row the score took, and is saved before
                // leaving for the menu.
                if (BaseCanvas.isKeyHeld(131072) != 0) {
                    GameCanvas.highScoreNames[this.cursor].setLength(0);
                    GameCanvas.highScoreNames[this.cursor].append(GameController.nameInput.toString());
                    GameCanvas.saveProgress();
                    this.execute(12);
                }
                break;
            }
        }
    }

    public final void render(Graphics g) {
        if (GameCanvas.paused) {
            GameController.drawPauseMenu(g);
            return;
        }
        switch (PlayScreen.mode) {
            case 5: {
                PlayScreen.drawWorld(g);
                GameController.drawTiledFrame(g, 12, 18, GameCanvas.screenWidth - 24, 168);
                // Centres text 47: for example, a 176-pixel screen and a 100-pixel string give x =
                // 38.
                GameCanvas.font.drawString(g, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(47) >> 1, 26, 47);
                GameCanvas.drawMenu(g, 45);
                break;
            }
            case 6: {
                this.game.render(g);
                break;
            }
            case 3: {
                PlayScreen.drawWorld(g);
                GameController.drawHighScores(g, 46);
                break;
            }
        }
    }

    // the play field that the briefings and the pause menus are drawn over
    public static void drawWorld(Graphics g) {
        // The whole screen is cleared to black first, so nothing from a mini-game shows through.
        // Each of the three images is drawn only if it is loaded. Anchor 20 is Graphics.TOP |
        // Graphics.LEFT, and image 11 sits on the bottom edge.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (GameCanvas.images[4] != null) {
            g.drawImage(GameCanvas.images[4], 0, 0, 20);
        }
        if (GameCanvas.images[12] != null) {
            g.drawImage(GameCanvas.images[12], 0, 0, 20);
        }
        if (GameCanvas.images[11] != null) {
            g.drawImage(GameCanvas.images[11], 0, GameCanvas.screenHeight - GameCanvas.images[11].getHeight(), 20);
        }
    }
}
