// Stand-in for the calendar feed server, which can't be reached from here: a small HTTP server on
// 127.0.0.1 that answers GET /feeds/posts/default/-/<label>/?alt=json&max-results=N with the feed
// JSON that FeedFetcher reads (feed.entry[i].title.$t and .content.$t), newest post first, at most
// N, only posts with that label; anything else gets 404. The posts are read from a plain text file
// each time it answers: blocks separated by a blank line, each a line of labels separated by
// commas, a title line and the content; the last block is the newest post.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
  private static final Pattern FEED =
      Pattern.compile("/feeds/posts/default/-/([^/]+)/\\?alt=json&max-results=(\\d{1,9})");
  private final HttpServer server;

  /** Starts the server on 127.0.0.1; port 0 takes a free one. */
  public FeedServer(int port, Path posts) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> answer(exchange, posts));
    server.start();
  }

  /** The scheme and host to point the feed setting at. */
  public String address() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private static void answer(HttpExchange exchange, Path posts) throws IOException {
    Matcher request = FEED.matcher(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
    byte[] body = new byte[0];
    int status = 404;
    if (exchange.getRequestMethod().equals("GET") && request.matches()) {
      try {
        body = feed(posts, request.group(1), Integer.parseInt(request.group(2))).getBytes(StandardCharsets.UTF_8);
        status = 200;
      } catch (IOException | JSONException e) {
        status = 500;
      }
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static String feed(Path posts, String label, int max) throws IOException, JSONException {
    String[] blocks = new String(Files.readAllBytes(posts), StandardCharsets.UTF_8).trim().split("\\R\\s*\\R");
    JSONArray entries = new JSONArray();
    for (int i = blocks.length - 1; i >= 0 && entries.length() < max; i--) {
      String[] lines = blocks[i].split("\\R", 3);
      if (lines.length == 3 && Arrays.asList(lines[0].trim().split("\\s*,\\s*")).contains(label)) {
        entries.put(new JSONObject().put("title", text(lines[1])).put("content", text(lines[2])));
      }
    }
    return new JSONObject().put("feed", new JSONObject().put("entry", entries)).toString();
  }

  private static JSONObject text(String text) throws JSONException {
    return new JSONObject().put("$t", text.trim());
  }
}
