/*
 * A timing mini-game: a ball steps round eight dial places, one every stepFrames frames. Fire
 * while it is on the marked place adds a pin, and pinsNeeded pins win with state 6667. Fire
 * anywhere else clears the pins and moves the mark. More than totalTime seconds loses with 6668.
 * update first drives image loading, then the pause menu, then the result dialog, and only then
 * the play itself. A key press on the dialog sets dismissed, which PlayScreen reads through isDone
 * and getState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/* spin lock: a ball steps round the dial; fire on the marked place sets a pin, five pins open the lock */
public final class SettingsScreen implements Screen {
    /**
     * 6666 is playing; 6667 and 6668 are the two results, and PlayScreen scores only 6667.
     */
    public int state = 6666;
    private boolean started = true;
    public boolean dismissed = false;
    /**
     * Clock counters advanced by advanceClock. Index 1 is read as minutes and index 2 as seconds.
     * They are static, so the constructor zeroes them for each new game.
     */
    public static int[] timeLeft = {0, 0, 0};
    public static int totalTime = 60;
    public static int pinsNeeded = 5;
    public static int stepFrames = 6;
    // the eight places of the dial, x y from its centre
    public static final int[] places = {0, -36, 25, -25, 36, 0, 25, 25, 0, 36, -25, 25, -36, 0, -25, -25};
    public int ballPlace = 0;
    public int stepTimer = 0;
    public int markedPlace;
    public int pins = 0;

    public SettingsScreen() {
        short[] loadedImages;
        // Loading starts only if the images listed by this /seq.bin entry are not all loaded yet.
        // update drives it frame by frame while started is true.
        if (!GameCanvas.imagesLoaded(loadedImages = GameCanvas.loadShortArray("/seq.bin", 32))) {
            GameCanvas.startImageLoad(loadedImages);
            GameCanvas.showLoadingBar = true;
        }
        this.moveMark();
        GameCanvas.resetTimer();
        BaseCanvas.clearKeys();
        timeLeft[0] = 0;
        timeLeft[1] = 0;
        timeLeft[2] = 0;
        GameCanvas.needsRepaint = true;
        GameCanvas.wasTimerActive = true;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int newState) {
        this.state = newState;
        GameCanvas.needsRepaint = true;
        switch (this.state) {
            case 6667:
            case 6668: {
                BaseCanvas.clearKeys();
                BaseCanvas.clearSoftKeys();
                BaseCanvas.setSoftKey(3, 0);
                break;
            }
        }
    }

    public final void applyState() {
        GameCanvas.needsRepaint = true;
        if (!GameCanvas.paused) {
            BaseCanvas.clearKeys();
            if (this.state == 6666) {
                BaseCanvas.setSoftKey(4, 1);
            } else {
                BaseCanvas.setSoftKey(3, 0);
            }
        }
    }

    public final boolean isDone() {
        return this.dismissed;
    }

    public final void update() {
        // While started, each frame loads one more image. When loading stops, success starts play
        // with soft key 4, and failure exits the game.
        if (this.started) {
            GameCanvas.loadNextImage();
            if (GameCanvas.loading) {
                return;
            }
            if (GameCanvas.loaded) {
                GameCanvas.screenDirty = true;
                BaseCanvas.clearSoftKeys();
                BaseCanvas.setSoftKey(4, 1);
                this.started = false;
                return;
            }
            GameCanvas.exitGame();
            return;
        }
        if (GameCanvas.paused) {
            GameController.instance.updatePauseMenu(this);
            return;
        }
        GameCanvas.screenDirty = true;
        // A result is on screen; the play below does not run. If levelSkipped is set, the dismiss
        // goes straight to the main menu instead of back to the play screen.
        if (this.state != 6666) {
            if (BaseCanvas.isKeyHeld(131088) != 0) {
                this.dismissed = true;
                if (GameCanvas.levelSkipped) {
                    GameController.instance.setState(4);
                    GameCanvas.setState(GameController.instance, false);
                }
                BaseCanvas.clearKeys();
            }
            return;
        }
        if (BaseCanvas.isKeyHeld(262144) != 0) {
            GameCanvas.pauseGame();
            return;
        }
        // When the shot ends the game, the ball does not step and the clock is not advanced that
        // frame.
        if (BaseCanvas.isKeyHeld(16) != 0) {
            this.fire();
            if (this.state != 6666) {
                return;
            }
        }
        // With stepFrames 6, the ball moves every sixth frame. The & 7 wraps place 7 back to 0.
        if (++this.stepTimer >= SettingsScreen.stepFrames) {
            this.stepTimer = 0;
            this.ballPlace = this.ballPlace + 1 & 7;
        }
        this.updateTimer();
    }

