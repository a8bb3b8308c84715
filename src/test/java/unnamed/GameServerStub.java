/*
 * Test helper that runs stubs/GameServer.java as a separate Java process on a free loopback port.
 * Its output goes to target/game-server.log. start returns the URL once the port accepts
 * connections. operatorBuild makes JAD lines that point the game at it. send posts one request in
 * the game's wire format and reads back an int. port is static and set only by start, so send
 * needs start first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/* Starts the game server's stand-in (stubs/GameServer.java) on a free loopback port for a test class. */
public final class GameServerStub {
    public static int port;
    static Process process;

    public static String start() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed so that the child process
        // can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java", "" + port)
                .redirectErrorStream(true).redirectOutput(new File("target/game-server.log")).start();
        // The child process is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // 300 tries 100 ms apart give the process about 30 seconds to start listening.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return "http://127.0.0.1:" + port + "/";
            } catch (IOException e) {
                Phone.sleep(100);
            }
        }
        throw new AssertionError("the game server stand-in did not start");
    }

    // the JAD lines of the operator build against the stand-in
    public static String[] operatorBuild(String url, String community) {
        return new String[] {"UNITYENTRYPOINT: " + url, "UNITYDEPLOYED: 1", "OPERATORCOMMUNITY: " + community,
            "PCS-Game-Lobby-URI: " + url + "lobby?game=", "PCS-Game-Main: agentdown"};
    }

    // a request as the game writes it: version, name, then the UTF arguments; returns the result
    public static int send(String request, String... arguments) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Version 1 goes first, as NetworkHelper.openOutput writes it, then the request name and
        // its arguments as UTF strings.
        out.writeInt(1);
        out.writeUTF(request);
        for (String a : arguments) {
            out.writeUTF(a);
        }
        try (OutputStream o = c.getOutputStream()) {
            o.write(bytes.toByteArray());
        }
        try (DataInputStream in = new DataInputStream(c.getInputStream())) {
            // Only the first int of the answer is read and returned.
            return in.readInt();
        }
    }
}
