package app.localserver;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/**
 * Small HTTP server on the loopback address that serves one page to an off-screen WebView: the
 * page itself at "/" (and at artworkPath when set), files saved under rootDir when isCached, and
 * any other path from remoteUrl when that is set. Everything else gets 404. Runs until stop().
 */
public class MediaServer extends LoopbackServer {
    public final String page;
    public boolean isCached;
    public String artworkPath;
    public String remoteUrl;
    public File rootDir;

    public MediaServer(String page) throws IOException {
        super("MediaServer");
        this.page = page;
        start();
    }

    public Uri getUrl() {
        return Uri.parse("http://127.0.0.1:" + serverSocket.getLocalPort() + "/");
    }

    @Override
    public void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String requestLine = readLine(in);
            // the headers are read and dropped
            for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
            }
            OutputStream out = client.getOutputStream();
            String path = "/";
            if (requestLine != null) {
                String[] parts = requestLine.split(" ");
                if (parts.length > 1) {
                    path = parts[1];
                }
            }
            int query = path.indexOf('?');
            String file = query >= 0 ? path.substring(0, query) : path;
            if (file.equals("/") || (artworkPath != null && file.equals(artworkPath))) {
                byte[] body = page == null ? new byte[0] : page.getBytes("UTF-8");
                writeHead(out, "200 OK", "text/html; charset=utf-8", body.length);
                out.write(body);
            } else if (isCached && rootDir != null && new File(rootDir, Uri.decode(file.substring(1))).isFile()
                    && isInside(rootDir, new File(rootDir, Uri.decode(file.substring(1))))) {
                File local = new File(rootDir, Uri.decode(file.substring(1)));
                writeHead(out, "200 OK", contentType(local.getName()), local.length());
                copy(new FileInputStream(local), out);
            } else if (remoteUrl != null) {
                HttpURLConnection c = (HttpURLConnection) new URL(remoteUrl + path).openConnection();
                int code = c.getResponseCode();
                InputStream body = code >= 400 ? c.getErrorStream() : c.getInputStream();
                writeHead(out, code + " " + c.getResponseMessage(), c.getContentType(), c.getContentLength());
                if (body != null) {
                    copy(body, out);
                }
                c.disconnect();
            } else {
                byte[] body = "Not found".getBytes("UTF-8");
                writeHead(out, "404 Not Found", "text/plain", body.length);
                out.write(body);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String contentType(String name) {
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".css")) return "text/css";
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html";
        return "application/octet-stream";
    }

    private static boolean isInside(File root, File f) throws IOException {
        String base = root.getCanonicalPath();
        if (!base.endsWith(File.separator)) base += File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    public static void writeHead(OutputStream out, String status, String type, long length) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (type != null) head.append("Content-Type: ").append(type).append("\r\n");
        if (length >= 0) head.append("Content-Length: ").append(length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[16384];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /** One header line without its CR LF, or null at the end of the stream. */
    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }
}
