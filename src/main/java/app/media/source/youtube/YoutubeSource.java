/*
 * Resolves a remote track to a direct stream URL in three HTTP stages: a JSON job request that
 * returns an id, a follow-up request for that id, and a polling loop that waits until the service
 * reports a format URL or failure. On success the URL is written into track.artworkPath and
 * resolve returns null; otherwise it returns a status or error string. The done flag is checked
 * between stages and reset when honoured. One connection object is reopened for every request, so
 * each request is disconnected before the next is opened.
 */
package app.media.source.youtube;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.StringDecryptor;
import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

import app.locale.strings.HttpConnection;
import app.locale.strings.LocalizedStrings;
import app.media.info.RemoteTrack;
import app.media.ui.AppConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeSource extends BaseWebFetcher {

    public YoutubeRequestKeys keys;

    public YoutubeSource(YTS.Strings strings) {
        // Mode 5 is passed to the base class and is also the value getMode returns.
        super(strings, 5);
        this.keys = new YoutubeRequestKeys();
    }

    @Override
    public boolean isValidLink(RemoteTrack track) {
        boolean valid = true;
        connection.open(new HttpConnection.RequestConfig(1, track.artworkPath));
        try {
            connection.setFollowRedirects(true);
            connection.connect();
            log.append(source.separator).append("ch_link: ").append(connection.getResponseCode())
                    .append("; cl: ").append(connection.getContentLength());
            // A 403 or a body under 30,000 bytes marks the link invalid, so a 12,000-byte reply
            // fails. An exception while connecting leaves valid true.
            if (connection.getResponseCode() == 403 || connection.getContentLength() < 30_000) {
                valid = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                connection.disconnect();
            } catch (Exception ignore) {}
        }
        return valid;
    }

    @Override
    public String resolve(RemoteTrack track) {

        log.append(track.getData()).append(source.separator);
        // The sort key is set to the WebM extension before any request, so it stays set even when
        // resolution fails.
        track.sortKey = AppConstants.getInstance().webmExtension;

        InputStream content = null;
        String finalUrl = null;

        try {
            // Stage one posts the JSON body that buildRequestBody makes from the track data.
            connection.open(new HttpConnection.RequestConfig(keys.queryKey, keys.buildRequestBody(track.getData())));
            connection.setHeader(LocalizedStrings.getInstance().text18, "*/*");
            connection.setHeader(keys.headerName, keys.headerValue);
            connection.setHeader(LocalizedStrings.getInstance().text17, keys.cookieHeader);
            connection.setHeader(LocalizedStrings.getInstance().text20, LocalizedStrings.getInstance().text30);
            connection.connect();

            log.append("1 resp: ").append(connection.getResponseCode()).append(source.separator);

            content = connection.getInputStream();
            final BufferedReader rd = new BufferedReader(new InputStreamReader(content, LocalizedStrings.getInstance().text09));
            final StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            String parsed = ">> " + sb;
            log.append("js: ").append(sb.toString()).append(source.separator);

            // The job id is read from the root object under dataKey. A missing key throws and is
            // caught below as a generic exception, whose message is then returned.
            JSONObject json = new JSONObject(sb.toString())
                    .getJSONObject(keys.rootKey);
            String id  = json.getString(keys.dataKey);
            try {
                content.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            connection.disconnect();

            // Cancellation is checked between stages. The flag is cleared when consumed, so the
            // next resolve starts uncancelled.
            if (done) {
                done = false;
                return source.cancelled;
            }

            // Stage two opens the job URL, prefix plus id, with the same headers before polling
            // begins.
            connection.open(new HttpConnection.RequestConfig(4, keys.prefix + id));
            connection.setHeader(LocalizedStrings.getInstance().text18, "*/*");
            connection.setHeader(keys.headerName, keys.headerValue);
            connection.setHeader(LocalizedStrings.getInstance().text17, keys.cookieHeader);
            connection.setHeader(LocalizedStrings.getInstance().text20, LocalizedStrings.getInstance().text30);
            connection.connect();
            connection.getResponseCode();

            log.append("2 resp: ").append(connection.getResponseCode()).append(source.separator);

            // iter counts from 10 down to 0 inclusive, allowing up to 11 polls. With a 1.5-second
            // wait before each poll, the loop sleeps about 16.5 seconds at most.
            final int maxIter = 10;
            int iter = maxIter;
            while (iter >= 0) {
                if (done) {
                    finalUrl = source.cancelled;
                    done = false;
                    break;
                }

                log.append("@try: ").append(maxIter - iter).append(" : ");

                // wait releases this object's monitor, so a notify on this instance ends the pause
                // early. An interrupt lands in the catch, which stops the loop only if done is
                // set.
                synchronized (this) {
                    try {
                        wait(1500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (done) {
                            done = false;
                            finalUrl = source.cancelled;
                            break;
                        }
                    }
                }

                connection.open(new HttpConnection.RequestConfig(1, keys.prefix + id));
                connection.setHeader(LocalizedStrings.getInstance().text18, "*/*");
                connection.setHeader(keys.headerName, keys.headerValue);
                connection.setHeader(LocalizedStrings.getInstance().text17, keys.cookieHeader);
                connection.setHeader(LocalizedStrings.getInstance().text20, LocalizedStrings.getInstance().text30);
                connection.setHeader(LocalizedStrings.getInstance().text17, LocalizedStrings.getInstance().text26);
                connection.setHeader(LocalizedStrings.getInstance().text14, source.valueSource.getValue());

                log.append("3 resp: ").append(connection.getResponseCode()).append(source.separator);

                content  = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content, LocalizedStrings.getInstance().text09));
                StringBuilder data = new StringBuilder();
                String str;
                StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");

                while ((str = reader.readLine()) != null) {
                    data.append(str);
                }

                String state;
                JSONObject root = new JSONObject(data.toString())
                        .getJSONObject(keys.rootKey);

                // state is read before formats, so a reply without the tagKey field throws and
                // ends the whole resolve.
                state = root.getString(keys.tagKey);

                String url = null;

                try {
                    // Only the first entry of formats is used. A missing or malformed formats
                    // array is logged and treated as no URL yet.
                    JSONArray formats = root.getJSONArray("formats");
                    if (formats.length() > 0) {
                        JSONObject format = formats.getJSONObject(0);
                        url = format.getString(keys.formatKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log.append(" noformats | ");
                }

                log.append("js: ")
                        .append("state: ").append(state).append("; url: ")
                        .append(url).append(source.separator);

                // A found URL ends polling with finalUrl still null, which is the success result.
                if (url != null) {
                    track.artworkPath = url;
                    break;
                }
                // A failed state returns the localized error text. Any other state without a URL
                // decrements iter and polls again.
                if (state.equals("failed")) {
                    finalUrl = RingtoneApplication.getInstance().getString(R.string.error);
                    log.append("FAILED");
                    break;
                }
                iter--;
            }
            // After the loop, a null finalUrl becomes the unavailable status when the track has no
            // display name. A track with a display name keeps null even if polling ran out.
            if (track.getDisplayName() == null && finalUrl == null) {
                finalUrl = source.unavailable;
                log.append(finalUrl).append(source.separator);
            }
        } catch(UnknownHostException e) {
            // An unknown host or another socket error reports no connection. A read timeout, which
            // is not a SocketException subtype, reports unavailability instead.
            e.printStackTrace();
            finalUrl = source.noConnection;
        } catch(SocketException e) {
            e.printStackTrace();
            finalUrl = source.noConnection;
        } catch(SocketTimeoutException e) {
            e.printStackTrace();
            finalUrl = source.unavailable;
        } catch(Exception e) {
            e.printStackTrace();
            // Any other failure returns cancelled if done was set in the meantime, and the
            // exception's own message otherwise.
            if (done) {
                finalUrl = source.cancelled;
                done = false;
            } else {
                finalUrl = e.getMessage();
                log.append(" exc: ").append(finalUrl);
            }
        } finally {
            // The stream and connection are released on every path, including the early return for
            // cancellation.
            try {
                if (content != null) {
                    content.close();
                }
            } catch (Exception ignore) {}
            try {
                connection.disconnect();
            } catch (Exception ignore) {}
        }
        return finalUrl;
    }

    public class YoutubeRequestKeys {

        /**
         * Each key is decrypted once when the holder is created and reused for every request.
         */
        public final String queryKey, prefix, headerName, headerValue, cookieHeader, rootKey, dataKey, formatKey, tagKey;

        YoutubeRequestKeys() {
            StringDecryptor decryptor = StringDecryptor.getInstance();

            queryKey = decryptor.decrypt("DhAFcVlUExxWR1lBbhACWoESbQwXDNwWeJEFAh0VFpVHJ8VA");
            prefix = decryptor.decrypt("FdVQedVUUkxXI01AbhQUMBBScUVWDNgVcFxEA1kCBxgGPclU");
            headerName = decryptor.decrypt("GtgFedABFlRXNoAVbdFDYsESdUVXDNgBYJxQAxhUTUFSJoAU");
            headerValue = decryptor.decrypt("E9VEbJVVH9xWI81Bb9FUfABSANQWDNgWed0FAZxCJV1TVtFU");
            cookieHeader = decryptor.decrypt("FZ1RKE1UDZhCcpFUb11XIpESLJQCDNQVKUUQApxVJxwGL41B");
            rootKey = decryptor.decrypt("ToARdJ1ULpBWP41VbpAXfoESBJQCDNwBadBQAZBAWoVGatwW");
            dataKey = decryptor.decrypt("H1QQfZQUExhVRZFVb1gCZoESKRwDDNQUdp0QAZBARgQGUl1B");
            formatKey = decryptor.decrypt("C91QYBVVTYhCc9VXbpAWfoESbglDDNgBcZBRAxxBVklSfhlV");
            tagKey = decryptor.decrypt("V0VRaRAAAphVf9AUbZFUPNBSbcFVDNgUapEFAtUAVQVHJogW");
            decryptor.decrypt("EllQNAVUC5RDRtQUbxwCPNBSYQwDDNgVaFRRA10BToVGIglV");
        }

        /**
         * The id is inserted between quotes without escaping, so for abc the body is {"type":
         * "crawler", "params": {"video_url":"abc"}}.
         */
        public String buildRequestBody(String videoId) throws UnsupportedEncodingException {
            return "{\"type\": \"crawler\", \"params\": {" +
                    "\"video_url\":" + "\"" + videoId + "\"" + "}}";
        }
    }

    @Override
    public int getMode() {
        return 5;
    }
}
