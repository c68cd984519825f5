// Stand-in for the game's push server (outside this project, not reachable here): a small HTTP
// server on loopback. It answers a POST of the form field channelid with the notification schedule
// it was given for that channel, read from a JSON file at each request:
// {"<channelid>": {"push_type": [{"id", "name"}], "push": [{"id", "ptype", "content", "time", "type"}]}}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PushServer {
    private final HttpServer http;
    private final File schedule;
    private final PrintStream out;

    public PushServer(int port, File schedule, PrintStream out) throws IOException {
        this.schedule = schedule;
        this.out = out;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The URL the game is given: CreateService(ctx, url, channelid). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/push";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String channel = PlatformServer.form(PlatformServer.read(exchange.getRequestBody())).getOrDefault("channelid", "");
        JSONObject reply;
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(schedule.toPath()), StandardCharsets.UTF_8));
            reply = all.optJSONObject(channel);
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            reply = new JSONObject();
            try {
                reply.put("push_type", new JSONArray()).put("push", new JSONArray());
            } catch (Exception ignored) {
            }
        }
        JSONArray push = reply.optJSONArray("push");
        out.println("push channel " + channel + ": " + (push == null ? 0 : push.length()) + " notifications");
        PlatformServer.send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** java server.PushServer <port> <schedule.json> */
    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(Integer.parseInt(args[0]), new File(args[1]), System.out);
        System.out.println("push server " + server.url() + " serving " + args[1]);
    }
}
