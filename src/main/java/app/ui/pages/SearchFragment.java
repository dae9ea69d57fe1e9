/*
 * Runs the web search page: it shows category tiles, filter radio buttons, a search history list
 * and a result list for the currently selected music source. The constructor loads the stored
 * history and points BackgroundTasks at messageHandler. inflateView parses the configured source
 * types and creates the current source through setupTypes, then builds the filters and either
 * shows loaded web tracks or the tiles. A search starts from addSearchQuery, a tile tap or
 * TagConfirmListener, each of which calls setCookie on the source before BackgroundTasks.start.
 * Progress and results come back as messages to messageHandler, which toggles the progress view
 * and fills the adapter; release detaches the handler and clears the session caches.
 */
package app.ui.pages;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SearchView;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.player.BaseApplication;
import app.player.PlaybackService;
import app.playback.ui.MainDrawerActivity;
import app.ui.browse.BaseListAdapter;
import app.ui.browse.BaseTrackAdapter;
import app.ui.browse.PostProgressRunnable;
import app.ui.browse.PostRefreshRunnable;
import app.ui.browse.TabPagerAdapter;
import app.ui.browse.WebItemAdapter;
import app.dialog.EntityList;
import app.dialog.LibrarySyncer;
import app.dialog.MusicDatabase;
import app.media.info.RemoteTrack;
import media.receiver.TrackActionListener;
import app.locale.strings.BackgroundTasks;
import app.locale.strings.ConfigPrefs;
import app.locale.strings.LocalizedStrings;
import app.download.manager.DownloadNotifier;
import app.download.manager.NetworkChangeReceiver;
import app.download.manager.NotificationHolder;
import app.download.manager.ProgressListener;
import app.locale.strings.search.SearchState;
import app.locale.strings.session.HistoryCache;
import app.locale.strings.session.ImageCache;
import app.locale.strings.session.ResultCache;
import app.locale.strings.session.SessionDetails;
import app.locale.strings.session.SessionInfo;
import app.locale.strings.session.SessionManager;
import app.locale.strings.session.TextCache;
import app.media.source.MusicSource;
import app.media.source.SourceRegistry;

import androidx.core.widget.CompoundButtonCompat;

import common.text.PathBuilder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Search results fragment.
 */
