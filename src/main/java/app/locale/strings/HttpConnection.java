package app.locale.strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's HTTP client: one request at a time over HttpURLConnection. open() (or
 * addRequestConfig()) takes a request, headers and cookies are added, and connect() (or
 * execute()) sends it; a form (method 2) or a body is posted. The connection itself is made on
 * the first call that needs it, so writeBytes() and getResponseCode() also work without connect().
 */
public class HttpConnection {

    /** The shared connection of getInstance; cleared by a caller that wants a new one. */
    public static HttpConnection instance;

    public final int connectTimeout;
    public final int readTimeout;
    /** Sent as User-Agent when set. */
    public String userAgent;
    /** True while no HttpURLConnection is open. */
    public boolean closed = true;
    public HttpURLConnection connection;

    private RequestConfig request;
    private final ArrayList<HttpHeader> headers = new ArrayList<>();
    private ArrayList<CookieRecord> cookies;
    private boolean followRedirects = true;
    private byte[] body;
    private InputStream input;

    public HttpConnection(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static HttpConnection getInstance(int connectTimeout, int readTimeout) {
        if (instance == null) {
            instance = new HttpConnection(connectTimeout, readTimeout);
        }
        return instance;
    }

    /** A request: method 2 posts (the form, or the body of the (url, body) form), any other method gets. */
    public static class RequestConfig {
        public final int method;
        public final String url;
        public final String charset;
        public final ArrayList<HttpHeader> form;
        public final String body;

        public RequestConfig(int method, String url) {
            this(method, url, null, "UTF-8", null);
        }

        /** Posts body to url. */
        public RequestConfig(String url, String body) {
            this(2, url, null, "UTF-8", body);
        }

        public RequestConfig(int method, String url, String charset) {
            this(method, url, null, charset, null);
        }

        public RequestConfig(int method, String url, ArrayList<HttpHeader> form, String charset) {
            this(method, url, form, charset, null);
        }

        private RequestConfig(int method, String url, ArrayList<HttpHeader> form, String charset, String body) {
            this.method = method;
            this.url = url;
            this.form = form;
            this.charset = charset;
            this.body = body;
        }
    }

    /** A name and value: a request header or a form field. */
    public static class HttpHeader {
        public final String name;
        public final String value;

        public HttpHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** One cookie of a response (name=value), sent back with a later request. */
    public static class CookieRecord {
        public final String name;
        public final String value;

        public CookieRecord(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** Takes the next request; the previous connection is closed, headers and body are cleared. */
    public void open(RequestConfig config) {
        disconnect();
        this.request = config;
        this.headers.clear();
        this.cookies = null;
        this.body = null;
        if (config.body != null) {
            this.body = config.body.getBytes();
        } else if (config.form != null && config.method == 2) {
            this.body = encodeForm(config.form, config.charset).getBytes();
        }
    }

    public void addRequestConfig(RequestConfig config) {
        open(config);
    }

    private static String encodeForm(ArrayList<HttpHeader> form, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (HttpHeader field : form) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(field.name, charset)).append('=')
                        .append(URLEncoder.encode(field.value == null ? "" : field.value, charset));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /** Replaces any header of that name. */
    public void setHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i).name.equalsIgnoreCase(name)) headers.remove(i);
        }
        headers.add(new HttpHeader(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new HttpHeader(name, value));
    }

    public void setFollowRedirects(boolean follow) {
        this.followRedirects = follow;
    }

    public void setCookies(ArrayList<CookieRecord> cookies) {
        this.cookies = cookies;
    }

    /** A body to post instead of the request's own; null keeps the request's. */
    public void setBody(byte[] body) {
        if (body != null) this.body = body;
    }

    private HttpURLConnection ensureConnection() throws IOException {
        if (connection == null) {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setInstanceFollowRedirects(followRedirects);
            conn.setRequestMethod(request.method == 2 || body != null ? "POST" : "GET");
            if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
            for (HttpHeader header : headers) {
                conn.addRequestProperty(header.name, header.value);
            }
            if (cookies != null && !cookies.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (CookieRecord cookie : cookies) {
                    if (sb.length() > 0) sb.append("; ");
                    sb.append(cookie.name).append('=').append(cookie.value);
                }
                conn.setRequestProperty("Cookie", sb.toString());
            }
            conn.setDoInput(true);
            connection = conn;
            closed = false;
        }
        return connection;
    }

    /** Sends the request (with its body, if any). */
    public void connect() throws IOException {
        HttpURLConnection conn = ensureConnection();
        if (body != null) {
            byte[] data = body;
            body = null;
            writeBytes(data);
        } else {
            conn.connect();
        }
    }

    public void execute() throws IOException {
        connect();
        getResponseCode();
    }

    /** Posts data as the request body. */
    public void writeBytes(byte[] data) throws IOException {
        HttpURLConnection conn = ensureConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(data);
        out.flush();
        out.close();
    }

    public int getResponseCode() throws IOException {
        return ensureConnection().getResponseCode();
    }

    public int getStatusCode() throws IOException {
        return getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return ensureConnection().getResponseMessage();
    }

    public String getStatusMessage() throws IOException {
        return getResponseMessage();
    }

    /** -1 when unknown or nothing is connected. */
    public long getContentLength() {
        return connection == null ? -1 : connection.getContentLengthLong();
    }

    public String getHeaderField(String name) {
        return connection == null ? null : connection.getHeaderField(name);
    }

    public Map<String, List<String>> getHeaders() {
        return connection == null ? null : connection.getHeaderFields();
    }

    /** The response body, or the error body for an error status. */
    public InputStream getInputStream() throws IOException {
        HttpURLConnection conn = ensureConnection();
        if (conn.getResponseCode() >= 400) {
            input = conn.getErrorStream();
        } else {
            input = conn.getInputStream();
        }
        return input;
    }

    /** The whole body as text, or null when it can't be read. */
    public String getBodyText() {
        try {
            InputStream in = getInputStream();
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            String charset = request != null && request.charset != null ? request.charset : "UTF-8";
            return out.toString(charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getResponseBody() {
        return getBodyText();
    }

    /** The cookies the last response set. */
    public ArrayList<CookieRecord> getCookies() {
        ArrayList<CookieRecord> list = new ArrayList<>();
        Map<String, List<String>> fields = getHeaders();
        if (fields != null) {
            for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
                if (entry.getKey() == null || !entry.getKey().equalsIgnoreCase("Set-Cookie")) continue;
                for (String value : entry.getValue()) {
                    String pair = value.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    if (eq > 0) list.add(new CookieRecord(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
                }
            }
        }
        return list;
    }

    public void disconnect() {
        if (input != null) {
            try {
                input.close();
            } catch (Exception ignored) {
            }
            input = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        closed = true;
    }

    public void close() {
        disconnect();
    }

    /** Drops the open connection, e.g. to make a running download start again. */
    public void reset() {
        disconnect();
    }
}
