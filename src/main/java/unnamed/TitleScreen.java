/*
 * A shooting mini-game. A target moves back and forth across the screen at half height, and held
 * direction keys move the sight 8 pixels a frame. Fire wins with text 25 and state 6667 when the
 * sight's centre lies inside the target. Otherwise a miss sound plays, and the third miss loses
 * with text 26. More than totalTime seconds loses with text 22. Loading, pause and result handling
 * match the other mini-games: images load first, then the pause menu or the result dialog take
 * over update and render. A dismissed result is reported through isDone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/* sniper: a terrorist walks across the scope; put the sight's centre on him and fire */
public final class TitleScreen implements Screen {
    public int state = 6666;
    private boolean started = true;
    public boolean dismissed = false;
    /**
     * Clock counters read as minutes at index 1 and seconds at index 2. They are static and zeroed
     * for each new game.
     */
    public static int[] timeLeft = {0, 0, 0};
    public static int totalTime = 60;
    public static int maxMisses = 3;
    public int misses = 0;
    public int targetX = 0;
    public int targetY;
    public int targetStep = 2;
    public int sightX;
    public int sightY;

    public TitleScreen() {
        short[] loadedImages;
        if (!GameCanvas.imagesLoaded(loadedImages = GameCanvas.loadShortArray("/seq.bin", 31))) {
            GameCanvas.startImageLoad(loadedImages);
            GameCanvas.showLoadingBar = true;
        }
        // The target starts at the left edge, half way down. The sight starts 12 pixels left of
        // centre, 40 pixels from the top.
        this.targetY = GameCanvas.screenHeight >> 1;
        this.sightX = (GameCanvas.screenWidth >> 1) - 12;
        this.sightY = 40;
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
        // the terrorist walks to one side of the scope and back
        this.targetX += this.targetStep;
        // When the target leaves 0 to the width minus its image width, the step is reversed and
        // applied twice, undoing the overshoot. For example, with a limit of 200, x 202 and step 2
        // become step −2 and x 198.
        if (this.targetX < 0 || this.targetX > GameCanvas.screenWidth - GameCanvas.images[27].getWidth()) {
            this.targetStep = -this.targetStep;
            this.targetX += this.targetStep << 1;
        }
        if (BaseCanvas.isKeyHeld(1) != 0) {
            this.sightY -= 8;
        }
        if (BaseCanvas.isKeyHeld(2) != 0) {
            this.sightY += 8;
        }
        if (BaseCanvas.isKeyHeld(4) != 0) {
            this.sightX -= 8;
        }
        if (BaseCanvas.isKeyHeld(8) != 0) {
            this.sightX += 8;
        }
        // A shot ends the frame, so the clock is not advanced on it.
        if (BaseCanvas.isKeyHeld(16) != 0) {
            this.fire();
            return;
        }
        this.updateTimer();
    }

    // a shot: a hit when the sight's centre is on the terrorist
    public final void fire() {
        // Centre of the sight image. The hit test below uses half-open ranges, so a centre exactly
        // on the target's right or bottom edge misses.
        int centreX = this.sightX + (GameCanvas.images[32].getWidth() >> 1);
        int centreY = this.sightY + (GameCanvas.images[32].getHeight() >> 1);
        if (centreX >= this.targetX && centreX < this.targetX + GameCanvas.images[27].getWidth()
                && centreY >= this.targetY && centreY < this.targetY + GameCanvas.images[27].getHeight()) {
            GameCanvas.resultTextId = 25;
            this.setState(6667);
            return;
        }
        SoundPlayer.play(3);
        // Misses only count up within one game. The third, with maxMisses 3, ends it.
        if (++this.misses >= TitleScreen.maxMisses) {
            GameCanvas.resultTextId = 26;
            this.setState(6668);
        }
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
        // The scene is drawn below the height of image 12, which is drawn last at the top over the
        // scene and the dialog, with the clock.
        graphics.drawImage(GameCanvas.images[33], 0, GameCanvas.images[12].getHeight(), 20);
        graphics.drawImage(GameCanvas.images[27], this.targetX, this.targetY, 20);
        graphics.drawImage(GameCanvas.images[32], this.sightX, this.sightY, 20);
        graphics.drawImage(GameCanvas.images[11], 0, GameCanvas.screenHeight - GameCanvas.images[11].getHeight(), 20);
        if (this.state != 6666) {
            GameController.drawDialog(graphics, this.state, GameCanvas.resultTextId);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(GameCanvas.images[12], 0, 0, 20);
        graphics.setColor(0);
        graphics.fillRect(128, 15, GameCanvas.font.measureWidth(GameCanvas.clockText) + 8, GameCanvas.font.lineHeight - 1);
        GameCanvas.font.drawBuffer(graphics, 128, 15, GameCanvas.clockText);
    }

    private void updateTimer() {
        GameCanvas.advanceClock(TitleScreen.timeLeft);
        final int elapsed;
        // Elapsed seconds as minutes × 60 + seconds. The game is lost once this passes 60, after
        // the clock has shown 0:00.
        if ((elapsed = TitleScreen.timeLeft[1] * 60 + TitleScreen.timeLeft[2]) > TitleScreen.totalTime) {
            SoundPlayer.play(4);
            GameCanvas.resultTextId = 22;
            this.setState(6668);
            return;
        }
        GameCanvas.clockText.setLength(0);
        TextRenderer.appendClock((TitleScreen.totalTime - elapsed) / 60, (TitleScreen.totalTime - elapsed) % 60, GameCanvas.clockText);
    }
}
