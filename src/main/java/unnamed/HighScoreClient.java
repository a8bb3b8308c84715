/*
 * Talks to a score server over an HTTP connection from NetworkHelper. Each request writes a UTF
 * command name and its arguments, then reads back an int status and, for some calls, a UTF string.
 * Every method catches all exceptions itself, so a failure shows only as the default result (0, -1
 * or null). Null string arguments are sent as empty strings because writeUTF cannot encode null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

public final class HighScoreClient extends NetworkHelper {
    /**
     * Returns the int the server sends for key, or 0 when any step throws; a non-null out gets the
     * reply text appended.
     */
    public static int lookupUserProp(String key, StringBuffer out) {
        HttpConnection h = null;
        DataInputStream i = null;
        DataOutputStream o = null;
        int result = 0;
        try {
            h = openConnection();
            o = openOutput(h, 1);
            o.writeUTF("LookupUserProp");
            o.writeUTF(key);
            i = openInput(h);
            result = i.readInt();
            if (out != null) {
                out.append(i.readUTF());
            }
        } catch (Exception e) {
        } finally {
            closeAll(i, o, h);
        }
        return result;
    }

    /**
     * Returns the server's reply code, or -1 if the call fails before that code is read; the reply
     * text goes into out when out is non-null.
     */
    public static int addHighScore(int score, String user, String extra, StringBuffer out) {
        HttpConnection h = null;
        DataInputStream i = null;
        DataOutputStream o = null;
        int retVal = -1;
        try {
            h = openConnection();
            o = openOutput(h, 1);
            o.writeUTF("addHighScore");
            o.writeInt(score);
            if (user == null) {
                user = "";
            }
            o.writeUTF(user);
            if (extra == null) {
                extra = "";
            }
            o.writeUTF(extra);
            i = openInput(h);
            retVal = i.readInt();
            if (out != null) {
                out.append(i.readUTF());
            }
        } catch (Exception e) {
        } finally {
            closeAll(i, o, h);
        }
        return retVal;
    }

    /**
     * On success the returned stream sits just after the status int and stays open for the caller
     * to read and close; a negative status or any exception yields null.
     */
    public static DataInputStream getHighScore(int index, int type, String extra) {
        HttpConnection c = null;
        DataInputStream is = null;
        DataOutputStream os = null;
        try {
            c = openConnection();
            os = openOutput(c, 1);
            os.writeUTF("getHighScore");
            os.writeInt(index);
            os.writeInt(type);
            if (extra == null) {
                extra = "";
            }
            os.writeUTF(extra);
            is = openInput(c);
            if (is.readInt() < 0) {
                is.close();
                is = null;
            }
        } catch (Exception ex) {
            closeAll(is, os, c);
            is = null;
            // The references are nulled after closing so the finally block does not close them a
            // second time.
            os = null;
            c = null;
        } finally {
            // The input stream stays open for the caller on success
            closeAll(null, os, c);
        }
        return is;
    }
}
