package unnamed;

import com.ixtatec._24II._24II;

public final class GameFlags {
    public static boolean paused = false;
    public static final boolean debugMode = _24II.platformSupported;
}
