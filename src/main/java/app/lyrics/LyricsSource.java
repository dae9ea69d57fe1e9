/*
 * Base type for lyrics providers, holding the connection a caller may disconnect to abort a fetch.
 */
package app.lyrics;

import app.locale.strings.HttpConnection;

public abstract class LyricsSource {
    public HttpConnection connection;

    public LyricsSource() {
    }

    public abstract String fetchLyrics(String title, String artist);
}
