// Stand-in for the Dropbox API v2 endpoints that app.backup2.DropboxBackup reaches through dropbox-core-sdk:
// users/get_current_account, users/get_space_usage, auth/token/revoke, files/list_folder, files/delete_v2,
// files/delete_batch (api host) and files/upload, files/download (content host). A plain JDK HTTP server on
// 127.0.0.1 keeping the app's Dropbox folder in a local folder (paths match without regard to case, as on
// Dropbox). Only the tokens it issued (issueToken, given out by the host's sign-in) are accepted; the answers
// are written with the SDK's own model classes.
// Point the app at it: DropboxBackup.requestor = server.requestor(); (it sends every https://HOST/ request here)
package stubs.servers;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.common.UserRootInfo;
import com.dropbox.core.v2.files.DeleteBatchLaunch;
import com.dropbox.core.v2.files.DeleteBatchResult;
import com.dropbox.core.v2.files.DeleteBatchResultData;
import com.dropbox.core.v2.files.DeleteBatchResultEntry;
import com.dropbox.core.v2.files.DeleteResult;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.IndividualSpaceAllocation;
import com.dropbox.core.v2.users.Name;
import com.dropbox.core.v2.users.SpaceAllocation;
import com.dropbox.core.v2.users.SpaceUsage;
import com.dropbox.core.v2.userscommon.AccountType;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DropboxServer {
    public static final String ACCOUNT_ID = "dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".substring(0, 40);
    public static final String EMAIL = "local@dropbox.stand-in";

    private final HttpServer server;
    private final File root;
    private final Set<String> tokens = new HashSet<>();
    public long quotaBytes = 2L << 30;

    /** Serves the Dropbox folder kept in folder on 127.0.0.1:port (0 = any free port). */
    public DropboxServer(File folder, int port) throws IOException {
        root = folder;
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/2/", this::call);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A new access token for the local account (what Dropbox's sign-in page hands the app). */
    public synchronized String issueToken() {
        String token = "local-" + UUID.randomUUID();
        tokens.add(token);
        return token;
    }

    /** Takes back every token issued (the account's owner removed the app's access). */
    public synchronized void revokeAll() {
        tokens.clear();
    }

    /** The SDK's own HTTP requestor, with every request made for https://HOST/PATH sent to this server's /PATH. */
    public HttpRequestor requestor() {
        final String base = url();
        final StandardHttpRequestor standard = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE);
        return new HttpRequestor() {
            private String local(String url) {
                return base + url.replaceFirst("^https://[^/]+/", "");
            }

            @Override
            public Response doGet(String url, Iterable<Header> headers) throws IOException {
                return standard.doGet(local(url), headers);
            }

            @Override
            public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
                return standard.startPost(local(url), headers);
            }

            @Override
            public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
                return standard.startPut(local(url), headers);
            }
        };
    }

    private synchronized void call(HttpExchange ex) throws IOException {
        try {
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            if (!tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                error(ex, 401, "invalid_access_token", "{\".tag\":\"invalid_access_token\"}");
                return;
            }
            String endpoint = ex.getRequestURI().getPath().substring("/2/".length());
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String header = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
            GenericJson arg = JacksonFactory.getDefaultInstance().fromString(
                    header != null ? header : body.length > 0 ? new String(body, StandardCharsets.UTF_8) : "{}", GenericJson.class);
            switch (endpoint) {
                case "users/get_current_account":
                    json(ex, new FullAccount(ACCOUNT_ID, new Name("Local", "User", "Local", "Local User", "LU"), EMAIL, true, false,
                            "en", "https://www.dropbox.com/referrals/local", false, AccountType.BASIC, new UserRootInfo("1", "1")));
                    break;
                case "users/get_space_usage":
                    long used = 0;
                    for (File f : all(root, new ArrayList<>())) used += f.isFile() ? f.length() : 0;
                    json(ex, new SpaceUsage(used, SpaceAllocation.individual(new IndividualSpaceAllocation(quotaBytes))));
                    break;
                case "auth/token/revoke":
                    tokens.remove(auth.replaceFirst("^Bearer ", ""));
                    CoverSearchServer.send(ex, 200, "application/json", "null".getBytes(StandardCharsets.UTF_8));
                    break;
                case "files/list_folder":
                    File folder = resolve((String) arg.get("path"));
                    List<Metadata> entries = new ArrayList<>();
                    for (File f : Boolean.TRUE.equals(arg.get("recursive")) ? all(folder, new ArrayList<>()) : listed(folder)) entries.add(metadata(f));
                    json(ex, new ListFolderResult(entries, "end", false));
                    break;
                case "files/delete_v2":
                case "files/delete_batch":
                    List<DeleteBatchResultEntry> deleted = new ArrayList<>();
                    List<?> paths = endpoint.equals("files/delete_v2") ? Arrays.asList(arg) : (List<?>) arg.get("entries");
                    for (Object entry : paths) {
                        File f = resolve((String) ((Map<?, ?>) entry).get("path"));
                        if (!f.exists()) {
                            notFound(ex);
                            return;
                        }
                        Metadata metadata = metadata(f);
                        delete(f);
                        deleted.add(DeleteBatchResultEntry.success(new DeleteBatchResultData(metadata)));
                    }
                    json(ex, endpoint.equals("files/delete_v2") ? new DeleteResult(deleted.get(0).getSuccessValue().getMetadata())
                            : DeleteBatchLaunch.complete(new DeleteBatchResult(deleted)));
                    break;
                case "files/upload":
                    File target = resolve((String) arg.get("path"));
                    target.getParentFile().mkdirs();
                    Files.write(target.toPath(), body);
                    json(ex, metadata(target));
                    break;
                case "files/download":
                    File source = resolve((String) arg.get("path"));
                    if (!source.isFile()) {
                        notFound(ex);
                        return;
                    }
                    ex.getResponseHeaders().set("Dropbox-API-Result", ascii(metadata(source).toString()));
                    CoverSearchServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(source.toPath()));
                    break;
                default:
                    CoverSearchServer.send(ex, 404, "text/plain", ("Unknown endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            CoverSearchServer.send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The local file for a Dropbox path: each part matched without regard to case, else taken as written. */
    private File resolve(String path) {
        File f = root;
        for (String part : path == null ? new String[0] : path.split("/")) {
            if (part.isEmpty()) continue;
            if (part.equals("..")) throw new IllegalArgumentException("bad path " + path);
            File match = new File(f, part);
            for (File child : listed(f)) {
                if (child.getName().equalsIgnoreCase(part)) match = child;
            }
            f = match;
        }
        return f;
    }

    private Metadata metadata(File f) {
        String display = "/" + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        String id = "id:" + Base64.getUrlEncoder().withoutPadding().encodeToString(display.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        if (f.isDirectory()) {
            return FolderMetadata.newBuilder(f.getName(), id).withPathLower(display.toLowerCase(Locale.ROOT)).withPathDisplay(display).build();
        }
        Date modified = new Date(f.lastModified() / 1000 * 1000);
        return FileMetadata.newBuilder(f.getName(), id, modified, modified, String.format("%09x", f.lastModified()), f.length())
                .withPathLower(display.toLowerCase(Locale.ROOT)).withPathDisplay(display).build();
    }

    private static List<File> listed(File dir) {
        File[] children = dir.listFiles();
        Arrays.sort(children == null ? new File[0] : children);
        return children == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(children));
    }

    private static List<File> all(File dir, List<File> found) {
        for (File child : listed(dir)) {
            found.add(child);
            if (child.isDirectory()) all(child, found);
        }
        return found;
    }

    private static void delete(File f) {
        for (File child : listed(f)) delete(child);
        f.delete();
    }

    /** JSON in an HTTP header: characters past ASCII as \\u escapes. */
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return out.toString();
    }

    private static void json(HttpExchange ex, Object model) throws IOException {
        CoverSearchServer.send(ex, 200, "application/json", model.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        error(ex, 409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
    }

    private static void error(HttpExchange ex, int code, String summary, String error) throws IOException {
        String json = "{\"error_summary\":" + CoverSearchServer.quote(summary) + ",\"error\":" + error + "}";
        CoverSearchServer.send(ex, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** java stubs.servers.DropboxServer FOLDER [PORT]: prints the URL and a token for the local account. */
    public static void main(String[] args) throws IOException {
        DropboxServer s = new DropboxServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url() + " " + s.issueToken());
    }
}
