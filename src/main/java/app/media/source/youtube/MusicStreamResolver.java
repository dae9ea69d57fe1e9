/*
 * Resolves a playable stream address for a remote track: fetchPageSource requests the track's page
 * over the inherited connection and scans it for markers. Those markers can end the run at once
 * with an address, a status message or a marker. Otherwise the page's scripts are cached and the
 * page is rewritten to point at local files. When fetchPageSource returns null, resolve posts a
 * WebViewLoadTask to the main thread and waits on this object's monitor until WebPageLoader's page
 * client calls notify or 30 seconds pass. Meanwhile the console client feeds addresses into
 * applyUrl. The fields result, pageBody, log2 and cacheDir are shared by all these steps, and the
 * inherited done flag is polled throughout to abandon work; isValidLink and openDirectConnection
 * separately probe a direct link's content length.
 */
package app.media.source.youtube;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.media.ui.AppConstants;
import app.media.ui.NetworkState;
import app.media.ui.PageClientBase;
import app.media.info.MediaTrack;
import app.media.info.RemoteTrack;
import app.locale.strings.HttpConnection;
import app.locale.strings.LocalizedStrings;
import org.brotli.dec.BrotliInputStream;
import net.galriren.RemoteReporter;
import app.localserver.MediaServer;
import common.text.PathBuilder;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.StringDecryptor;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

// Fetches a web page for each video identifier, in order to extract a media stream URL.
public final class MusicStreamResolver extends BaseWebFetcher
{
    public MediaServer extractor;
    /**
     * Root folder for cached page files, filled lazily in resolve from the app's external files
     * directory plus keys.cacheRoot and used as the prefix of every local path built below.
     */
    public String cacheDir;

    /**
     * Appended to result whenever work is abandoned because done is set; resolve treats a result
     * equal to or containing it as a cancelled run and answers okMessage for tracks without a
     * display name.
     */
    public final String errorSuffix = StringDecryptor.getInstance().decrypt("TogFMQwVL5hVY1gBb9ACcABSaM1DDNwUcZ0FA5hCRkQGL01U");
    /**
     * Returned by fetchPageSource when a read fails with a message containing "bsdf"; resolve
     * compares the result by reference against this same field and then retries once.
     */
    public final String brotliMarker = StringDecryptor.getInstance().decrypt("WsgRcRwBH9BXdlVXbdlCfABSBhVDDNQUPcERAxkCBplHJkFV");
    /**
     * Returned by fetchPageSource after the second request has already written the stream address
     * into track.remoteUrl.
     */
    public final String retryMarker = StringDecryptor.getInstance().decrypt("BtAFfFABExUWNgQXbtwXXABSdYFVDNgWNUxFA9EAIlgFcxwB");

    public LocalizedStrings settings;
    public ResolverConfig keys;

    public final String tag = MusicStreamResolver.class.getSimpleName();
    /**
     * Outcome of the current run, shared with the WebView callbacks: null means no error so far,
     * otherwise it holds an error text, a status message or an address. resolve resets it at the
     * start of each run.
     */
    public String result = null;

    public WebPageLoader webLoader;               // Loads Web Pages
    /**
     * Kept after fetchPageSource returns so onPageFinished can report its length and whether it
     * still mentions keys.fileName.
     */
    public String pageBody;              // Page source fetched for the track
    public String debugInfo = null;
    /**
     * Step-by-step trace of one run, built in resolve and fetchPageSource and written to log only
     * for tracks without a display name.
     */
    public String log2 = null;
    public boolean ready = true;
    /**
     * Also picks the header value that fetchPageSource and saveScriptFile send: searchPrefix while
     * true, searchSuffix once the retry has happened.
     */
    public boolean retryAllowed = true;   // Brotli retry only allowed once

    // Scrapes the web server for a link to the Stream file
    public MusicStreamResolver(YTS.Strings source)
    {
        super(source, 1);
        StringDecryptor.getInstance().decrypt("F9gFJYgVRkhVLsgUbtACLNBSdM1WDNwVeF0EAxkCB51GUxgW"); // result unused
        // settings has to be assigned before ResolverConfig is built, because ResolverConfig's
        // field initializers read settings.text12, text29, text30 and text31 through the outer
        // instance.
        settings = LocalizedStrings.getInstance();
        keys = new ResolverConfig();
    }

    @Override
    public void close()
    {
        // The base fetcher is closed first. After that the WebView session is reset, but only if a
        // page load is still running, so an idle WebView is left alone.
        super.close();
        if (webLoader != null)
        {
            if (webLoader.loading)
                webLoader.resetSession();
        }
    }

