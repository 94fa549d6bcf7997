// Stand-in for the app's companion backend (baseUrl): an in-memory server for the calls the overlay and the capture make.
package companion;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Companion API on 127.0.0.1: users, matches (created by the test as the admin), room codes, score reports, evidence. */
public final class CompanionBackend {
    private static final String PREFIX = "/api/companion/";

    private static final class User {
        final String name, token;
        long lastPoll = Long.MIN_VALUE;
        User(String name, String token) { this.name = name; this.token = token; }
    }

    private static final class Match {
        final int id; final User host, guest; final String game; final double pot;
        String roomCode = "";
        boolean finished;
        final Map<User, int[]> scores = new HashMap<>();
        final Map<User, byte[]> evidence = new HashMap<>();
        Match(int id, User host, User guest, String game, double pot) {
            this.id = id; this.host = host; this.guest = guest; this.game = game; this.pot = pot;
        }
    }

    /** A status and JSON body; thrown for the 4xx answers. */
    private static final class Answer extends RuntimeException {
        final int status; final JSONObject body;
        Answer(int status, JSONObject body) { super(null, null, false, false); this.status = status; this.body = body; }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Match> matches = new TreeMap<>();
    private volatile HttpServer server;

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // Not synchronized: HttpServer.stop waits for a running handler, which may be waiting for the lock.
    public void stop() {
        if (server != null) server.stop(0);
    }

    public synchronized void addUser(String id, String name, String token) {
        users.put(id, new User(name, token));
    }

    public synchronized int createMatch(String hostId, String guestId, String game, double pot) {
        User host = users.get(hostId), guest = users.get(guestId);
        if (host == null || guest == null) throw new IllegalArgumentException("unknown user");
        int id = matches.size() + 1;
        matches.put(id, new Match(id, host, guest, game, pot));
        return id;
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            a = route(ex.getRequestMethod(), ex.getRequestURI().getPath().substring(PREFIX.length()), ex.getRequestHeaders(), body);
        } catch (Answer fail) {
            a = fail;
        } catch (JSONException e) {
            a = answer(400, "Bad request body");
        }
        byte[] out = a.body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(a.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Answer route(String method, String path, Headers h, byte[] body) throws JSONException {
        User me = caller(h);
        long now = System.nanoTime();
        if (path.equals("active-match") && method.equals("GET")) {
            me.lastPoll = now;
            for (Match m : matches.values()) {
                if (!m.finished && (m.host == me || m.guest == me)) {
                    JSONObject match = new JSONObject().put("id", m.id).put("total_pot", m.pot).put("game", m.game)
                            .put("dls".equalsIgnoreCase(m.game) ? "dls_sync_code" : "efootball_room_code", m.roomCode);
                    return new Answer(200, new JSONObject().put("has_active_match", true).put("match", match));
                }
            }
            return new Answer(200, new JSONObject().put("has_active_match", false));
        }
        String[] p = path.split("/");
        if (p.length != 3 || !p[0].equals("matches")) throw answer(404, "Not found");
        Match m = p[1].matches("\\d{1,9}") ? matches.get(Integer.parseInt(p[1])) : null;
        if (m == null) throw answer(404, "Match not found");
        if (me != m.host && me != m.guest) throw answer(403, "You are not a player in this match");
        User other = me == m.host ? m.guest : m.host;
        int[] mine = m.scores.get(me), theirs = m.scores.get(other);
        if (method.equals("GET") && p[2].equals("overlay")) {
            me.lastPoll = now;
            JSONObject opponent = new JSONObject().put("name", other.name)
                    .put("online", other.lastPoll != Long.MIN_VALUE && now - other.lastPoll <= 30_000_000_000L);
            return new Answer(200, new JSONObject().put("room_code", m.roomCode).put("is_host", me == m.host)
                    .put("finished", m.finished).put("evidence_submitted", !m.evidence.isEmpty())
                    .put("i_submitted_evidence", m.evidence.containsKey(me)).put("i_reported", mine != null)
                    .put("both_reported", mine != null && theirs != null).put("settled", agree(mine, theirs))
                    .put("disputed", mine != null && theirs != null && !agree(mine, theirs))
                    .put("my_score", mine == null ? JSONObject.NULL : mine[0])
                    .put("their_score", mine == null ? JSONObject.NULL : mine[1]).put("opponent", opponent));
        }
        if (!method.equals("POST")) throw answer(405, "Method not allowed");
        switch (p[2]) {
            case "room-code":
                if (me != m.host) throw answer(403, "Only the host sets the room code");
                String code = json(body).optString("room_code", "").trim();
                if (code.isEmpty()) throw answer(400, "room_code is required");
                m.roomCode = code;
                return answer(200, "Room code saved.");
            case "started":
                return answer(200, "Match started.");
            case "finished":
                m.finished = true;
                return answer(200, "Match finished.");
            case "score":
                JSONObject report = json(body);
                mine = new int[] {report.getInt("my_score"), report.getInt("opponent_score")};
                m.scores.put(me, mine);
                return answer(200, theirs == null ? "Result submitted. Waiting for your opponent."
                        : agree(mine, theirs) ? "Result matched — match settled." : "Results differ — the match goes to review.");
            case "evidence":
                byte[] jpeg = screenshot(h.getFirst("Content-Type"), body);
                if (jpeg == null) throw answer(400, "A screenshot file is required");
                m.evidence.put(me, jpeg);
                return answer(201, "Evidence uploaded.");
            default:
                throw answer(404, "Not found");
        }
    }

    /** The user named by a Bearer token or X-User-Id; both, when sent, must name the same one. */
    private User caller(Headers h) {
        String auth = h.getFirst("Authorization"), id = h.getFirst("X-User-Id");
        User byToken = null, byId = id == null ? null : users.get(id);
        for (User u : users.values()) if (u.token != null && ("Bearer " + u.token).equals(auth)) byToken = u;
        if (auth != null && byToken == null || id != null && byId == null || byToken == null && byId == null
                || byToken != null && byId != null && byToken != byId) throw answer(401, "Unknown or missing credentials");
        return byToken != null ? byToken : byId;
    }

    /** The bytes of the multipart part named "screenshot", or null when there is none (or it is empty). */
    private static byte[] screenshot(String type, byte[] body) {
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return null;
        String delim = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes match
        for (int at = text.indexOf(delim); at >= 0; ) {
            int next = text.indexOf("\r\n" + delim, at + delim.length());
            int head = text.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0) return null;
            if (head < next && text.substring(at, head).toLowerCase().matches("(?s).*content-disposition:[^\r\n]*name=\"screenshot\".*")) {
                return head + 4 < next ? Arrays.copyOfRange(body, head + 4, next) : null;
            }
            at = next + 2;
        }
        return null;
    }

    /** Both reported and each report mirrors the other. */
    private static boolean agree(int[] mine, int[] theirs) {
        return mine != null && theirs != null && mine[0] == theirs[1] && mine[1] == theirs[0];
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private static Answer answer(int status, String text) {
        try {
            return new Answer(status, new JSONObject().put("message", text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
