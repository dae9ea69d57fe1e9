/*
 * Handles the OK button of the tag dialog: it joins the names gathered by TagChoiceListener into
 * one query, shows it in the search box and starts a search of kind 10 on the given source. The
 * tile panel is then swapped for the progress view, whose later updates come through
 * SearchFragment's messageHandler.
 */
package app.ui.pages;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.Iterator;

import app.locale.strings.BackgroundTasks;
import app.media.source.MusicSource;

import common.text.PathBuilder;

public class TagConfirmListener implements DialogInterface.OnClickListener {

    public final SearchFragment host;
    public final ArrayList tags;
    public final SearchView searchView;
    public final MusicSource searchState;
    /**
     * Holds the request code of the tapped category tile, passed to setCookie together with the
     * query.
     */
    public final int index;

    public TagConfirmListener(SearchFragment host, ArrayList tags, SearchView searchView,
                              MusicSource searchState, int index) {
        this.host = host;
        this.tags = tags;
        this.searchView = searchView;
        this.searchState = searchState;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Starting from an empty string, each name is folded in through PathBuilder.join with a
        // space as separator; with no names ticked the query stays empty.
        String inputText = "";
        for (Iterator it = tags.iterator(); it.hasNext(); ) {
            inputText = PathBuilder.join(inputText, (String) it.next(), " ");
        }
        // The search box may be absent; the search still starts.
        if (searchView != null) {
            searchView.setQuery(inputText, false);
        }
        searchState.setCookie(inputText, index);
        BackgroundTasks.getInstance().start(searchState, 10);
        host.extraSearchHolder.setVisibility(View.GONE);
        host.showView(host.progressHolder);
    }

}
