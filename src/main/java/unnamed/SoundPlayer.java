/*
 * Plays MIDI sounds through one shared static Player, built from resources named by initSounds and
 * setSoundName plus .mid. play starts a new thread for each sound, which creates, prefetches, sets
 * the volume and starts the player. The busy flag makes further play and preload calls return
 * until that thread finishes. stopSound either flags a starting thread to give up or stops and
 * closes the current player. preload and playPreloaded let a sound be prepared ahead and started
 * later without the thread.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
        implements Runnable, PlayerListener
{
    private static Player player;
    private int soundIndex;
    private static int lastIndex;
    private static int pendingIndex;
    private static boolean busy;
    private static String[] soundNames;
    public static boolean enabled;
    public static boolean suppressed;
    private static long lastPlayTime;
    private static Thread playThread;
    private static boolean killRequested;
    public static final String[] SOUND_PATHS = { "/animation", "/theme", "/boopbeep", "/decoyExplode", "/guardAlert" };
    /**
     * Volume level passed to VolumeControl for each sound index.
     */
    public static final int[] VOLUMES = { 60, 100, 60, 100, 90 };

    /**
     * Resets all static state, including soundNames, so initSounds must follow before any play.
     */
    public SoundPlayer()
    {
        player = null;
        enabled = true;
        suppressed = false;
        playThread = null;
        lastPlayTime = System.currentTimeMillis();
        pendingIndex = -1;
        killRequested = false;
        busy = false;
        soundNames = null;
    }

    public static void initSounds(int count)
    {
        soundNames = new String[count];
        for (int i = 0; i < count; i++) soundNames[i] = null;

    }

    public static boolean setSoundName(int index, String name)
    {
        if ((name == null) || (index <= -1) || (index >= soundNames.length)) return false;
        soundNames[index] = new String(name);
        return true;
    }

    public static void setEnabled(boolean on)
    {
        if (!on) stopPlayer();
        enabled = on;
    }

    /**
     * Opens the resource as name+".mid" with type audio/midi and stores the result in the shared
     * player.
     */
    private static boolean createPlayer(int index)
    {
        InputStream stream = null;
        try {
            stream = new Object().getClass().getResourceAsStream(soundNames[index] + ".mid");

            player = Manager.createPlayer(stream, "audio/midi");

            return true;
        } catch (Exception e) {
            System.out.println(" ERROR Can Not Creat Player: " + soundNames[index] + ".mid");
            try {
                // If the stream was never opened, close throws on null and the exception is
                // ignored.
                stream.close();
            } catch (Exception ex) {
            }
        }return false;
    }

    /**
     * Runs on the calling thread: it stops the current sound first, then sets busy so later play
     * calls return until this sound's thread ends.
     */
    private SoundPlayer(int index)
    {
        stopSound();
        busy = true;
        this.soundIndex = index;
        pendingIndex = -1;
        killRequested = false;
    }

    public static void play(int index)
    {
        if (!enabled) return;

        if (suppressed) return;

        if (busy) return;

        if (soundNames == null) return;
        if ((index < 0) || (index > soundNames.length - 1)) {
            System.out.println(" Soundindex " + index + " is not correct.");

            return;
        }

        // Debounce: the same index within 300 ms is ignored, while a different index plays at
        // once.
        if ((System.currentTimeMillis() - lastPlayTime < 300L) && (index == lastIndex))
        {
            return;
        }

        try {
            lastPlayTime = System.currentTimeMillis();
        }
        catch (Exception e) {
        }
        lastIndex = index;
        if (playThread != null) {
            stopSound();
            playThread = null;
        }

        try
        {
            playThread = new Thread(new SoundPlayer(index));
        } catch (Exception e) {
            return;
        }
        try {
            playThread.start();
        } catch (Exception e) {
            playThread = null;
        }
    }

    public final void run()
    {
        try {
            startPlayback();
        } catch (Exception e) {
        }
        // Clears busy even when startPlayback throws, so a failed start does not block later
        // sounds.
        busy = false;
    }

    private void startPlayback()
    {
        if ((this.soundIndex < 0) || (this.soundIndex > soundNames.length - 1)) {
            System.out.println(" Soundindex " + this.soundIndex + " is not correct.");

            busy = false;
            return;
        }

        try
        {
            Thread.yield();
        } catch (Exception e) {
        }
        // killThread only sets this flag and drops the thread reference, so the thread checks it
        // here and again before start.
        if (killRequested) {
            busy = false;
            return;
        }

        if (!createPlayer(this.soundIndex)) {
            busy = false;
            return;
        }
        try {
            player.realize();
        } catch (Exception e) {
        }
        try {
            player.prefetch();
        } catch (Exception e) {
        }
        try {
            ((VolumeControl)player.getControl("VolumeControl")).setLevel(VOLUMES[this.soundIndex]);
        }
        catch (Exception e) {
            System.out.println("(getcontrol).setLevel exception: " + e);
        }

        if (killRequested) {
            System.out.println(" Players.start(" + soundNames[this.soundIndex] + ") is KILLED");
            busy = false;

            // busy is already false here, so stopSound closes the player that was just prepared
            // instead of flagging the thread again.
            stopSound();
        } else {
            try {
                player.start();
            } catch (Exception e) {
            }
        }
        this.soundIndex = -1;
        busy = false;
    }

    public static void preload(int index)
    {
        if (!enabled) return;
        // a sound thread that is still starting owns the player
        if (busy) return;
        try
        {
            Thread.yield();
        }
        catch (Exception e) {
        }
        stopSound();
        if (!createPlayer(index)) return;
        try {
            player.realize();
        }
        catch (Exception e) {
        }
        try {
            player.prefetch();
        }
        catch (Exception e) {
        }
        // Records which sound is prefetched; playPreloaded starts the player directly only for
        // this index.
        pendingIndex = index;
    }

    public static void playPreloaded(int index)
    {
        if (!enabled) { return; }
        try {
            if (pendingIndex == index) {
                try {
                    ((VolumeControl)player.getControl("VolumeControl")).setLevel(VOLUMES[index]);
                }
                catch (Exception e) {
                    System.out.println("(getcontrol).setLevel exception: " + e);
                }

                player.start();
                pendingIndex = -1;
                return;
            }
        }
        catch (Exception e) {
        }
        // Any other index, or an exception while starting, falls back to a normal threaded play.
        play(index);
        pendingIndex = -1;
    }

    private static void stopPlayer() {
        stopSound();
    }

    public static void stopSound() {
        // Any stop discards a preloaded sound, so a later playPreloaded goes through play.
        pendingIndex = -1;
        if (busy) {
            killThread();
            return;
        }
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            try {
                player.close();
            } catch (Exception e) {
            }
            try {
                player.deallocate();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    private static void killThread() {
        killRequested = true;
        try {
            if (playThread != null) {
                playThread = null;
            }
        }
        catch (Exception e) {
            System.out.println(" kill sound thread exception: " + e);
        }
    }

    public final void playerUpdate(Player source, String event, Object data)
    {
        if (event == "error")
            stopPlayer();
    }
}
