/*
 * Fetches one page of remote track results: it builds a request URL from a query, runs a two-step
 * HTTP exchange that first reads a server time and then posts a gzip-compressed form, and parses
 * the JSON reply into RemoteTrack entries. setCookie must run before search, because it stores the
 * sanitized query and source index and builds displayName, which openResponse encodes into the
 * posted form. search calls openResponse, reads the whole reply as text, and passes the array
 * under the configured list key to parseTracks. ServerConfig holds every URL part and JSON key,
 * and its mode picks between specific fields and defaultBase.
 */
package com.mp3.music.player.invenio.web.musicServers.jm;

import android.content.Context;
import android.util.Base64;

import com.mp3.music.player.invenio.StringDecryptor;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.media.info.RemoteTrack;
import app.dialog.EntityList;
import app.music.player.core.base.library.MusicLibrary;
import app.locale.strings.LocalizedStrings;
import app.locale.strings.HttpConnection;
import app.media.ui.AppConstants;
import app.media.source.tags.TagSource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JMS extends TagSource {
    /**
     * The constructor also assigns this object to tagLists, so the base class and this class share
     * one configuration.
     */
    public ServerConfig config;

    /**
     * Reset to zero by a new query; each setCookie call with a null cookie adds pageSize, giving
     * 0, 20, 40 for successive pages.
     */
    public int offset = 0;
    /**
     * Used only by randomString; the random numbers in openResponse come from fresh Random
     * instances.
     */
    public Random random = new Random();

    public JMS() {
        // Mode 1 makes every mode > 0 check choose the specific field instead of defaultBase.
        config = new ServerConfig(1);
        tagLists = config;
    }

    @Override
    public void setCookie(String cookie, int sourceIndex) {
        // A non-null cookie starts a new search; null means "next page" and reuses the token and
        // sourceIndex stored by the previous call.
        if (null != cookie) {
            cookie = sanitizeQuery(cookie);
            this.sourceIndex = sourceIndex;
            this.token = cookie;
            offset = 0;
        } else
            offset += config.pageSize;

        MusicLibrary.d("JMS");

        // Source index 10001 builds its URL from two fixed prefixes and does not include the query
        // token.
        if (this.sourceIndex == 10001) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(config.mode > 0 ? config.urlFormat : config.defaultBase);
            stringBuilder.append(config.paramPrefix1);
            stringBuilder.append(config.paramPrefix2);
            displayName = stringBuilder.toString();

        } else {
            String modeUrlPart;
            // Indices 4, 5 and 6 share one path; 3 and any other value fall through to urlDefault.
            switch (this.sourceIndex) {
                case 0:
                    modeUrlPart = config.urlMode0;
                    break;
                case 1:
                    modeUrlPart = config.urlMode1;
                    break;
                case 2:
                    modeUrlPart = config.urlMode2;
                    break;

                case 4:
                case 5:
                case 6:
                    modeUrlPart = config.urlMode4to6;
                    break;

                default:
                    modeUrlPart = config.urlDefault;
            }

            // If URL encoding throws, the raw token is used, so displayName is still built.
            String encodedToken = token;
            try {
                encodedToken = URLEncoder.encode(token, LocalizedStrings.getInstance().text09);
            } catch (Exception e) {
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(config.mode > 0 ? config.urlFormat : config.defaultBase);
            stringBuilder.append(modeUrlPart);
            stringBuilder.append(encodedToken);
            stringBuilder.append(config.urlSuffix);
            displayName = stringBuilder.toString();
        }

        // Only paging calls get the offset suffix, so the first page has none; the second call
        // appends offsetSuffix followed by "20".
        if (null == cookie) {
            displayName += config.offsetSuffix + offset;
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getSourceId() {
        return 3;
    }

    @Override
    public String[] getFilters(Context context) {
        return config.placeholders;
    }

    @Override
    public EntityList<RemoteTrack> search() throws IOException {
        InputStream inputStream = null;

        // Exceptions from openResponse are printed here and not rethrown.
        try {
            inputStream = openResponse();

        } catch (Exception e) {
            e.printStackTrace();
        }

        EntityList<RemoteTrack> results = new EntityList<RemoteTrack>();

        try {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, AppConstants.getInstance().charsetName));
            // readLine drops line breaks, so the lines are joined without separators before JSON
            // parsing.
            for (String readLine; null != (readLine = bufferedReader.readLine()); ) {
                stringBuilder.append(readLine);
            }
            bufferedReader.close();
            inputStream.close();

            JSONObject jSONObject = new JSONObject(stringBuilder.toString());
            JSONArray jSONArray = jSONObject.getJSONArray(config.jsonListKey);
            parseTracks(jSONArray, results);
        } catch (JSONException e) {
            e.printStackTrace();
            RingtoneApplication application = RingtoneApplication.instance;
            NeedPermissionActivity activity = application.activity;
            searchUrl = (activity != null ? activity : application).getResources().getString(R.string.error)
                    + StringDecryptor.getInstance().decrypt("U0FEMEAXD9BXKsFAb5VXboESYMQDDNAVNcEFA1kCVsVTIglA");
        } finally {
            // Closes the stream when parsing throws before the explicit close above is reached.
            if (null != inputStream) try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Ten lowercase letters: nextFloat is in [0, 1), so multiplying by 26 gives 0 to 25, and
     * adding 97 maps that onto 'a' to 'z'.
     */
    public final String randomString() {
        StringBuilder stringBuilder = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            stringBuilder.append((char) (97 + (int) (random.nextFloat() * 26)));
        }
        return stringBuilder.toString();
    }

    public final InputStream openResponse() throws Exception {
        HttpConnection httpConnection = HttpConnection.getInstance(100000, 80000);
        HttpConnection.RequestConfig requestConfig = new HttpConnection.RequestConfig(2, (config.mode > 0 ? config.requestBaseSearch : config.defaultBase) + config.authPath);
        httpConnection.open(requestConfig);

        // server time, XOR-masked with the download key
        long time = -1;
        // First step: the body is Base64 text whose decoded bytes are XORed cyclically with the
        // download base, parsed as a number and divided by 33. On any failure time stays -1.
        try {
            httpConnection.connect();
            InputStream inStr = httpConnection.getInputStream();
            byte[] decoded = Base64.decode(readStream(inStr), 0);
            byte[] downloadKey = config.getDownloadBase().getBytes();
            byte[] res = new byte[decoded.length];
            for (int i = 0; i < decoded.length; i++)
                res[i] = (byte) (decoded[i] ^ downloadKey[i % downloadKey.length]);
            time = Long.parseLong(new String(res)) / 33;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnects before the same connection object is reopened for the submit step.
            httpConnection.disconnect();
        }

        // The local clock is shifted by the default zone offset, and hoursBefore is the rounded
        // hour gap to the server time; a gap of 5,400,000 ms gives 1.5, which rounds to 2.
        long currTime = System.currentTimeMillis();
        currTime += TimeZone.getDefault().getOffset(currTime);
        int hoursBefore = Math.round(Math.abs(time - currTime) / 3600000.0f);

        // currTime * 47 is written as decimal digits, XORed cyclically with the download base and
        // Base64-encoded; hoursBefore gets the same treatment below.
        byte[] timeBytes = String.valueOf(currTime * 47).getBytes();
        byte[] downloadKey = config.getDownloadBase().getBytes();
        byte[] tokenBytes = new byte[timeBytes.length];
        for (int i = 0; i < timeBytes.length; i++)
            tokenBytes[i] = (byte) (timeBytes[i] ^ downloadKey[i % downloadKey.length]);
        String timeToken = new String(Base64.encode(tokenBytes, 0));
        byte[] hoursBytes = String.valueOf(hoursBefore).getBytes();
        downloadKey = config.getDownloadBase().getBytes();
        tokenBytes = new byte[hoursBytes.length];
        for (int i = 0; i < hoursBytes.length; i++)
            tokenBytes[i] = (byte) (hoursBytes[i] ^ downloadKey[i % downloadKey.length]);
        String hoursToken = new String(Base64.encode(tokenBytes, 0));

        try {
            // div is the digits of time from index 8 on, so 1234567890123 gives 90123. A time of
            // -1 from a failed first step has too few digits, so this throws and the method
            // returns null.
            int div = Integer.valueOf(String.valueOf(time).substring(8));
            StringBuilder sb = new StringBuilder();
            int cnt = 0;
            // Each byte of the language code yields byte*div, a separator, a random multiple of
            // div, and a separator except after the last byte; "en" with div 2 starts "202",
            // separator, random*2, separator, "220".
            for (byte b : Locale.getDefault().getLanguage().getBytes()) {
                cnt++;
                sb.append(b * div);
                sb.append(config.getAltValue());
                sb.append(new Random().nextInt(253) * div);
                if (cnt != Locale.getDefault().getLanguage().getBytes().length) {
                    sb.append(config.getAltValue());
                }
            }
            String b64loc = Base64.encodeToString(sb.toString().getBytes(), 0);
            sb.setLength(0);
            // Four separated values, the third fixed at 91*div and the others random multiples of
            // div.
            sb.append(new Random().nextInt(253) * div);
            sb.append(config.getAltValue());
            sb.append(new Random().nextInt(253) * div);
            sb.append(config.getAltValue());
            sb.append(91 * div);
            sb.append(config.getAltValue());
            sb.append(new Random().nextInt(253) * div);
            String b64dev = Base64.encodeToString(sb.toString().getBytes(), 0);

            // URL-safe Base64 without padding or wrapping carries the URL built by setCookie
            // inside the form.
            String byteEnc = Base64.encodeToString(displayName.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

            // The decimal digits of time are XORed with sessionKey, or defaultBase when mode is
            // not positive, to build augToken.
            byte[] strDestVideoId = String.valueOf(time).getBytes();
            byte[] destKey = (config.mode > 0 ? config.sessionKey : config.defaultBase).getBytes();
            tokenBytes = new byte[strDestVideoId.length];
            for (int i = 0; i < strDestVideoId.length; i++)
                tokenBytes[i] = (byte) (strDestVideoId[i] ^ destKey[i % destKey.length]);
            String augToken = new String(Base64.encode(tokenBytes, 0));
            // form fields under random parameter names
            String extraData = "";
            extraData += randomString() + '=' + URLEncoder.encode(byteEnc, LocalizedStrings.getInstance().text09);
            extraData += '&' + randomString() + '=' + URLEncoder.encode(timeToken, LocalizedStrings.getInstance().text09);
            extraData += '&' + randomString() + '=' + URLEncoder.encode(hoursToken, LocalizedStrings.getInstance().text09);
            // The MD5 field covers download base, both tokens and time; its hex output needs no
            // URL encoding.
            extraData += '&' + randomString() + '=' + md5Hex(config.getDownloadBase() + timeToken + hoursToken + time);
            extraData += '&' + randomString() + '=' + URLEncoder.encode(augToken, LocalizedStrings.getInstance().text09);
            extraData += '&' + randomString() + '=' + URLEncoder.encode(b64dev, LocalizedStrings.getInstance().text09);
            extraData += '&' + randomString() + '=' + URLEncoder.encode(b64loc, LocalizedStrings.getInstance().text09);

            // Second step reuses the same HttpConnection with submitPath.
            requestConfig = new HttpConnection.RequestConfig(2, (config.mode > 0 ? config.requestBaseSearch : config.defaultBase) + config.submitPath);
            httpConnection.open(requestConfig);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(extraData.length());
            // The form body is gzip-compressed, and the reply is read through GZIPInputStream at
            // the end.
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(extraData.getBytes());
            gZIPOutputStream.close();
            byte[] toWrite = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            httpConnection.writeBytes(toWrite);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Any status other than 200 yields null instead of a stream.
        return httpConnection.getResponseCode() == 200 ? new GZIPInputStream(httpConnection.getInputStream()) : null;
    }

    /**
     * All strings are decrypted at construction; getters and mode checks choose the specific value
     * when mode > 0, else defaultBase.
     */
    public static class ServerConfig extends TagLists {
        public int mode = -1;
        public String downloadBase = StringDecryptor.getInstance().decrypt("TkFQMcQVE10Vc1VUb1FDdoESbAVVDNgBaFkRAhUASsQGOs1B");
        public String requestBaseSearch = StringDecryptor.getInstance().decrypt("AdVQbF1VCx0CLogBbhFUfABSbcACDNQUMM0FA9hCRgwGbl1V");

        /**
         * Separator placed between the numbers in the device and locale lists.
         */
        public String getAltValue() {
            return mode > 0 ? altSuffix : defaultBase;
        }

        public String getDownloadBase() {
            return mode > 0 ? downloadBase : defaultBase;
        }

        public String spaceReplacement = StringDecryptor.getInstance().decrypt("AhFFLAABX4RWNgAXbpVUWABSLhlDDNQVbV0FAtRACp1HPkVU");
        /**
         * Step added to offset for each further page.
         */
        public int pageSize = 20;

        public String urlMode4to6 = StringDecryptor.getInstance().decrypt("Vg1ENs1BXshXKkFVb5VWLpESBBgWDNAVIAERAxBBB11Sfd1B");
        public String urlDefault = StringDecryptor.getInstance().decrypt("J9QRYFFBBdRWf9lVb9FDcMBSLFlDDNwBcd0EApEABp1FZlVV");
        public String paramPrefix1 = StringDecryptor.getInstance().decrypt("HZFEYNAUXohCetAAbx1CPpESaYFCDNwVZZBTAdBATslHU9lW");
        public String paramPrefix2 = StringDecryptor.getInstance().decrypt("F5lRcVlVK5hDYtwVbx1DKtESaIgWDNgBbdxQAtkBEVFSPsAV");
        public String offsetSuffix = StringDecryptor.getInstance().decrypt("EdFFNAFAB9BXd91UbtFWZsESMRgXDNQBIQ0RA5xADRlHM0lU");
        public String urlMode2 = StringDecryptor.getInstance().decrypt("EtlSdpVXH9BXL8lUbdlXNNBSAN1WDNwBIcEFA9kVFxFSLklV");
        public String urlMode1 = StringDecryptor.getInstance().decrypt("D9FRJEAXUgBXapAVbtlWMtESIVFXDNwUeJBFAhxBCxlGMkVU");
        public String urlMode0 = StringDecryptor.getInstance().decrypt("I1QRNcVAAhhCf1lUb9VXeoESNhFCDNgBftEQApUBB5AGLYFA");
        public String jsonKeyId = StringDecryptor.getInstance().decrypt("WYVEfRFBHlBXZdVXb9VWcABSIBACDNwWRFURApBBH9ATddVA");
        public String jsonKeyName = StringDecryptor.getInstance().decrypt("B9QQZFFVBxEWMoAVbt1CPtESNRAXDNAALcUEA9kBGRFTV1AV");
        public String jsonKeyArtist = StringDecryptor.getInstance().decrypt("Ih1FbRAXUghXehQAbd1WXABSBZVWDNgVRdRTA1EUJllHPclU");
        public String jsonKeyAlbum = StringDecryptor.getInstance().decrypt("BpVRXNAVRkxVa1FBb9gCbMBSKdFXDNwULIRQAx0AT0VTYl1W");
        public String jsonKeyDuration = StringDecryptor.getInstance().decrypt("U8wQWJFAE9RWedlUbZVXaABSMhVXDNgVedRRA9hCAhQGa11W");
        public String jsonKeyUrl = StringDecryptor.getInstance().decrypt("BhFRdVlULhRXMcFXb1lCfABSBBgWDNgUPMkFAdRUFp1HOwwU");
        public String jsonListKey = StringDecryptor.getInstance().decrypt("B1FQMYgVQcxVY5FVbd1CbsESdIAWDNQVcBEEAtkUA9QHZ1wV");

        public String sessionKey = StringDecryptor.getInstance().decrypt("Gt1EeNAUFt0CehQXb5FDLpEScQQXDNQBaFkRA1kCJplHbplV");
        public String imageBase = StringDecryptor.getInstance().decrypt("VwgRYV1ARwUDd1FBbxgCItESYAwWDNQUcFEEAxkUU8lFPgVB");

        public String urlSuffix = StringDecryptor.getInstance().decrypt("TwgFbVVVFpkDN0AUbZ1DdsESBlVDDNgBcJxFA9UBVsAGLoAA");
        public String authPath = StringDecryptor.getInstance().decrypt("C1ARaJ1VLxEWMsVAbhAUeABSMZVDDNwWfVEFA5RBSsgHbd1V");
        public String submitPath = StringDecryptor.getInstance().decrypt("ClVQKYAAToRCcdFVbxwCfoEScQAXDNgUdtEQAtBBDpFSIglW");
        public String urlPlaceholder = StringDecryptor.getInstance().decrypt("ClFEdFgBKpxXf91Bb9FXaMBSMBQVDNgARFUEAZBAV41HclwW");
        public String hashSalt = StringDecryptor.getInstance().decrypt("DpQQcNQAQwkVa5FAbtlXMNBSOVVDDNAAaFhQAZhAUQlFIwgU");
        /**
         * Field initializers run in declaration order, so hashSalt is already set when this
         * concatenation runs.
         */
        public String urlFormat = StringDecryptor.getInstance().decrypt("D9wSaRAVBtUWdhVAbdFDdMBSLhFWDNwWcBxQA1xVSkwTIoAA") + hashSalt + "Gl1RcZgUK1xVd9gUb1gXaABSPlVCDNgUYJREA1xCGxAGI01V";
        public String altSuffix = StringDecryptor.getInstance().decrypt("HxVQOEwAWoEXftwUb9VDfMBScU1XDNQVadEQA1UUVglSbxFU");

        public String defaultBase = StringDecryptor.getInstance().decrypt("FpwQXFABC1BDa9QUb1VDYsESIFVXDNwWKIkRAthCFhAHO4VU");

        /**
         * mode is assigned after all field initializers, none of which read it.
         */
        public ServerConfig(int mode) {
            this.mode = mode;
        }
    }

    /**
     * BigInteger with signum 1 treats the digest as positive; toString(16) drops leading zeros, so
     * the loop prepends a decrypted prefix until the text is 32 characters long.
     */
    public String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(message.getBytes());
            BigInteger number = new BigInteger(1, digest);
            String hexString = number.toString(16);
            while (hexString.length() < 32)
                hexString = StringDecryptor.getInstance().decrypt("RogRZVVXLhkVPgQAblFDYMBSfQQWDNgVNYETApxCA9lSOkAA") + hexString;
            return hexString;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Spaces become config.spaceReplacement, and one trailing '+' is removed; a second trailing
     * '+' would remain.
     */
    public String sanitizeQuery(String query) {
        query = query.replaceAll(" ", config.spaceReplacement);
        if (query.endsWith("+"))
            return query.substring(0, query.length() - 1);
        return query;
    }

    /**
     * Each element must hold all six keys; a missing key throws JSONException and stops the loop,
     * leaving earlier tracks in results.
     */
    public final void parseTracks(JSONArray jSONArray, EntityList<RemoteTrack> results) throws JSONException {
        int arrayLength = jSONArray.length();
        for (int i = 0; i < arrayLength; i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            String id = jSONObject.getString(config.jsonKeyId);
            String title = jSONObject.getString(config.jsonKeyName);
            String artist = jSONObject.getString(config.jsonKeyArtist);
            String album = jSONObject.getString(config.jsonKeyAlbum);
            int duration = jSONObject.getInt(config.jsonKeyDuration);
            // Backslashes are stripped so escaped slashes in the URL become plain ones.
            String url = jSONObject.getString(config.jsonKeyUrl).replace("\\", "");

            RemoteTrack track = new RemoteTrack(3, id, title, url);

            // A URL that starts with the shared prefix is used as artwork directly; otherwise it
            // replaces urlPlaceholder inside the image base template.
            if (url.startsWith(LocalizedStrings.getInstance().prefix)) {
                track.artworkPath = url;
            } else {
                track.artworkPath = (config.mode > 0 ? config.imageBase : config.defaultBase).replace(config.urlPlaceholder, url);
            }

            track.cacheLevel = 5;
            track.artist = artist;
            // The album value is stored in remoteUrl.
            track.remoteUrl = album;
            // Duration arrives in seconds; 215 becomes 215000 ms.
            track.durationMs = duration * 1000;
            results.add(track);
        }
    }

    /**
     * Reads byte by byte until -1, then decodes with the charset named by text09; the caller
     * remains responsible for closing the stream.
     */
    public final String readStream(InputStream in) throws Exception {
        BufferedInputStream reader = new BufferedInputStream(in);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int current = reader.read();
        while (current != -1) {
            bos.write((byte) current);
            current = reader.read();
        }
        return bos.toString(LocalizedStrings.getInstance().text09);
    }
}
