package unnamed;

import javax.microedition.lcdui.Graphics;

/* what GameCanvas runs and draws each frame: the menus, the play screen and the mini-games */
public interface Screen {
    // mini-game states
    int getState();

    void setState(int state);

    // refresh after a pause or a hide
    void applyState();

    boolean isDone();

    void render(Graphics g);

    void update();
}
