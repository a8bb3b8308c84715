import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the publisher's game server (the "Unity" networking that the operator build talks to),
 * which cannot be had: it answers the game's requests from what it was sent in this run, for one
 * subscriber, the phone: its registered nickname and password, its scores, its ratings and recommendations.
 * Run: java stubs/GameServer.java PORT (it listens on localhost only).
 *
 * A request is one HTTP POST: int protocol version, UTF request name, then its arguments; the answer
 * starts with an int result.
 */
public class GameServer {
    static String nickname;
    static String password;
    static final List<Integer> scores = new ArrayList<>();
    static final List<Integer> ratings = new ArrayList<>();
    static int recommendations;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("game server stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int status = 200;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))) {
            in.readInt();
            String request = in.readUTF();
            synchronized (GameServer.class) {
                answer(request, in, out);
            }
        } catch (IOException | IllegalArgumentException e) {
            status = 400;
            bytes.reset();
        }
        exchange.sendResponseHeaders(status, bytes.size() == 0 ? -1 : bytes.size());
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes.toByteArray());
        }
    }

    static void answer(String request, DataInputStream in, DataOutputStream out) throws IOException {
        switch (request) {
            case "LookupUserProp": {
                // the subscriber's properties: its nickname once registered, -40 before
                String key = in.readUTF();
                boolean known = key.equals("nickname") && nickname != null;
                out.writeInt(known ? 1 : -40);
                out.writeUTF(known ? nickname : "");
                break;
            }
            case "M7Register": {
                String name = in.readUTF();
                String pass = in.available() > 0 ? in.readUTF() : null;
                out.writeInt(register(name, pass));
                break;
            }
            case "addHighScore": {
                int score = in.readInt();
                in.readUTF();
                in.readUTF();
                if (nickname == null || score <= 0) {
                    out.writeInt(-1);
                    out.writeUTF("");
                    break;
                }
                scores.add(score);
                out.writeInt(rankOf(score));
                out.writeUTF(nickname);
                break;
            }
            case "getHighScore": {
                int index = in.readInt();
                int count = in.readInt();
                in.readUTF();
                writeTable(index, count, out);
                break;
            }
            case "M7RateGame": {
                int rating = in.readInt();
                if (rating < 1 || rating > 5) {
                    out.writeInt(0);
                    break;
                }
                ratings.add(rating);
                out.writeInt(ratings.size());
                break;
            }
            case "M7RecommendGame": {
                recommendations++;
                out.writeInt(recommendations);
                out.writeInt(0);
                break;
            }
            default:
                throw new IllegalArgumentException(request);
        }
    }

    // 0 registered; refused: -1001 nickname not allowed, -1002 password not allowed, -1003 phone already registered
    static int register(String name, String pass) {
        if (nickname != null) {
            return -1003;
        }
        if (name.length() < 3 || name.length() > 15 || !name.chars().allMatch(Character::isLetterOrDigit)) {
            return -1001;
        }
        if (pass != null && pass.length() < 4) {
            return -1002;
        }
        nickname = name;
        password = pass;
        return 0;
    }

    static List<Integer> sorted() {
        List<Integer> all = new ArrayList<>(scores);
        all.sort((a, b) -> b - a);
        return all;
    }

    static int rankOf(int score) {
        return sorted().indexOf(score) + 1;
    }

    // a table: the rank of its marked entry, that entry (-1 none), the entry count, then score and name each.
    // index 0: the top count scores; index -1: the subscriber's best, marked
    static void writeTable(int index, int count, DataOutputStream out) throws IOException {
        List<Integer> all = sorted();
        out.writeInt(0);
        if (index < 0) {
            boolean has = !all.isEmpty();
            out.writeInt(has ? 1 : 0);
            out.writeInt(has ? 0 : -1);
            out.writeInt(has ? 1 : 0);
            if (has) {
                out.writeInt(all.get(0));
                out.writeUTF(nickname);
            }
            return;
        }
        List<Integer> top = all.subList(Math.min(index, all.size()), Math.min(index + count, all.size()));
        out.writeInt(index + 1);
        out.writeInt(top.isEmpty() ? -1 : 0);
        out.writeInt(top.size());
        for (int score : top) {
            out.writeInt(score);
            out.writeUTF(nickname);
        }
    }
}
