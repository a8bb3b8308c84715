package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/* the connection to the game server: one HTTP POST a request */
public class NetworkHelper {
    private static String serverUrl;

    public static void init(MIDlet midlet) {
        // serverUrl is set only here, from the JAD property UNITYENTRYPOINT, so init must run
        // before the first openConnection.
        serverUrl = midlet.getAppProperty("UNITYENTRYPOINT");
    }

    public static HttpConnection openConnection() throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(serverUrl);
        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        return connection;
    }

    // the request's data, the protocol version first
    public static DataOutputStream openOutput(HttpConnection connection, int version) throws IOException {
        DataOutputStream output = connection.openDataOutputStream();
        output.writeInt(version);
        return output;
    }

    // the whole answer, read at once: a caller may close the connection before it reads (MIDP keeps the
    // stream open until then, the emulator's connection does not)
    public static DataInputStream openInput(HttpConnection connection) throws IOException {
        InputStream input = connection.openInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int count;
        try {
            // Reads in 256-byte chunks until read returns -1, so the whole answer is in memory
            // before the caller parses it.
            while ((count = input.read(buffer)) != -1) {
                answer.write(buffer, 0, count);
            }
        } finally {
            // The network stream is closed even when a read fails; the returned stream reads only
            // from memory.
            input.close();
        }
        return new DataInputStream(new ByteArrayInputStream(answer.toByteArray()));
    }

    /**
     * Each close has its own try, so one failing close still lets the others run. Null arguments
     * are skipped, so a caller may pass streams it never opened.
     */
    public static void closeAll(DataInputStream input, DataOutputStream output, HttpConnection connection) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }
}
