/*
 * Global game switches: a settable unityEnabled flag and a fixed platformSupported flag.
 */
package unnamed;

import com.ixtatec._24II._24II;

public final class GameFlags {
    public static boolean unityEnabled = false;
    public static final boolean platformSupported = _24II.platformSupported;
}
