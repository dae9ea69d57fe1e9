// Stand-in for the hosts that serve the audio of online search results (their addresses are hidden strings
// and stay hidden). A plain JDK HTTP server on 127.0.0.1 that serves the files of a local folder:
// GET /NAME answers the file with its Content-Length and honours "Range: bytes=N-" (206) so downloads
// can resume. bytesPerSecond > 0 sends the body in 16 KiB steps at about that rate (a slow host).
// Point the app at it: give a RemoteTrack the address server.url("NAME") (its artworkPath, the address
// DownloadManager and MusicService read through getDisplayName()).
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

public class MediaFileServer {
    private final HttpServer server;
    private final File folder;
    public volatile int bytesPerSecond;
    /** Sends bodies chunked, with no Content-Length. */
    public volatile boolean chunked;
    /** Requests answered so far. */
    public volatile int requests;

    /** Serves the files of folder on 127.0.0.1:port (0 = any free port). */
    public MediaFileServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    public String url(String name) throws IOException {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        requests++;
        File file = new File(folder, URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1), "UTF-8"));
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        long length = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, chunked ? 0 : length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
                if (bytesPerSecond > 0) {
                    try {
                        Thread.sleep(n * 1000L / bytesPerSecond);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        } catch (IOException closedByClient) {
        } finally {
            ex.close();
        }
    }
}
