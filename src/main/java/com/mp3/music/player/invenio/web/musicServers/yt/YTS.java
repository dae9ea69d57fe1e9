package com.mp3.music.player.invenio.web.musicServers.yt;

import android.content.Context;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.dialog.EntityList;
import app.locale.strings.LocalizedStrings;
import app.media.info.MediaTrack;
import app.media.info.RemoteTrack;
import app.media.source.MusicSource;
import app.media.source.youtube.BaseWebFetcher;
import app.media.source.youtube.MusicStreamResolver;
import app.media.source.youtube.ResultCode;
import app.media.source.youtube.SaveFromWebFetcher;
import app.media.source.youtube.YoutubeSource;
import app.media.source.youtube.YtResolver;
import app.media.source.youtube.YtWebFetcher;

import java.io.IOException;

/**
 * The video server. Its tracks (source id 4) carry a video address in data, and the playable
 * address is found when the track is played: buildUrl hands the track to one of the five page
 * resolvers (mode 1 MusicStreamResolver, 2 YtResolver, 3 SaveFromWebFetcher, 4 YtWebFetcher,
 * 5 YoutubeSource). After a failed prepare of what a resolver found, the next mode is used.
 * The search address is one of the hidden strings, which this source does not have: search then
 * finds nothing and leaves the error text in searchUrl.
 */
public class YTS extends MusicSource {

    /** Texts and request values the resolvers share. Messages are compared by reference. */
    public static class Strings {
        public final LocalizedStrings hosts = LocalizedStrings.getInstance();
        public final String noConnectionMessage;
        public final String timeoutMessage;
        public final String okMessage;
        public final String uriFailMessage;
        public final String errorMessage;
        public final String successMessage;
        public final String cancelled;
        public final String unavailable;
        public final String noConnection;
        public final String retryMessage = " | ";
        public final String separator = "\n";
        /** The user agent the resolvers send. */
        public final ValueSource valueSource = new ValueSource() {
            @Override
            public String getValue() {
                return hosts.getUserAgent();
            }
        };

        public Strings() {
            Context c = RingtoneApplication.instance;
            noConnectionMessage = new String(c.getString(R.string.no_connection));
            noConnection = new String(c.getString(R.string.no_connection));
            timeoutMessage = new String(c.getString(R.string.connection_failed));
            uriFailMessage = new String(c.getString(R.string.yts_no_address));
            errorMessage = new String(c.getString(R.string.error));
            okMessage = new String(c.getString(R.string.yts_cancelled));
            cancelled = new String(c.getString(R.string.yts_cancelled));
            successMessage = new String(c.getString(R.string.yts_nothing_found));
            unavailable = new String(c.getString(R.string.yts_unavailable));
        }
    }

    /** Strings plus the options of the form-posting resolver (YtResolver). */
    public static class YtsContext extends Strings {
        public final ResolverOptions resolverOptions = new ResolverOptions() {
            @Override
            public String getSourceId() {
                return hosts.getUserAgent();
            }
        };
    }

    public interface ValueSource {
        String getValue();
    }

    public interface ResolverOptions {
        String getSourceId();
    }

    public final YtsContext strings;
    public final BaseWebFetcher[] fetchers = new BaseWebFetcher[5];
    /** Resolver mode, 1 to 5. */
    public int mode = 1;
    public BaseWebFetcher current;

    public YTS() {
        strings = new YtsContext();
    }

    @Override
    public void setCookie(String cookie, int sourceIndex) {
        this.sourceIndex = sourceIndex;
        this.token = cookie;
    }

    @Override
    public void cancel() {
        BaseWebFetcher fetcher = current;
        if (fetcher != null) {
            fetcher.close();
        }
    }

    /** The server has no filters. */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public int getSourceId() {
        return 4;
    }

    @Override
    public EntityList<RemoteTrack> search() throws IOException {
        searchUrl = RingtoneApplication.instance.getString(R.string.error);
        return new EntityList<RemoteTrack>();
    }

    public BaseWebFetcher getFetcher(int mode) {
        if (fetchers[mode - 1] == null) {
            switch (mode) {
                case 1:
                    fetchers[0] = new MusicStreamResolver(strings);
                    break;
                case 2:
                    fetchers[1] = new YtResolver(strings);
                    break;
                case 3:
                    fetchers[2] = new SaveFromWebFetcher(strings);
                    break;
                case 4:
                    fetchers[3] = new YtWebFetcher(strings);
                    break;
                default:
                    fetchers[4] = new YoutubeSource(strings);
                    break;
            }
        }
        return fetchers[mode - 1];
    }

    /**
     * Null when the track got a playable address (track.artworkPath); otherwise the message to
     * show. code 24351 is MusicService's "prepare failed" for the last address found.
     */
    @Override
    public String buildUrl(MediaTrack track, int code) {
        RemoteTrack remote = (RemoteTrack) track;
        if (code == 24351) {
            mode = mode % 5 + 1;
        }
        String result;
        try {
            current = getFetcher(mode);
            remote.type = mode;
            result = current.resolve(remote);
            if (result == null && !current.isValidLink(remote)) {
                remote.artworkPath = null;
                result = strings.uriFailMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = strings.errorMessage;
        }
        if (result == ResultCode.FAILURE) {
            result = strings.cancelled;
        } else if (result == ResultCode.SEPARATOR) {
            result = strings.noConnection;
        } else if (result == ResultCode.NO_LINK) {
            result = strings.timeoutMessage;
        } else if (result == ResultCode.NOT_AUTHORIZED) {
            result = strings.errorMessage;
        }
        if (result == null && remote.getDisplayName() == null) {
            result = strings.unavailable;
        }
        return result;
    }
}
