// Stand-in for the two lyrics web sources of app.lyrics (LyricsDialog.providers): the Musixmatch pages that
// app.lyrics.LyricsSearcher reads (https://www.musixmatch.com/search/... and /lyrics/...) and the Genius search
// API and song page that app.lyrics.GeniusLyricsSource reads (https://api.genius.com/search?q=...).
// A plain JDK HTTP server on 127.0.0.1 serving lyrics from a local folder of UTF-8 files named
// "ARTIST - TITLE.txt". A search finds the files whose "ARTIST TITLE" holds every word of the query (any case).
//   Musixmatch form: GET /search/QUERY -> a page with <a href="/lyrics/NAME">; GET /lyrics/NAME -> the text in
//   <span class="lyrics__content__ok">. Genius form: GET /genius/search?q=QUERY -> {"response":{"hits":[{"result":
//   {"full_title","lyrics_state":"complete","url"}}]}}; the url gives the text in <div class="lyrics"> (lines joined by <br>).
// Point the app at it: LyricsSearcher.baseUrl = server.musixmatchUrl(); GeniusLyricsSource.baseUrl = server.geniusUrl();
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LyricsServer {
    private final HttpServer server;
    private final File folder;

    /** Serves the lyrics files of folder on 127.0.0.1:port (0 = any free port). */
    public LyricsServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search/", this::musixmatchSearch);
        server.createContext("/lyrics/", ex -> page(ex, "<span class=\"lyrics__content__ok\">" + text(after(ex, "/lyrics/")) + "</span>"));
        server.createContext("/genius/search", this::geniusSearch);
        server.createContext("/genius/song/", ex -> page(ex, "<div class=\"lyrics\">" + text(after(ex, "/genius/song/")).replace("\n", "<br>") + "</div>"));
        server.start();
    }

    public String musixmatchUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String geniusUrl() {
        return musixmatchUrl() + "/genius";
    }

    public void stop() {
        server.stop(0);
    }

    private void musixmatchSearch(HttpExchange ex) throws IOException {
        List<String> found = find(after(ex, "/search/"));
        page(ex, found.isEmpty() ? "<p>No results</p>" : "<a href=\"/lyrics/" + URLEncoder.encode(found.get(0), "UTF-8") + "\">");
    }

    private void geniusSearch(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery(), q = "";
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("q=")) q = URLDecoder.decode(pair.substring(2), "UTF-8");
        }
        StringBuilder json = new StringBuilder("{\"response\":{\"hits\":[");
        for (String name : find(q)) {
            String[] artistTitle = name.split(" - ", 2);
            json.append(json.charAt(json.length() - 1) == '}' ? "," : "").append("{\"result\":{\"full_title\":")
                    .append(CoverSearchServer.quote(artistTitle[artistTitle.length - 1] + " by " + artistTitle[0]))
                    .append(",\"lyrics_state\":\"complete\",\"url\":")
                    .append(CoverSearchServer.quote(geniusUrl() + "/song/" + URLEncoder.encode(name, "UTF-8"))).append("}}");
        }
        byte[] body = json.append("]}}").toString().getBytes(StandardCharsets.UTF_8);
        CoverSearchServer.send(ex, 200, "application/json; charset=utf-8", body);
    }

    /** The file names (without .txt, sorted) whose "ARTIST TITLE" holds every word of query. */
    private List<String> find(String query) {
        List<String> found = new ArrayList<>();
        String[] names = folder.list();
        Arrays.sort(names == null ? new String[0] : names);
        for (int i = 0; names != null && i < names.length; i++) {
            String name = names[i].replaceFirst("\\.txt$", "");
            if (names[i].endsWith(".txt") && CoverSearchServer.matches(query, name.replace(" - ", " "))) found.add(name);
        }
        return found;
    }

    private String text(String name) throws IOException {
        File file = new File(folder, new File(name).getName() + ".txt");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String after(HttpExchange ex, String prefix) throws IOException {
        return URLDecoder.decode(ex.getRequestURI().getRawPath().substring(prefix.length()), "UTF-8");
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        CoverSearchServer.send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** java stubs.servers.LyricsServer FOLDER [PORT] */
    public static void main(String[] args) throws IOException {
        System.out.println(new LyricsServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).musixmatchUrl());
    }
}
