// Stand-in for the iTunes Search API (https://itunes.apple.com/search) that app.media.ui.ItunesSearcher
// calls for the tag editor's cover search (CoverFetchTask) and the entity picture dialog (CoverSearchTask).
// A plain JDK HTTP server on 127.0.0.1 that searches a local catalogue and serves its artwork files.
// Catalogue: a UTF-8 text file, one track a line, tab-separated: artist, album, track, genre, image file
// (relative to the catalogue's folder); empty lines and lines starting with # are skipped.
// GET /search?term=T&limit=N answers {"results":[{artistName, collectionName, trackName, primaryGenreName,
// artworkUrl100}]} for the entries holding every word of T (any case) in artist, album or track;
// artworkUrl100 is http://127.0.0.1:PORT/art/100x100/I (any size token serves entry I's image).
// Point the app at it: ItunesSearcher.baseUrl = server.baseUrl();
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoverSearchServer {
    private final HttpServer server;
    private final List<String[]> entries = new ArrayList<>();
    private final File folder;

    /** Reads the catalogue and starts serving on 127.0.0.1:port (0 = any free port). */
    public CoverSearchServer(File catalogue, int port) throws IOException {
        folder = catalogue.getAbsoluteFile().getParentFile();
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (!line.trim().isEmpty() && !line.startsWith("#") && f.length >= 5) entries.add(f);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", this::search);
        server.createContext("/art/", this::art);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange ex) throws IOException {
        String term = "";
        int limit = 50;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("term")) term = value;
            if (kv[0].equals("limit")) limit = Integer.parseInt(value);
        }
        StringBuilder json = new StringBuilder("{\"results\":[");
        int count = 0;
        for (int i = 0; i < entries.size() && count < limit; i++) {
            String[] e = entries.get(i);
            if (!matches(term, e[0] + " " + e[1] + " " + e[2])) continue;
            json.append(count++ > 0 ? "," : "").append("{\"artistName\":").append(quote(e[0]))
                    .append(",\"collectionName\":").append(quote(e[1])).append(",\"trackName\":").append(quote(e[2]))
                    .append(",\"primaryGenreName\":").append(quote(e[3]))
                    .append(",\"artworkUrl100\":").append(quote(baseUrl() + "/art/100x100/" + i)).append("}");
        }
        json.append("],\"resultCount\":").append(count).append("}");
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void art(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            int i = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            send(ex, 200, "image/jpeg", Files.readAllBytes(new File(folder, entries.get(i)[4]).toPath()));
        } catch (RuntimeException | IOException e) {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** True when every word of term occurs in text, ignoring case. */
    static boolean matches(String term, String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : term.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!lower.contains(word)) return false;
        }
        return true;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** java stubs.servers.CoverSearchServer CATALOGUE [PORT] */
    public static void main(String[] args) throws IOException {
        CoverSearchServer s = new CoverSearchServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.baseUrl());
    }
}
