package app.locale.strings.session;

/** The current search session. */
public class SessionInfo {
    public SessionDetails details;
}
