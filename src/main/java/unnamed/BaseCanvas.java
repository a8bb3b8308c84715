/*
 * Turns key events from the event thread into per-frame bit masks. keyPressed ORs bits into a
 * latched set under keyLock, and the game loop calls updateKeys once a frame to move them into the
 * set that isKeyHeld and getDigit read. Two soft-key label ids, set through setSoftKey, are
 * painted by drawOverlay on a black bar at the bottom of the screen, using GameCanvas's font and
 * size.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* full screen canvas: latches the keys once a frame, keeps the soft-key labels and draws them */
public abstract class BaseCanvas extends Canvas {

    public static BaseCanvas instance;
    public static boolean inputEnabled;

    // key bits pressed since the last frame, and those of this frame
    private static int latchedKeys = 0;
    private static int pressedKeys = 0;
    private static int latchedDigit = -1;
    private static int pressedDigit = -1;
    /**
     * Raw code of the latest key pressed; it goes back to -1 when that same key is released.
     */
    private static int heldKeyCode = -1;
    private static final Object keyLock = new Object();

    // soft-key labels (string ids, -1 none): 0 left, 1 right
    private static int[] softKeys = {-1, -1};

    protected BaseCanvas() {
        setFullScreenMode(true);
    }

    protected void keyPressed(int keyCode) {
        heldKeyCode = keyCode;
        int bits = 0;
        int digit = -1;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            digit = keyCode - KEY_NUM0;
            // Digit 0 gives 64, and digits 1 to 9 each give one bit from 256 up, so digit 3 gives
            // 256 << 2 = 1024.
            bits = digit == 0 ? 64 : 256 << (digit - 1);
            // Keypad 2, 8, 4, 6 and 5 also set the up, down, left, right and fire bits, so one
            // mask covers both pads.
            switch (digit) {
                case 2: bits |= 1; break;
                case 8: bits |= 2; break;
                case 4: bits |= 4; break;
                case 6: bits |= 8; break;
                case 5: bits |= 16; break;
            }
        } else if (keyCode == KEY_STAR) {
            bits = 32;
        } else if (keyCode == KEY_POUND) {
            bits = 128;
        } else if (keyCode == -6) {
            bits = 131072;
        } else if (keyCode == -7) {
            bits = 262144;
        } else if (keyCode == -8) {
            bits = 524288;
        } else {
            // getGameAction throws for codes with no action. Action then stays 0 and matches no
            // case, so the key latches no bits, though heldKeyCode is still set.
            int action = 0;
            try {
                action = getGameAction(keyCode);
            } catch (Exception e) {
            }
            switch (action) {
                // Navigation keys add a high bit beside the shared direction bit, so a mask such
                // as 0x100000 tells them apart from keypad 2.
                case UP: bits = 1 | 0x100000; break;
                case DOWN: bits = 2 | 0x200000; break;
                case LEFT: bits = 4 | 0x400000; break;
                case RIGHT: bits = 8 | 0x800000; break;
                case FIRE: bits = 16; break;
            }
        }
        // Presses accumulate by OR until updateKeys runs, so a tap between two frames is not lost.
        // If several digits come in, the last one wins.
        synchronized (keyLock) {
            latchedKeys |= bits;
            if (digit != -1) {
                latchedDigit = digit;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        // Only the latest key resets it, so releasing an earlier key while a later one is down
        // keeps the later code.
        if (keyCode == heldKeyCode) {
            heldKeyCode = -1;
        }
    }

    // makes the keys pressed since the last frame the keys of this frame
    public static void updateKeys() {
        synchronized (keyLock) {
            pressedKeys = latchedKeys;
            pressedDigit = latchedDigit;
            latchedKeys = 0;
            latchedDigit = -1;
        }
    }

    public static int isKeyHeld(int mask) {
        // Nonzero when any bit of mask was pressed before the last updateKeys, whether or not the
        // key is still down.
        return pressedKeys & mask;
    }

    /**
     * Drops only this frame's keys, so presses already latched still show after the next
     * updateKeys.
     */
    public static void clearKeys() {
        pressedKeys = 0;
        pressedDigit = -1;
    }

    public static int getDigit() {
        return pressedDigit;
    }

    public static int getKeyCode() {
        return heldKeyCode;
    }

    public static void setSoftKey(int label, int slot) {
        // Any slot other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        softKeys[slot] = label;
    }

    public static void clearSoftKeys() {
        softKeys[0] = -1;
        softKeys[1] = -1;
    }

    public static int getKeyAction(int slot) {
        return softKeys[slot];
    }

    public static void drawOverlay(Graphics g) {
        TextRenderer font = GameCanvas.font;
        // The bar is one pixel taller than a line. With a height of 320 and a line height of 14, y
        // is 305 and the bar fills rows 305 to 319.
        int y = GameCanvas.screenHeight - font.lineHeight - 1;
        // Resets the clip so that a clip left by the screen cannot cut the bar.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, y, GameCanvas.screenWidth, font.lineHeight + 1);
        if (softKeys[0] != -1) {
            font.drawString(g, 2, y, softKeys[0]);
        }
        if (softKeys[1] != -1) {
            // Right-aligns the right label with the same 2-pixel margin as the left one.
            font.drawString(g, GameCanvas.screenWidth - font.getStringWidth(softKeys[1]) - 2, y, softKeys[1]);
        }
    }

    // the MIDlet's platformRequest: 0 done, 1 the MIDlet must exit first, 2 the request could not be made
    public static int handleMessage(String url) {
        if (url.length() == 0) {
            return 0; // only cancels a pending request
        }
        try {
            return GameCanvas.midlet.platformRequest(url) ? 1 : 0;
        } catch (Exception e) {
            return 2;
        }
    }
}
