/*
 * Runs the online part of the menu: a login form, a results screen for online scores, a wait
 * screen shown while a request runs, and a message box that leads to the next stage. handleCommand
 * maps menu commands to OnlineService requests, and each request first switches to the wait state
 * through beginLoading. update and render both branch on the shared GameController.state, so a
 * state set in one frame picks the input handling and drawing of the next. showMessage sets state
 * 81 and stores nextStage, which update reads once the message is dismissed. The stage stack in
 * GameController is pushed and popped here to know where to return.
 */
package unnamed;

import com.ixtatec._24II._24II;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameController {
    /**
     * Stage to load after the state 81 message is dismissed; written by showMessage, read by
     * update.
     */
    private static int nextStage;

    /**
     * Picks which input buffer gets typed text in state 83; starts on the nickname field.
     */
    private boolean nicknameSelected = true;


    /**
     * Toggled every 6 updates in state 83, so the text cursor shows for 6 frames and hides for 6.
     */
    private boolean blinkOn = false;

    private int blinkTimer = 0;

    /**
     * The base handler runs first, then each case below either sets a state directly or starts a
     * request after beginLoading. Commands not listed get only the base handling.
     */
    public final void handleCommand(final int command, final int value) {
        super.handleCommand(command, value);

        switch (command) {
            case 17: {
                GameController.dirty = true;
                GameController.needsRedraw = true;


                // The state is assigned directly from value, not through setState, and keys are
                // cleared so the key press that picked this command is not read again in the new
                // state.
                GameController.state = value;
                BaseCanvas.clearKeys();
                BaseCanvas.setSoftKey(0, 1);

                break;
            }
            case 15: {
                OnlineService.useGuestName();
                this.setState(4);
                GameController.loadStage(GameController.getLayoutId());
                break;
            }
            case 12: {
                this.beginLoading();
                // The request gets only the command number; cases 18, 11 and 14 also pass a score,
                // a value or the form fields.
                new OnlineService(command, null, null, 0).start();
                break;
            }
            case 18: {
                this.beginLoading();
                new OnlineService(command, null, null, GameCanvas.lastScore).start();
                break;
            }
            case 19: {
                this.beginLoading();
                new OnlineService(command, null, null, 0).start();
                BaseCanvas.clearKeys();
                break;
            }
            case 11: {
                // Each item takes four ints in sequenceData, starting at index 7; for currentItem
                // 2 this reads index 15.
                GameController.ratedTextId = GameController.sequenceData[7 + GameController.currentItem * 4 + 0];
                // Pushes the current screen before the request, so a later pop in state 46 or 4
                // returns here.
                ++GameController.stackTop;
                GameController.stateStack[GameController.stackTop] = GameController.sequenceData[0];
                this.beginLoading();
                new OnlineService(command, null, null, value).start();
                break;
            }
            case 10: {
                final StringBuffer sb = new StringBuffer();
                // The two application properties are joined with no separator and passed on as one
                // string before the game exits.
                sb.append(_24II.midlet.getAppProperty("PCS-Game-Lobby-URI"));
                sb.append(_24II.midlet.getAppProperty("PCS-Game-Main"));
                BaseCanvas.handleMessage(sb.toString());
                GameCanvas.exitGame();
                break;
            }
            case 14: {
                this.beginLoading();
                // Sends the text both form fields hold at the moment the command runs.
                new OnlineService(command, GameController.nameInput.toString(), GameController.passwordInput.toString(), 0).start();
                break;
            }
        }
    }

    /**
     * Called with the stage to open next and how many stack entries to drop; popCount 2 with
     * stackTop 3 leaves stackTop at 1. The message text is the string whose id is
     * OnlineService.resultCode.
     */
    public static void showMessage(final int stage, final int popCount) {
        GameController.stackTop -= popCount;
        GameCanvas.screenDirty = true;
        GameCanvas.setupText(5, GameCanvas.screenWidth >> 4, OnlineService.resultCode, -1);
        GameController.state = 81;
        MenuScreen.nextStage = stage;
        GameController.dirty = true;
        GameController.needsRedraw = true;
    }

    /**
     * Puts up the wait screen: state 45 with text 208. sequenceData[1] is reset to 0 here, and
     * every request in handleCommand and the form submit goes through this first.
     */
    public final void beginLoading() {
        this.setState(45);
        GameController.sequenceData[1] = 0;
        GameCanvas.setupText(4, GameCanvas.screenWidth >> 3, 208, -1);
        BaseCanvas.clearKeys();
        GameController.dirty = true;
        GameController.needsRedraw = true;
    }


    /**
     * startGame runs once, on the first update, before any state handling.
     */
    public final void update() {
        if (!this.initialized) {
            this.startGame();
            this.initialized = true;
        }
        if (GameController.state == 81) {
            if (GameCanvas.handleMenuInput()) {
                // Stage 24 is not loaded; it opens the state 83 login form instead.
                if (nextStage == 24) {
                    GameController.dirty = true;
                    GameController.needsRedraw = true;
                    GameController.state = 83;
                    BaseCanvas.clearKeys();
                    BaseCanvas.setSoftKey(0, 1);
                    return;
                }
                GameController.state = 4;
                GameController.loadStage(nextStage);
                return;
            }
        }
        else if (GameController.state == 83) {

            BaseCanvas.setSoftKey(3, 0);
            ++this.blinkTimer;
            if (this.blinkTimer == 6) {
                this.blinkTimer = 0;
                this.blinkOn = !this.blinkOn;
            }
            // keyTimer counts down one per update while it is not negative, and lastKey is cleared
            // on the update where it first drops below zero.
            if (GameController.keyTimer >= 0 && --GameController.keyTimer < 0) {
                GameController.lastKey = -1;
            }


            final StringBuffer sb;
            if (this.nicknameSelected) {
                GameController.maxTextLength = 15;
                // The nickname field allows 15 characters, with input mode 2 for operator codes 1,
                // 2 and 3 and mode 0 for the rest; the other field allows 10 in mode 1.
                GameController.inputMode = ((OnlineService.operatorCode == 2 || OnlineService.operatorCode == 1 || OnlineService.operatorCode == 3) ? 2 : 0);
                sb = GameController.nameInput;
            }
            else {
                GameController.maxTextLength = 10;
                GameController.inputMode = 1;
                sb = GameController.passwordInput;
            }
            GameController.handleTextInput(sb);
            // Submitting sends command 14, the same request handleCommand sends for that command.
            // This check is separate from the toggle and back checks below, so a frame can both
            // submit and act on them.
            if (BaseCanvas.isKeyHeld(131072) != 0 && !GameController.inputLocked) {
                this.beginLoading();
                new OnlineService(14, GameController.nameInput.toString(), GameController.passwordInput.toString(), 0).start();
            }
            if (BaseCanvas.isKeyHeld(3145728) != 0 && !GameController.inputLocked) {
                // With operator code 3 only the nickname field is drawn, so the selection stays on
                // it.
                if (OnlineService.operatorCode != 3) {
                    this.nicknameSelected = !this.nicknameSelected;
                }
            }
            else if (BaseCanvas.isKeyHeld(262144) != 0 && !GameController.inputLocked) {
                // The back key leaves the form for stage 18 without sending anything.
                this.setState(4);
                GameController.loadStage(18);
            }
        }
        else if (GameController.state == 45) {
            super.update();
        }
        else if (GameController.state == 46) {


            // The back key pops the stage stack and loads what was stored there, such as the
            // screen pushed in command 11.
            if (BaseCanvas.isKeyHeld(262144) != 0 && !GameController.inputLocked) {
                GameController.state = 4;
                GameController.loadStage(GameController.stateStack[GameController.stackTop]);
                GameController.stackTop--;
            }
        }
        else {
            super.update();
            if (GameController.state == 4 && BaseCanvas.isKeyHeld(131072) != 0) {
                // The pop and load happen only when key action 0 is 0 and the stack is not empty.
                // Key action 1 equal to 24 drops one more entry without loading it; both checks
                // can apply in the same frame.
                if (BaseCanvas.getKeyAction(0) == 0 && GameController.stackTop >= 0) {
                    GameController.loadStage(GameController.stateStack[GameController.stackTop]);
                    GameController.stackTop--;
                }
                if (BaseCanvas.getKeyAction(1) == 24) {
                    GameController.stackTop--;
                }
            }
        }
    }

    /**
     * Draws on top of what the base render draws, choosing the screen from the current state.
     */
    public final void render(final Graphics graphics) {
        super.render(graphics);
        if (GameController.state == 81) {
            GameController.drawBackground(graphics);
            GameCanvas.drawMenu(graphics, GameCanvas.screenHeight / 3);
        }
        else {
            if (GameController.state == 43) {
                final int stringWidth;
                GameCanvas.font.drawString(graphics, GameCanvas.screenWidth - (stringWidth = GameCanvas.font.getStringWidth(212)) >> 1, 30, 212);
                // The player name starts at the same x as the centered text 212, so it is
                // left-aligned under that text, not centered itself.
                GameCanvas.font.drawBuffer(graphics, GameCanvas.screenWidth - stringWidth >> 1, 50, OnlineService.playerName);
            }
            else if (GameController.state == 83) {
                this.drawRegistration(graphics);
            }
            else if (GameController.state == 46) {
                GameController.drawBackground(graphics);
                drawOnlineScores(graphics);
            }
            else if (GameController.state != 45 || !GameController.needsReload) {
                if (GameController.state == 45) {
                    GameController.drawBackground(graphics);
                    GameCanvas.drawMenu(graphics, GameCanvas.screenHeight >> 2);
                }
            }
        }
    }

    /**
     * Draws nothing while inputLocked is set. The panel is 152 by 164 pixels at x 11, filled
     * black, with a border and title text 266 drawn last so they lie over the rows.
     */
    private static void drawOnlineScores(final Graphics graphics) {
        if (!GameController.inputLocked) {

            // Centers the panel vertically; with a screen height of 208, yOff is 22.
            final int yOff = (GameCanvas.screenHeight - 164) / 2;

            graphics.setColor(0);
            graphics.fillRect(11, yOff, 152, 164);
            if (OnlineService.topScoreTable.entryCount <= 0) {
                GameCanvas.drawMenu(graphics, yOff + 3 + 54);
            }
            else {
                graphics.setColor(4473924);
                // The stripes start at yOff+38, +74 and +110 and are 18 pixels high. The rows
                // below start at yOff+39 plus 18 per entry, so the stripes lie behind entries 0, 2
                // and 4.
                for (int i = 1; i <= 3; ++i) {
                    graphics.fillRect(11, yOff + 2 * i * 18 + 2, 152, 18);
                }
                final StringBuffer nameText = new StringBuffer();
                final StringBuffer rankText = new StringBuffer();
                final StringBuffer scoreText = new StringBuffer();
                for (int j = 0; j < OnlineService.topScoreTable.entryCount; ++j) {
                    rankText.setLength(0);
                    rankText.append(j + 1);
                    nameText.setLength(0);
                    final int score = OnlineService.topScoreTable.scores[j];
                    nameText.append(OnlineService.topScoreTable.names[j]);
                    // Names longer than 6 characters are cut to 6 and given "...", so "Champion"
                    // becomes "Champi..."; then " - " separates it from the score.
                    if (nameText.length() > 6) {
                        nameText.setLength(6);
                        nameText.append("...");
                    }
                    nameText.append(' ');
                    nameText.append('-');
                    nameText.append(' ');
                    scoreText.setLength(0);
                    scoreText.append(score);
                    final int rowY = yOff + 3 + (j + 2) * 18;
                    GameCanvas.font.drawBuffer(graphics, 15, rowY, rankText);
                    // The score is right-aligned to x 159, and the name is placed just to its left
                    // by subtracting both widths.
                    GameCanvas.font.drawBuffer(graphics, 159 - GameCanvas.font.measureWidth(scoreText) - GameCanvas.font.measureWidth(nameText), rowY, nameText);
                    GameCanvas.font.drawBuffer(graphics, 159 - GameCanvas.font.measureWidth(scoreText), rowY, scoreText);
                }


                // The player's own row is drawn only when that table has entries and a selected
                // index; its rank comes from rankNumber, not from the loop position.
                if (OnlineService.ownScoreTable.entryCount != 0 && OnlineService.ownScoreTable.selectedIndex != -1) {
                    rankText.setLength(0);
                    rankText.append(OnlineService.ownScoreTable.rankNumber);
                    nameText.setLength(0);
                    final int score = OnlineService.ownScoreTable.scores[OnlineService.ownScoreTable.selectedIndex];
                    nameText.append(OnlineService.ownScoreTable.names[OnlineService.ownScoreTable.selectedIndex]);
                    if (nameText.length() > 6) {
                        nameText.setLength(6);
                        nameText.append("...");
                    }
                    nameText.append(' ');
                    nameText.append('-');
                    nameText.append(' ');
                    GameCanvas.font.drawString(graphics, 15, yOff + 3 + 126, 255);
                    scoreText.setLength(0);
                    scoreText.append(score);
                    // Text 255 is drawn at yOff+129 as a label, and the player's own row sits
                    // below it at yOff+145.
                    final int rowY = yOff + 3 + 144 - 2;
                    GameCanvas.font.drawBuffer(graphics, 15, rowY, rankText);
                    GameCanvas.font.drawBuffer(graphics, 159 - GameCanvas.font.measureWidth(scoreText) - GameCanvas.font.measureWidth(nameText), rowY, nameText);
                    GameCanvas.font.drawBuffer(graphics, 159 - GameCanvas.font.measureWidth(scoreText), rowY, scoreText);
                }
            }
            graphics.setColor(10066329);
            graphics.drawRect(11, yOff, 152, 164);
            final int titleX = GameCanvas.screenWidth - GameCanvas.font.getStringWidth(266) >> 1;
            final int titleY = yOff + 3 + 9;
            GameCanvas.font.drawString(graphics, titleX, titleY, 266);

        }
    }

    /**
     * Lays out the nickname label at y 60 and the second label at y 110, each with its field
     * lineHeight+6 pixels lower. The labels and field texts are centered on the screen.
     */
    private void drawRegistration(final Graphics graphics) {
        final int nameFieldY = 60 + GameCanvas.font.lineHeight + 6;
        final int secondFieldY = 110 + GameCanvas.font.lineHeight + 6;
        final int labelWidth;
        final int labelY;
        if (this.nicknameSelected) {
            labelWidth = GameCanvas.font.getStringWidth(211);
            labelY = 60;
        }
        else {
            labelWidth = GameCanvas.font.getStringWidth(214);
            labelY = 110;
        }
        graphics.setColor(9043968);
        // Highlights the label of the selected field with a box as wide as that label text.
        graphics.fillRect(GameCanvas.screenWidth - labelWidth >> 1, labelY, labelWidth, GameCanvas.font.lineHeight);
        graphics.setColor(0);
        graphics.fillRect(4, nameFieldY + 0, GameCanvas.screenWidth - 8, GameCanvas.font.lineHeight);
        graphics.setColor(9043968);
        graphics.drawRect(4, nameFieldY + 0, GameCanvas.screenWidth - 8, GameCanvas.font.lineHeight);
        GameCanvas.font.drawString(graphics, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(254) >> 1, 44, 254);
        GameCanvas.font.drawString(graphics, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(211) >> 1, 60, 211);
        GameCanvas.font.drawBuffer(graphics, GameCanvas.screenWidth - GameCanvas.font.measureWidth(GameController.nameInput) >> 1, nameFieldY, GameController.nameInput);
        // The second field is drawn only when the operator code is not 3, matching update, which
        // then keeps the selection on the nickname.
        if (OnlineService.operatorCode != 3) {
            graphics.setColor(0);
            graphics.fillRect(4, secondFieldY + 0, GameCanvas.screenWidth - 8, GameCanvas.font.lineHeight);
            graphics.setColor(9043968);
            graphics.drawRect(4, secondFieldY + 0, GameCanvas.screenWidth - 8, GameCanvas.font.lineHeight);
            GameCanvas.font.drawString(graphics, GameCanvas.screenWidth - GameCanvas.font.getStringWidth(214) >> 1, 110, 214);
            GameCanvas.font.drawBuffer(graphics, GameCanvas.screenWidth - GameCanvas.font.measureWidth(GameController.passwordInput) >> 1, secondFieldY, GameController.passwordInput);
        }
        final int cursorTextWidth;
        final int cursorY;
        if (this.nicknameSelected) {
            cursorTextWidth = GameCanvas.font.measureWidth(GameController.nameInput);
            cursorY = nameFieldY;
        }
        else {
            cursorTextWidth = GameCanvas.font.measureWidth(GameController.passwordInput);
            cursorY = secondFieldY;
        }
        // The cursor is a 5-pixel block at the right end of the centered text: half the screen
        // width plus half the text width. It uses the color of the last setColor call, the same
        // one as the field frame.
        if (this.blinkOn) {
            graphics.fillRect((GameCanvas.screenWidth >> 1) + (cursorTextWidth >> 1), cursorY, 5, GameCanvas.font.lineHeight);
        }
    }
}
