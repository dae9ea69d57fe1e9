package app.locale.strings.search;

/** State of the online search tab. The tab keeps one reference; nothing is stored in it yet. */
public class SearchState {
}
