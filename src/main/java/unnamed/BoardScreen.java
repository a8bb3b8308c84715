/*
 * Runs a timed block-pushing puzzle on a grid loaded from /sb.bin. The constructor picks a level,
 * finds the player cell and centres the grid. update first drives image loading, then handles
 * pause, the result dialog, blinking cells, reload and movement, and finally the countdown.
 * movePlayer changes cell bits in place and checks for a win; render redraws the grid only when
 * GameCanvas.needsRepaint is set, but draws the header and clock every frame. State 6666 is play,
 * 6667 follows a cleared board and 6668 follows a lost round.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoardScreen
  implements Screen
{
  public static int offsetX;
  public static int offsetY;
  public int state;
  /**
   * Starts true even when the images are already loaded, so the first update still runs the
   * loading branch and is what sets state 6666.
   */
  private boolean loading = true;
  public int[] counters = { 0, 0, 0 };
  /**
   * Counted in seconds. updateTimer compares it with minutes*60+seconds taken from counters.
   */
  public static int timeLimit = 180;
  // Cell bits: 0x07 tile frame, 0x08 pushable block, 0x10 player, 0x20 blinking cell, 0x40 its active phase.
  private byte[][] board;
  public int playerCol;
  public int playerRow;
  public int facing = 0;
  public int levelIndex;
  public boolean dismissed = false;
  /**
   * Starts at 0, so the first play update drops it to -1 and toggles the blink phase at once.
   */
  public int moveDelay;
  public static int bonusMode = 0;

  public BoardScreen()
  {
    short[] sequence;
    if (!GameCanvas.imagesLoaded(sequence = GameCanvas.loadShortArray("/seq.bin", 34))) {
      GameCanvas.startImageLoad(sequence);
      GameCanvas.showLoadingBar = true;
      this.loading = true;
    }
    // The remainder of nextInt by 10 lies in -9..9, so abs gives 0..9; bonus mode shifts the range
    // to 10..19.
    this.levelIndex = Math.abs(GameCanvas.random.nextInt() % 10);
    this.levelIndex += (bonusMode == 0 ? 0 : 10);
    this.board = GameCanvas.loadByteArrays("/sb.bin", this.levelIndex);

    for (int i = 0; i < this.board.length; i++)
      for (int j = 0; j < this.board[0].length; j++)
      {
        // Row-major scan; if more than one cell had the player bit, the last one found becomes the
        // player position.
        if ((this.board[i][j] & 0xFF & 0x10) == 0) continue; this.playerCol = j;
        this.playerRow = i;
      }

    // Subtraction binds tighter than the shift, so this halves the spare width. Example: width 176
    // with 10 columns gives (176-160)>>1 = 8.
    offsetX = (GameCanvas.screenWidth - this.board[0].length * 16 >> 1);
    offsetY = (GameCanvas.screenHeight - this.board.length * 16 >> 1);
    GameCanvas.screenDirty = true;

    GameCanvas.resetTimer();
    BaseCanvas.setSoftKey(87, 0);
    BaseCanvas.setSoftKey(4, 1);
    GameCanvas.wasTimerActive = true;
  }

  public final int getState() {
    return this.state;
  }

  /**
   * Both result states clear the soft keys and leave only key 3 in slot 0.
   */
  public final void setState(int newState) {
    this.state = newState;
    switch (this.state)
    {
    case 6667:
    case 6668:
      BaseCanvas.clearSoftKeys();
      BaseCanvas.setSoftKey(3, 0);
    }
  }

  /**
   * Called to restore soft keys, for example after a pause; it marks a full redraw and chooses the
   * key set from the current state.
   */
  public final void applyState() {
    GameCanvas.needsRepaint = true;
    if (!GameCanvas.paused) {
      switch (this.state)
      {
      case 6667:
      case 6668:
        BaseCanvas.clearSoftKeys();
        BaseCanvas.setSoftKey(3, 0);
        break;
      default:
        BaseCanvas.setSoftKey(87, 0);
        BaseCanvas.setSoftKey(4, 1);
      }

    }

  }

  public final boolean isDone()
  {
    return this.dismissed;
  }

  public final void update() {
    if (this.loading) {
      this.state = 6666;
      GameCanvas.loadNextImage();
      if (!GameCanvas.loading)
        if (GameCanvas.loaded) {
          GameCanvas.screenDirty = true;
          this.state = 6666;
          this.loading = false;
        } else {
          GameCanvas.exitGame();
        }
    } else if (GameCanvas.paused) {
      GameController.instance.updatePauseMenu(this);
    }
    else if (BaseCanvas.isKeyHeld(262144) != 0) {
      switch (this.state)
      {
      case 6667:
      case 6668:
        break;
      default:
        GameCanvas.pauseGame();
      }
    } else {
      // While the result dialog is up, the keys in this mask dismiss the screen. When a level was
      // skipped, control also returns to GameController in state 4.
      if (((this.state == 6667) || (this.state == 6668)) && 
        (BaseCanvas.isKeyHeld(131088) != 0)) {
        this.dismissed = true;
        if (GameCanvas.levelSkipped) {
          GameController.instance.setState(4);
          GameCanvas.setState(GameController.instance, false);
        }
      }

      // Only the play state takes input and runs the clock; the result states just wait for
      // dismissal above.
      if (this.state == 6666)
      {
        this.moveDelay -= 1;
        // After the first toggle, moveDelay resets to 40 and counts down to -1, so the blink phase
        // flips once every 41 updates.
        if (this.moveDelay < 0) {
          this.moveDelay = 40;
          GameCanvas.needsRepaint = true;
          for (int i = 0; i < this.board.length; i++)
            for (int j = 0; j < this.board[0].length; j++)
              if ((this.board[i][j] & 0x20) != 0)
                this.board[i][j] = (byte)(this.board[i][j] ^ 0x40);
        }
        // Checked every update before input: a block on a blinking cell in its active phase loses
        // the round with text 22.
        for (int i = 0; i < this.board.length; i++)
          for (int j = 0; j < this.board[0].length; j++) {
            if (((this.board[i][j] & 0x20) == 0) || ((this.board[i][j] & 0x40) == 0) || ((this.board[i][j] & 0x8) == 0)) continue; GameCanvas.resultTextId = 22;
            setState(6668);
            GameCanvas.needsRepaint = true;
            return;
          }

        // Reloads the same level from the file and finds the player again; the clock counters are
        // untouched, so time keeps running.
        if (BaseCanvas.isKeyHeld(131072) != 0) {
          this.board = GameCanvas.loadByteArrays("/sb.bin", this.levelIndex);
          for (int i = 0; i < this.board.length; i++)
            for (int j = 0; j < this.board[0].length; j++) {
              if ((this.board[i][j] & 0x10) == 0) continue; this.playerCol = j;
              this.playerRow = i;
            }

          GameCanvas.needsRepaint = true;
          return;
        }
        else if (BaseCanvas.isKeyHeld(2) != 0) {
          movePlayer(2);
        } else if (BaseCanvas.isKeyHeld(1) != 0) {
          movePlayer(0);
        } else if (BaseCanvas.isKeyHeld(4) != 0) {
          movePlayer(1);
        } else if (BaseCanvas.isKeyHeld(8) != 0) {
          movePlayer(3);
        }

        updateTimer();
      }
    }
  }

  /**
   * Only an in-bounds target is considered, and a target value of 0 stops the move. Moving
   * subtracts 16 from the old cell and adds 16 to the new one, which shifts the player bit. For a
   * block the cell one further on must be in bounds, non-zero and block-free; the block bit then
   * moves by -8 and +8.
   */
  private void movePlayer(int direction)
  {
    this.facing = direction;
    int i = this.playerCol + GameCanvas.neighborOffsets[(direction << 1)];
    int j = this.playerRow + GameCanvas.neighborOffsets[((direction << 1) + 1)];
    if ((i >= 0) && (j >= 0) && (j < this.board.length) && (i < this.board[0].length))
    {
      int k;
      if ((k = this.board[j][i] & 0xFF) != 0)
        if ((k & 0x8) == 0)
        {
          this.board[this.playerRow][this.playerCol] = (byte)(this.board[this.playerRow][this.playerCol] - 16);

          this.board[j][i] = (byte)(this.board[j][i] + 16);
          this.playerCol = i;
          this.playerRow = j;
        } else {
          int m = i + GameCanvas.neighborOffsets[(direction << 1)];
          int n = j + GameCanvas.neighborOffsets[((direction << 1) + 1)];
          if ((m < 0) || (n < 0) || (n >= this.board.length) || (m >= this.board[0].length))
            return;
          int target;
          if (((target = this.board[n][m] & 0xFF) != 0) && ((target & 0x8) == 0)) {
            this.board[this.playerRow][this.playerCol] = (byte)(this.board[this.playerRow][this.playerCol] - 16);

            this.board[j][i] = (byte)(this.board[j][i] - 8);
            this.board[j][i] = (byte)(this.board[j][i] + 16);

            this.board[n][m] = (byte)(this.board[n][m] + 8);
            this.playerCol = i;
            this.playerRow = j;
          }
        }

      GameCanvas.needsRepaint = true;
      // Runs after any in-bounds move, even a blocked one. The board is won once no cell equals
      // exactly 1 or 17, meaning frame 1 with at most the player on it; frame 1 holding a block is
      // 9 and does not count.
      for (int row = 0; row < this.board.length; row++)
        for (int col = 0; col < this.board[0].length; col++)
          if ((this.board[row][col] == 1) || (this.board[row][col] == 17)) return;
      GameCanvas.resultTextId = 223;
      setState(6667);
      BaseCanvas.setSoftKey(3, 0);
    }
  }

  public final void render(Graphics graphics) {
    if (this.loading) {
      GameCanvas.drawLoadingBar(graphics);
    } else if (GameCanvas.paused) {
      GameController.drawPauseMenu(graphics);
    } else {
      if (GameCanvas.needsRepaint) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int i = GameCanvas.screenHeight - GameCanvas.images[11].getHeight();

        graphics.drawImage(GameCanvas.images[11], 0, i, 20);
        int j = offsetX;
        int k = offsetY;
        for (int m = 0; m < this.board.length; m++) {
          for (int n = 0; n < this.board[0].length; n++) {
            int tile;
            // Image 40 is a strip of 16-pixel frames. Clipping to one cell and drawing at j minus
            // frame*16 shows a single frame; frame 3, for example, draws at j-48.
            int tileX = (tile = this.board[m][n] & 0x7) * 16;

            graphics.setClip(j, k, 16, 16);
            graphics.drawImage(GameCanvas.images[40], j - tileX, k, 20);

            if (((this.board[m][n] & 0x20) != 0) && ((this.board[m][n] & 0x40) != 0)) {
              graphics.setClip(j, k, 16, 16);
              // The active blink phase overlays the frame at x=128, the ninth frame of the same
              // strip.
              graphics.drawImage(GameCanvas.images[40], j - 128, k, 20);
            }

            if ((this.board[m][n] & 0x10) != 0) {
              // The player strip is indexed by facing, so direction 2 draws the frame at x=32.
              int frameX = this.facing * 16;

              graphics.setClip(j, k, 16, 16);
              graphics.drawImage(GameCanvas.images[38], j - frameX, k, 20);
            }

            if ((this.board[m][n] & 0x8) != 0) {
              graphics.drawImage(GameCanvas.images[39], j, k, 20);
            }
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            j += 16;
          }
          k += 16;
          j = offsetX;
        }

        if ((this.state == 6667) || (this.state == 6668)) {
          GameController.drawDialog(graphics, this.state, GameCanvas.resultTextId);
        }
        GameCanvas.needsRepaint = false;
      }
      graphics.drawImage(GameCanvas.images[12], 0, 0, 20);
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

      graphics.setColor(0);
      // Black box behind the clock, as wide as the clock text plus 8 pixels and one font line
      // tall.
      graphics.fillRect(128, 15, GameCanvas.font.measureWidth(GameCanvas.clockText) + 8, GameCanvas.font.lineHeight);

      GameCanvas.font.drawBuffer(graphics, 128, 15, GameCanvas.clockText);
    }
  }

  /**
   * advanceClock updates counters, which are read as minutes in [1] and seconds in [2]. The round
   * is lost only when elapsed time is strictly over timeLimit. Otherwise the remaining time is
   * shown: 75 seconds elapsed with a limit of 180 leaves 105, printed as 1 and 45.
   */
  private void updateTimer() {
    GameCanvas.advanceClock(this.counters);
    int i;
    if ((i = this.counters[1] * 60 + this.counters[2]) > timeLimit) {
      SoundPlayer.play(4);
      GameCanvas.resultTextId = 22;
      setState(6668);
      BaseCanvas.setSoftKey(3, 0);
      GameCanvas.needsRepaint = true;
      return;
    }
    GameCanvas.clockText.setLength(0);

    TextRenderer.appendClock((timeLimit - i) / 60, (timeLimit - i) % 60, 
      GameCanvas.clockText);
  }
}
