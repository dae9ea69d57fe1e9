/*
 * Fetches lyrics for an artist and song by scraping two HTML pages over HTTP. The first matching
 * lyrics link on a search page gives a song path, and the lyric spans on that song's page are
 * concatenated into the result. Both pages are read one byte at a time from the stream of the
 * inherited connection field. That connection is reopened between the two requests and carries the
 * search response's cookies to the second one. An unresolvable host yields a marker string, other
 * failures an empty string, and the connection is disconnected on every exit.
 */
package app.lyrics;

import app.locale.strings.HttpConnection;
import app.media.ui.AppConstants;
import java.io.InputStream;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class LyricsSearcher extends LyricsSource {
	/** The lyrics host; a test points it at a local stand-in (stubs.servers.LyricsServer). */
	public static String baseUrl = "https://www.musixmatch.com";


	/**
	 * Returns the empty string when no link or no lyric text is found.
	 */
	@Override
	public String fetchLyrics(String artistName, String songname) {
		String lyrics = "";

		// The connection field may still be open from an earlier call, so it is dropped before
		// being replaced.
		if (connection != null)
			connection.disconnect();

		try {

			// Artist and title are joined with one space and URL-encoded as a single search term.
			String search = artistName+" "+songname;
			connection = HttpConnection.getInstance(40000, 50000);
			connection.open(new HttpConnection.RequestConfig(1, baseUrl + "/search/" + URLEncoder.encode(search, AppConstants.getInstance().charsetName)));

			connection.connect();
			InputStream in = connection.getInputStream();
			String songParam = null;
			if (in != null) {
				int byteRead = 0;
				int index = 0;
				int totalRead = 0;
				int charRead = 0;

				byte[] Byte = new byte[1000];

				// look for the first link of the form <a href="/lyrics/...">
				while ((byteRead = in.read()) != -1) {

					// Each comparison consumes a byte from the stream, so after a mismatch
					// scanning resumes past the bytes already read rather than rechecking them.
					if (((byteRead == 60) && (in.read() == 97) && (in.read() == 32) && (in.read() == 104) && (in.read() == 114) && (in.read() == 101) && (in.read() == 102) && (in.read() == 61) && (in.read() == 34) && (in.read() == 47) && (in.read() == 108)
							&& (in.read() == 121) && (in.read() == 114) && (in.read() == 105) && (in.read() == 99) && (in.read() == 115) && (in.read() == 47))) {

						while (((charRead = in.read()) != 34) && (charRead != -1)) {
							// Bytes beyond the buffer's capacity are discarded, but reading
							// continues to the terminating byte so the rest of the stream stays
							// aligned.
							if (index < Byte.length) {
								Byte[index] = (byte) charRead;
								index++;
							}
						}

						// Since totalRead is index minus one, a captured path of a single byte is
						// treated as not found.
						totalRead = index - 1;
						if (totalRead > 0) {
							byte[] data = new byte[index];
							System.arraycopy(Byte, 0, data, 0, index);
							songParam = new String(data, AppConstants.getInstance().charsetName);
						}
						try {
							// Closing the stream here ends the search page read once the first
							// link is captured.
							in.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
					}

				}
			}

			if (songParam != null) {

				// Cookies from the search response are copied before disconnecting and replayed on
				// the lyrics request.
				ArrayList<HttpConnection.CookieRecord> cookies = connection.getCookies();
				connection.disconnect();

				connection.open(new HttpConnection.RequestConfig(1, baseUrl + "/lyrics/" + songParam));
				connection.setCookies(cookies);
				connection.connect();
				in = connection.getInputStream();
				int index = 0;
				int totalRead = 0;

				byte[] Byte = new byte[50000];
				if (in != null) {

					// collect the text of every span with class lyrics__content__ok, __warning or __error
					while (true) {

						int charRead = in.read();

						if (charRead == -1)
							break;
						if (charRead == 115) {
							if (in.read() == 112 && in.read() == 97 && in.read() == 110 && in.read() == 32 && in.read() == 99 && in.read() == 108 && in.read() == 97 && in.read() == 115 && in.read() == 115
									&& in.read() == 61 && in.read() == 34 && in.read() == 108 && in.read() == 121 && in.read() == 114 && in.read() == 105 && in.read() == 99 && in.read() == 115
									&& in.read() == 95 && in.read() == 95 && in.read() == 99 && in.read() == 111 && in.read() == 110 && in.read() == 116 && in.read() == 101 && in.read() == 110
									&& in.read() == 116 && in.read() == 95 && in.read() == 95) {
								charRead = in.read();
								if ((charRead == 111 && in.read() == 107) || (charRead == 119 && in.read() == 97 && in.read() == 114 && in.read() == 110 && in.read() == 105 && in.read() == 110 && in.read() == 103)
										|| (charRead == 101 && in.read() == 114 && in.read() == 114 && in.read() == 111 && in.read() == 114)) {
									if ((in.read() == 34) && (in.read() == 62)) {
										// Text from every matching span is appended to one buffer
										// with no separator, up to its capacity.
										while (((charRead = in.read()) != 60) && (charRead != -1)) {
											if (index < Byte.length) {
												Byte[index] = (byte) charRead;
												index++;
											}
										}
									}

								}

							}

						}
					}
					totalRead = index - 1;

					if (totalRead > 0) {
						byte[] data = new byte[index];
						System.arraycopy(Byte, 0, data, 0, index);
						lyrics = new String(data, AppConstants.getInstance().charsetName);

					}

				}

			}
		} catch (UnknownHostException e) {
			// An unresolvable host is reported with this marker, distinguishing it from an empty
			// result.
			lyrics = "unhe";
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return lyrics;
	}
}
