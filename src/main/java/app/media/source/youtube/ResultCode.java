package app.media.source.youtube;

/**
 * Codes YtResolver.resolve returns instead of a message, and the separators it writes into its
 * log. YTS turns the codes into the user's messages.
 */
public final class ResultCode {
    public static final String NEWLINE = "\n";
    public static final String SEPARATOR = " | ";
    /** The fetch was cancelled, or its connection failed after a cancel. */
    public static final String FAILURE = "failure";
    /** The server refused the request. */
    public static final String NOT_AUTHORIZED = "not authorized";
    /** The server did not answer in time. */
    public static final String NO_LINK = "no link";

    private ResultCode() {
    }
}