public final class SearchFragment extends ActionablePage implements TrackActionListener,
    ProgressListener, NetworkChangeReceiver.NetworkListener {

  /**
   * propertiesHolder receives the horizontal rows of filter radio buttons; extraSearchHolder
   * receives one tile per category of the current source.
   */
  public LinearLayout propertiesHolder, extraSearchHolder;
  /**
   * Made visible while a search runs and hidden again when messageHandler reports a result or an
   * error.
   */
  public View progressHolder;
  public SearchState searchState;
  /**
   * One button per source filter, with ids equal to the filter index, plus a trailing All button
   * with id 10000. createRadioButton's click handler walks this array to uncheck the others.
   */
  public RadioButton[] radioButtons;
  /**
   * Category tiles by category position; each tile's view id is its position plus 222, which is
   * how the shared click handler finds the position again.
   */
  public View[] itemViews;
  /**
   * Background color resource ids picked by tile position, so there must be at least as many
   * entries as the current source has categories.
   */
  public int[] colors;

  public ArrayList<String> pendingQueries = new ArrayList<>();
  /**
   * Replaced in the constructor by the rows read from the database. historyAdapter wraps this same
   * list, so queries appended by addSearchQuery appear once the adapter is notified.
   */
  public ArrayList<String> searchHistory = new ArrayList<>();
  public ListView historyView;
  public ArrayAdapter<String> historyAdapter;

  public SearchFragment(
      final MainDrawerActivity activity,
      final TabPagerAdapter adapter,
      final int[] positions) {
    super(activity, adapter, 5, R.layout.web_fragment, positions);
    isActive = true;
    // Field initializers run before this constructor body, so messageHandler already exists here
    // and background search messages reach it from now on.
    BackgroundTasks.getInstance().handler = messageHandler;
    RingtoneApplication.instance.addListener(this);
    ((DownloadNotifier) NotificationHolder.getInstance().delegate).listeners.add(this);
    final MusicDatabase dbHelper = new MusicDatabase(RingtoneApplication.instance);
    final ArrayList<String> history = new ArrayList<>();
    // The column name is passed as orderBy, so the history comes back sorted by query text rather
    // than by insertion order.
    final Cursor cursor = dbHelper.getReadableDatabase()
        .query(dbHelper.searchHistoryTable, null, null, null, null, null, dbHelper.searchTable);
    // moveToFirst returns false on an empty table, leaving history empty.
    if (cursor != null && cursor.moveToFirst()) {
      while (!cursor.isAfterLast()) {
        history.add(cursor.getString(cursor.getColumnIndex(dbHelper.searchTable)));
        cursor.moveToNext();
      }
    }
    if (cursor != null) cursor.close();
    searchHistory = history;
  }

  /**
   * The adapter gets the positions kept by the base page so list scroll state can be restored.
   */
  @Override public BaseListAdapter createAdapter() {
    return new WebItemAdapter(activity, savedPositions);
  }

  /**
   * Acts only on the first change to an available network, and only when web tracks are loaded. Tracks
   * are released in order up to the first one with sourceType 3. The list is re-set only if at
   * least one track was released.
   */
  @Override public void onNetworkChange(boolean isAvailable, boolean firstTimeChange) {
    final EntityList<RemoteTrack> trackList = RingtoneApplication.instance.library.webTracks;
    if (!isAvailable || trackList == null || trackList.size() <= 0 || !firstTimeChange) return;
    boolean isAvailableOffline = false;
    // Example: with source types 1, 2, 3, 1 the first two tracks are released and the loop stops
    // at the third, so the last one stays untouched.
    for (final RemoteTrack t : trackList) {
      if (t.sourceType == 3) {
        break;
      }
      t.release();
      isAvailableOffline = true;
    }
    if (isAvailableOffline) {
      // Reached only when at least one track was released, so the adapter is not refreshed for a
      // list whose first track already has sourceType 3.
      adapter.setList(4, trackList);
    }
  }

  @Override public void onStart() {
    // Rebuilds the tiles only while they are the visible panel and no web results are loaded, so a
    // shown result list is never replaced.
    if (extraSearchHolder != null &&
        extraSearchHolder.getVisibility() == View.VISIBLE &&
        RingtoneApplication.instance.library.webTracks == null) {
      rebuildExtraSearch();
    }
  }

  @Override public void onPause() {
    // Download progress is only delivered while the page is resumed.
    super.onPause();
    ((DownloadNotifier) NotificationHolder.getInstance().delegate).listeners.remove(this);
  }

  @Override public void onResume() {
    super.onResume();
    ((DownloadNotifier) NotificationHolder.getInstance().delegate).listeners.add(this);
  }

  /**
   * Lets the user pick the music source; the list shows sourceClassNames with the current index
   * preselected.
   */
  @Override public void showSortDialog() {
    final String[] serverNames = SourceRegistry.getInstance().sourceClassNames;
    final AlertDialog filterDialog = new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.title_choose_server))
        .setSingleChoiceItems(serverNames,
            SourceRegistry.getInstance().currentIndex,
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                // Tapping the already selected source keeps the dialog open and changes nothing.
                if (which == SourceRegistry.getInstance().currentIndex) return;
                SourceRegistry.getInstance().currentIndex = which;
                final ConfigPrefs prefs = ConfigPrefs.getInstance();
                // The selected index is saved both as showCount and under the "ays" key;
                // setupTypes reads showCount back when the page is inflated again.
                prefs.showCount = which;
                prefs.editor.putInt("ays", which);
                prefs.editor.commit();
                dialog.dismiss();
                // Clears the result list, since its tracks came from the previous source.
                adapter.setList(6, new EntityList<>());
                SourceRegistry.getInstance().getCurrentSource().getCategories(activity);
                final SearchState searchState = SearchFragment.this.searchState;
                final SearchView searchView = activity.searchView;
                // An empty, iconified search box matches the tile panel shown below.
                if (null != searchView) {
                  searchView.setQuery("", false);
                  searchView.setIconified(true);
                }
                // Results are hidden and the tiles and filters are rebuilt from the newly selected
                // source.
                recyclerView.setVisibility(View.GONE);
                showView(extraSearchHolder);
                rebuildExtraSearch();
                rebuildPropertyButtons();
              }
            })
        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
          }
        })
        .create();
    filterDialog.show();
  }

  /**
   * Replaces the tile panel with one tile per category of the current source; each tile either
   * starts a search at once or opens a tag picker.
   */
  public void rebuildExtraSearch() {
    extraSearchHolder.removeAllViews();
    final String[] categories = SourceRegistry.getInstance().getCurrentSource().getCategories(activity);
    final DisplayMetrics metrics = new DisplayMetrics();
    // Screen density converts the dp margins below into pixels.
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    itemViews = new View[categories.length];
    final int orientation = activity.getResources().getConfiguration().orientation;
    float symbolTextSize, descTextSize;
    final int margin;
    // Landscape leaves symbol text at 30 and description text at 25 with a 5 dp gap; portrait uses
    // 35 and 30 with 20 dp. Example: density 2.0 in portrait gives a margin of 40 px.
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      descTextSize = symbolTextSize = 30;
      descTextSize = 25;
      margin = (int) (5 * metrics.density);
    } else {
      symbolTextSize = 35;
      descTextSize = 30;
      margin = (int) (20 * metrics.density);
    }
    for (int i = 0; i < categories.length; i++) {
      final int bColor = activity.getResources().getColor(colors[i]);
      final View searchItem = activity.getLayoutInflater()
          .inflate(R.layout.web_search_item_layout, extraSearchHolder, false);
      searchItem.setBackgroundColor(bColor);
      final LinearLayout.LayoutParams buttonParams =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
      buttonParams.weight = 1;
      // The last tile gets no bottom margin, so gaps appear only between tiles.
      if (i != categories.length - 1) buttonParams.setMargins(0, 0, 0, margin);
      searchItem.setLayoutParams(buttonParams);
      extraSearchHolder.addView(searchItem);
      final TextView symbol = searchItem.findViewById(R.id.symbol);
      symbol.setTextSize(symbolTextSize);
      // The symbol shows the first character of the category; an empty category name leaves the
      // symbol text unchanged.
      if (categories[i].length() > 0) {
        symbol.setText(categories[i].substring(0, 1));
      }
      final TextView description = searchItem.findViewById(R.id.decription);
      description.setText(categories[i]);
      description.setTextSize(descTextSize);
      // This id is overwritten with i + 222 further down, before any click can happen.
      searchItem.setId(i);
      // One handler per tile; it finds the tile's position by comparing the clicked view's id with
      // the ids stored in itemViews, both being position + 222.
      final View.OnClickListener listener = new View.OnClickListener() {

        @Override public void onClick(final View view) {
          for (int i = 0; i < itemViews.length; i++) {
            if (view.getId() != itemViews[i].getId()) continue;
            if (activity != null) {
              final MusicSource searchState = SourceRegistry.getInstance().getCurrentSource();
              final int requestCode = searchState.getRequestCode(i);
              final SearchView searchView = activity.searchView;
              // Request code 10001 runs a search straight away with empty text, swapping the tiles
              // for the progress view; any other code first asks for tags of that type.
              if (requestCode == 10001) {
                searchState.setCookie("", 10001);
                BackgroundTasks.getInstance().start(searchState, 10);
                extraSearchHolder.setVisibility(View.GONE);
                showView(progressHolder);
                if (null != searchView) searchView.setQuery("", false);
              } else {
                final String[] tags = searchState.getTagsByType(activity, requestCode);
                // selected is the dialog's checked state and is shared with TagChoiceListener;
                // selectedNames is filled by that listener and read by TagConfirmListener when OK
                // is pressed.
                final boolean[] selected = new boolean[tags.length];
                Arrays.fill(selected, false);
                final ArrayList<String> selectedNames = new ArrayList<>();
                final ArrayList<Integer> selectedIndices = new ArrayList<>();
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.select_tags_title))
                    .setMultiChoiceItems(tags, selected, new TagChoiceListener(
                            SearchFragment.this, selectedIndices, selectedNames, tags, selected))
                    .setNegativeButton(R.string.button_cancel, new DialogCancelListener(SearchFragment.this))
                    .setPositiveButton(R.string.button_ok,
                        new TagConfirmListener(
                            SearchFragment.this, selectedNames, searchView, searchState, requestCode))
                    .create();
                PathBuilder.showDialog(dialog);
              }
            }
            // Stops after the matching tile, whether or not the activity was available.
            break;
          }
        }
      };
      searchItem.setOnClickListener(listener);
      searchItem.setId(i + 222);
      itemViews[i] = searchItem;
    }
    showView(extraSearchHolder);
  }

  /**
   * Builds the filter radio buttons for the current source, at most four per row before the final
   * row; an unavailable source gets no buttons at all.
   */
  public final void rebuildPropertyButtons() {
    propertiesHolder.removeAllViews();
    final MusicSource source = SourceRegistry.getInstance().getCurrentSource();
    if (source.isAvailable()) {
      final String[] filters = source.getFilters(activity);
      // The extra slot holds the All button that closes the last row.
      radioButtons = new RadioButton[filters.length + 1];
      LinearLayout layout = new LinearLayout(activity);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      layout.setGravity(Gravity.CENTER);

      layout.setLayoutParams(new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // The same parameters with weight 1 are shared by every button, so buttons split each row's
      // width evenly.
      buttonParams.weight = 1;
      for (int i = 0; i < filters.length; i++) {
        // A new row starts every four filters, except when the filter at that point is the last
        // one, which stays on the current row beside All. Example: nine filters give a row of 0 to
        // 3 and a row of 4 to 8 plus All; five filters give one row of six buttons.
        if (i != 0 && i % 4 == 0 && i != filters.length - 1) {
          propertiesHolder.addView(layout);
          layout = new LinearLayout(activity);
          layout.setOrientation(LinearLayout.HORIZONTAL);
          layout.setGravity(Gravity.CENTER);
        }
        final RadioButton radioButton = createRadioButton(i, filters[i], buttonParams, false);
        radioButtons[i] = radioButton;
        layout.addView(radioButton);
        // After the last filter, the All button with id 10000 is appended and checked, and only
        // then is the final row added. An empty filter list adds no rows and no All button.
        if (i == filters.length - 1) {
          final RadioButton rb = createRadioButton(
              10000,
              activity.getResources().getString(R.string.placeholder_all),
              buttonParams,
              true);
          rb.setChecked(true);
          layout.addView(rb);
          radioButtons[i + 1] = rb;
          propertiesHolder.addView(layout);
        }
      }
    }
  }

  @Override public View inflateView(final int resId) {
    super.inflateView(resId);
    propertiesHolder = rootView.findViewById(R.id.propertiesHolder);
    progressHolder = rootView.findViewById(R.id.progressbarHolder);
    extraSearchHolder = rootView.findViewById(R.id.extraSearchHolder);
    historyView = rootView.findViewById(R.id.historyView);

    // Five tile colors, used in category order by rebuildExtraSearch.
    colors = new int[]{
        R.color.colorBrown,
        R.color.colorGreen,
        R.color.colorOrange,
        R.color.coolorDeepPurple,
        R.color.colorDarkGrey};
    // The schedule preference is split into pieces, all but the last two of which are parsed as
    // source type codes. Example: six pieces yield the first four as codes.
    final String sorted2 = ConfigPrefs.getInstance().schedule;
    int[] tempFilters;
    try {
      String[] mm = sorted2.split(LocalizedStrings.getInstance().filterSeparator);
      tempFilters = new int[mm.length - 2];
      int count = 0;
      for (int m = 0; m < tempFilters.length; m++) {
        tempFilters[count] = Integer.valueOf(mm[m]);
        count++;
      }
    } catch (Exception e) {
      tempFilters = new int[]{3};
    }
    // setupTypes must run first, because it creates the current source that rebuildPropertyButtons
    // and rebuildExtraSearch read.
    setupTypes(tempFilters);
    rebuildPropertyButtons();

    final LibrarySyncer library = RingtoneApplication.instance.library;
    // Shows web tracks that are already loaded; otherwise it shows the category tiles.
    if (library.webTracks != null && library.webTracks.size() > 0) {
      EntityList<RemoteTrack> cached = library.webTracks;
      if (cached.size() > 0) {
        adapter.onRecycled();
      }
      adapter.setList(3, cached);
    } else {
      rebuildExtraSearch();
    }
    return rootView;
  }

  /**
   * Tears the page down: it stops listening, stops background work and, if a session manager
   * exists, empties the session caches.
   */
  @Override public void release() {
    super.release();
    ((DownloadNotifier) NotificationHolder.getInstance().delegate).listeners.remove(this);
    // Pending messages are dropped and the handler is detached before stopping tasks, so no result
    // arrives at a released page.
    messageHandler.removeCallbacksAndMessages(null);
    BackgroundTasks.getInstance().handler = null;
    BackgroundTasks.getInstance().stop();
    final NetworkChangeReceiver networkChangeReceiver = RingtoneApplication.instance.networkReceiver;
    if (networkChangeReceiver != null) networkChangeReceiver.listeners.remove(this);
    // Without a session manager instance there are no session caches to clear, so the method ends
    // here.
    if (SessionManager.instance == null) return;

    SessionManager.instance = null;

    // Each cache is emptied before its static reference is set to null.
    ImageCache.clear();
    ImageCache.cache = null;

    TextCache.clear();
    TextCache.texts = null;

    HistoryCache.clear();
    HistoryCache.history = null;

    ResultCache.clear();
    ResultCache.results = null;

    // The static session is read separately from the manager instance, so its details are blanked
    // even though the instance was just set to null.
    final SessionInfo session = SessionManager.session;
    if (session != null) {
      final SessionDetails details = session.details;
      if (details != null) {
        details.title = null;
        details.subtitle = null;
        details.artwork = null;
      }
    }
  }

  /**
   * Receives background search results on the looper of the thread that built the fragment. what
   * selects the kind of run (10 or 11), arg1 the phase (1 started, 2 finished, 13 failed), arg2 a
   * zero or non-zero result value and obj an optional error text. Other what or arg1 values are
   * ignored.
   */
  public Handler messageHandler = new Handler() {
    @Override public void handleMessage(Message message) {
      final int code = message.what;
      final int arg1 = message.arg1;
      final int arg2 = message.arg2;
      final Object obj = message.obj;
      String msg;
      // obj is turned into text only when present; a null message later falls back to the
      // unknown-error string.
      if (obj == null) {
        msg = null;
      } else {
        msg = obj.toString();
      }
      final LibrarySyncer library = RingtoneApplication.instance.library;
      if (!(code == 10)) {
        if (code == 11) {
          switch (arg1) {
            // A finished run of kind 11 hides progress; a non-zero result loads the web tracks
            // with list code 6 without making the result list visible.
            case 2:
              progressHolder.setVisibility(View.GONE);
              if (arg2 == 0) {
                adapter.onAttached();
              } else {
                adapter.setList(6, library.webTracks);
              }
              break;
            case 1:
              progressHolder.setVisibility(View.VISIBLE);
              break;
            case 13:
              progressHolder.setVisibility(View.GONE);
              adapter.onAttached();
              String message1;
              // The error dialog receives 11 as its code, the kind of run that failed.
              int callbackCode = code;
              if (msg == null) {
                Resources res = activity.getResources();
                message1 = res.getString(R.string.dialog_msg_unknown_error);
              } else {
                message1 = msg;
              }
              showMessageDialog(SearchFragment.this, message1, callbackCode);
              break;
          }
        }
      } else {
        switch (arg1) {
          case 1:
            // A search of kind 10 hides the results while the progress view is shown.
            progressHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            break;
          case 2:
            progressHolder.setVisibility(View.GONE);
            // A zero result keeps the results hidden and tells the user no matches were found.
            if (arg2 == 0) {
              adapter.onAttached();
              showMessageDialog(
                  SearchFragment.this,
                  activity.getString(R.string.dialog_title_no_matches_found),
                  10);
            } else {
              adapter.onRecycled();
              adapter.setList(5, library.webTracks);

              // A full-screen ad is scheduled only while the activity is in the foreground and
              // nothing is playing.
              if (activity != null
                  && !activity.paused
                  && !RingtoneApplication.instance.controller.isPlaying()) {
                activity.scheduleFullScreenAd();
              }
              // Only a successful kind-10 search makes the result list visible again.
              recyclerView.setVisibility(View.VISIBLE);
            }
            break;
          // Errors show obj's text, or the generic unknown-error text when obj is null.
          case 13:
            progressHolder.setVisibility(View.GONE);
            adapter.onAttached();
            String message1;
            if (msg == null) {
              Resources res = activity.getResources();
              message1 = res.getString(R.string.dialog_msg_unknown_error);
            } else {
              message1 = msg;
            }
            showMessageDialog(SearchFragment.this, message1, code);
            break;
        }
      }
    }
  };

  /**
   * Updates the result row of a track whose state changed, chosen by its cache level; levels other
   * than 1, 2, 4 and 6 and tracks not in the list are ignored.
   */
  public void onTrackAction(final RemoteTrack track, final int action) {
    if (adapter == null) return;
    final WebItemAdapter listAdapter = (WebItemAdapter) adapter;
    switch (track.cacheLevel) {
      case 2:
      case 6:
        // Levels 2 and 6 go through the adapter's own track lookup.
        listAdapter.notifyTrackChanged(track);
        break;
      case 4:
        final int index = listAdapter.sourceList.indexOf(track);
        if (index != -1 && listAdapter.recyclerView != null) {
          // RecyclerView throws when notified during a layout pass, so in that case the update is
          // posted to run after it.
          if (listAdapter.recyclerView.isComputingLayout()) {
            listAdapter.recyclerView.post(new PostProgressRunnable(listAdapter, index, action));
          } else {
            // The action is passed as the change payload so the row can be updated in part rather
            // than rebound.
            listAdapter.notifyItemChanged(index, action);
          }
        }
        break;
      case 1:
        final int pos = listAdapter.sourceList.indexOf(track);
        if (pos != -1 && listAdapter.recyclerView != null) {
          if (listAdapter.recyclerView.isComputingLayout()) {
            listAdapter.recyclerView.post(new PostRefreshRunnable(listAdapter, pos));
          } else {
            // Level 1 uses the fixed payload -56 instead of the action.
            listAdapter.notifyItemChanged(pos, -56);
          }
        }
        break;
    }
  }

  /** Lists the search history under the search box; a tapped entry is searched again. */
  public void initHistory() {
    // The adapter wraps searchHistory itself rather than a copy, so it must be built after the
    // constructor has replaced that list. showHistory depends on this method having run first.
    historyAdapter = new ArrayAdapter<>(activity, R.layout.simple_list_item_1, searchHistory);
    historyView.setAdapter(historyAdapter);
    historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        historyView.setVisibility(View.GONE);
        // Hides the list and submits the tapped query, which runs the search box's submit
        // handling.
        activity.searchView.setQuery(historyAdapter.getItem(position), true);
      }
    });
  }

  /**
   * Refreshes the history adapter so newly added queries show up, then makes the given view
   * visible. initHistory must have run before this.
   */
  public void showHistory(View view) {
    historyAdapter.notifyDataSetChanged();
    view.setVisibility(View.VISIBLE);
  }

  /**
   * Records a new query in the history, then starts a search for it if a network is present, using
   * the checked filter.
   */
  public void addSearchQuery(String query) {
    // Empty and repeated queries are not stored again, but a search is still attempted; storing
    // happens before the network check, so offline queries are kept too.
    if (query != null && !query.isEmpty() && !searchHistory.contains(query)) {
      searchHistory.add(query);
      searchHistory.size();
      // A fresh helper is opened for the single insert and closed right after.
      final MusicDatabase dbHelper = new MusicDatabase(activity);
      ContentValues values = new ContentValues();
      values.put(dbHelper.searchTable, query);
      dbHelper.getWritableDatabase().insert(dbHelper.searchHistoryTable, null, values);
      dbHelper.close();
    }
    final ConnectivityManager cm =
        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Any active network counts as connected; its connection state is not checked.
    final boolean isConnected = activeNetwork != null;
    if (isConnected) {
      ((BaseTrackAdapter) adapter).refreshPlayingIndicator(RingtoneApplication.instance.controller.getCurrentSong());
      final BaseApplication.PlaybackController controller = RingtoneApplication.instance.controller;
      // If the playback service is bound, its playback thread is cancelled before the new search
      // starts.
      if (controller.ensureBound()) {
        final PlaybackService.PlaybackThread playbackThread = controller.service.playbackThread;
        if (playbackThread != null) {
          playbackThread.cancel();
        }
      }
      final MusicSource searchState = SourceRegistry.getInstance().getCurrentSource();
      // 10000 is the All button's id, so it is also the option used when the source is unavailable
      // or nothing is checked.
      int optionId = 10000;
      if (SourceRegistry.getInstance().getCurrentSource().isAvailable()) {
        // Takes the id of the first checked button: a filter index or 10000 for All.
        for (final RadioButton rb : radioButtons) {
          if (rb.isChecked()) {
            optionId = rb.getId();
            break;
          }
        }
      }
      searchState.setCookie(query, optionId);
      // Start code 11 is used only for a null query, 10 otherwise.
      BackgroundTasks.getInstance().start(searchState, query == null ? 11 : 10);
      // Both the progress view and the tiles are hidden; messageHandler shows progress again when
      // the task reports that it started.
      final View[] views = new View[]{progressHolder, extraSearchHolder};
      // Taking focus away from the search box stops further typing into it while the search runs.
      activity.searchView.clearFocus();
      activity.searchView.setFocusable(false);

      for (final View v : views) {
        v.setVisibility(View.GONE);
      }
    } else {
      final String msg = activity.getResources().getString(R.string.no_connection);
      Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Builds one themed filter button; the buttons sit in plain LinearLayouts rather than a
   * RadioGroup, so single selection is kept by hand.
   */
  public final RadioButton createRadioButton(
      int id,
      String text,
      LinearLayout.LayoutParams params,
      boolean isDefult) {
    final RadioButton rb = new AppCompatRadioButton(activity, null);
    rb.setText(text);
    rb.setId(id);
    rb.setLayoutParams(params);
    // Unchecks every other button in radioButtons on a click. Filter ids 0 to n-1 and the All id
    // 10000 never collide, so only the clicked button stays checked.
    rb.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        int rbId = v.getId();
        for (RadioButton r : radioButtons) {
          if (r.getId() != rbId) r.setChecked(false);
        }
      }
    });
    rb.setTextColor(RingtoneApplication.instance.themeConfig.textPrimaryColor);
    CompoundButtonCompat
        .setButtonTintList(rb, ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.accentColor));
    // Only the All button is created checked.
    rb.setChecked(isDefult);
    return rb;
  }

  /**
   * Makes a view visible and raises it above its siblings, so it shows over other panels stacked
   * in the same parent.
   */
  public final void showView(View dialog) {
    dialog.setVisibility(View.VISIBLE);
    dialog.bringToFront();
  }

  /**
   * Shows message as the dialog title with a single Cancel button that carries whichButton to
   * RetryClickListener.
   */
  public static void showMessageDialog(
      final SearchFragment fragment,
      final String message,
      final int whichButton) {
    final AlertDialog.Builder builder =
        new AlertDialog.Builder(fragment.activity).setTitle(message);
    builder.setNegativeButton(fragment.activity.getString(R.string.button_cancel),
        new RetryClickListener(fragment, whichButton));
    PathBuilder.showDialog(builder.create());
  }

  /**
   * Names the configured source types, checks the saved source index and creates only the selected
   * source.
   */
  public void setupTypes(int[] tempFilters) {
    // More than one type makes the page active, and the options menu is rebuilt to match.
    isActive = tempFilters != null && tempFilters.length > 1;

    activity.invalidateOptionsMenu();
    ConfigPrefs prefs = ConfigPrefs.getInstance();
    // A saved index that no longer fits the type list is reset to 0, both in memory and in the
    // stored "ays" value. Example: three types with showCount 3 resets it; showCount 2 is kept.
    if (tempFilters.length <= prefs.showCount) {
      prefs.showCount = 0;
      prefs.editor.putInt("ays", 0);
      prefs.editor.commit();
      SourceRegistry.getInstance().currentIndex = 0;
    }
    final SourceRegistry registry = SourceRegistry.getInstance();
    registry.sourceClassNames = new String[tempFilters.length];
    for (int i = 0; i < tempFilters.length; i++) {
      // Code 4 gets the second server name; 3 and every other code get the default server name.
      switch (tempFilters[i]) {
        case 3:
          registry.sourceClassNames[i] = LocalizedStrings.getInstance().defaultServerName;
          break;
        case 4:
          registry.sourceClassNames[i] = LocalizedStrings.getInstance().secondServerName;
          break;
        default:
          registry.sourceClassNames[i] = LocalizedStrings.getInstance().defaultServerName;
          break;
      }
    }
    // Only the currently selected source is created; the others stay null.
    final MusicSource[] sources = registry.sources = new MusicSource[tempFilters.length];
    final int current = registry.currentIndex;
    sources[current] = registry.createSource(registry.sourceClassNames[current]);
    // The registry's current index is set to the saved showCount after the source has been
    // created.
    SourceRegistry.getInstance().currentIndex = prefs.showCount;
  }

  /**
   * Returns -1 for every call, whatever the timeout and delay flag.
   */
  @Override public int tryResume(long timeout, boolean shouldDelayOperation) {
    return -1;
  }
}
