// Stand-in for the join-meeting service the remote-session screens call:
// POST <test_url>join?title=<session id>&name=<student>&region=<region>.
package stubs.host;

import android.app.Application;

import com.amazonaws.services.chime.sdk.meetings.internal.MeetingRegistry;
import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.amazonaws.services.chime.sdk.meetings.session.Meeting;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP server on loopback. For a session document sessions/<title> that exists and is not
 * expired (in the Firestore stand-in), it answers 200 with the meeting for that title and region
 * and a new attendee for that name, both issued by the Chime stand-in's MeetingRegistry:
 * {"JoinInfo":{"Meeting":{"Meeting":{...}},"Attendee":{"Attendee":{...}}}}.
 * A missing session gives 404, an expired one 410.
 */
public final class JoinMeetingServer {
    public static final int DEFAULT_PORT = 8089;

    private static HttpServer server;

    private JoinMeetingServer() {
    }

    /** Starts at the port the app's test_url string names (8089 if it names none); does nothing when running. */
    public static synchronized void start() throws IOException {
        start(portOfTestUrl());
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/join", JoinMeetingServer::join);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static int portOfTestUrl() {
        try {
            Application app = RuntimeEnvironment.getApplication();
            int id = app.getResources().getIdentifier("test_url", "string", app.getPackageName());
            if (id != 0) {
                int port = URI.create(app.getString(id)).getPort();
                if (port > 0) return port;
            }
        } catch (RuntimeException notInRobolectric) {
            // no application: the default port
        }
        return DEFAULT_PORT;
    }

    private static void join(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            while (body.read() >= 0) {
                // the service reads no body
            }
        }
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "POST only");
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String title = query.get("title");
            String name = query.get("name");
            String region = query.get("region");
            if (title == null || title.isEmpty() || name == null || name.isEmpty()) {
                respond(exchange, 400, "title and name are required");
                return;
            }
            DocumentSnapshot session;
            try {
                session = FirebaseFirestore.getInstance().collection("sessions").document(title).get().getResult();
            } catch (IllegalArgumentException badTitle) {
                respond(exchange, 400, "bad title");
                return;
            }
            if (!session.exists()) {
                respond(exchange, 404, "no such session");
                return;
            }
            if (Boolean.TRUE.equals(session.getBoolean("expired"))) {
                respond(exchange, 410, "session expired");
                return;
            }
            Meeting meeting = MeetingRegistry.meetingFor(title, region);
            Attendee attendee = MeetingRegistry.newAttendee(meeting, name);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            respond(exchange, 200, joinReply(meeting, attendee));
        } catch (RuntimeException e) {
            respond(exchange, 500, String.valueOf(e));
        }
    }

    /** The body of a successful join: {"JoinInfo":{"Meeting":{"Meeting":..},"Attendee":{"Attendee":..}}}. */
    public static String joinReply(Meeting meeting, Attendee attendee) {
        Gson gson = new Gson();
        JsonObject meetingResponse = new JsonObject();
        meetingResponse.add("Meeting", gson.toJsonTree(meeting));
        JsonObject attendeeResponse = new JsonObject();
        attendeeResponse.add("Attendee", gson.toJsonTree(attendee));
        JsonObject joinInfo = new JsonObject();
        joinInfo.add("Meeting", meetingResponse);
        joinInfo.add("Attendee", attendeeResponse);
        JsonObject reply = new JsonObject();
        reply.add("JoinInfo", joinInfo);
        return gson.toJson(reply);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
