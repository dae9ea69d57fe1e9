package app.localserver;

import android.net.Uri;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.media.info.RemoteTrack;
import app.media.ui.AppConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;

/**
 * Loopback HTTP proxy the player reads a remote track through when direct streaming fails. Each
 * request is answered from the track's address (track.getDisplayName()), passing the Range header
 * on. A full read from the start is also kept as the track's cached copy
 * (externalFiles + cachedMediaPath + key), after which cachedTracks maps the track to true.
 */
public class StreamProxy extends LoopbackServer {
    public RemoteTrack track;
    public final HashMap<RemoteTrack, Boolean> cachedTracks = new HashMap<>();

    public StreamProxy() throws IOException {
        super("StreamProxy");
        start();
    }

    public Uri getUrl() {
        return Uri.parse("http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + (track == null ? "" : track.id));
    }

    @Override
    public void serve(Socket client) {
        serve(client, track);
    }

    public void serve(Socket client, RemoteTrack current) {
        InputStream body = null;
        HttpURLConnection connection = null;
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            MediaServer.readLine(in);
            String range = null;
            for (String line = MediaServer.readLine(in); line != null && line.length() > 0; line = MediaServer.readLine(in)) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = client.getOutputStream();
            String source = current == null ? null : current.getDisplayName();
            if (source == null) {
                MediaServer.writeHead(out, "404 Not Found", null, 0);
                return;
            }
            long length;
            String status;
            String contentRange = null;
            String type;
            if (source.startsWith("/")) {
                File file = new File(source);
                long start = rangeStart(range);
                length = file.length() - start;
                body = new FileInputStream(file);
                if (start > 0 && body.skip(start) != start) {
                    throw new IOException("skip failed");
                }
                status = start > 0 ? "206 Partial Content" : "200 OK";
                if (start > 0) {
                    contentRange = "bytes " + start + "-" + (file.length() - 1) + "/" + file.length();
                }
                type = "audio/mpeg";
            } else {
                connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setInstanceFollowRedirects(true);
                if (range != null) {
                    connection.setRequestProperty("Range", range);
                }
                int code = connection.getResponseCode();
                status = code + " " + connection.getResponseMessage();
                length = connection.getContentLength();
                contentRange = connection.getHeaderField("Content-Range");
                type = connection.getContentType();
                body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
            if (type != null) head.append("Content-Type: ").append(type).append("\r\n");
            if (length >= 0) head.append("Content-Length: ").append(length).append("\r\n");
            if (contentRange != null) head.append("Content-Range: ").append(contentRange).append("\r\n");
            head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes("ISO-8859-1"));
            if (body == null) {
                return;
            }
            // Only a complete remote read from the first byte becomes the cached copy.
            boolean known;
            synchronized (cachedTracks) {
                known = Boolean.TRUE.equals(cachedTracks.get(current));
            }
            boolean keep = connection != null && rangeStart(range) == 0 && status.startsWith("200")
                    && !known;
            File part = null;
            OutputStream cache = null;
            if (keep) {
                File dir = new File(RingtoneApplication.instance.getExternalFilesDir(null).getAbsolutePath() + AppConstants.getInstance().cachedMediaPath);
                dir.mkdirs();
                part = new File(dir, current.getKeyValue() + "." + Thread.currentThread().getId() + ".part");
                cache = new FileOutputStream(part);
            }
            long copied = 0;
            try {
                byte[] buffer = new byte[16384];
                for (int n = body.read(buffer); n != -1 && running; n = body.read(buffer)) {
                    out.write(buffer, 0, n);
                    copied += n;
                    if (cache != null) {
                        cache.write(buffer, 0, n);
                    }
                }
                out.flush();
            } finally {
                if (cache != null) {
                    cache.close();
                    if (length > 0 && copied == length) {
                        File done = new File(part.getParentFile(), current.getKeyValue());
                        if (part.renameTo(done)) {
                            synchronized (cachedTracks) {
                                cachedTracks.put(current, true);
                            }
                        }
                    } else {
                        part.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (body != null) body.close();
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** First byte asked for by a "bytes=N-" range; 0 without one. */
    public static long rangeStart(String range) {
        if (range == null || !range.startsWith("bytes=")) {
            return 0;
        }
        String from = range.substring(6, range.indexOf('-') >= 6 ? range.indexOf('-') : range.length()).trim();
        try {
            return Long.parseLong(from);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
