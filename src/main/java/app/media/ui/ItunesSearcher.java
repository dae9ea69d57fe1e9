/*
 * Queries the iTunes search API for up to five music tracks that match a term. Each JSON result
 * becomes a SearchResult with the artist, album, track name, genre and an artwork URL enlarged to
 * 500x500. search blocks on network I/O on the calling thread and never throws; a failure ends
 * with a shorter or empty list. An empty outcome is reported through PathBuilder.report along with
 * a diagnostic message.
 */
package app.media.ui;

import android.graphics.Bitmap;

import app.locale.strings.LocalizedStrings;
import common.text.PathBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItunesSearcher {
    /** The search host; a test points it at a local stand-in (stubs.servers.CoverSearchServer). */
    public static String baseUrl = "https://itunes.apple.com";

    /**
     * Returns an empty list on a non-200 status, on zero matches, or when an error hits before any
     * entry is added.
     */
    public ArrayList<SearchResult> search(final String searchString) {
        ArrayList<SearchResult> result = new ArrayList<>();

        // Diagnostic text built up during the call: the term, then "  resp: <code>", then the
        // message of any exception.
        String msg = PathBuilder.concat("|: ", searchString);

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            int limit = 5;

            // The term is URL-encoded with the charset named by text09, which also decodes the
            // response; a space in the term is sent as "+".
            URL url = new URL(baseUrl + "/search?term=" + URLEncoder.encode(searchString, LocalizedStrings.getInstance().text09) + "&entity=musicTrack&limit=" + limit);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod(LocalizedStrings.getInstance().text06);
            // Only the connect phase is bounded, at 10 seconds; no read timeout is set here.
            urlConnection.setConnectTimeout(10000);

            int resp = urlConnection.getResponseCode();
            msg += "  resp: " + resp;
            if (resp == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), LocalizedStrings.getInstance().text09));
                StringBuilder stringBuilder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                String resultString = stringBuilder.toString();

                JSONObject root = new JSONObject(resultString);

                // A missing "results" key, or a missing field in any entry, throws JSONException,
                // which the catch turns into message text; entries already added are kept.
                JSONArray responseData = root.getJSONArray("results");

                for (int i = 0; i < responseData.length(); i++) {

                    JSONObject current = responseData.getJSONObject(i);
                    String artist = current.getString("artistName");
                    String album = current.getString("collectionName");
                    String name = current.getString("trackName");
                    String genre = current.getString("primaryGenreName");
                    String artworkUrl100 = current.getString("artworkUrl100");
                    // Asks for a larger image by rewriting the size segment, so
                    // ".../100x100bb.jpg" becomes ".../500x500bb.jpg".
                    artworkUrl100 = artworkUrl100.replace("100x100", "500x500");

                    if (!artworkUrl100.isEmpty()) {
                        result.add(new SearchResult(artist, album, name, genre, artworkUrl100));
                    }
                }
            }

        } catch (Exception e) {
            msg += e.getMessage();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // errors while closing are ignored
            }
        }
        // Every empty outcome is reported, whether it came from an error, a non-200 status or zero
        // matches.
        if (result.isEmpty())
            PathBuilder.report(127, msg);
        return result;
    }

    /**
     * The artwork bitmap is transient, so it is skipped on serialization and is null after
     * deserialization; the constructor leaves it null as well.
     */
    public static class SearchResult implements Serializable {

        public transient Bitmap artwork;
        public String artistName;
        public String albumName;
        public String trackName;
        public String genre;
        public String artworkUrl;


        public SearchResult(String artistName, String albumName, String trackName, String genre, String artworkUrl100) {
            this.artistName = artistName;
            this.albumName = albumName;
            this.trackName = trackName;
            this.genre = genre;
            this.artworkUrl = artworkUrl100;
        }
    }

}
