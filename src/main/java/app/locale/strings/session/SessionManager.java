package app.locale.strings.session;

/** Holds the search session; the search tab tears the session caches down while instance is set. */
public class SessionManager {
    public static SessionManager instance;
    public static SessionInfo session;
}
