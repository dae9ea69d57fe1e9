/*
 * Looks up a song's lyrics in two HTTP steps. First it runs a JSON search on the API host, then it
 * downloads the chosen song page and scans its HTML byte by byte for the lyrics block. The
 * connection is kept in the inherited connection field, so LyricsDialog can disconnect it from
 * another thread. Each call closes any earlier connection first and closes its own in finally. The
 * result is the lyrics text, an empty string when nothing usable was found or a failure was
 * logged, or the marker "unhe" when the host could not be resolved; LyricsFetchTask turns that
 * marker into a no-connection message.
 */
package app.lyrics;

import java.io.InputStream;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.media.ui.AppConstants;
import app.locale.strings.HttpConnection;

public class GeniusLyricsSource extends LyricsSource {
    /** The search API host; a test points it at a local stand-in (stubs.servers.LyricsServer). */
    public static String baseUrl = "https://api.genius.com";
    public GeniusLyricsSource() {
    }
    /**
     * The query is the title and artist joined by one space and URL-encoded as UTF-8, so "Hello"
     * and "Adele" become q=Hello+Adele. The whole method does blocking network I/O, so it must run
     * off the UI thread, as it does under LyricsFetchTask.
     */
    @Override
    public String fetchLyrics(String title, String artist) {
        // Stays empty unless the song page yields at least two bytes of lyrics, and callers read
        // "" as not found.
        String resultLyrics = "";
        // This instance is reused for every search, so a connection left from an earlier call is
        // closed before the field is replaced.
        if (connection != null) {
            connection.disconnect();
        }
        try {
            // One connection object serves both requests below. Because it sits in the shared
            // field, an outside disconnect reaches whichever request is running.
            connection = HttpConnection.getInstance(40000, 50000);
            connection.open(new HttpConnection.RequestConfig(1, baseUrl + "/search?q=" + URLEncoder.encode(title + " " + artist, "UTF-8") + "&access_token=YOUR_GENIUS_ACCESS_TOKEN"));
            connection.connect();
            String songUrl = null;
            String responseText = connection.getResponseBody();
            // A null body skips the search parsing, so songUrl stays null and the method returns
            // "".
            if (responseText != null) {
                // A missing key makes these getters throw, which lands in the generic catch and
                // leaves the result "".
                JSONObject jsonResp = new JSONObject(responseText);
                JSONObject response = jsonResp.getJSONObject("response");
                JSONArray hits = response.getJSONArray("hits");
                // Picks the first hit whose full_title contains the requested title, ignoring
                // case, and whose lyrics_state is "complete"; title "hello" matches "Hello by
                // Adele". A title match that is not complete is passed over and the scan goes on.
                // The artist plays no part in choosing the hit.
                for (int i = 0; i < hits.length(); i++) {
                    JSONObject hit = hits.getJSONObject(i);
                    JSONObject result = hit.getJSONObject("result");
                    String fullTitle = result.getString("full_title");
                    if (fullTitle.toLowerCase().contains(title.toLowerCase())) {
                        String lyricsState = result.getString("lyrics_state");
                        if (lyricsState.equals("complete")) {
                            songUrl = result.getString("url");
                            break;
                        }
                    }
                }
            }
            // Only a matched hit leads to the second request. The first request is disconnected
            // before the same object is reopened on the song page URL.
            if (songUrl != null) {
                connection.disconnect();
                connection.open(new HttpConnection.RequestConfig(1, songUrl));
                connection.connect();
                // A null stream skips the scan and leaves the result "".
                InputStream inputStream = connection.getInputStream();
                if (inputStream != null) {
                    // Caps the lyrics at the buffer size; once pos reaches the end, the copy loop
                    // stops and the rest of the page is dropped.
                    byte[] buffer = new byte[50000];
                    int b;
                    int pos = 0;
                    // Copies the text inside <div class="lyrics">, turning <br> into newlines and stopping at </p or </d
                    while ((b = inputStream.read()) != -1) {
                        // Each nested level reads one more byte and compares it with the next
                        // character of the opening marker named above. A mismatch at any depth
                        // drops back to the outer loop, which carries on with the byte after the
                        // one that failed.
                        if (b == 60) {
                           b = inputStream.read();
                           if (b == 100) {
                               b = inputStream.read();
                               if (b == 105) {
                                   b = inputStream.read();
                                   if (b == 118) {
                                       b = inputStream.read();
                                       if (b == 32) {
                                           b = inputStream.read();
                                           if (b == 99) {
                                               b = inputStream.read();
                                               if (b == 108) {
                                                   b = inputStream.read();
                                                   if (b == 97) {
                                                       b = inputStream.read();
                                                       if (b == 115) {
                                                           b = inputStream.read();
                                                           if (b == 115) {
                                                               b = inputStream.read();
                                                               if (b == 61) {
                                                                   b = inputStream.read();
                                                                   if (b == 34) {
                                                                       b = inputStream.read();
                                                                       if (b == 108) {
                                                                           b = inputStream.read();
                                                                           if (b == 121) {
                                                                               b = inputStream.read();
                                                                               if (b == 114) {
                                                                                   b = inputStream.read();
                                                                                   if (b == 105) {
                                                                                       b = inputStream.read();
                                                                                       if (b == 99) {
                                                                                           b = inputStream.read();
                                                                                           if (b == 115) {
                                                                                               b = inputStream.read();
                                                                                               if (b == 34) {
                                                                                                   b = inputStream.read();
                                                                                                   if (b == 62) {
                                                                                                       // Inside the block, plain bytes are copied and tags
                                                                                                       // are consumed. This loop ends at end of stream, at
                                                                                                       // a closing tag whose name starts with p or d, or
                                                                                                       // when the buffer is full.
                                                                                                       while ((b = inputStream.read()) != -1) {
                                                                                                           if (b == 60) {
                                                                                                               b = inputStream.read();
                                                                                                               // A tag starting with b counts as a line break: the
                                                                                                               // next two bytes are skipped without being checked,
                                                                                                               // and one newline byte is stored.
                                                                                                               if (b == 98) {
                                                                                                                   b = inputStream.read();
                                                                                                                   b = inputStream.read();
                                                                                                                   // Stops the scan instead of writing past the buffer.
                                                                                                                   if (pos >= buffer.length) {
                                                                                                                       break;
                                                                                                                   }
                                                                                                                   buffer[pos] = 10;
                                                                                                                   ++pos;
                                                                                                               } else if (b == 47) {
                                                                                                                   b = inputStream.read();
                                                                                                                   if (b == 112 || b == 100) {
                                                                                                                       break;
                                                                                                                   }
                                                                                                                   // The -1 test ends the skip at end of stream;
                                                                                                                   // without it read() would keep returning -1 and the
                                                                                                                   // loop would never stop.
                                                                                                                   while (b != 62 && b != -1) {
                                                                                                                       b = inputStream.read();
                                                                                                                   }
                                                                                                               } else {
                                                                                                                   // Any other tag is skipped up to its end bracket, so
                                                                                                                   // its name and attributes never reach the output.
                                                                                                                   while (b != 62 && b != -1) {
                                                                                                                       b = inputStream.read();
                                                                                                                   }
                                                                                                               }
                                                                                                           } else {
                                                                                                               if (pos >= buffer.length) {
                                                                                                                   break;
                                                                                                               }
                                                                                                               // Bytes are stored raw, so HTML entities stay as
                                                                                                               // written. Multi-byte characters are only rebuilt
                                                                                                               // when the buffer is decoded below.
                                                                                                               buffer[pos] = (byte) b;
                                                                                                               ++pos;
                                                                                                           }
                                                                                                       }
                                                                                                   }
                                                                                               }
                                                                                           }
                                                                                       }
                                                                                   }
                                                                               }
                                                                           }
                                                                       }
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }
                                               }
                                           }
                                       }
                                   }
                               }
                           }
                       }
                    }
                    // Needs pos of at least 2. A block holding only one line break gives pos 1,
                    // and the result stays "".
                    if (pos - 1 > 0) {
                        // Copies exactly pos bytes so the unused tail of the buffer is not
                        // decoded.
                        byte[] lyricsBuffer = new byte[pos];
                        System.arraycopy(buffer, 0, lyricsBuffer, 0, pos);
                        // Decodes with the charset name held by AppConstants, not with any charset
                        // the response declares.
                        resultLyrics = new String(lyricsBuffer, AppConstants.getInstance().charsetName);
                    }
                }
            }
        } catch (UnknownHostException e) {
            // "unhe" tells the caller that the host could not be reached
            resultLyrics = "unhe";
        } catch (Exception e) {
            // Every other failure is only logged, and the method returns "".
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is also closed after the "unhe" result is set.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultLyrics;
    }
}