    // fire on the marked place sets a pin; elsewhere the pins fall out and the mark moves
    public final void fire() {
        if (this.ballPlace == this.markedPlace) {
            SoundPlayer.play(2);
            // Each hit keeps the pins. The fifth one, with pinsNeeded 5, wins with text 21.
            if (++this.pins >= SettingsScreen.pinsNeeded) {
                GameCanvas.resultTextId = 21;
                this.setState(6667);
            }
            return;
        }
        this.pins = 0;
        this.moveMark();
    }

    private void moveMark() {
        // nextInt() % 8 lies between -7 and 7, and abs folds it to a place from 0 to 7.
        this.markedPlace = Math.abs(GameCanvas.random.nextInt() % 8);
    }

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
        int centreX = GameCanvas.screenWidth >> 1;
        int centreY = GameCanvas.screenHeight >> 1;
        // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the dial is centred on the screen.
        graphics.drawImage(GameCanvas.images[30], centreX, centreY, 3);
        int ballSize = GameCanvas.images[31].getWidth();
        // frame 0 of the balls is the ball, frame 1 the mark and the pins
        GameCanvas.drawClippedImage(graphics, GameCanvas.images[31], centreX + places[this.markedPlace << 1] - (ballSize >> 1), centreY + places[(this.markedPlace << 1) + 1] - (ballSize >> 1), ballSize, ballSize, 0, ballSize);
        GameCanvas.drawClippedImage(graphics, GameCanvas.images[31], centreX + places[this.ballPlace << 1] - (ballSize >> 1), centreY + places[(this.ballPlace << 1) + 1] - (ballSize >> 1), ballSize, ballSize, 0, 0);
        for (int i = 0; i < this.pins; ++i) {
            // The pin row is centred below the dial. With ballSize 10, the row is 5 × 12 = 60
            // pixels wide, so pins start at centreX − 30 and are 12 apart.
            GameCanvas.drawClippedImage(graphics, GameCanvas.images[31], centreX - (SettingsScreen.pinsNeeded * (ballSize + 2) >> 1) + i * (ballSize + 2), centreY + 50, ballSize, ballSize, 0, ballSize);
        }
        graphics.drawImage(GameCanvas.images[11], 0, GameCanvas.screenHeight - GameCanvas.images[11].getHeight(), 20);
        if (this.state != 6666) {
            GameController.drawDialog(graphics, this.state, GameCanvas.resultTextId);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(GameCanvas.images[12], 0, 0, 20);
        graphics.setColor(0);
        // A black box sized to the clock text plus 8 pixels hides the previous clock before the
        // new one is drawn.
        graphics.fillRect(128, 15, GameCanvas.font.measureWidth(GameCanvas.clockText) + 8, GameCanvas.font.lineHeight - 1);
        GameCanvas.font.drawBuffer(graphics, 128, 15, GameCanvas.clockText);
    }

    private void updateTimer() {
        GameCanvas.advanceClock(SettingsScreen.timeLeft);
        final int elapsed;
        // For example, timeLeft[1] = 0 and timeLeft[2] = 45 give 45 elapsed, so the clock shows
        // 0:15. The game is lost only once elapsed exceeds 60; at exactly 60 it shows 0:00.
        if ((elapsed = SettingsScreen.timeLeft[1] * 60 + SettingsScreen.timeLeft[2]) > SettingsScreen.totalTime) {
            SoundPlayer.play(4);
            GameCanvas.resultTextId = 22;
            this.setState(6668);
            return;
        }
        GameCanvas.clockText.setLength(0);
        // The remaining seconds are split into minutes and seconds for the clock text shared with
        // the render.
        TextRenderer.appendClock((SettingsScreen.totalTime - elapsed) / 60, (SettingsScreen.totalTime - elapsed) % 60, GameCanvas.clockText);
    }
}
