package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollScreen implements unnamed.Screen {
    public boolean finished;
    private int speed;
    private boolean falling;
    private byte[][] tiles;
    public boolean dead;
    private int bubbleX;
    private int bubbleY;
    private int cloudX;
    private int cloudY;
    private int shadowX;
    private int shadowY;
    private int animFrame;
    private int deathTimer;
    private int tileOffset;
    private int scrollPos;
    private int scrollLimit;
    private int state;
    private boolean loading;
    private static int bubbleWidth;
    private static int bubbleHeight;
    private static int barHeight;
    private static int barWidth;
    public boolean bannerVisible;
    public int blinkTicks;
    public int toggleCount;
    public boolean introDone;

    public ScrollScreen() {
        this.finished = false;
        this.speed = 1;
        this.falling = false;
        this.dead = false;
        this.bubbleX = 20;
        this.bubbleY = 100;
        this.cloudX = 10;
        this.cloudY = 100;
        this.shadowX = 0;
        this.shadowY = 100;
        this.animFrame = 0;
        this.deathTimer = 0;
        this.tileOffset = 0;
        this.scrollPos = 0;
        this.bannerVisible = true;
        this.blinkTicks = 0;
        this.toggleCount = 0;
        this.introDone = false;
        short[] loadedImages;
        if (!GameCanvas.imagesLoaded(loadedImages = GameCanvas.loadShortArray("/seq.bin", 33))) {
            GameCanvas.startImageLoad(loadedImages);
            GameCanvas.showLoadingBar = true;
            this.loading = true;
        }
        this.setState(6666);
        this.tiles = GameCanvas.loadByteArrays("/cp.bin", Math.abs(GameCanvas.random.nextInt() % 5));
        this.scrollLimit = this.tiles[0].length - GameCanvas.screenWidth / 16 << 4;
        BaseCanvas.setSoftKey(4, 1);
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
        return this.dead;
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
                ScrollScreen.bubbleWidth = GameCanvas.images[46].getWidth();
                ScrollScreen.bubbleHeight = GameCanvas.images[46].getHeight() / 3;
                ScrollScreen.barHeight = GameCanvas.images[47].getHeight() / 5;
                ScrollScreen.barWidth = GameCanvas.images[47].getWidth();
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
            if (!this.introDone) {
                this.updateCounter();
                return;
            }
            if (this.state == 6667 || this.state == 6668) {
                if (BaseCanvas.isKeyHeld(131088) != 0) {
                    this.dead = true;
                    if (GameCanvas.levelSkipped) {
                        GameController.instance.setState(4);
                        GameCanvas.setState(GameController.instance, false);
                    }
                }
                return;
            }
            if (this.finished) {
                ++this.deathTimer;
                if (this.deathTimer >= 5) {
                    this.setState(6668);
                    GameCanvas.errorCode = 89;
                }
                return;
            }
            final int key;
            if ((key = BaseCanvas.getKeyCode()) != -1 && key != -5 && key != 50 && key != 53 && BaseCanvas.isKeyHeld(17) == 0) {
                if (this.falling) {
                    this.speed = 1;
                    this.falling = false;
                } else if (this.speed < 8) {
                    ++this.speed;
                }
                this.shadowY = this.cloudY;
                this.cloudY = this.bubbleY;
                this.bubbleY += this.speed;
            } else {
                if (!this.falling) {
                    this.speed = 1;
                    this.falling = true;
                } else if (this.speed < 8) {
                    ++this.speed;
                }
                this.shadowY = this.cloudY;
                this.cloudY = this.bubbleY;
                this.bubbleY -= this.speed;
            }
            ++this.animFrame;
            if (this.animFrame >= 3) {
                this.animFrame = 0;
            }
            if (this.scrollPos < this.scrollLimit) {
                this.tileOffset -= 6;
                if (this.tileOffset <= -16) {
                    this.tileOffset += 16;
                }
                this.scrollPos += 6;
            } else {
                this.shadowX += 6;
                this.cloudX += 6;
                this.bubbleX += 6;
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
        this.drawTiles(g);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(GameCanvas.images[12], 0, 0, 20);
        final int dialogY = GameCanvas.screenHeight - GameCanvas.images[11].getHeight();
        g.drawImage(GameCanvas.images[11], 0, dialogY, 20);
        if (this.finished) {
            if (this.deathTimer <= 5) {
                final int crashOffset = ScrollScreen.barHeight - ScrollScreen.bubbleHeight >> 1;
                g.setClip(this.bubbleX, this.bubbleY - crashOffset, ScrollScreen.barWidth, ScrollScreen.barHeight);
                g.drawImage(GameCanvas.images[47], this.bubbleX, this.bubbleY - this.deathTimer * ScrollScreen.barHeight - crashOffset, 20);
            }
        }
        else {
            g.setClip(this.bubbleX, this.bubbleY, ScrollScreen.bubbleWidth, ScrollScreen.bubbleHeight);
            g.drawImage(GameCanvas.images[46], this.bubbleX, this.bubbleY - this.animFrame * ScrollScreen.bubbleHeight, 20);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(GameCanvas.images[41], this.cloudX, this.cloudY, 20);
            g.drawImage(GameCanvas.images[41], this.shadowX, this.shadowY, 20);
        }
        if (this.state == 6667 || this.state == 6668) {
            GameController.drawDialog(g, this.state, GameCanvas.errorCode);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (!this.introDone) {
            this.drawBanner(g);
        }
    }

    private void drawTiles(final Graphics g) {
        int x = 0 + this.tileOffset;
        int y = (GameCanvas.screenHeight - (48 + this.tiles.length * 16) >> 1) + GameCanvas.images[12].getHeight();
        for (int i = 0; i < this.tiles.length; ++i) {
            for (int j = this.scrollPos >> 4; j < this.tiles[i].length && x < GameCanvas.screenWidth; x += 16, ++j) {
                if (this.tiles[i][j] == 14) {
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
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
        final int mapTop = (GameCanvas.screenHeight - (48 + this.tiles.length * 16) >> 1) + 24;
        final int topCol = this.bubbleX + this.scrollPos + ScrollScreen.bubbleWidth >> 4;
        final int topRow = this.bubbleY - mapTop >> 4;
        final int bottomCol = this.bubbleX + this.scrollPos + ScrollScreen.bubbleWidth >> 4;
        // past the map's last column there is nothing to hit
        if (bottomCol >= this.tiles[0].length) {
            return;
        }
        final int bottomRow;
        if ((((bottomRow = this.bubbleY - mapTop + ScrollScreen.bubbleHeight >> 4) < this.tiles.length && bottomRow >= 0 && (this.tiles[bottomRow][bottomCol] == 1 || this.tiles[bottomRow][bottomCol] == 14)) || (topRow < this.tiles.length && topRow >= 0 && (this.tiles[topRow][topCol] == 1 || this.tiles[topRow][topCol] == 14)))) {
            this.finished = true;
            return;
        }
        if (bottomRow < this.tiles.length && bottomRow >= 0 && this.tiles[bottomRow][bottomCol] == 15 || topRow < this.tiles.length && topRow >= 0 && this.tiles[topRow][topCol] == 15) {
            this.setState(6667);
            GameCanvas.errorCode = 88;
        }
    }

    private void drawBanner(final Graphics g) {
        if (this.bannerVisible) {
            g.setColor(0);
            final int stringWidth = GameCanvas.font.getStringWidth(105);
            g.fillRect((GameCanvas.screenWidth >> 1) - (stringWidth >> 1) - 5, (GameCanvas.screenHeight >> 1) - 15, stringWidth + 10, 30);
            g.setColor(16711680);
            g.drawRect((GameCanvas.screenWidth >> 1) - (stringWidth >> 1) - 5, (GameCanvas.screenHeight >> 1) - 15, stringWidth + 10, 30);
            GameCanvas.font.drawString(g, GameCanvas.screenWidth - stringWidth >> 1, (GameCanvas.screenHeight >> 1) - 5, 105);
        }
    }

    private void updateCounter() {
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
            GameCanvas.pauseTimer();
        }
    }

    private void resetState() {
        this.blinkTicks = 0;
        this.toggleCount = 0;
        this.bannerVisible = true;
        this.introDone = false;
        GameCanvas.pauseTimer();
    }
}
