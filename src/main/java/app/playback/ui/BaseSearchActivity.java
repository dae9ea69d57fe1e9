package app.playback.ui;

import androidx.appcompat.widget.SearchView;

import app.media.info.MediaEntity;

/**
 * Search part of the main screen: it supplies the query listener for the toolbar search view and
 * the hooks that show a searched or redirected entity.
 */
public abstract class BaseSearchActivity extends MultiSelectActivity {

    /**
     * Code of the screen, set by subclasses before onCreate.
     */
    public int screenCode;

    /**
     * The search screen's only view setup is its query listener, which must exist before the
     * options menu is created.
     */
    @Override
    public void setupViews() {
        setupQueryListener();
    }

    /**
     * Subclasses set queryListener here.
     */
    public void setupQueryListener() {
    }

    /**
     * Opens the toolbar search field. Before the options menu exists there is no search view, and
     * nothing happens.
     */
    public void showSearch() {
        final SearchView searchView = this.searchView;
        if (searchView != null) {
            searchView.setIconified(false);
        }
    }

    /**
     * Shows the contents of the given entity.
     */
    public void showEntity(MediaEntity entity) {
        openContentList(entity);
    }

    /**
     * Moves to the entity with the given id in window winId. Subclasses that own the pages do the
     * work; the default does nothing.
     */
    public void redirect(long id, int winId) {
    }
}
