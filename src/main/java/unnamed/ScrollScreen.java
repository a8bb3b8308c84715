/*
 * Runs a side-scrolling flight minigame over one of five tile maps read from /cp.bin. Each update
 * moves the copter vertically at a speed that builds while a key is held or released, then scrolls
 * the map 6 px. It then tests the tiles at the copter's right edge: tiles 1 and 14 crash it, and
 * tile 15 ends in success. A blinking banner runs first with the game timer paused, and both
 * result states wait for a dismiss key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollScreen implements Screen {
    /**
     * Set by checkCollision; from then on update only advances crashFrames until the failure
     * state.
     */
    public boolean crashed;
    /**
     * Pixels moved per update, 1 to 8; reset to 1 whenever the direction changes.
     */
    private int speed;
    /**
     * True while no key is pressed and y shrinks; false while a key pushes y up.
     */
    private boolean falling;
    private byte[][] tiles;
    public boolean dismissed;
    private int copterX;
    private int copterY;
    /**
     * The trail sprites sit at the copter's previous two y positions.
     */
    private int trailX;
    private int trailY;
    private int oldTrailX;
    private int oldTrailY;
    private int animFrame;
    private int crashFrames;
    /**
     * Always equals minus (scrollPos mod 16), the sub-tile shift of the first drawn column.
     */
    private int tileOffset;
    private int scrollPos;
    /**
     * Pixels the map can scroll before the copter itself starts moving right.
     */
    private int scrollLimit;
    private int state;
    private boolean loading;
    /**
     * Static, so these sizes carry over between instances; they are set only when a screen's image
     * load finishes.
     */
    private static int copterWidth;
    private static int copterHeight;
    private static int crashHeight;
    private static int crashWidth;
    public boolean bannerVisible;
    public int blinkTicks;
    public int toggleCount;
    public boolean introDone;

    public ScrollScreen() {
        this.crashed = false;
        this.speed = 1;
        this.falling = false;
        this.dismissed = false;
        this.copterX = 20;
        this.copterY = 100;
        this.trailX = 10;
        this.trailY = 100;
        this.oldTrailX = 0;
        this.oldTrailY = 100;
        this.animFrame = 0;
        this.crashFrames = 0;
        this.tileOffset = 0;
        this.scrollPos = 0;
        this.bannerVisible = true;
        this.blinkTicks = 0;
        this.toggleCount = 0;
        this.introDone = false;
        short[] loadedImages;
        // Images come from entry 33 of /seq.bin; loading stays false if they are already loaded.
        if (!GameCanvas.imagesLoaded(loadedImages = GameCanvas.loadShortArray("/seq.bin", 33))) {
            GameCanvas.startImageLoad(loadedImages);
            GameCanvas.showLoadingBar = true;
            this.loading = true;
        }
        this.setState(6666);
        // Picks one of five maps at random. scrollLimit subtracts the visible columns before
        // scaling to pixels: 40 columns on a 176 px screen give (40 - 11) * 16 = 464.
        this.tiles = GameCanvas.loadByteArrays("/cp.bin", Math.abs(GameCanvas.random.nextInt() % 5));
        this.scrollLimit = this.tiles[0].length - GameCanvas.screenWidth / 16 << 4;
        BaseCanvas.setSoftKey(4, 1);
        // Starts the intro banner with the timer paused.
        this.resetState();
        GameCanvas.wasTimerActive = true;
        BaseCanvas.clearKeys();
    }

    @Override
    public final void applyState() {
        if (!GameCanvas.paused) {
            int m1 = 0;
            int m2 = 0;
            switch (this.state) {
                case 6667:
                case 6668: {
                    BaseCanvas.clearKeys();
                    m1 = 3;
                    m2 = 0;
                    break;
                }
                default: {
                    BaseCanvas.clearKeys();
                    m1 = 4;
                    m2 = 1;
                    break;
                }
            }
            BaseCanvas.setSoftKey(m1, m2);
        }
    }

    @Override
    public final void setState(final int newState) {
        this.state = newState;
        switch (this.state) {
            // Case 6667 falls through, so success and failure both clear keys and set soft keys
            // (3,0).
            case 6667: {}
            case 6668: {
                BaseCanvas.clearKeys();
                BaseCanvas.setSoftKey(3, 0);
                break;
            }
        }
    }

    @Override
    public final int getState() {
        return this.state;
    }

    @Override
    public final boolean isDone() {
        return this.dismissed;
    }

    public final void update() {
        if (this.loading) {
            this.state = 6666;
            GameCanvas.loadNextImage();
            if (GameCanvas.loading) {
                return;
            }
            if (GameCanvas.loaded) {
                this.state = 6666;
                this.loading = false;
                // The copter sheet holds three frames and the crash sheet five, stacked
                // vertically.
                ScrollScreen.copterWidth = GameCanvas.images[46].getWidth();
                ScrollScreen.copterHeight = GameCanvas.images[46].getHeight() / 3;
                ScrollScreen.crashHeight = GameCanvas.images[47].getHeight() / 5;
                ScrollScreen.crashWidth = GameCanvas.images[47].getWidth();
                return;
            }
            GameCanvas.exitGame();
            return;
        } else {
            if (GameCanvas.paused) {
                GameController.instance.updatePauseMenu(this);
                return;
            }
            GameCanvas.screenDirty = true;
        }
        // Mask 262144 pauses during play; result states reach the shared return and ignore it.
        if (BaseCanvas.isKeyHeld(262144) != 0) {
            switch (this.state) {
                default: {
                    GameCanvas.pauseGame();
                }
                case 6668: {}
                case 6667: {
                    return;
                }
            }
        } else {
            // The banner intro blocks all play until updateCounter finishes it.
            if (!this.introDone) {
                this.updateCounter();
                return;
            }
            if (this.state == 6667 || this.state == 6668) {
                if (BaseCanvas.isKeyHeld(131088) != 0) {
                    this.dismissed = true;
                    if (GameCanvas.levelSkipped) {
                        GameController.instance.setState(4);
                        GameCanvas.setState(GameController.instance, false);
                    }
                }
                return;
            }
            // The crash plays for 5 updates before the failure result (text 89).
            if (this.crashed) {
                ++this.crashFrames;
                if (this.crashFrames >= 5) {
                    this.setState(6668);
                    GameCanvas.resultTextId = 89;
                }
                return;
            }
            final int key;
            // Any key except codes -5, 50 and 53, while mask 17 is not held, makes y grow;
            // otherwise y shrinks. Example: after a release y drops by 1, then 2, 3 and onward up
            // to 8 per update, and a new press restarts at 1.
            if ((key = BaseCanvas.getKeyCode()) != -1 && key != -5 && key != 50 && key != 53 && BaseCanvas.isKeyHeld(17) == 0) {
                if (this.falling) {
                    this.speed = 1;
                    this.falling = false;
                } else if (this.speed < 8) {
                    ++this.speed;
                }
                // Shifting before the move keeps trailY one step and oldTrailY two steps behind
                // copterY.
                this.oldTrailY = this.trailY;
                this.trailY = this.copterY;
                this.copterY += this.speed;
            } else {
                if (!this.falling) {
                    this.speed = 1;
                    this.falling = true;
                } else if (this.speed < 8) {
                    ++this.speed;
                }
                this.oldTrailY = this.trailY;
                this.trailY = this.copterY;
                this.copterY -= this.speed;
            }
            ++this.animFrame;
            if (this.animFrame >= 3) {
                this.animFrame = 0;
            }
            // Steps of 6 can pass scrollLimit by up to 5 px; after that the copter and trail
            // advance instead of the map. tileOffset runs 0, -6, -12, -2, -8 and onward, staying
            // in -15..0.
            if (this.scrollPos < this.scrollLimit) {
                this.tileOffset -= 6;
                if (this.tileOffset <= -16) {
                    this.tileOffset += 16;
                }
                this.scrollPos += 6;
            } else {
                this.oldTrailX += 6;
                this.trailX += 6;
                this.copterX += 6;
            }
            this.checkCollision();
        }
    }

    @Override
    public final void render(final Graphics g) {
        if (this.loading) {
            GameCanvas.drawLoadingBar(g);
            return;
        }
        if (GameCanvas.paused) {
            GameController.drawPauseMenu(g);
            return;
        }
        // The map is drawn first, then the header and footer images, then the copter on top.
        this.drawTiles(g);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(GameCanvas.images[12], 0, 0, 20);
        final int dialogY = GameCanvas.screenHeight - GameCanvas.images[11].getHeight();
        g.drawImage(GameCanvas.images[11], 0, dialogY, 20);
        if (this.crashed) {
            if (this.crashFrames <= 5) {
                // Centres the taller crash frame on the copter: a 30 px crash frame over a 20 px
                // copter is lifted 5 px.
                final int crashOffset = ScrollScreen.crashHeight - ScrollScreen.copterHeight >> 1;
                g.setClip(this.copterX, this.copterY - crashOffset, ScrollScreen.crashWidth, ScrollScreen.crashHeight);
                g.drawImage(GameCanvas.images[47], this.copterX, this.copterY - this.crashFrames * ScrollScreen.crashHeight - crashOffset, 20);
            }
        }
        else {
            g.setClip(this.copterX, this.copterY, ScrollScreen.copterWidth, ScrollScreen.copterHeight);
            // The clip cuts frame animFrame out of the three-frame copter sheet.
            g.drawImage(GameCanvas.images[46], this.copterX, this.copterY - this.animFrame * ScrollScreen.copterHeight, 20);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(GameCanvas.images[41], this.trailX, this.trailY, 20);
            g.drawImage(GameCanvas.images[41], this.oldTrailX, this.oldTrailY, 20);
        }
        if (this.state == 6667 || this.state == 6668) {
            GameController.drawDialog(g, this.state, GameCanvas.resultTextId);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (!this.introDone) {
            this.drawBanner(g);
        }
    }

    private void drawTiles(final Graphics g) {
        int x = 0 + this.tileOffset;
        // Rows start below images[12] inside a map block centred with 48 px reserved; subtraction
        // binds before the shift.
        int y = (GameCanvas.screenHeight - (48 + this.tiles.length * 16) >> 1) + GameCanvas.images[12].getHeight();
        for (int i = 0; i < this.tiles.length; ++i) {
            // Columns start at scrollPos / 16 and stop at the map end or the screen edge. continue
            // still runs x += 16, so empty tiles keep the spacing.
            for (int j = this.scrollPos >> 4; j < this.tiles[i].length && x < GameCanvas.screenWidth; x += 16, ++j) {
                if (this.tiles[i][j] == 14) {
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Tile 14 draws images[45] unclipped, with its bottom on the tile's bottom
                    // edge and 12 px to the left, so it can rise above its row.
                    g.drawImage(GameCanvas.images[45], x - 16 + 4, y - GameCanvas.images[45].getHeight() + 16, 20);
                }
                else if (this.tiles[i][j] == 15) {
                    g.setClip(x, y, 16, 16);
                    g.drawImage(GameCanvas.images[42], x, y, 20);
                }
                else {
                    if (this.tiles[i][j] <= 0) {
                        continue;
                    }
                    g.setClip(x, y, 16, 16);
                    int srcX;
                    int srcY;
                    // Values 1 to 7 take cells from the first 16 px row of images[44], values 8
                    // and up from the second. Example: tile 9 gives srcX 16 and srcY 16, so the
                    // sheet is drawn 16 px up and left and its cell (16,16) fills the clip.
                    if (this.tiles[i][j] < 8) {
                        srcX = (this.tiles[i][j] - 1) * 16;
                        srcY = 0;
                    }
                    else {
                        srcY = 16;
                        srcX = (this.tiles[i][j] - 8) * 16;
                    }
                    g.drawImage(GameCanvas.images[44], x - srcX, y - srcY, 20);
                }
            }
            y += 16;
            x = 0 + this.tileOffset;
        }
    }

    private void checkCollision() {
        // The same centred block as drawTiles, with the tiles starting 24 px below it.
        final int mapTop = (GameCanvas.screenHeight - (48 + this.tiles.length * 16) >> 1) + 24;
        // Both columns are taken at the copter's right edge, so only that edge is tested against
        // the map.
        final int topCol = this.copterX + this.scrollPos + ScrollScreen.copterWidth >> 4;
        // >> floors negatives, so a copter 5 px above mapTop gets row -1 and reads as empty.
        final int topRow = this.copterY - mapTop >> 4;
        final int bottomCol = this.copterX + this.scrollPos + ScrollScreen.copterWidth >> 4;
        // past the map's last column there is nothing to hit
        if (bottomCol >= this.tiles[0].length) {
            return;
        }
        final int bottomRow = this.copterY - mapTop + ScrollScreen.copterHeight >> 4;
        // a row off the map holds nothing to hit, as an empty tile (0)
        final int topTile = topRow >= 0 && topRow < this.tiles.length ? this.tiles[topRow][topCol] : 0;
        final int bottomTile = bottomRow >= 0 && bottomRow < this.tiles.length ? this.tiles[bottomRow][bottomCol] : 0;
        // Crash tiles take precedence over the goal tile when both are touched.
        if (bottomTile == 1 || bottomTile == 14 || topTile == 1 || topTile == 14) {
            this.crashed = true;
            return;
        }
        if (bottomTile == 15 || topTile == 15) {
            this.setState(6667);
            GameCanvas.resultTextId = 88;
        }
    }

    private void drawBanner(final Graphics g) {
        if (this.bannerVisible) {
            g.setColor(0);
            final int stringWidth = GameCanvas.font.getStringWidth(105);
            // The box is 10 px wider than the text and 30 px tall, centred on screen; 16711680 is
            // red (0xFF0000) for the outline.
            g.fillRect((GameCanvas.screenWidth >> 1) - (stringWidth >> 1) - 5, (GameCanvas.screenHeight >> 1) - 15, stringWidth + 10, 30);
            g.setColor(16711680);
            g.drawRect((GameCanvas.screenWidth >> 1) - (stringWidth >> 1) - 5, (GameCanvas.screenHeight >> 1) - 15, stringWidth + 10, 30);
            GameCanvas.font.drawString(g, GameCanvas.screenWidth - stringWidth >> 1, (GameCanvas.screenHeight >> 1) - 5, 105);
        }
    }

    private void updateCounter() {
        // Checked before counting, so play resumes on the update after the fifth toggle, 30
        // updates in; five toggles leave the banner hidden.
        if (this.toggleCount == 5) {
            this.introDone = true;
            GameCanvas.resumeTimer();
            this.applyState();
        }
        ++this.blinkTicks;
        if (this.blinkTicks == 6) {
            this.bannerVisible = !this.bannerVisible;
            ++this.toggleCount;
            this.blinkTicks = 0;
            // Each toggle pauses the timer again; resumeTimer runs only when the intro ends.
            GameCanvas.pauseTimer();
        }
    }

    /**
     * Puts the intro back at its start and holds the timer while the banner blinks.
     */
    private void resetState() {
        this.blinkTicks = 0;
        this.toggleCount = 0;
        this.bannerVisible = true;
        this.introDone = false;
        GameCanvas.pauseTimer();
    }
}
