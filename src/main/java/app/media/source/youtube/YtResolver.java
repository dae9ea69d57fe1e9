package app.media.source.youtube;

import com.mp3.music.player.invenio.StringDecryptor;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

import app.locale.strings.ConfigPrefs;
import app.locale.strings.HttpConnection;
import app.locale.strings.LocalizedStrings;
import app.media.info.RemoteTrack;
import app.media.ui.AppConstants;
import app.media.ui.NetworkState;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class YtResolver extends BaseWebFetcher {

    public String body;
    public String sourceId;
    public LocalizedStrings session;
    public RequestParams params;

    public YtResolver(YTS.YtsContext source) {
        // 2 is passed to BaseWebFetcher as given.
        super(source, 2);
        this.body = StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
        this.session = LocalizedStrings.getInstance();
        // Must come after session is set, because the RequestParams constructor reads the outer
        // instance's session fields.
        this.params = new RequestParams();
        // Sent as a header on every request of this resolver.
        this.sourceId = source.resolverOptions.getSourceId();
    }

    /**
     * Disconnects and raises the flag; each loop in resolve that sees the flag clears it before
     * returning FAILURE, so the next resolve starts uncancelled.
     */
    @Override
    public void close() {
        this.connection.disconnect();
        this.done = true;
    }

    /**
     * Returns null on success, after possibly setting artworkPath; any other value is a result
     * code or an exception message.
     */
    @Override
    public String resolve(RemoteTrack track) {
        int i;
        this.body = StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
        String sourcePart = RequestParams.getPartC(this.params);
        // Set before any request, so the track keeps this extension even when resolve fails.
        track.sortKey = AppConstants.getInstance().mp3Extension;
        this.log.append(track.getData()).append(ResultCode.NEWLINE);
        try {
            ArrayList<HttpConnection.HttpHeader> array = new ArrayList<>(17);
            array.add(new HttpConnection.HttpHeader(RequestParams.getPartK(this.params), RequestParams.getPartL(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getPartM(this.params), RequestParams.getPartN(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getPartO(this.params), RequestParams.getPartP(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getPartQ(this.params), RequestParams.getPartR(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getPartS(this.params), RequestParams.getPartT(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getPartU(this.params), RequestParams.getPartV(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getPartW(this.params), RequestParams.getPartX(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getPartY(this.params), RequestParams.getPartZ(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getParamA(this.params), RequestParams.getParamB(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getParamC(this.params), RequestParams.getParamD(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getParamE(this.params), RequestParams.getParamF(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getParamG(this.params), RequestParams.getParamH(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getParamI(this.params), RequestParams.getParamJ(this.params)));
            // The track data goes out URL-encoded, e.g. "a b&c" becomes "a+b%26c" under
            // URLEncoder.
            array.add(new HttpConnection.HttpHeader(RequestParams.getParamK(this.params), URLEncoder.encode(track.getData(), AppConstants.getInstance().charsetName)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getParamL(this.params), RequestParams.getParamM(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getParamN(this.params), RequestParams.getParamO(this.params)));
            array.add(new HttpConnection.HttpHeader(RequestParams.getParamP(this.params), RequestParams.getParamQ(this.params)));
            this.connection.open(new HttpConnection.RequestConfig(2, sourcePart, array, AppConstants.getInstance().charsetName));
            this.connection.setHeader(LocalizedStrings.getInstance().text18, RequestParams.getPartD(this.params));
            this.connection.setHeader(RequestParams.getPartA(this.params), RequestParams.getPartB(this.params));
            this.connection.setHeader(this.session.text14, this.sourceId);
            this.connection.setHeader(this.session.text17, RequestParams.getPartE(this.params));
            this.connection.setHeader(this.session.text22, RequestParams.getPartF(this.params));
            this.connection.setHeader(this.session.text20, RequestParams.getPartG(this.params));
            this.connection.setHeader(this.session.text21, RequestParams.getPartH(this.params));
            this.connection.setHeader(this.session.text24, this.session.text26);
            System.currentTimeMillis();
            try {
                this.connection.connect();
            } catch (Exception ex) {
                if (this.done) {
                    this.done = false;
                    return ResultCode.FAILURE;
                }
                throw ex;
            }
            this.log.append(" 1 respcode = ").append(this.connection.getResponseCode()).append(ResultCode.NEWLINE);
            InputStream inputStream = this.connection.getInputStream();
            String[] data = parseFields(inputStream);
            // Fewer than nine fields makes this index throw, and the outer catch returns that
            // exception's message.
            String value = data[8];
            // Null, "0" or empty in field 8 means no id came back, so a second request is built
            // from fields of this first answer.
            if (value == null || value.equals("0") || value.equals("")) {
                try {
                    this.connection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                array.clear();
                // Reuses the cleared list; its contents and order differ from the first request.
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamP(this.params), RequestParams.getParamR(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getPartY(this.params), RequestParams.getPartZ(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamS(this.params), URLEncoder.encode(track.getData(), AppConstants.getInstance().charsetName)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamC(this.params), RequestParams.getParamD(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamG(this.params), RequestParams.getParamH(this.params)));
                String v = data[2];
                // Field 2 goes out as received here, while below it is sent again with backslashes
                // removed and URL-encoded, e.g. a\/b becomes a%2Fb.
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamT(this.params), v));
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamU(this.params), RequestParams.getParamV(this.params)));
                // Field 4 is URL-encoded before sending.
                String duration = URLEncoder.encode(data[4], AppConstants.getInstance().charsetName);
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamW(this.params), duration));
                String fmtLen = data[6];
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamL(this.params), RequestParams.getParamM(this.params)));
                String name = data[7];
                String thumb = URLEncoder.encode(v.replace("\\", ""), AppConstants.getInstance().charsetName);
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamX(this.params), thumb));
                String mime = data[0];
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamY(this.params), mime));
                array.add(new HttpConnection.HttpHeader(RequestParams.getPartO(this.params), RequestParams.getPartP(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getPartO(this.params), RequestParams.getPartP(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getPartQ(this.params), RequestParams.getPartR(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getPartS(this.params), RequestParams.getPartT(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamN(this.params), RequestParams.getParamO(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamI(this.params), RequestParams.getParamJ(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getParamA(this.params), RequestParams.getParamB(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getPartU(this.params), RequestParams.getPartV(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getPartW(this.params), RequestParams.getPartX(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getPartK(this.params), RequestParams.getPartL(this.params)));
                array.add(new HttpConnection.HttpHeader(RequestParams.getPartM(this.params), RequestParams.getPartN(this.params)));
                this.connection.open(new HttpConnection.RequestConfig(2, sourcePart, array, AppConstants.getInstance().charsetName));
                this.connection.setHeader(LocalizedStrings.getInstance().text18, RequestParams.getPartD(this.params));
                this.connection.setHeader(RequestParams.getPartA(this.params), RequestParams.getPartB(this.params));
                this.connection.setHeader(this.session.text14, this.sourceId);
                this.connection.setHeader(this.session.text17, RequestParams.getPartE(this.params));
                this.connection.setHeader(this.session.text22, RequestParams.getPartF(this.params));
                this.connection.setHeader(this.session.text20, RequestParams.getPartG(this.params));
                this.connection.setHeader(this.session.text21, RequestParams.getPartH(this.params));
                this.connection.setHeader(this.session.text24, this.session.text26);
                // Same headers as the first request, plus one more from text15 and paramZ.
                this.connection.setHeader(this.session.text15, RequestParams.getParamZ(this.params));
                try {
                    this.connection.connect();
                } catch (Exception ex) {
                    if (!this.done) {
                        throw ex;
                    }
                    this.done = false;
                    return ResultCode.FAILURE;
                }
                this.log.append("2 respcode = ").append(this.connection.getResponseCode()).append(ResultCode.NEWLINE);
                inputStream = this.connection.getInputStream();
                data = parseFields(inputStream);
                value = data[8];
            }
            // Still empty after the second request, the id cannot be had, so no page fetch
            // follows.
            if (value == null || value.equals("0") || value.equals("")) {
                try {
                    this.connection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return ResultCode.NOT_AUTHORIZED;
            }
            // Needs at least eighteen fields once field 1 is "failed"; a shorter answer throws
            // here instead of returning NOT_AUTHORIZED.
            if (data[1] != null && data[1].equals("failed") && data[17].contains("not authorized")) {
                try {
                    this.connection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return ResultCode.NOT_AUTHORIZED;
            }
            try {
                inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                this.connection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Emptied so sendWithId starts from a list holding only the id.
            array.clear();
            try {
                // The stored request mode, tried first.
                int rm = ConfigPrefs.getInstance().getRemindMode();
                // On a redirect, retry with the other request mode and keep it if it answers 200
                if (sendWithId(array, value, rm) == 302) {
                    // The other mode: a stored 1 retries with 2, anything else retries with 1.
                    int nm = 1;
                    this.log.append("2.1 post/get: ").append(rm).append(ResultCode.NEWLINE);
                    if (rm == 1) {
                        nm = 2;
                    }
                    array.clear();
                    sendWithId(array, value, nm);
                    this.log.append("2.2 resp: ").append(this.connection.getResponseCode()).append(ResultCode.NEWLINE);
                    if (this.connection.getResponseCode() == 200) {
                        // The preference changes only when the retry answers 200, so a failed
                        // retry keeps the stored mode.
                        ConfigPrefs.getInstance().setRemindMode(nm);
                    }
                }
            } catch (Exception ex) {
                if (!this.done) {
                    throw ex;
                }
                this.done = false;
                return ResultCode.FAILURE;
            }
            // Reads whichever of the id requests ran last.
            InputStream qas = this.connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(qas));
            // Reset before appending, so the body holds only this page; readLine drops line
            // breaks, so lines join with no separator.
            this.body = StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                } else if (this.done) {
                    this.done = false;
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                    }
                    return ResultCode.FAILURE;
                } else {
                    this.body += line;
                }
            }
            this.connection.getHeaders();
            this.log.append("3 respcode = ").append(this.connection.getResponseCode()).append("   CL: ").append(this.body.length());
            try {
                bufferedReader.close();
            } catch (Exception e) {
            }
            try {
                this.connection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Converted with the platform default charset, so byte positions can differ from
            // character positions for non-ASCII text.
            InputStream inputStream2 = new ByteArrayInputStream(this.body.getBytes());
            i = 0;
            // Scan the page byte by byte for: download-button" href="http
            while (i < 150347) {
                i++;
                if (this.done) {
                    this.done = false;
                    try {
                        inputStream2.close();
                    } catch (Exception e3) {
                    }
                    return ResultCode.FAILURE;
                }
                // A negative read is end of stream, so a page without the pattern ends the scan
                // with no artwork set.
                inputStream2.mark(32);
                int b = inputStream2.read();
                if (b < 0) {
                    break;
                } else if (b == 100 && inputStream2.read() == 111 && inputStream2.read() == 119 && inputStream2.read() == 110 && inputStream2.read() == 108 && inputStream2.read() == 111 && inputStream2.read() == 97 && inputStream2.read() == 100 && inputStream2.read() == 45 && inputStream2.read() == 98 && inputStream2.read() == 117 && inputStream2.read() == 116 && inputStream2.read() == 116 && inputStream2.read() == 111 && inputStream2.read() == 110 && inputStream2.read() == 34 && inputStream2.read() == 32 && inputStream2.read() == 104 && inputStream2.read() == 114 && inputStream2.read() == 101 && inputStream2.read() == 102 && inputStream2.read() == 61 && inputStream2.read() == 34 && inputStream2.read() == 104 && inputStream2.read() == 116 && inputStream2.read() == 116 && inputStream2.read() == 112) {
                    // The read starts just after the matched bytes, stops at the next double quote
                    // and is limited to 500 characters.
                    String thumb = readDelimited(inputStream2, '\"', 500);
                    // A null result leaves artworkPath as it was.
                    if (thumb != null) {
                        track.artworkPath = this.session.linkPrefix + thumb;
                    }
                    // Only the first match is used.
                    break;
                } else if (b == 100) {
                    inputStream2.reset();
                    inputStream2.skip(1);
                }
            }
            try {
                inputStream2.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            return null;
        } catch (UnknownHostException | SocketException th) {
            this.log.append(ResultCode.SEPARATOR).append(ResultCode.SEPARATOR).append(new NetworkState().describe());
            return ResultCode.SEPARATOR;
        } catch (SocketTimeoutException th) {
            return ResultCode.NO_LINK;
        } catch (Exception exc) {
            exc.printStackTrace();
            String message = exc.getMessage();
            this.log.append(" exc: ").append(exc.getMessage());
            return message;
        } finally {
            // A fetch cancelled meanwhile always reports FAILURE
            if (this.done) {
                this.done = false;
                return ResultCode.FAILURE;
            }
            // Runs on every path that was not cancelled, restoring body to its starting string.
            this.body = StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
        }
    }

    /**
     * Appends the id to the caller's list, so callers clear it before each call; otherwise the
     * retry would send the id twice. Mode 2 sends the list in the request config, any other mode
     * puts the id in the URL query.
     */
    public final int sendWithId(ArrayList<HttpConnection.HttpHeader> params, String videoId, int mode) throws IOException {
        params.add(new HttpConnection.HttpHeader("id", videoId));
        if (mode == 2) {
            this.connection.open(new HttpConnection.RequestConfig(2, this.params.partI, params, AppConstants.getInstance().charsetName));
        } else {
            String urlStr = this.params.partI + "?id=" + videoId;
            this.connection.open(new HttpConnection.RequestConfig(1, urlStr, AppConstants.getInstance().charsetName));
        }
        this.connection.setHeader(this.session.text18, this.params.partJ);
        this.connection.setHeader(this.session.text14, this.sourceId);
        this.connection.setHeader(this.session.text21, this.params.partH);
        this.connection.setHeader(this.session.text20, this.params.partG);
        this.connection.setHeader(this.session.text22, this.params.partF);
        this.connection.setHeader(this.session.text24, this.session.text26);
        this.connection.setHeader(this.session.text15, this.params.paramZ);
        this.connection.connect();
        // The caller compares this code with 302 to decide on the retry in the other mode.
        return this.connection.getResponseCode();
    }

    /**
     * Collapses the response into one line and returns the values of the last JSON object by
     * position, so callers index fields by order, not by key. Example: {"a":"x","b":"1"} leaves
     * "a":"x","b":"1 after the last '{' and dropping two trailing characters, splits into "a":"x"
     * and b":"1, and yields x and 1.
     */
    public final String[] parseFields(InputStream st) throws IOException {
        StringBuilder body = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(st));
        while (true) {
            String line = in.readLine();
            if (line == null) {
                String json = body.toString();
                String json2 = json.substring(json.lastIndexOf(123) + 1).replace("\n", "");
                // Fewer than two characters after the last brace makes this substring throw, and
                // resolve turns that into its exception message.
                String json3 = json2.substring(0, json2.length() - 2);
                String[] x = json3.split(",\"");
                for (int i = 0; i < x.length; i++) {
                    String str = x[i].replace("\"", "");
                    int nd = str.indexOf(58) + 1;
                    x[i] = nd < str.length() ? str.substring(nd) : "";
                }
                this.log.append("resp: ").append(json3).append(ResultCode.NEWLINE);
                try {
                    st.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return x;
            }
            body.append(line);
        }
    }

    /**
     * Holds the request strings for one resolver, built once in the constructor; the static
     * accessors take the instance as an argument.
     */
    public final class RequestParams {

        public String partA;
        public String partB;
        public String partC;
        public String partD;
        public String partE;
        public String partF;
        public String partG;
        public String partH;
        public String partI;
        public String partJ;
        public String partK;
        public String partL;
        public String partM;
        public String partN;
        public String partO;
        public String partP;
        public String partQ;
        public String partR;
        public String partS;
        public String partT;
        public String partU;
        public String partV;
        public String partW;
        public String partX;
        public String partY;
        public String partZ;
        public String paramA;
        public String paramB;
        public String paramC;
        public String paramD;
        public String paramE;
        public String paramF;
        public String paramG;
        public String paramH;
        public String paramI;
        public String paramJ;
        public String paramK;
        public String paramL;
        public String paramM;
        public String paramN;
        public String paramO;
        public String paramP;
        public String paramQ;
        public String paramR;
        public String paramS;
        public String paramT;
        public String paramU;
        public String paramV;
        public String paramW;
        public String paramX;
        public String paramY;
        public String paramZ;

        /**
         * partB is assigned before partF and partI because both are built from it.
         */
        private RequestParams() {
            this.partA = StringDecryptor.getInstance().decrypt("GtgFedABFlRXNoAVbdFDYsESdUVXDNgBYJxQAxhUTUFSJoAU");
            this.partB = common.text.PathBuilder.join(new StringBuilder().append(YtResolver.this.session.keyedPrefix).append(YtResolver.this.session.middle), YtResolver.this.session.text04, "FZ1SOA1BT0BDLswVb1FUPtESAdwDDNgWaJBQAtkBSg1TIgVV");
            this.partC = YtResolver.this.session.keyedPrefix + YtResolver.this.session.middle + YtResolver.this.session.text04 + StringDecryptor.getInstance().decrypt("Uk1SeJlUGZRXIoAAbhAXeABSIJVXDNAAcV0FApxVDhlGZtwU") + StringDecryptor.getInstance().decrypt("UggSJYgVX0hXPkVXbtlWdsESccwDDNgWNARQA9kURs1SU1gA");
            this.partD = StringDecryptor.getInstance().decrypt("BtAFJYFUDhxCe1AXb1wWfsESbUwXDNwVdZkRApRVEt1SLglV");
            this.partE = StringDecryptor.getInstance().decrypt("V8lSaNAUU8RDNoAUb9FUItESaQwDDNQUYZ0EA5hAGVVTchFA");
            this.partF = common.text.PathBuilder.join(new StringBuilder(), this.partB, "DlVQaVVVLtBDLYFUb1FXPNBSLZlWDNAAKcRTAhRBGhlHIclB");
            this.partG = StringDecryptor.getInstance().decrypt("UoAEKMQXRgUXN0QXb11XMNBSYIlDDNAUQp0RAxUBR4AHM41U");
            this.partH = StringDecryptor.getInstance().decrypt("TsQEKEFUBdBDfx1UbxQXLNBScIQVDNQUbVEEAtxBTs1HIwAA");
            this.partI = common.text.PathBuilder.join(new StringBuilder(), this.partB, "D1lQeFAUE9kWM01UbpQWYoESONVXDNgBIMETA1xCSsFSYtVU");
            this.partJ = StringDecryptor.getInstance().decrypt("GtlQMMFVB1hWex1Abp1WZABSMdVDDNQAcdBFAtxCTUFSIo1U");
            this.partK = StringDecryptor.getInstance().decrypt("EpQEMQAXQ80VPolVbtQXLtESMNAVDNQAft0RA9xVSU1SUxlA");
            this.partL = StringDecryptor.getInstance().decrypt("HxVQdJFXH5RDMklVbxVWcoESLZVDDNgVcdETAtEARkVHUdVV");
            this.partM = StringDecryptor.getInstance().decrypt("VgFRXJVVQohXa91BbxAUPBBSPhVVDNwVcV0FAxkVB5lHdl1W");
            this.partN = StringDecryptor.getInstance().decrypt("IZVEdpVADpkVYpQUblFXPtESIJVVDNgBKEhQAxEAVwFGP0QV");
            this.partO = StringDecryptor.getInstance().decrypt("Wo1ScV1UHhRWe1QVbt1CfMBSNl1WDNQAeBxFApBAD1VHO8VA");
            this.partP = StringDecryptor.getInstance().decrypt("RogRZVVXLhkVPgQAblFDYMBSfQQWDNgVNYETApxCA9lSOkAA");
            this.partQ = StringDecryptor.getInstance().decrypt("WwlSMQVAQs0CRhgBb9gWMBBSNdACDNAUMAhFAtkVBtgHd5VB");
            this.partR = StringDecryptor.getInstance().decrypt("RogRZVVXLhkVPgQAblFDYMBSfQQWDNgVNYETApxCA9lSOkAA");
            this.partS = StringDecryptor.getInstance().decrypt("W8QQXdwUFpUCYhgBbtwWXABSKRFVDNAUdVBFAtkCA5wFe9FU");
            this.partT = StringDecryptor.getInstance().decrypt("DhwRJAFAC5xXcdVXb9FXIpESIZFXDNAUaVxFAtkBFt1GYd1V");
            this.partU = StringDecryptor.getInstance().decrypt("UwgSWdgBKpUDY1VXbxQWNpESbE1XDNgBeJ0EAtkBF9FTdhFU");
            this.partV = StringDecryptor.getInstance().decrypt("IZVEdpVADpkVYpQUblFXPtESIJVVDNgBKEhQAxEAVwFGP0QV");
            this.partW = StringDecryptor.getInstance().decrypt("E1gRWpVVTgkDI0QXbhFXcsESbYFWDNAUNc0QA1UACxwTal1W");
            this.partX = StringDecryptor.getInstance().decrypt("IZVEdpVADpkVYpQUblFXPtESIJVVDNgBKEhQAxEAVwFGP0QV");
            this.partY = StringDecryptor.getInstance().decrypt("BZVRcRQUT0UCN4VAbdlXbABSMBwWDNgVZRURApxAB9lHOoFV");
            this.partZ = StringDecryptor.getInstance().decrypt("SclRXdlUUghDQ5FUb1gCKpESLl1XDNgWLMEFAZBACl1TOsFA");
            this.paramA = StringDecryptor.getInstance().decrypt("U8gQaF1VFdBDdpFVb1FDdMBSbcQXDNAUaZERAZRBBhwHfhVB");
            this.paramB = StringDecryptor.getInstance().decrypt("IZVEdpVADpkVYpQUblFXPtESIJVVDNgBKEhQAxEAVwFGP0QV");
            this.paramC = StringDecryptor.getInstance().decrypt("AxlRNcABXskWad1Ub9FWfABSaUQCDNgAfF0QAphADxQTLkVU");
            this.paramD = StringDecryptor.getInstance().decrypt("S8QRMUFVWoUWNY1VbxADZMBSbclDDNAUKEhRAtEBD5lSY1VB");
            this.paramE = StringDecryptor.getInstance().decrypt("RwlFbplUGZhDMg1BbhFDfMBSfklCDNgBIIBFAphCBp1TP0gV");
            this.paramF = StringDecryptor.getInstance().decrypt("RogRZVVXLhkVPgQAblFDYMBSfQQWDNgVNYETApxCA9lSOkAA");
            this.paramG = StringDecryptor.getInstance().decrypt("AdVQWdFUKlhXQtAAb1VWNNBSIVlDDNgVPERQApkVS8gScd1U");
            this.paramH = StringDecryptor.getInstance().decrypt("Dh1RdRVXBZBDL0gVbdFDbMBSJJ1XDNgVLARTA90BUswTJcVU");
            this.paramI = StringDecryptor.getInstance().decrypt("J5lSJEgVWw0VYdlUbhwDdABScQFCDNgUfJ0FA5RBCRVGMoAU");
            this.paramJ = StringDecryptor.getInstance().decrypt("IZVEdpVADpkVYpQUblFXPtESIJVVDNgBKEhQAxEAVwFGP0QV");
            this.paramK = StringDecryptor.getInstance().decrypt("SwgSNYwVF1kDM8lUbhgWeoESKJlDDNQUPIkFAhBUTgwHb1gB");
            StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
            this.paramL = StringDecryptor.getInstance().decrypt("H9wQeBAAClxWQxgVbtQXfABSMVACDNAUZVkQAdhAJ5gSVZVB");
            this.paramM = StringDecryptor.getInstance().decrypt("IZVEdpVADpkVYpQUblFXPtESIJVVDNgBKEhQAxEAVwFGP0QV");
            this.paramN = StringDecryptor.getInstance().decrypt("S8gQXNFBGxRWNsFAbx1DYABSPNAVDNwBcNUEAxhBJ5ATY91V");
            this.paramO = StringDecryptor.getInstance().decrypt("RogRZVVXLhkVPgQAblFDYMBSfQQWDNgVNYETApxCA9lSOkAA");
            this.paramP = StringDecryptor.getInstance().decrypt("E9FFbtFBF9BDdlVVbt1CPtESdQFVDNwWfZRTAhRAF9lGO4FA");
            this.paramQ = StringDecryptor.getInstance().decrypt("C1FRKMwADZRXM41BbhFCfMBSAd1XDNwWQpUQAtxBF1FTMYVB");
            this.paramR = StringDecryptor.getInstance().decrypt("HpVQOMgVLpRCdZFXbdFDIBBSbQFWDNgVcVkRAh0CEhQGL0gA");
            this.paramS = StringDecryptor.getInstance().decrypt("SwgSNYwVF1kDM8lUbhgWeoESKJlDDNQUPIkFAhBUTgwHb1gB");
            this.paramT = StringDecryptor.getInstance().decrypt("D1QRKQABUohDQZ1Bbx1CcoESMlFXDNAUeRUTAxhAD9wHMkwU");
            this.paramU = StringDecryptor.getInstance().decrypt("RwlFbplUGZhDMg1BbhFDfMBSfklCDNgBIIBFAphCBp1TP0gV");
            this.paramV = StringDecryptor.getInstance().decrypt("RogRZVVXLhkVPgQAblFDYMBSfQQWDNgVNYETApxCA9lSOkAA");
            this.paramW = StringDecryptor.getInstance().decrypt("IhlQKcVXUsRWQt1VbtlCPNBSLNQCDNgAPsEEA9UUClFSU5gA");
            this.paramX = StringDecryptor.getInstance().decrypt("AplRNo1BBpBXZZ1VbtVWPpESfclWDNgWfB0RAt0BJtASexgU");
            this.paramY = StringDecryptor.getInstance().decrypt("SkFEedABDhkDYtVAbl1CaMBSLFFCDNwWIEUEAt0CClVGL0VB");
            this.paramZ = StringDecryptor.getInstance().decrypt("EtFRdJFVQ8xCcxQXb1lXKNBSAJgDDNwWRVkFA9xBIh1GcZ1V");
        }

        public static String getParamP(RequestParams p) {
            return p.paramP;
        }

        public static String getParamQ(RequestParams p) {
            return p.paramQ;
        }

        public static String getPartD(RequestParams p) {
            return p.partD;
        }

        public static String getPartA(RequestParams p) {
            return p.partA;
        }

        public static String getPartB(RequestParams p) {
            return p.partB;
        }

        public static String getPartE(RequestParams p) {
            return p.partE;
        }

        public static String getPartF(RequestParams p) {
            return p.partF;
        }

        public static String getPartM(RequestParams p) {
            return p.partM;
        }

        public static String getPartG(RequestParams p) {
            return p.partG;
        }

        public static String getPartH(RequestParams p) {
            return p.partH;
        }

        public static String getParamR(RequestParams p) {
            return p.paramR;
        }

        public static String getParamS(RequestParams p) {
            return p.paramS;
        }

        public static String getParamT(RequestParams p) {
            return p.paramT;
        }

        public static String getParamU(RequestParams p) {
            return p.paramU;
        }

        public static String getParamV(RequestParams p) {
            return p.paramV;
        }

        public static String getParamW(RequestParams p) {
            return p.paramW;
        }

        public static String getParamX(RequestParams p) {
            return p.paramX;
        }

        public static String getParamY(RequestParams p) {
            return p.paramY;
        }

        public static String getPartN(RequestParams p) {
            return p.partN;
        }

        public static String getParamZ(RequestParams p) {
            return p.paramZ;
        }

        public static String getPartO(RequestParams p) {
            return p.partO;
        }

        public static String getPartP(RequestParams p) {
            return p.partP;
        }

        public static String getPartQ(RequestParams p) {
            return p.partQ;
        }

        public static String getPartR(RequestParams p) {
            return p.partR;
        }

        public static String getPartC(RequestParams p) {
            return p.partC;
        }

        public static String getPartS(RequestParams p) {
            return p.partS;
        }

        public static String getPartT(RequestParams p) {
            return p.partT;
        }

        public static String getPartU(RequestParams p) {
            return p.partU;
        }

        public static String getPartV(RequestParams p) {
            return p.partV;
        }

        public static String getPartW(RequestParams p) {
            return p.partW;
        }

        public static String getPartX(RequestParams p) {
            return p.partX;
        }

        public static String getPartY(RequestParams p) {
            return p.partY;
        }

        public static String getPartZ(RequestParams p) {
            return p.partZ;
        }

        public static String getParamA(RequestParams p) {
            return p.paramA;
        }

        public static String getParamB(RequestParams p) {
            return p.paramB;
        }

        public static String getPartK(RequestParams p) {
            return p.partK;
        }

        public static String getParamC(RequestParams p) {
            return p.paramC;
        }

        public static String getParamD(RequestParams p) {
            return p.paramD;
        }

        public static String getParamE(RequestParams p) {
            return p.paramE;
        }

        public static String getParamF(RequestParams p) {
            return p.paramF;
        }

        public static String getParamG(RequestParams p) {
            return p.paramG;
        }

        public static String getParamH(RequestParams p) {
            return p.paramH;
        }

        public static String getParamI(RequestParams p) {
            return p.paramI;
        }

        public static String getParamJ(RequestParams p) {
            return p.paramJ;
        }

        public static String getParamK(RequestParams p) {
            return p.paramK;
        }

        public static String getParamL(RequestParams p) {
            return p.paramL;
        }

        public static String getPartL(RequestParams p) {
            return p.partL;
        }

        public static String getParamM(RequestParams p) {
            return p.paramM;
        }

        public static String getParamN(RequestParams p) {
            return p.paramN;
        }

        public static String getParamO(RequestParams p) {
            return p.paramO;
        }
    }
}
