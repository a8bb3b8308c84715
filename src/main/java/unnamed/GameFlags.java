package unnamed;

import com.ixtatec.agentdown._24II;

public final class GameFlags {
    public static boolean paused = false;
    public static final boolean debugMode = _24II.platformSupported;
}
