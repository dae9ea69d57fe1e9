package app.locale.strings;

/**
 * The app's hidden texts (server addresses, header names, messages). Their values are not part of
 * this source: every field is left without text (null), and getUserAgent() gives none, so the
 * code that reads them takes the path it has for a missing value.
 */
public class LocalizedStrings {

    public static LocalizedStrings instance;

    public String text04, text05, text06, text08, text09, text12, text14, text15, text16, text17,
            text18, text19, text20, text21, text22, text24, text26, text29, text30, text31, text32,
            text43, text44, text45, text46, text47, text48, text49, text50, text52, text53, text54,
            text55, text56, text57, text58, text59, text66, text67, text68, text69, text70;

    public String prefix, localUriPrefix, linkPrefix, separator, filterSeparator, urlScheme, urlHost,
            joinedKey, fullKey, fullKeyCopy, keyedPrefix, keyedSuffixB, middle, requestMethod;

    public String firstHeaderName, secondHeaderName, headerValue, mimeType, encoding;

    public String searchTabTitle, defaultFolderLabel, defaultServerName, secondServerName, footerText,
            downloadDescription, downloadsBusyMessage, downloadFolderTitle, downloadDirectoryTitle,
            loadingMessage, waitMessage, touchBlockedMessage, unplayableStreamMessage,
            corruptedFileMessage, cancelledMessage;

    public static LocalizedStrings getInstance() {
        if (instance == null) instance = new LocalizedStrings();
        return instance;
    }

    /** The hidden user agent; none here. */
    public String getUserAgent() {
        return null;
    }
}