    @Override
    public String resolve(RemoteTrack track)
    {
        // Per-run state is reset here; done is the inherited cancellation flag that every step
        // below checks.
        done = false;
        track.sortKey = AppConstants.getInstance().webmExtension;
        result = null;
        debugInfo = null;
        log2 = StringDecryptor.getInstance().decrypt("DtgSLElBRgkDchVAbpgXfABSMJQXDNgUZp0RAxUASU1GOgVA");
        long time1 = System.currentTimeMillis();
        // cacheDir is computed once and then reused by later runs on the same resolver.
        if (cacheDir == null)
            cacheDir = RingtoneApplication.instance.getExternalFilesDir(null).getAbsolutePath() + keys.cacheRoot;

        // Freshness check: if the cached main script under the temp folder is younger than one
        // hour (60000 * 60 = 3,600,000 ms), scripts are not downloaded again. For example, a file
        // written 20 minutes ago gives 1,200,000 < 3,600,000, so fetchPageNeeded becomes false.
        boolean fetchPageNeeded = true;
        File tempDir = new File(cacheDir + keys.tempDir);
        if (tempDir.exists() && tempDir.isDirectory()) {
            File clipFile = new File(tempDir, keys.fileName);
            if (clipFile.exists()) {
                if (System.currentTimeMillis() - clipFile.lastModified() < 60000 * 60)
                    fetchPageNeeded = false;
            }
        }
        log2 = PathBuilder.join(new StringBuilder(), log2, "SclRXdlUUghDQ5FUb1gCKpESLl1XDNgWLMEFAZBACl1TOsFA");
        // fetchPageSource returns null when the page was prepared for local loading, and a
        // finished answer otherwise.
        result = fetchPageSource(track, fetchPageNeeded);
        log2 += StringDecryptor.getInstance().decrypt("T01SXt1UGhhDP0FXb9ADeABSJVgXDNAVNI0QAhkCRsVGZ9lB") + (result == null ? "good)" : "error)");
        // File URI built from the cache folder and keys.cacheSuffix; WebViewLoadTask receives it
        // together with this resolver and the track.
        final String fetchUrl = AppConstants.getInstance().fileUriPrefix + cacheDir + keys.cacheSuffix;

        long time2 = System.currentTimeMillis() - time1;
        if (result != null)
        {
            // This is a reference comparison, so only the exact brotliMarker object returned by
            // fetchPageSource matches. The retry runs resolve again with retryAllowed false, which
            // switches the request headers to searchSuffix. A second failure of the same kind is
            // returned as is.
            if (result == brotliMarker)
            {
                if (retryAllowed)
                {
                    retryAllowed = false;
                    return resolve(track);
                }
                else
                {
                    log.append("Abnormal brotly failed");
                    return result;
                }
            }
            else if (result == source.noConnectionMessage)
            {
                // Clearing the temp folder also removes the file that the one-hour freshness check
                // looks at, so the next run downloads the scripts again.
                clearDirectory(cacheDir + keys.tempDir);
                return result;
            }
            else if (result == source.timeoutMessage)
            {
                log.append(result).append(" ").append(track.data);
                clearDirectory(cacheDir + keys.tempDir);
                return source.timeoutMessage;
            }
        }
        else
        {
            final Activity activity = RingtoneApplication.instance.activity;
            log2 = PathBuilder.join(new StringBuilder(), log2, "UgVQddgULxxXNgAVbt1DXsESIhlDDNwWQFxEAthCItgHLYFA");
            log2 = PathBuilder.join(new StringBuilder(), log2, "GxlFOQlBF1kXc1wAb9AWPNBSdMgCDNwBbZxRAtEUTUlGOo1V");
            // WebView work must run on the main thread. With an activity the task runs on its UI
            // thread; without one it is posted to the main looper after 100 ms.
            final WebViewLoadTask parser = new WebViewLoadTask(this, track, fetchUrl);
            if (activity != null)
                activity.runOnUiThread(parser);
            else
                new Handler(Looper.getMainLooper()).postDelayed(parser, 100);

            result = result;
            log2 = PathBuilder.join(new StringBuilder(), log2, "DhFEZJVVLdBXf91VbtFXXsESPVFWDNwVPIUEA1BBRwAHb51B");
            // onPageFinished calls notify on this same object. wait gives up after 30 seconds, and
            // resolve then continues with whatever result holds. Only an exception from wait, such
            // as an interrupt, takes the catch branch that marks the result as failed.
            if (result == null) // Wait for the page loader to finish
            {
                synchronized (MusicStreamResolver.this)
                {
                    try
                    {
                        MusicStreamResolver.this.wait(30000);
                    }
                    catch (Exception e)
                    {
                        if (result == null)
                        {
                            result = StringDecryptor.getInstance().decrypt(
                                    "VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
                        }
                        result += errorSuffix;
                        clearDirectory(cacheDir + keys.tempDir);
                    }
                }
            }
            log2 = PathBuilder.join(new StringBuilder(), log2, "CZFEXR1BL9xVfpVUb1lXIBBSNhlXDNwULo0QA1kCF11TJs1V");
            // The session reset is posted to the main looper 50 ms later because WebView methods
            // belong on the main thread, not on the thread that ran the wait.
            if (webLoader != null)
            {
                log2 = PathBuilder.join(new StringBuilder(), log2, "Ht1FWFFBUghCK8QAbxAUcsESPN1DDNwVbRkQA5xVRsFTZ5QA");
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        webLoader.resetSession();
                    }
                }, 50);
            }
        }

        long time3 = System.currentTimeMillis() - time1;
        // Deletes the temp folder's direct entries and the folder itself once the result is known.
        clearDirectory(cacheDir + keys.tempDir);

        // Tracks without a display name get diagnostic handling. A cancelled run, whose result
        // carries errorSuffix, reports okMessage; anything else is logged in full with timings,
        // the trace and the network state.
        if (track.getDisplayName() == null)
        {
            if (result != null && (result == errorSuffix || result.contains(errorSuffix)))
                return source.okMessage;
            else
            {
                log.append(track.data).append("   | ").append(result).append(" |   ").append(track.getDisplayName()).append("  |  ");
                PathBuilder.appendAll(log, debugInfo, "  |  ", "start time: ");
                log.append(time2).append("      end time: ").append(time3).append("   |   ").append(log2).append("   |   ").append(new NetworkState().describe());
                // time2 is the time until fetchPageSource returned and time3 is the total, so
                // their difference is the WebView phase. For example, time2 = 4,000 and time3 =
                // 34,500 gives 30,500 ≥ 30,000, which returns uriFailMessage and matches the wait
                // having timed out.
                if ((time3 - time2)  >= 30000)
                    return source.uriFailMessage;
                else
                    return result;
            }
        }
        else
            return result;
    }

    @Override
    public boolean isValidLink(RemoteTrack track)
    {
        // The direct link is checked only when the display name contains settings.text12 and
        // openDirectConnection reports a body longer than 2000 bytes; openDirectConnection may
        // already have rewritten track.remoteUrl. Once past this gate the method returns true even
        // if the follow-up requests fail.
        if (track.getDisplayName().contains(LocalizedStrings.getInstance().text12) && openDirectConnection(track))
        {
            HttpURLConnection c = null;
            try
            {
                c = (HttpURLConnection) new URL(track.remoteUrl).openConnection();
                c.addRequestProperty(LocalizedStrings.getInstance().text14, LocalizedStrings.getInstance().getUserAgent());
                String key = LocalizedStrings.getInstance().text19;
                // The length header named settings.text19 is looked up as given, and again in
                // lower case if it is absent.
                String fieldText = c.getHeaderField(key);
                if (fieldText == null)
                    fieldText = c.getHeaderField(key.toLowerCase());
                c.getResponseCode();

                // A missing header makes parseLong throw, which lands in the outer catch; the
                // method still returns true.
                long responseLength = Long.parseLong(fieldText);
                // Only a reported length of exactly 10,000,000 triggers the second request. The
                // link with keys.fullBase removed is queried for its own length, and keys.fullBase
                // in the track URL is then replaced by keys.host followed by that length minus
                // one; a length of 4,500,000 appends 4499999.
                if (responseLength == 10000000)
                {
                    String newUrl = track.remoteUrl.replace(keys.fullBase, "");
                    try // Cleanup previous connection
                    {
                        c.getInputStream().close();
                    }
                    catch (Exception e) {}
                    try
                    {
                        c.disconnect();
                    }
                    catch (Exception e) {}

                    try
                    {
                        c = (HttpURLConnection) new URL(newUrl).openConnection();
                        c.addRequestProperty(LocalizedStrings.getInstance().text14, LocalizedStrings.getInstance().getUserAgent());

                        key = LocalizedStrings.getInstance().text19;
                        fieldText = c.getHeaderField(key);
                        if (fieldText == null)
                            fieldText = c.getHeaderField(key.toLowerCase());
                        c.getResponseCode();
                        long contentLength = Long.parseLong(fieldText);

                        track.remoteUrl = track.remoteUrl.replace(keys.fullBase, keys.host + (contentLength - 1));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The connection is closed whether or not the probes succeeded, and failures while
                // closing are ignored.
                if (c != null)
                {
                    try
                    {
                        c.getInputStream().close();
                    }
                    catch (Exception e) {}
                    try
                    {
                        c.disconnect();
                    }
                    catch (Exception e) {}
                }
            }
            return true;
        }
        return false;
    }

    // Reads the content length of the direct link, retrying while it is small
    public final boolean openDirectConnection(RemoteTrack track)
    {
        HttpURLConnection c = null;
        // contentLength keeps the last successfully parsed value across attempts; the result is
        // true only if it ends above 2000.
        long contentLength = 0;
        String reply = "";
        InputStream stream = null;
        // Counts attempts; 30 is the cap for both the short-reply loop and the parse retries.
        int attempt = 0;

        while (true)
        {
            attempt++;
            try
            {
                c = (HttpURLConnection) new URL(track.remoteUrl).openConnection();
                c.addRequestProperty(LocalizedStrings.getInstance().text14, LocalizedStrings.getInstance().getUserAgent());
                String key = LocalizedStrings.getInstance().text19;
                String fieldText = c.getHeaderField(key);
                if (fieldText == null)
                    fieldText = c.getHeaderField(key.toLowerCase());
                try
                {
                    // reply only collects status details for the error report sent from the catch
                    // block. Failures here are ignored so they do not stop the length check.
                    reply = StringDecryptor.getInstance().decrypt("IdlSbB1BChUDehVVbp1XWoESJh1WDNAVKcETAtRVVwlFPYFV") + c.getResponseCode()
                            + StringDecryptor.getInstance().decrypt("GpFFXVFVUsBXbhgUbxwCINBSYkVDDNQBQV0FAhUVJ5gHcZVB") + c.getResponseMessage()
                        + StringDecryptor.getInstance().decrypt("UwwEeBFUKh0XQp1BbtADINBSNdgXDNgVMYUTAhxCFplFatgU");
                }
                catch (Exception e) {}

                // Direct connect -- read the content-length header
                Exception parseError = null;
                try
                {
                    contentLength = Long.parseLong(fieldText);
                }
                catch (Exception e)
                {
                    parseError = e;
                }

                if (parseError == null)
                {
                    reply = reply + StringDecryptor.getInstance().decrypt("C11ReZ1BC1UCc9wBbpwDXMBSPlFWDNwUPYhFA9EAD1lFI4lA") + contentLength
                            + StringDecryptor.getInstance().decrypt("UwwEeBFUKh0XQp1BbtADINBSNdgXDNgVMYUTAhxCFplFatgU");

                    // The stream is wrapped by openDecodedStream so that a compressed short reply
                    // is still read as text.
                    stream = openDecodedStream(c, stream);

                    if (contentLength < 2000) // A short reply is read as text into the track's URL
                    {
                        String errorMessage = "";
                        while (true)
                        {
                            // The body is read byte by byte, each byte becoming one char, until
                            // end of stream.
                            int nextInt = stream.read();
                            if (nextInt < 0)
                                break;
                            errorMessage += (char)nextInt;
                        }
                        // The next pass of the outer loop opens this new text as the address, so a
                        // chain of short replies is followed for up to 30 attempts.
                        track.remoteUrl = errorMessage;
                        try
                        {
                            stream.close();
                        }
                        catch (Exception e) {}
                    }
                }
                else
                {
                    // Normal retry
                    synchronized (MusicStreamResolver.this)
                    {
                        try
                        {
                            MusicStreamResolver.this.wait(1000);
                        }
                        catch (Exception e) {}
                    }
                    // After the 30th unparsable length the parse error is rethrown to the catch
                    // below, which reports it and ends the loop.
                    if (attempt >= 30)
                        throw parseError;
                }
            }
            catch (Exception e)
            {
                try
                {
                    stream.close();
                    stream = null;
                }
                catch (Exception e1) {}

                // The failure is reported with category 79, the exception, the collected reply
                // text, the attempt number and the display name, and then the loop stops.
                RemoteReporter reporter = new RemoteReporter();
                reporter.report(79, e.getClass().getSimpleName() + " : " + e.getMessage() + "\n" + reply + "    " + attempt
                        + "    track.getDirectUri() " + track.getDisplayName());
                break;
            }
            finally
            {
                // The connection is disconnected here only when a stream was opened; an attempt
                // that failed to parse opens a fresh connection on the next pass.
                if (stream != null)
                {
                    try
                    {
                        stream.close();
                    }
                    catch (Exception e) {}
                    try
                    {
                        c.disconnect();
                    }
                    catch (Exception e) {}
                }
            }

            // Example: a 1,500-byte reply on attempt 3 loops again, while a 5,000,000-byte reply
            // breaks and returns true. A length of exactly 2000 neither loops nor counts as valid.
            if (contentLength < 2000 && attempt < 30)
            {
                reply = null;
                continue;
            }
            break;
        }
        return contentLength > 2000;
    }

    // Wraps the response stream according to its content encoding
    public final InputStream openDecodedStream(HttpURLConnection c, InputStream stream) throws Exception
    {
        // The decoder is chosen from the header named settings.text32. A match with
        // settings.text31 gives a Brotli stream and settings.text30 a gzip stream; anything else,
        // or a missing header, gives the raw stream.
        String key = LocalizedStrings.getInstance().text32;
        String fieldText = c.getHeaderField(key);
        if (fieldText == null)
            fieldText = c.getHeaderField(key.toLowerCase());
        if (fieldText != null && fieldText.equals(LocalizedStrings.getInstance().text31))
            return new BrotliInputStream(c.getInputStream());
        else if (fieldText != null && fieldText.equals(LocalizedStrings.getInstance().text30))
            return new GZIPInputStream(c.getInputStream());
        else
            return c.getInputStream();
    }

    // Scrape the web page and prepare it for local loading
    public final String fetchPageSource(RemoteTrack track, boolean fetchPageNeeded)
    {
        BufferedReader reader = null;
        InputStream stream = null;
        // pageBody is cleared so that a failed fetch never leaves the previous page behind for
        // onPageFinished or for the checks below.
        pageBody = null;

        try
        {
            int attempt = 0;
            // Up to 15 request attempts, 500 ms apart, and a success breaks out at once. Each
            // attempt first checks done, so cancellation also ends the retries.
            while (true)
            {
                attempt++;
                try
                {
                    if (done)
                    {
                        if (result == null)
                            result = StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
                        return result = result + errorSuffix;
                    }
                    // The request to track.getData() and its headers are set again on every
                    // attempt, after the catch has closed the connection.
                    connection.addRequestConfig(new HttpConnection.RequestConfig(1, track.getData()));
                    connection.addHeader(settings.text18.toLowerCase(), keys.apiKey);
                    // searchPrefix is sent on the first run and searchSuffix after the brotli
                    // retry in resolve.
                    connection.addHeader(settings.text20.toLowerCase(), retryAllowed ? keys.searchPrefix : keys.searchSuffix);
                    connection.addHeader(settings.text21.toLowerCase(), keys.agentHeader);
                    connection.addHeader(keys.typeHeader, keys.versionHeader);
                    connection.addHeader(keys.refererHeader, "1");
                    connection.addHeader(settings.text14.toLowerCase(), settings.getUserAgent());

                    connection.setBody(null);
                    connection.execute();
                    break;
                }
                catch (Exception e)
                {
                    connection.close();
                    // Connection errors are mapped to status messages only on the 14th attempt; on
                    // other attempts a failure just waits and retries. After the 15th failure the
                    // loop falls through, and a failed read from the connection ends in the outer
                    // catch.
                    if (attempt == 14)
                    {
                        if (e instanceof UnknownHostException || e instanceof SocketException)
                            return source.noConnectionMessage;
                        if (e instanceof SocketTimeoutException)
                            return source.uriFailMessage;
                    }
                    synchronized (MusicStreamResolver.this)
                    {
                        try
                        {
                            MusicStreamResolver.this.wait(500);
                        }
                        catch (Exception e1) {}
                    }
                }
                if (attempt >= 15)
                    break;
            }

            log2 += StringDecryptor.getInstance().decrypt("U8gSZJVARwkCLswAbp1CKBBSJJVVDNgAbd0QApEAG9gFdxgB")
                    + connection.getStatusCode()
                    + StringDecryptor.getInstance().decrypt("D1FEYp1BA9UCR9VXb5VXMBBSLRlDDNgUbBREApkVRglHLclU")
                    + connection.getStatusMessage()
                    + StringDecryptor.getInstance().decrypt("Us1RdZAXBtkXelVUbxACPpESJBgWDNgBIAEEAxhUHlwHaxlW");

            stream = connection.getInputStream();
            log2 += StringDecryptor.getInstance().decrypt("DhwENUFBAhkVNgQXb5lWWMBSccgXDNAAcFRQAtEBI5ATOwgB");
            reader = new BufferedReader(new InputStreamReader(stream, AppConstants.getInstance().charsetName));

            // At most 1300 lines are read. The text is kept for the local copy, while the marker
            // checks below may end the method early with a direct answer.
            StringBuilder stridePage = new StringBuilder();
            int readCounter = 0;
            int nRetries = 0;
            boolean fetchOn = true;
            boolean boolJs = true;
            while (true)
            {
                String readString = reader.readLine();
                if (readString == null || readCounter >= 1300)
                    break;
                readCounter++;
                if (nRetries < 2 && readString.contains(keys.probeMarker)) // Skip the first two probe lines
                {
                    nRetries++;
                    continue;
                }
                stridePage.append(readString).append(System.getProperty("line.separator"));

                // Marker checks run until keys.decoderMarker is seen; after that, lines are only
                // collected. Order matters: jsMarker returns errorMessage before linkMarker or
                // urlMarker are looked at on the same line.
                if (fetchOn)
                {
                    if (readString.contains(keys.decoderMarker))
                    {
                        log2 += StringDecryptor.getInstance().decrypt("WsVEKsFXKt0Xd9AVbxFUcsESANlXDNwBQdhQA1kCVgwGc1FV") + keys.decoderMarker;
                        fetchOn = false;
                    }
                    else
                    {
                        if (readString.contains(keys.jsMarker))
                        {
                            int ntPosition = readString.indexOf(keys.scriptMarker);
                            log2 += StringDecryptor.getInstance().decrypt("WsVEKsFXKt0Xd9AVbxFUcsESANlXDNwBQdhQA1kCVgwGc1FV") + keys.jsMarker;
                            if (ntPosition >= 0)
                            {
                                log2 += StringDecryptor.getInstance().decrypt("Dh1QeRQXC1kCb9QAbxAUMNBSdcVWDNQAcF0RApEBUw1TZp1U") + readString.substring(keys.scriptMarker.length() + ntPosition, readString.indexOf('\"', ntPosition + keys.scriptMarker.length()));
                            }
                            return source.errorMessage;
                        }
                        if (readString.contains(keys.linkMarker))
                        {
                            log2 += StringDecryptor.getInstance().decrypt("WsVEKsFXKt0Xd9AVbxFUcsESANlXDNwBQdhQA1kCVgwGc1FV") + keys.linkMarker;
                            return source.timeoutMessage;
                        }
                        if (readString.contains(keys.urlMarker))
                        {
                            int midPosition = readString.indexOf(keys.urlMarker);
                            // The address runs from just after keys.urlMarker to the next double
                            // quote. With marker M= and the line x M=abc"y, midPosition is 2, the
                            // cut starts at 4 and ends before the quote at 7, giving abc.
                            String useUrl = readString.substring(keys.urlMarker.length() + midPosition, readString.indexOf('\"', midPosition + keys.urlMarker.length()));
                            log2 += StringDecryptor.getInstance().decrypt("T0lQZRFBW0kDdhwBbxAXMNBSBB1DDNgUZJ0QA9hVDtlGfllA") + useUrl;
                            int ntPosition = readString.indexOf(keys.scriptMarker);
                            if (ntPosition >= 0)
                            {
                                log2 += StringDecryptor.getInstance().decrypt("Dh1QeRQXC1kCb9QAbxAUMNBSdcVWDNQAcF0RApEBUw1TZp1U") + readString.substring(keys.scriptMarker.length() + ntPosition, readString.indexOf('\"', ntPosition + keys.scriptMarker.length()));
                            }
                            return useUrl;
                        }
                    }
                }

                // Lines longer than 15,000 characters are searched for settings.text47, and the
                // quoted value after it is requested as a second address. A missing key in the
                // reply, an empty reply or an error switches this search off for the rest of the
                // page.
                if (boolJs && readString.length() > 15000)
                {
                    String key = settings.text47;
                    int jsPosition = readString.indexOf(key);
                    if (jsPosition > 0)
                    {
                        String jsCode = readString.substring(jsPosition + key.length());
                        // The value ends at the first double quote and every backslash is dropped;
                        // after the key, the text a\/b"rest gives a/b.
                        String interimUrl = jsCode.substring(0, jsCode.indexOf('\"')).replace("\\", "");

                        // Intermediate stream extraction
                        try
                        {
                            connection.close();
                        }
                        catch (Exception e) {}
                        connection.addRequestConfig(new HttpConnection.RequestConfig(1, interimUrl));
                        connection.addHeader(settings.text14.toLowerCase(), settings.getUserAgent());
                        connection.addHeader(settings.text20.toLowerCase(), retryAllowed ? keys.searchPrefix : keys.searchSuffix);
                        connection.addHeader(settings.text21.toLowerCase(), keys.agentHeader);
                        connection.addHeader("origin", settings.text50);
                        connection.addHeader(settings.text22.toLowerCase(), track.getData());
                        connection.setBody(null);
                        try
                        {
                            connection.execute();
                            String codeStr = connection.getBodyText();
                            connection.close();
                            if (codeStr == null)
                            {
                                boolJs = false;
                                continue;
                            }
                            String key2 = settings.text48;
                            int jsPosition2 = codeStr.indexOf(key2);
                            if (jsPosition2 <= 0)
                            {
                                boolJs = false;
                                continue;
                            }
                            String jsCode2 = codeStr.substring(jsPosition2 + key2.length());
                            // The second reply's text between settings.text48 and settings.text49
                            // becomes track.remoteUrl, and retryMarker tells the caller that the
                            // address is already in the track.
                            track.remoteUrl = jsCode2.substring(0, jsCode2.indexOf(settings.text49));
                        }
                        catch (UnknownHostException | SocketException e)
                        {
                            return source.noConnectionMessage;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            boolJs = false;
                            continue;
                        }
                        return retryMarker;
                    }
                }
            }
            pageBody = stridePage.toString();
            log2 += StringDecryptor.getInstance().decrypt("EhAFeRVXX8EXdtgVbZFXNtESJJQDDNgBPA0RApBUS8QHM01W") + pageBody.length() + StringDecryptor.getInstance().decrypt("Us1RdZAXBtkXelVUbxACPpESJBgWDNgBIAEEAxhUHlwHaxlW");
            // A leading literal "null" is stripped, only once and only its four characters.
            if (pageBody.startsWith("null"))
                pageBody = pageBody.substring(4);

            reader.close();
        }
        catch (Exception exception)
        {
            String errorStr = exception.getMessage();
            // An exception whose message contains "bsdf" returns brotliMarker so resolve can retry
            // with the other header value. Any other exception builds a report in result (class
            // name, message and stack trace), and execution continues to the length check below,
            // which returns that report because pageBody is still null.
            if (errorStr == null || !errorStr.contains("bsdf"))
            {
                if (result == null)
                    result = StringDecryptor.getInstance().decrypt(
                            "FtQRJAVXH1xCPYFUbtgCfsESNNAWDNQBdFRQAhEUH91FP8FU");
                String message = exception.getMessage() == null ? "NULL MESSAGE " : exception.getMessage() + "\n";
                result += "" + exception.getClass().getSimpleName() +
                        StringDecryptor.getInstance().decrypt("Ug1SWJ1BFh0CfZFUbpFUZsESKV1XDNAAat0RA1UASwVHLwwU")
                        + message;
                try // Write stack trace to string
                {
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    exception.printStackTrace(printWriter);
                    String trace = writer.toString();

                    result += trace;
                } catch (Exception e)
                {
                }
                exception.printStackTrace();
            } else
                return result = brotliMarker;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (Exception e)
                {
                }
            }
            try
            {
                connection.close();
            } catch (Exception e)
            {
            }

            // A return inside finally replaces any value the try or catch returned, so a cancelled
            // run yields result plus errorSuffix from here.
            if (done)
            {
                if (result == null)
                    result = new String();
                return result = result + errorSuffix;
            }
        }

        // The page must be at least 100,000 characters long, and must split by keys.videoMarker
        // into at least 10 blocks, before its parts are collected. For example, a 90,000-character
        // page returns the error text at once.
        if (pageBody == null || pageBody.length() < 100000)
        {
            if (result == null)
                result = StringDecryptor.getInstance().decrypt("Et1QeNVVKhBDfhFXbxlCZoESMlVWDNAURpERAxBUT8VGep1U");
            return result = PathBuilder.join(new StringBuilder(), result, "R8QRfFVUBdhDIcFXbtgXcABSKBwDDNQBaJxQAxBAT0lFfpgB");
        }
        String[] pageBlocks = pageBody.split(keys.videoMarker);
        if (pageBlocks.length < 10)
        {
            if (result == null)
                result = StringDecryptor.getInstance().decrypt("E5lQfdAVK9xWZ9FAb9FXbABSaAFWDNwVLAUEApkBB51FbtAA");
            return result = PathBuilder.join(new StringBuilder(), result, "RY1FfBwAUwUDclFXb5FDWMBSMJVDDNgWYZUTAp0VTQFTV5AA");
        }

        // Only slots 2, 3 and 7 are filled. The loop further down walks all eight and skips null
        // slots, so rewrites and downloads happen in slot order: main script, responseUrl, then
        // versionId.
        String[] substrings = new String[8];
        log2 += StringDecryptor.getInstance().decrypt("Ad1Efd1AD5RXedlBbllXPpESJdQWDNQBQVhRAxEBVUlFe1lV") + pageBlocks.length + StringDecryptor.getInstance().decrypt("S41SeRQAD1xCLsABbxlXKtESccgDDNAAMoERA1BAARFSL4VB");
        String scriptUrl = null;
        String responseUrl = null;
        String versionId = null;
        // The else-if chain means each block fills at most one slot, and each slot keeps its first
        // match. A main-script candidate runs to the block's first double quote and is kept only
        // if it ends with keys.endMarker.
        for (int i2 = 0; i2 < pageBlocks.length; i2++)
        {
            if (done)
            {
                if (result == null)
                    result = new String();
                return result = result + errorSuffix;
            }
            if (scriptUrl == null && pageBlocks[i2].contains(keys.fileName))
            {
                scriptUrl = pageBlocks[i2].substring(0, pageBlocks[i2].indexOf('"'));
                if (scriptUrl.endsWith(keys.endMarker))
                    substrings[2] = scriptUrl;
                else
                    scriptUrl = null;
            }
            else if (responseUrl == null && pageBlocks[i2].contains(keys.responseUrl))
            {
                try
                {
                    responseUrl = pageBlocks[i2].substring(0, pageBlocks[i2].indexOf('"'));
                    substrings[3] = responseUrl;
                }
                catch (Exception e)
                {
                }
            }
            else if (versionId == null && pageBlocks[i2].contains(keys.playlistKey))
            {
                try
                {
                    int idPosition = pageBlocks[i2].indexOf(keys.replaceKey);
                    // When keys.replaceKey appears after the start of the block, the value starts
                    // there; otherwise the whole block is used. Either way it is cut at the first
                    // double quote.
                    versionId = idPosition > 0 ? pageBlocks[i2].substring(idPosition) : pageBlocks[i2];
                    versionId = versionId.substring(0, versionId.indexOf('\"'));
                    substrings[7] = versionId;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        log2 = PathBuilder.join(new StringBuilder(), log2, "Us1RdZAXBtkXelVUbxACPpESJBgWDNgBIAEEAxhUHlwHaxlW");

        if (done)
        {
            if (result == null)
                result = new String();
            return result = result + errorSuffix;
        }
        // Without a fresh cache the main script must have been found. With a fresh cache a missing
        // one is tolerated, since nothing will be downloaded.
        if (fetchPageNeeded && scriptUrl == null)
        {
            if (result == null)
                result = StringDecryptor.getInstance().decrypt("HhFRMQlUDpUCbplVb1FUKBBSKN1DDNgWQp0EA5RADtgSJ4VB");
            return result = PathBuilder.join(new StringBuilder(), result, "S8wELYVXQw0CYx1UbtFWWoESJdlCDNQUMYhQAhBAWgQTM4lB");
        }

        try
        {
            stream.close();
        }
        catch (Exception e) {}
        finally
        {
            try
            {
                connection.close();
            }
            catch (Exception e) {}
        }

        for (int i2 = 0; i2 < substrings.length; i2++)
        {
            if (substrings[i2] != null)
            {
                if (done)
                {
                    if (result == null)
                        result = new String();
                    return result = result + errorSuffix;
                }
                // itemFileName is everything after the last slash, so a/b/c.js gives c.js. With no
                // slash, lastIndexOf is -1 and the whole string is kept.
                String itemFileName = substrings[i2].substring(substrings[i2].lastIndexOf('/') + 1);
                String replaceStr = substrings[i2];
                String replaceStr2 = substrings[i2];
                // A value starting with settings.text08 gets keys.replaceKey in front to form its
                // download address; any other value is downloaded as found.
                if (substrings[i2].startsWith(settings.text08))
                    replaceStr = keys.replaceKey + substrings[i2];
                // The page is rewritten twice. First the plain value becomes the bare file name.
                // Then its escaped spelling, with settings.text08 turned into a backslash-slash
                // pair and keys.replaceKey removed, becomes the escaped path of the file under
                // cacheDir and yts, the folder saveScriptFile writes to.
                pageBody = pageBody.replace(substrings[i2], itemFileName);
                if (!replaceStr2.startsWith(settings.text08))
                    replaceStr2 = replaceStr2.replace(keys.replaceKey, "");
                replaceStr2 = replaceStr2.replace(settings.text08, "\\/");
                String replacement = cacheDir.replace(settings.text08, "\\/") + "\\/yts\\/" + itemFileName;
                pageBody = pageBody.replace(replaceStr2, replacement);

                // Files are downloaded only when the cache is not fresh. A failed download is
                // retried once, and only for the main script ending in keys.fileName; other files
                // that fail are skipped silently.
                if (fetchPageNeeded)
                {
                    try
                    {
                        saveScriptFile(replaceStr, track, stream, null, null, itemFileName);
                    }
                    catch (Exception e)
                    {
                        // Retry once for the main script file
                        if (replaceStr.endsWith(keys.fileName))
                        {
                            try
                            {
                                connection.close();
                            }
                            catch (Exception e1) {}
                            try
                            {
                                saveScriptFile(replaceStr, track, stream, null, null, itemFileName);
                            }
                            catch (SocketTimeoutException e1)
                            {
                                return source.uriFailMessage;
                            }
                            catch (UnknownHostException | SocketException e1)
                            {
                                return source.noConnectionMessage;
                            }
                            catch (Exception e1)
                            {
                                log2 += StringDecryptor.getInstance().decrypt("DxFRLMVXK9BWNgVUbxQWPBBSNJlDDNQVfdURAhhASgASZ5FU") + replaceStr + StringDecryptor.getInstance().decrypt("Us1RdZAXBtkXelVUbxACPpESJBgWDNgBIAEEAxhUHlwHaxlW");
                                if (result == null)
                                    result = StringDecryptor.getInstance().decrypt(
                                            "CpFRLsFAW8RCP8FAbxgXNpESIBQCDNgAfF0RA9UBApFTYhlB");
                                Exception displayError = e1;
                                result += StringDecryptor.getInstance().decrypt(
                                        "HtlRLEAXBpkXIc1Abh1DWoESKVFVDNAVcVRQA5xCB5QHMogA")
                                        + (displayError.getMessage() == null ? "null message" : displayError.getMessage())
                                        + StringDecryptor.getInstance().decrypt(
                                        "S81FadVXR4xXb1wUblFWNpESdMlXDNgUbBkQA5RVB5FGV1VV")
                                        + displayError.getClass().getSimpleName() +
                                        StringDecryptor.getInstance().decrypt(
                                                "C11EXdFURsUWI0AXb1AXNBBSYcwDDNAVRp0EAdhAGt1SMglV") + replaceStr;
                                return result;
                            }
                        }
                    }
                    finally
                    {
                        try
                        {
                            connection.close();
                        }
                        catch (Exception e) {}
                        // On cancellation this returns errorSuffix alone, dropping any text
                        // already in result.
                        if (done)
                        {
                            if (result == null)
                                result = new String();
                            return result = errorSuffix;
                        }
                    }
                }
            }
        }

        // Local replace
        try
        {
            // The final rewrites point keys.replaceKey and keys.cleanupKey at the temp folder
            // followed by z, and replace the settings.urlScheme plus settings.urlHost prefix with
            // the file URI prefix.
            pageBody = pageBody.replace(keys.replaceKey, cacheDir + keys.tempDir + 'z');
            pageBody = pageBody.replace(keys.cleanupKey, cacheDir + keys.tempDir + 'z');
            pageBody = pageBody.replace(LocalizedStrings.getInstance().urlScheme + settings.urlHost, AppConstants.getInstance().fileUriPrefix);
        }
        catch (Exception e)
        {
            if (result == null)
                result = StringDecryptor.getInstance().decrypt(
                        "Vk1SYFAVRcRDI0FBbp1DYoESMBgDDNQVLAEEA1BUVslFOYFU");
            return result += (StringDecryptor.getInstance().decrypt(
                    "U0ARdtFXK9xWd9FUb9VDcABSYcVCDNwWdt0RA1UUS8lSOY1W"));
        }

        // Reaching this line with result still null tells resolve that the page is ready for the
        // WebView phase.
        return result;
    }

    // Downloads a script referenced by the page into the local cache
    public final String saveScriptFile(String utilitySong, MediaTrack track, InputStream stream, BufferedReader reader, PrintWriter file, String itemFileName) throws Exception
    {
        // Failures of the request, the read or the file write propagate to the caller, which
        // decides whether to retry; cancellation is reported through the return value instead.
        if (done)
        {
            if (result == null)
                result = new String();
            return result = result + errorSuffix;
        }
        connection.addRequestConfig(new HttpConnection.RequestConfig(1, utilitySong));
        connection.addHeader(settings.text18.toLowerCase(), keys.apiKey);
        connection.addHeader(settings.text20.toLowerCase(), retryAllowed ? keys.searchPrefix : keys.searchSuffix);
        connection.addHeader(settings.text21.toLowerCase(), keys.agentHeader);
        connection.addHeader(settings.text14.toLowerCase(), settings.getUserAgent());
        connection.addHeader(settings.text22.toLowerCase(), track.data);
        connection.userAgent = null;

        connection.execute();

        stream = connection.getInputStream();
        reader = new BufferedReader(new InputStreamReader(stream));
        // The file goes to cacheDir followed by yts/, and the folders are created if needed.
        // FileWriter without the append flag replaces any earlier contents.
        File tempDir = new File(PathBuilder.concat(new StringBuilder(), cacheDir, "yts/"));
        tempDir.mkdirs();
        File wFile = new File(tempDir, itemFileName);
        if (!wFile.exists())
            wFile.createNewFile();

        file = new PrintWriter(new FileWriter(wFile));
        String readString;
        do
        {
            readString = reader.readLine();
            if (readString != null)
            {
                if (done)
                {
                    if (result == null)
                        result = new String();
                    return result = result + errorSuffix;
                }
                // Only in the main script, a line containing keys.pathPattern is cut after its
                // first closing parenthesis and keys.tokenPattern is appended. A line abc(x)def
                // becomes abc(x) plus the pattern; with no parenthesis, indexOf gives -1 and only
                // the pattern remains.
                if (utilitySong.contains(keys.fileName) && readString.contains(keys.pathPattern))
                {
                    int i = readString.indexOf(')');
                    readString = readString.substring(0, i + 1) + keys.tokenPattern;
                }

                file.println(readString);
            }
        } while (readString != null);

        try
        {
            connection.close();
        }
        catch (Exception e) {}
        try
        {
            reader.close();
        }
        catch (Exception e) {}
        try
        {
            file.close();
        }
        catch (Exception e) {}
        // null means the file was written completely.
        return null;
    }

    public void clearDirectory(String dirPath)
    {
        // Each entry directly inside the folder is deleted, then the folder itself; a missing path
        // or a plain file is left untouched.
        File tempDir = new File(dirPath);
        if (tempDir.exists() && tempDir.isDirectory())
        {
            String childDirs[] = tempDir.list();
            for (int i = 0; i < childDirs.length; i++)
            {
                new File(tempDir, childDirs[i]).delete();
            }
            tempDir.delete();
        }
    }

    // Uses a WebView to run the cached page
    public final class WebPageLoader
    {
        public WebView webView = null;
        /**
         * applyUrl, onPageFinished and resetSession all clear this flag; close reads it to decide
         * whether a reset is needed.
         */
        public boolean loading = false;
        /**
         * Every console line of the current page is appended here, and it is copied into result
         * when onPageFinished reports a track without a display name.
         */
        public String consoleLog = null;
        public RemoteTrack track;

        public void resetSession()
        {
            // The log and the flag are cleared before the WebView is touched, so a failing WebView
            // call still leaves the loader marked idle. Loading about:blank drops the page, and
            // System.gc is only a request to the collector.
            consoleLog = null;
            loading = false;
            try
            {
                webView.stopLoading();
                webView.loadUrl("about:blank");
            }
            catch (Exception e) {}
            System.gc();
        }

        // Applies a found URL to the track, or records an error
        public void applyUrl(WebPageLoader pageLoader, String url)
        {
            // A URL is accepted only if it contains settings.text12. replaceAll treats
            // keys.titleMarker as a regular expression and turns each match into keys.idPattern
            // before the value is stored in the track; otherwise result gets an error text with
            // the rejected value. applyUrl itself never calls notify.
            if (url != null && url.contains(settings.text12))
            {
                String exp = url.replaceAll(keys.titleMarker, keys.idPattern);
                pageLoader.track.remoteUrl = exp;
            }
            else
            {
                result = StringDecryptor.getInstance().decrypt("GpFEYZFAU8hWZxwBbdVDdoESINVCDNgAfB0FAphUJ5lGVpgU") + url;
            }
            pageLoader.loading = false;
            pageLoader.webView.stopLoading();
        }

        public WebChromeClient chromeClient = new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                // Append every console message to the console log
                if (consoleLog == null)
                    consoleLog = StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
                consoleLog += consoleMessage.message() + StringDecryptor.getInstance().decrypt("FpAEXRwUWwkXaZVUb1lWYMBSPRACDNQUMU0QA1xCEhwFZ5FU");
                String message = consoleMessage.message();
                // A message starting with the five characters kkkkk carries the URL right after
                // them, so substring(5) hands the rest to applyUrl.
                if (message.startsWith("kkkkk"))
                {
                    String extUrl = consoleMessage.message().substring(5);
                    applyUrl(WebPageLoader.this, extUrl);
                    return true;
                }

                // Resolve url from message
                if (message.contains(settings.text12) && message.contains(settings.prefix))
                {
                    String extUrl = message.substring(message.indexOf(settings.prefix));
                    // The link ends at the first space, or with the message.
                    String cleaned = extUrl.split(" ")[0];
                    if (cleaned.endsWith(",") || cleaned.endsWith(".") || cleaned.endsWith(":"))
                        cleaned = cleaned.substring(0, cleaned.length() - 1);
                    if (cleaned.length() > 50)
                        applyUrl(WebPageLoader.this, cleaned);
                }
                // Returning true marks every console message as handled by this client.
                return true;
            }
        };

        // When the page finishes loading, stop it and wake the waiting resolver
        public WebViewClient pageClient = new PageClientBase()
        {
            @Override
            public void onPageFinished(WebView webView, String url)
            {
                // For a track without a display name, the URL, the console log, the page length
                // and whether the page still mentions keys.fileName are appended to result for the
                // diagnostic log in resolve.
                if (track == null || track.getDisplayName() == null)
                {
                    result += StringDecryptor.getInstance().decrypt(
                            "TYFQYJ1UDhhCatwBbhlXcABSdgVVDNgWcRUQA5hVW4QHP0gU") + url;
                    result = result + StringDecryptor.getInstance().decrypt("VYlFXdwUUYRCd91Ub9wDKNBSaMgWDNQVNIBEAlBAT4lSalQB")
                            + consoleLog
                            + StringDecryptor.getInstance().decrypt("A9QRWBgBK1RXc5lVbZlCboESORFVDNwBbR0RAZxBB5QTOsFA")
                            + StringDecryptor.getInstance().decrypt("SgFFXRAUAlBDL0VVbp1WZMBSBl1XDNwWYJxFAphAG9QTbp1U")
                            + pageBody.length()
                            + StringDecryptor.getInstance().decrypt("A9QRWBgBK1RXc5lVbZlCboESORFVDNwBbR0RAZxBB5QTOsFA")
                            + StringDecryptor.getInstance().decrypt(
                            "ExwEbNgUQ0UXMkVAbdlCLNBSKZlWDNgBYtkFApkVBhlHelQV")
                            + pageBody.contains(keys.fileName);
                }
                loading = false;
                webView.stopLoading();
                // notify wakes the resolver thread blocked in wait(30000) inside resolve; calling
                // it without holding this object's lock would throw IllegalMonitorStateException.
                synchronized (MusicStreamResolver.this)
                {
                    try
                    {
                        MusicStreamResolver.this.notify();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        };

        // end Web Page Loader
    }

    /**
     * Holds the markers, header values and paths used by the resolver. As an inner class its
     * initializers read the outer settings field, so it must be built after settings is assigned.
     * The constructor fills the remaining fields.
     */
    public final class ResolverConfig
    {
        public String host = StringDecryptor.getInstance().decrypt("U4lSMEVUR0UCMs1UbtgWNtESfcQWDNwVYp0QA90CH5lGVpAV");
        /**
         * fullBase is host followed by a further part; isValidLink removes it from a link or swaps
         * it for host plus a length.
         */
        public String fullBase = PathBuilder.join(new StringBuilder(), host, "AZlQeFVVQghXQxFVbp1WcsESLBgDDNQVIcRQAhBBClFSedVU");
        /**
         * Markers that fetchPageSource looks for in page lines: scriptMarker locates a value
         * written to the trace, the next four decide the early returns, and videoMarker splits the
         * page into blocks.
         */
        public String scriptMarker = StringDecryptor.getInstance().decrypt("ChwEfBFAL9BDM0AAbpAWMBBSbIVDDNgWMoEEAdRUT0lFM41U");
        public String linkMarker = StringDecryptor.getInstance().decrypt("BxwSOsFAUw0CZlVVbtAUasESbcQCDNgWfBRRA1EUH5gHPwwB");
        public String jsMarker = StringDecryptor.getInstance().decrypt("Sc1FJEgBUg0Cf1AVb9lXLNBSfIFCDNQVPcRRA9kBG9FHZlQB");
        public String decoderMarker = StringDecryptor.getInstance().decrypt("Fd1RadAAQ00VdlFAbpAUfABSPNVWDNwULAUTAtUVFVVHM8lU");
        public String urlMarker = StringDecryptor.getInstance().decrypt("HxlFcNVXA5RXMkFBbtFDcoESdcVCDNQUdBkQAhBADllHa9FU");
        public String cacheSuffix = StringDecryptor.getInstance().decrypt("S0lFYpVXTshXN81AbxVUaABSNVQWDNAAPURRAhkAD5FSO4gB");
        public String videoMarker = StringDecryptor.getInstance().decrypt("JpwRadABCxxVIggVbxwXdABSfQQWDNwBfVhFAhUVHplGIsFV");
        public String titleMarker = StringDecryptor.getInstance().decrypt("FdFQYFFAA9xCRpwAbtFXNtESBdgCDNgVKchRA5xATQlFMsVU");
        public String idPattern = StringDecryptor.getInstance().decrypt("D91QfdgVE9kDPYFBb9gWZABSNFlWDNwULYETAp0VHl1HahlV");
        public String pathPattern = StringDecryptor.getInstance().decrypt("FxARWFFABpRXel1UbhFUdABSdkFWDNAAKAxQAZhAElFGcxlW");
        /**
         * tokenPattern places settings.text12 between two fixed pieces; saveScriptFile appends it
         * to the main-script lines it rewrites.
         */
        public String tokenPattern = PathBuilder.join(new StringBuilder(StringDecryptor.getInstance().decrypt("C9FQJAAUGtEDIowUb5VDWMBSPhVCDNwWaVBEAhBBHhATP8lU")),
                settings.text12, "W81FYFQUX4xCb9FBbhFXNBBSBJFWDNgURFRTApBBR4gSI4AV");
        public String replaceKey = StringDecryptor.getInstance().decrypt("B9QRbNlUF9EXcZFVbd1WdsESNVQWDNQBcN0FA5xAW4QTcp1W");
        public String endMarker = StringDecryptor.getInstance().decrypt("E1FROAQUWghDdp1AbdFUMpESMBgXDNwUIcEEAxkVSgQHL4gW");
        public String cleanupKey = StringDecryptor.getInstance().decrypt("HlVQMcFVLZBWY9wVb1VUNBBSKRwXDNQAMskFAxhCW8lFJ4gB");
        public String apiKey = StringDecryptor.getInstance().decrypt("DpjEUS3UB1SDw2qXs6KFSBUYVoFKJXNKFIXAPakKHbBQrhGP");
        /**
         * Both values share the settings.text30 and settings.text29 parts. searchPrefix adds
         * settings.text31, the value openDecodedStream matches to pick BrotliInputStream, so
         * requests after the brotliMarker retry go out without it.
         */
        public String searchPrefix = settings.text30 + StringDecryptor.getInstance().decrypt("DZFFXB1VDZRWddlVbllWZABSKdAVDNgWQZBRA1RUT4FGaxQB") + settings.text29
                + StringDecryptor.getInstance().decrypt("DZFFXB1VDZRWddlVbllWZABSKdAVDNgWQZBRA1RUT4FGaxQB") + settings.text31;
        public String searchSuffix = settings.text30 + StringDecryptor.getInstance().decrypt("DZFFXB1VDZRWddlVbllWZABSKdAVDNgWQZBRA1RUT4FGaxQB") + settings.text29;
        public String agentHeader = StringDecryptor.getInstance().decrypt("UsAELMAUWgRWbxVUb1wWYABSYkVCDNQVYtkQAxxVFRlFehFA");
        public String typeHeader = StringDecryptor.getInstance().decrypt("DZFReFwVTwEXQ9VXb1gWbMBScMlWDNgVRpETAhRABlwGJglU");
        public String versionHeader = StringDecryptor.getInstance().decrypt("Uo1Fcd1BCthCe9QAbZFWeABSakFCDNwVcBRQAtxCClgGV5AA");
        public String refererHeader = StringDecryptor.getInstance().decrypt("BpAENMwUUkhCN0QAbpVDdoESdUwWDNAUeVhQAdhCAVlHJwVB");
        public String fileName;
        public String responseUrl;
        public String statusKey;
        public String playlistKey;
        public String probeMarker;
        public String tempDir;
        public String cacheRoot;
        // What the local page server (MediaServer) is set up with: the folder below cacheDir that
        // saveScriptFile fills, whether that folder serves the page's files, the path the page is
        // also served under and the address other requests go to (none here).
        public String sourceType = "yts/";
        public boolean isCached = true;
        public String artworkPath;
        public String remoteUrl;

        public ResolverConfig()
        {
            // Results of these calls are unused
            StringDecryptor.getInstance().decrypt("JxAQXF1UBhhDah1AbhQXYABSBV1XDNAVMskRAZhVA91HIowV");
            StringDecryptor.getInstance().decrypt("TY1SLYgBDhhWZxwBb9ADcMBSKR1XDNAAPUkRAtUVI9ATe91B");
            // fileName names the main script: it marks the main script's block in the page, the
            // cached file checked for freshness, and the download whose lines saveScriptFile
            // rewrites.
            fileName = StringDecryptor.getInstance().decrypt("A1ARWFFURohVRpQXbxQDcoESfIFWDNwBddREAlRVHhAGYllV");
            responseUrl = StringDecryptor.getInstance().decrypt("Bl1FKMwAA1RXf51Ub11XfMBSccFWDNAAZd0EAlRBCpVTJowU");
            StringDecryptor.getInstance().decrypt("GxQQJcFAUwhDY5lVbhFCYMBSNdAWDNQULIEQAlxVT4lHb5AU");
            StringDecryptor.getInstance().decrypt("BpQROAgUB9BDIoQXb9VWYsESbMFVDNQAMA0FA9xBRwQTJclW");
            StringDecryptor.getInstance().decrypt("DtwROIVXT4hCNsQXb1wXcoESIR1WDNQVYR0FAxkVTsVHclAU");
            // statusKey is assigned first because playlistKey is built from it on the next line.
            statusKey = StringDecryptor.getInstance().decrypt("H51QYZwVL5RWNs1Vbx1XWMBSaEFXDNgVcVREApxVTQ1SI8VB");
            playlistKey = StringDecryptor.getInstance().decrypt("F1FQftlVC10VQ11Vb11DYABSYUwXDNwVPYURA1hVA5AGe5wV") + statusKey;
            // Page lines containing probeMarker are dropped, but only the first two of them.
            probeMarker = StringDecryptor.getInstance().decrypt("Ws1RZFAXHpRCZhgVbtVWKNBSLRQCDNQAdJBQAlRAE9wGMs1U");
            // tempDir is appended to cacheDir for the freshness check, for the folder resolve
            // clears, and for the local path the page is rewritten to.
            tempDir = StringDecryptor.getInstance().decrypt("HxARWFwVG9kVIsgBbhlXaABSIBlDDNgBZNUQAtxVUsgFMkwV");
            cacheRoot = StringDecryptor.getInstance().decrypt("IplFOAVXAlRDI8QAbtwWPNBSKVlDDNgVbZBRAhBBUU1FMogA");
        }
    }
}
