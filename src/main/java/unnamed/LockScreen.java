/*
 * Runs a timed code-entry screen: five random target digits must be typed in order, while the next
 * one is lit on an on-screen keypad. A wrong digit reshuffles the code and restarts it, and so do
 * 15 counted updates without a correct digit. State 6666 is play, 6667 success and 6668 timeout.
 * update moves between them through setState, and render draws from the same fields. The static
 * timeLeft array drives a countdown of totalTime seconds, shown through GameCanvas.clockText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LockScreen implements Screen {
    public int state = 6666;
    /**
     * Starts true, so the first updates always go through the image-load check in update before
     * play begins.
     */
    private boolean started = true;
    public int digitIndex = 0;
    public int[] targetDigits = new int[5];
    private int timer = 0;
    private boolean unlocked = false;
    private boolean blinkOn = true;
    private int blinkTicks = 0;
    private int blinkCount = 0;
    /**
     * Set after a correct digit or a reset. The next update clears it and forces one repaint, and
     * the idle timer counts only while it is false.
     */
    private boolean waiting = true;
    public boolean dismissed = false;
    /**
     * Elapsed clock advanced by GameCanvas.advanceClock; entries 1 and 2 are read as minutes and
     * seconds.
     */
    public static int[] timeLeft = {0, 0, 0};
    public static int totalTime = 60;
    public int[][] digitPositions;

    public LockScreen() {
        short[] loadedImages;
        if (!GameCanvas.imagesLoaded(loadedImages = GameCanvas.loadShortArray("/seq.bin", 30))) {
            GameCanvas.startImageLoad(loadedImages);
            GameCanvas.showLoadingBar = true;
            started = true;
        }
        this.shuffleTargets();
        GameCanvas.resetTimer();
        BaseCanvas.clearKeys();
        // Consecutive pairs become the keypad x,y for digits 0 to 9. The array must hold an even
        // count of at most 20 ints, or the loop indexes past one of the arrays.
        int[] digitData = GameCanvas.loadIntArray("/seq.bin", 57);
        this.digitPositions = new int[10][2];
        int posIndex = 0;
        int dataIndex = 0;
        while (dataIndex < digitData.length) {
            this.digitPositions[posIndex][0] = digitData[dataIndex];
            this.digitPositions[posIndex][1] = digitData[dataIndex + 1];
            posIndex++;
            dataIndex += 2;
        }
        timeLeft[0] = 0;
        timeLeft[1] = 0;
        timeLeft[2] = 0;
        GameCanvas.needsRepaint = true;
        GameCanvas.wasTimerActive = true;
    }

    @Override
    public final int getState() {
        return this.state;
    }

    @Override
    public final void setState(int newState) {
        this.state = newState;
        GameCanvas.needsRepaint = true;
        switch (this.state) {
            case 6667: {
                BaseCanvas.clearKeys();
                break;
            }
            // Timeout sets its soft keys at once. Success gets the same keys only when the
            // blinking in update ends.
            case 6668: {
                BaseCanvas.clearKeys();
                BaseCanvas.setSoftKey(3, 0);
                break;
            }
        }
    }

    @Override
    public final void applyState() {
        GameCanvas.needsRepaint = true;
        // Soft keys are (4,1) during play and (3,0) in both result states; nothing changes while
        // paused.
        if (!GameCanvas.paused) {
            int m1 = 0;
            int m2 = 0;
            switch (this.state) {
                default: {
                    BaseCanvas.clearKeys();
                    m1 = 4;
                    m2 = 1;
                    break;
                }
                case 6667:
                case 6668: {
                    BaseCanvas.clearKeys();
                    m1 = 3;
                    m2 = 0;
                    break;
                }
            }
            BaseCanvas.setSoftKey(m1, m2);
        }
    }

    @Override
    public final boolean isDone() {
        return this.dismissed;
    }

    public final void update() {
        // Feeds the image loader one step per update; if a finished load did not succeed, the game
        // exits.
        if (this.started) {
            this.state = 6666;
            GameCanvas.loadNextImage();
            if (GameCanvas.loading) {
                return;
            }
            if (GameCanvas.loaded) {
                GameCanvas.screenDirty = true;
                BaseCanvas.setSoftKey(4, 1);
                this.state = 6666;
                this.started = false;
                return;
            }
            GameCanvas.exitGame();
            return;
        }
        // The board is repainted on the update that clears waiting; later steps in this update may
        // set needsRepaint again.
        boolean b = true;
        if (this.waiting) {
            this.waiting = false;
        }
        else {
            b = false;
        }
        GameCanvas.needsRepaint = b;
        if (GameCanvas.paused) {
            GameController.instance.updatePauseMenu(this);
            return;
        }
        // Mask 262144 pauses only during play; the default case falls through to the shared
        // return.
        if (BaseCanvas.isKeyHeld(262144) != 0) {
            switch (this.state) {
                default: {
                    GameCanvas.pauseGame();
                }
                case 6668:
                case 6667: {
                    return;
                }
            }
        }
        else {
            switch (this.state) {
                case 6666: {
                    int digit;
                    if ((digit = BaseCanvas.getDigit()) != -1) {
                        // Example: with targets 3,1,4,1,5 and index 2, the expected digit is 4.
                        // Pressing 4 moves to index 3; any other digit reshuffles the code and
                        // restarts at 0.
                        if (this.targetDigits[this.digitIndex] == digit) {
                            ++this.digitIndex;
                            this.timer = 0;
                            this.waiting = true;
                            GameCanvas.needsRepaint = true;
                            if (this.digitIndex == 5) {
                                this.unlocked = true;
                                this.setState(6667);
                                GameCanvas.resultTextId = 21;
                            }
                        }
                        else {
                            GameCanvas.needsRepaint = true;
                            this.shuffleTargets();
                            this.digitIndex = 0;
                        }
                    }
                    if (!this.waiting) {
                        ++this.timer;
                    }
                    // Fifteen counted updates without a correct digit also reset the code.
                    if (this.timer == 15) {
                        this.waiting = true;
                        this.timer = 0;
                        this.digitIndex = 0;
                        this.shuffleTargets();
                        GameCanvas.needsRepaint = true;
                    }
                    this.updateTimer();
                    break;
                }
                case 6667:
                case 6668: {
                    // Toggles blinkOn every 8 updates. After 6 toggles (48 updates) blinking stops
                    // and the result dialog becomes drawable.
                    if (this.unlocked) {
                        ++this.blinkTicks;
                        if (this.blinkTicks == 8) {
                            ++this.blinkCount;
                            this.blinkOn = !this.blinkOn;
                            this.blinkTicks = 0;
                            if (this.blinkCount == 6) {
                                this.blinkCount = 0;
                                this.unlocked = false;
                                BaseCanvas.setSoftKey(3, 0);
                            }
                        }
                        GameCanvas.needsRepaint = true;
                    }
                    // Mask 131088 leaves the screen. With levelSkipped set, the controller is
                    // switched to its state 4 and made current.
                    if (BaseCanvas.isKeyHeld(131088) != 0) {
                        this.dismissed = true;
                        if (GameCanvas.levelSkipped) {
                            GameController.instance.setState(4);
                            GameCanvas.setState(GameController.instance, false);
                        }
                        BaseCanvas.clearKeys();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void render(final Graphics graphics) {
        if (this.started) {
            GameCanvas.drawLoadingBar(graphics);
            return;
        }
        if (GameCanvas.paused) {
            GameController.drawPauseMenu(graphics);
            return;
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The board is redrawn only when flagged; the clock below is redrawn every frame.
        if (GameCanvas.needsRepaint) {
            // images[35] stacks ten digit frames vertically. Drawing the sheet shifted up by frame
            // height times the digit, inside a one-frame clip, shows that digit: with a frame
            // height of 20, digit 3 draws the sheet 60 px higher.
            final int digitSprite_H = GameCanvas.images[35].getHeight() / 10;
            // Subtraction binds before the shift, so this centres images[34] plus 48 px
            // vertically.
            final int dialogY = GameCanvas.screenHeight - (48 + GameCanvas.images[34].getHeight()) >> 1;
            graphics.drawImage(GameCanvas.images[34], 0, dialogY + 24, 20);
            final int systemInfoY = GameCanvas.screenHeight - GameCanvas.images[11].getHeight();
            graphics.drawImage(GameCanvas.images[11], 0, systemInfoY, 20);
            for (int i = 0; i < 10; ++i) {
                // Lights the next target key. The state check comes first, so targetDigits is
                // never read at index 5 after success.
                final boolean b = this.state == 6666 && !this.waiting && this.targetDigits[this.digitIndex] == i;
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (b || (this.blinkOn && this.unlocked)) {
                    graphics.setClip(this.digitPositions[i][0], this.digitPositions[i][1] + dialogY, GameCanvas.images[35].getWidth(), digitSprite_H);
                    graphics.drawImage(GameCanvas.images[35], this.digitPositions[i][0], this.digitPositions[i][1] - digitSprite_H * i + dialogY, 20);
                }
            }
            // Entered digits are shown left to right from x 29, one sprite width apart.
            for (int j = 0; j < this.digitIndex; ++j) {
                graphics.setClip(29 + GameCanvas.images[35].getWidth() * j, 32 + dialogY, GameCanvas.images[35].getWidth(), digitSprite_H);
                graphics.drawImage(GameCanvas.images[35], 29 + GameCanvas.images[35].getWidth() * j, 32 - this.targetDigits[j] * digitSprite_H + dialogY, 20);
            }
            // The dialog is held back during the success blink. On timeout unlocked is false, so
            // the dialog shows at once.
            if ((this.state == 6667 || this.state == 6668) && !this.unlocked) {
                GameController.drawDialog(graphics, this.state, GameCanvas.resultTextId);
            }
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(GameCanvas.images[12], 0, 0, 20);
        graphics.setColor(0);
        // The black box behind the clock clears the previous reading before the new one is drawn.
        graphics.fillRect(128, 15, GameCanvas.font.measureWidth(GameCanvas.clockText) + 8, GameCanvas.font.lineHeight - 1);
        GameCanvas.font.drawBuffer(graphics, 128, 15, GameCanvas.clockText);
    }

    private void shuffleTargets() {
        for (int i = 0; i < this.targetDigits.length; ++i) {
            // The remainder of a negative int lies in -9..0, so abs keeps each digit in 0..9.
            this.targetDigits[i] = Math.abs(GameCanvas.random.nextInt() % 10);
        }
    }

    private void updateTimer() {
        GameCanvas.advanceClock(LockScreen.timeLeft);
        final int elapsed;
        // Time is up only once elapsed exceeds totalTime, so at 60 of 60 seconds the clock still
        // shows zero remaining.
        if ((elapsed = LockScreen.timeLeft[1] * 60 + LockScreen.timeLeft[2]) > LockScreen.totalTime) {
            SoundPlayer.play(4);
            GameCanvas.resultTextId = 22;
            this.setState(6668);
            GameCanvas.needsRepaint = true;
            return;
        }
        GameCanvas.clockText.setLength(0);
        // Example: with totalTime 60 and 45 seconds elapsed, this passes 0 minutes and 15 seconds.
        TextRenderer.appendClock((LockScreen.totalTime - elapsed) / 60, (LockScreen.totalTime - elapsed) % 60, GameCanvas.clockText);
    }
}
