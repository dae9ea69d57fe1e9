// Stand-in for the Google Drive v3 REST service that app.backup2.DriveBackupTask reaches through
// google-api-services-drive: files.list (q with name, mimeType, 'ID' in parents, trashed), files.create
// (folder; resumable and multipart uploads), files.update (the same uploads), files.get (metadata, alt=media
// with Range), files.delete and about.get (storageQuota). A plain JDK HTTP server on 127.0.0.1 keeping the
// drive in a local folder: a Drive folder is a directory, a file a file, an id the path below the folder
// (URL-safe Base64). mimeType and appProperties are kept in memory. Requests need a Bearer token.
// Point the app at it: DriveBackupTask.rootUrl = server.url();
package stubs.servers;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    public static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();

    private final HttpServer server;
    private final File root;
    /** Relative path to the metadata the client gave (mimeType, appProperties). */
    private final Map<String, com.google.api.services.drive.model.File> meta = new HashMap<>();
    /** Resumable upload id to the file it writes: {target id or null, metadata, bytes received}. */
    private final Map<String, Object[]> uploads = new HashMap<>();
    public long quotaBytes = 15L << 30;

    /** Serves the drive kept in folder on 127.0.0.1:port (0 = any free port). */
    public DriveServer(File folder, int port) throws IOException {
        root = folder;
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/drive/v3/files", ex -> guarded(ex, this::files));
        server.createContext("/download/drive/v3/files", ex -> guarded(ex, this::files));
        server.createContext("/upload/drive/v3/files", ex -> guarded(ex, this::upload));
        server.createContext("/drive/v3/about", ex -> guarded(ex, e -> json(e, new About().setStorageQuota(
                new About.StorageQuota().setLimit(quotaBytes).setUsage(used(root))))));
        server.start();
    }

    /** The root URL the Drive client is built with. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private void guarded(HttpExchange ex, Handler handler) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(ex, 401, "authError");
            } else {
                synchronized (this) {
                    handler.handle(ex);
                }
            }
        } catch (RuntimeException | IOException e) {
            error(ex, 400, String.valueOf(e));
        }
    }

    /** /drive/v3/files[/ID] (and /download/...): list, create (metadata only), get, delete. */
    private void files(HttpExchange ex) throws IOException {
        String id = idOf(ex);
        String method = method(ex);
        Map<String, String> query = query(ex);
        if (id == null && method.equals("GET")) {
            List<com.google.api.services.drive.model.File> found = new ArrayList<>();
            for (File f : all(root, new ArrayList<>())) {
                if (matches(query.get("q"), f)) found.add(describe(f));
            }
            json(ex, new FileList().setFiles(found));
        } else if (id == null && method.equals("POST")) {
            json(ex, create(parse(body(ex)), null));
        } else if (method.equals("DELETE")) {
            File f = fileOf(id);
            if (!f.exists()) error(ex, 404, "notFound");
            else {
                delete(f);
                CoverSearchServer.send(ex, 204, "text/plain", new byte[0]);
            }
        } else if (!fileOf(id).exists()) {
            error(ex, 404, "notFound");
        } else if ("media".equals(query.get("alt"))) {
            media(ex, fileOf(id));
        } else {
            json(ex, describe(fileOf(id)));
        }
    }

    /** /upload/drive/v3/files[/ID]: resumable (start, then PUT the bytes in one or more chunks) and multipart uploads. */
    private void upload(HttpExchange ex) throws IOException {
        String id = idOf(ex);
        Map<String, String> query = query(ex);
        byte[] body = body(ex);
        if (query.containsKey("upload_id")) {
            Object[] pending = uploads.get(query.get("upload_id"));
            if (pending == null) {
                error(ex, 404, "notFound");
                return;
            }
            ByteArrayOutputStream received = (ByteArrayOutputStream) pending[2];
            received.write(body);
            // A chunk "bytes FIRST-LAST/TOTAL" ("*" while the total is unknown) that leaves bytes to come is answered 308.
            Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Range")));
            if (range.matches() && (range.group(3).equals("*") || Long.parseLong(range.group(2)) + 1 < Long.parseLong(range.group(3)))) {
                ex.getResponseHeaders().add("Range", "bytes=0-" + (received.size() - 1));
                CoverSearchServer.send(ex, 308, "text/plain", new byte[0]);
                return;
            }
            uploads.remove(query.get("upload_id"));
            json(ex, write((String) pending[0], (com.google.api.services.drive.model.File) pending[1], received.toByteArray()));
        } else if ("resumable".equals(query.get("uploadType"))) {
            String uploadId = String.valueOf(uploads.size() + System.nanoTime());
            uploads.put(uploadId, new Object[]{id, body.length == 0 ? new com.google.api.services.drive.model.File() : parse(body), new ByteArrayOutputStream()});
            ex.getResponseHeaders().add("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            CoverSearchServer.send(ex, 200, "application/json", new byte[0]);
        } else {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            if (!m.find()) throw new IllegalArgumentException("no boundary");
            String[] parts = new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + m.group(1)));
            byte[] metadata = content(parts[1]), media = content(parts[2]);
            json(ex, write(id, parse(metadata), media));
        }
    }

    /** The bytes of one multipart part: after its headers, without the line break before the next delimiter. */
    private static byte[] content(String part) {
        String content = part.substring(part.indexOf("\r\n\r\n") + 4);
        return content.substring(0, content.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
    }

    private com.google.api.services.drive.model.File write(String id, com.google.api.services.drive.model.File metadata, byte[] bytes) throws IOException {
        if (id == null) return create(metadata, bytes);
        File f = fileOf(id);
        if (!f.isFile()) throw new IllegalArgumentException("notFound: " + id);
        Files.write(f.toPath(), bytes);
        com.google.api.services.drive.model.File kept = meta.get(rel(f));
        if (metadata.getMimeType() != null) kept.setMimeType(metadata.getMimeType());
        if (metadata.getAppProperties() != null) kept.setAppProperties(metadata.getAppProperties());
        return describe(f);
    }

    /** A new folder (mimeType FOLDER_TYPE) or file under the first parent (else the root). */
    private com.google.api.services.drive.model.File create(com.google.api.services.drive.model.File metadata, byte[] bytes) throws IOException {
        List<String> parents = metadata.getParents();
        File parent = parents == null || parents.isEmpty() ? root : fileOf(parents.get(0));
        File f = new File(parent, new File(metadata.getName()).getName());
        if (FOLDER_TYPE.equals(metadata.getMimeType())) {
            f.mkdirs();
        } else {
            Files.write(f.toPath(), bytes == null ? new byte[0] : bytes);
        }
        meta.put(rel(f), new com.google.api.services.drive.model.File().setMimeType(metadata.getMimeType())
                .setAppProperties(metadata.getAppProperties()));
        return describe(f);
    }

    private com.google.api.services.drive.model.File describe(File f) {
        com.google.api.services.drive.model.File kept = meta.get(rel(f));
        String type = f.isDirectory() ? FOLDER_TYPE : kept != null && kept.getMimeType() != null ? kept.getMimeType() : "application/octet-stream";
        return new com.google.api.services.drive.model.File().setId(idFor(f)).setName(f.getName()).setMimeType(type)
                .setParents(Collections.singletonList(f.getParentFile().equals(root) ? "root" : idFor(f.getParentFile())))
                .setAppProperties(kept == null ? null : kept.getAppProperties()).setSize(f.isFile() ? f.length() : null);
    }

    /** The conditions of a files.list q joined by "and": name = '..', mimeType = '..', '..' in parents, trashed = ... */
    private boolean matches(String q, File f) {
        if (q == null) return true;
        for (String condition : q.split("\\s+and\\s+")) {
            Matcher m = Pattern.compile("'(.*)'\\s+in\\s+parents").matcher(condition.trim());
            if (m.matches()) {
                if (!describe(f).getParents().get(0).equals(m.group(1))) return false;
                continue;
            }
            m = Pattern.compile("(\\w+)\\s*=\\s*'?([^']*)'?").matcher(condition.trim());
            if (!m.matches()) throw new IllegalArgumentException("q not understood: " + condition);
            String value = m.group(1).equals("name") ? f.getName() : m.group(1).equals("mimeType") ? describe(f).getMimeType()
                    : m.group(1).equals("trashed") ? "false" : null;
            if (!m.group(2).equals(value)) return false;
        }
        return true;
    }

    private void media(HttpExchange ex, File f) throws IOException {
        byte[] bytes = Files.readAllBytes(f.toPath());
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (!range.matches()) {
            CoverSearchServer.send(ex, 200, "application/octet-stream", bytes);
            return;
        }
        int from = Integer.parseInt(range.group(1));
        int to = range.group(2).isEmpty() ? bytes.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), bytes.length - 1);
        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        CoverSearchServer.send(ex, 206, "application/octet-stream", Arrays.copyOfRange(bytes, from, to + 1));
    }

    private File fileOf(String id) {
        if (id == null || id.equals("root")) return root;
        File f = new File(root, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
        if (!f.toPath().normalize().startsWith(root.toPath())) throw new IllegalArgumentException("bad id");
        return f;
    }

    private String idFor(File f) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(rel(f).getBytes(StandardCharsets.UTF_8));
    }

    private String rel(File f) {
        return root.toPath().relativize(f.toPath()).toString();
    }

    private static List<File> all(File dir, List<File> found) {
        File[] children = dir.listFiles();
        Arrays.sort(children == null ? new File[0] : children);
        for (File child : children == null ? new File[0] : children) {
            found.add(child);
            if (child.isDirectory()) all(child, found);
        }
        return found;
    }

    private static long used(File dir) {
        long sum = 0;
        for (File f : all(dir, new ArrayList<>())) sum += f.isFile() ? f.length() : 0;
        return sum;
    }

    private void delete(File f) {
        File[] children = f.listFiles();
        for (File child : children == null ? new File[0] : children) delete(child);
        meta.remove(rel(f));
        f.delete();
    }

    private static String method(HttpExchange ex) {
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        return override != null ? override : ex.getRequestMethod();
    }

    /** The ID of a .../files/ID path, else null. */
    private static String idOf(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf("/files/");
        return at >= 0 && path.length() > at + 7 ? path.substring(at + 7) : null;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
        try (InputStream in = gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static com.google.api.services.drive.model.File parse(byte[] json) throws IOException {
        return JSON.fromString(new String(json, StandardCharsets.UTF_8), com.google.api.services.drive.model.File.class);
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        CoverSearchServer.send(ex, 200, "application/json; charset=utf-8", JSON.toString(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int code, String reason) throws IOException {
        String json = "{\"error\":{\"code\":" + code + ",\"message\":" + CoverSearchServer.quote(reason)
                + ",\"errors\":[{\"reason\":" + CoverSearchServer.quote(reason) + ",\"message\":" + CoverSearchServer.quote(reason) + "}]}}";
        CoverSearchServer.send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** java stubs.servers.DriveServer FOLDER [PORT] */
    public static void main(String[] args) throws IOException {
        System.out.println(new DriveServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).url());
    }
}
