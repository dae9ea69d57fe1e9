package app;

/**
 * What a library loader is made for (LibrarySyncer's constructor takes one). Every caller
 * passes null, and nothing in the app implements it yet.
 */
public interface AppComponent {
}
