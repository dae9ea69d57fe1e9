/*
 * Runs the main browsing screen on the drawer activity's view pager of list pages, and connects
 * the pager, app bar and search view to the media library. Setup adds a background that scrolls
 * with the pager and stores the selected tab index in session preferences. setupPager restores
 * that index and applies span sizes parsed from a configured schedule. Results from child
 * activities refresh pages, start a library rescan on a worker thread, or jump to an album or
 * artist. Entity callbacks send each change to the page matching its type, and page 5 is the
 * search page, whose history and suggestions follow the search view's focus and text.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpActivity;
import com.mp3.music.player.invenio.reborn.R;

import androidx.appcompat.app.AlertDialog;

import ads.banner.billing.PurchaseManager;
import app.dialog.EntityList;
import app.dialog.SleepTimerDialog;
import app.dialog.TrackDatabase;
import app.locale.strings.ConfigPrefs;
import app.locale.strings.LocalizedStrings;
import app.locale.strings.search.SearchSettings;
import common.text.PathBuilder;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.info.PlaylistTrack;
import app.playback.ui.LoadingProgressDialog;
import app.playback.ui.MainDrawerActivity;
import app.playback.ui.PlayerControllerView;
import app.settings.SettingsBase;
import app.settings.ThemeSettings;
import app.ui.browse.TabPagerAdapter;
import app.ui.browse.TrackPagerAdapter;
import app.ui.pages.ListPage;
import app.ui.pages.SearchFragment;
import net.galriren.RemoteReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioListActivity extends MainDrawerActivity {
	/**
	 * Set to 1 when request 55 returns result 197548. onResume then resets it to -1 and posts
	 * recreate().
	 */
	public int pendingRecreate = -1;

	/**
	 * The suggestions adapter.
	 */
	public SimpleCursorAdapter suggestionsAdapter;

	/**
	 * Total app bar scroll range. It is cached on the first offset change while it is still 0,
	 * then reused as the divisor of the collapse percentage.
	 */
	public int scrollRange;

	/**
	 * True while the upload button is scaled to zero. It lets each crossing of the 20 percent
	 * threshold start its animation only once, instead of on every offset change.
	 */
	public boolean buttonHidden;

	/**
	 * Calls showSearch on the given activity. The page listener uses it when tab 5 is selected.
	 */
	public static void refreshTracks(AudioListActivity appCompatActivity) {
		appCompatActivity.showSearch();
	}

	/**
	 * Lets the anonymous purchase dialog listener reach this activity's application field.
	 */
	public static RingtoneApplication getRingtoneApplication(AudioListActivity activity) {
		return activity.application;
	}

	@Override
	public void setupLayout() {
		super.setupLayout();
		if(viewPager != null) {
			final FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.add_palylist_floating_button);
			if (addButton != null) {
				// The add button starts hidden, because only tab 4 shows it.
				addButton.hide();
			}

			final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(
					R.id.scroll_view);
			final ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);

			// A backgroundImageId of -1 loads a user image saved as "background" in the files
			// directory. If that file is missing or unreadable, it falls back to the theme border
			// color. -2 hides the image, and any other value is used as a drawable resource id.
			if (ThemeSettings.getInstance().backgroundImageId == -1) {
				File f = new File(RingtoneApplication.instance.getFilesDir(), "background");
				if (f.exists() && f.canRead()) {
					Drawable bckGrndImageDrawable = BitmapDrawable.createFromPath(f.getPath());
					backgroundImage.setImageDrawable(bckGrndImageDrawable);
				} else backgroundImage.setBackgroundColor(
						RingtoneApplication.instance.themeConfig.borderColor);
			} else if (ThemeSettings.getInstance().backgroundImageId ==
					-2) {
				backgroundImage.setVisibility(View.GONE);
			} else {
				backgroundImage.setImageResource(ThemeSettings.getInstance().backgroundImageId);
			}

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
				              int positionOffsetPixels) {
					// Maps the pager offset onto the extra width of the background. For example,
					// with an image 1500 px wide, a pager 500 px wide and getCount() = 5, d is 1000 and
					// the travel is 4 * 500 = 2000, so an offset of 1250 scrolls to 625.
					float offset = viewPager.getWidth() * position + positionOffsetPixels;
					float d = backgroundImage.getWidth() - viewPager.getWidth();

					int x = (int) (offset * (d / (((viewPager.getAdapter()).getCount() - 1) *
							viewPager.getWidth())));
					scrollView.scrollTo(x, 0);
				}

				@Override
				public void onPageScrollStateChanged(int position) {

				}

				@Override
				public void onPageSelected(int position) {
					SettingsBase settings = ThemeSettings.getInstance();
					// Clamps the index to 0..5, so anything above 5 or below 0 is stored as 0.
					position = position > 5 ? 0 : position;
					position = position >= 0 ? position : 0;
					SharedPreferences.Editor editor = settings.sessionPrefs.edit();
					// The index is committed synchronously under "PP" and copied into
					// playbackPosition, which setupPager reads to restore the tab.
					editor.putInt("PP", position);
					editor.commit();
					settings.playbackPosition = position;

					// Tab 4 is the only tab where the add button is shown. Every other tab hides it,
					// as at setup.
					if (position == 4) {
						if (addButton != null) {
							addButton.show();
						}
					} else {
						if (addButton != null) {
							addButton.hide();
						}
					}

					MenuItem item = servMenuItem;

					// Selecting tab 5 refreshes the search page through showSearch.
					if (position == 5) {
						AudioListActivity.refreshTracks(AudioListActivity.this);
					}

				}
			});
		}

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		if(appBarLayout != null) {
			appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

					FloatingActionButton uploadImgButton = (FloatingActionButton) findViewById(
							R.id.upload_image_button_content);
					if (scrollRange == 0) {
						scrollRange = appBarLayout.getTotalScrollRange();
					}

					// Integer math. For example, an offset of -60 with a range of 200 gives 6000 /
					// 200 = 30, which is at least 20, so the button shrinks and is disabled.
					int percentage = (Math.abs(i)) * 100;
					percentage = percentage / scrollRange;
					if (percentage >= 20
							&& !buttonHidden) {
						buttonHidden = true;
						if (uploadImgButton != null) {
							ViewPropertyAnimatorCompat animator = ViewCompat.animate(uploadImgButton);
							animator.scaleY(0.0F);
							animator.scaleX(0.0F);
							animator.start();
							uploadImgButton.setEnabled(false);
						}
					}
					// Below 20 percent the button scales back to full size and is enabled again,
					// but only if it was hidden.
					if (percentage < 20 && buttonHidden) {
						buttonHidden = false;
						if (uploadImgButton != null) {
							ViewPropertyAnimatorCompat animator = ViewCompat.animate(uploadImgButton);
							animator.scaleY(1.0F);
							animator.scaleX(1.0F);
							animator.start();
							uploadImgButton.setEnabled(true);
						}
					}

					// Every offset change re-tints each ImageButton in the toolbar with the theme
					// white color, using SRC_IN.
					for (int i1 = 0; i1 < toolbar.getChildCount(); i1++) {
						View v = toolbar.getChildAt(i1);
						if (v instanceof ImageButton) {
							((ImageButton) v).setColorFilter(application.themeConfig.whiteColor, android.graphics.PorterDuff.Mode.SRC_IN);
						}
					}
				}
			});
		}

		// Instantiates a class looked up by name. Any exception, including the class being absent,
		// is printed and setup continues.
		try {
			Class DDRInjectClss = Class.forName("com.mp3.music.player.invenio.web.dd.DDR");
			DDRInjectClss.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void redirect(long id, int winId) {
		ArrayList<? extends MediaEntity> list = null;
		int listID = -1;
		switch (winId) {
			case 0:
				listID = 0;
				list = RingtoneApplication.instance.library.albums;
				break;
			case 2:
				listID = 2;
				list = RingtoneApplication.instance.library.artists;
				break;
			default:
				listID = -1;
				break;
		}
		if(listID >= 0 && list != null) {
			if (list.size() > 0) {
				viewPager.setCurrentItem(listID);
				MediaEntity entity = null;
				for (MediaEntity e : list) {
					if (e.id == id) {
						entity = e;
						break;
					}
				}
				if (entity != null) {
					showEntity(entity);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 12:
				// RESULT_OK (-1) dispatches an action to page 1's adapter, but only when that page
				// exists.
				if (resultCode == -1) {
					ListPage fragment = pagerAdapter.getPage(1);
					if(fragment != null)
						fragment.adapter.dispatchAction(null, -1, -1, "0.44433");
				}
				break;
			case 55:
				// Result 197548 recolors the playback view and defers a recreate to onResume.
				if (resultCode == 197548) {
					PlayerControllerView playbackSessionView = application.playbackSession;
					if(playbackSessionView != null)
						playbackSessionView.updateColors();
					pendingRecreate = 1;
				} else if (resultCode == -1) {
					// RESULT_OK clears the tracklist table and rescans on a maximum-priority
					// thread. The pager is rebuilt on the UI thread, and only after scan returns,
					// because view changes must run there.
					final Runnable r1 = new Runnable() {
						public void run() {
							SQLiteDatabase mDatabase = TrackDatabase.getInstance()
									.getWritableDatabase();
							mDatabase.execSQL("delete from tracklist");
							RingtoneApplication.instance.library.scan(new
									LoadingProgressDialog(AudioListActivity.this),
									viewPager.getCurrentItem(), true);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setupPager(viewPager);
								}
							});
						}
					};
					Thread t1 = new Thread(r1);
					t1.setPriority(Thread.MAX_PRIORITY);
					t1.start();
				}
				break;
			case 1111:
				if (resultCode == 5820784) {
					// Result 5820784 carries the entity id and window id as extras. Their -1
					// defaults fall into redirect's do-nothing branch.
					redirect(data.getLongExtra("redirect_ent_id", -1L), data.getIntExtra("redirect_id", -1));
				} else if (resultCode == 235) {
					// Result 235 shows an error toast and rescans on a plain background thread,
					// without clearing the table first.
					Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
					final Runnable r2 = new Runnable() {
						public void run() {
							RingtoneApplication.instance.library.scan(new
									LoadingProgressDialog(AudioListActivity.this, true),
									viewPager.getCurrentItem(), true);
						}
					};
					new Thread(r2).start();
				} else if (resultCode == -1) {
					// RESULT_OK rebuilds the pager, then pushes the controller's current song into
					// the playback view when both are present.
					setupPager(viewPager);
					PlayerControllerView playbackSessionView = application.playbackSession;
					MediaTrack currentTrack = application.controller.getCurrentSong();
					if (currentTrack != null && playbackSessionView != null) {
						playbackSessionView.setTrack(currentTrack);
					}
				}
				break;
			default:
				break;

		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Pages 1 and 4 re-lay out, while page 5 only rebuilds its tiles for the new size (onStart).
		// Without an adapter the event is reported instead.
		TabPagerAdapter pagerAdapter = this.pagerAdapter;
		if(pagerAdapter != null) {
			ListPage pAll = pagerAdapter.getPage(1);
			ListPage pPL = pagerAdapter.getPage(4);
			ListPage pSorting = pagerAdapter.getPage(5);
			if (pAll != null) pAll.refresh();
			if (pPL != null) pPL.refresh();
			if (pSorting != null) pSorting.onStart();
		} else PathBuilder.report(44, "1");
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base call comes first, and the listeners below are then attached to its searchView.
		super.onCreateOptionsMenu(menu);
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes matter only on tab 5. Gaining focus shows the history when search
				// options are enabled, creating the history adapter on first use. Losing focus
				// hides the history view.
				if(viewPager.getCurrentItem() == 5) {
					try {
						SearchFragment fr = (SearchFragment) pagerAdapter.getPage(5);
						if(fr == null) throw new NullPointerException();
						if (hasFocus) {
							if (SearchSettings.getInstance().getOptions().isEnabled()) {
								if (fr.historyAdapter == null) {
									fr.initHistory();
								}
								fr.showHistory(fr.historyView);
							}
						} else {
							fr.historyView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// Any failure, including a missing page 5 turned into a
						// NullPointerException above, switches the pager to tab 3.
						viewPager.setCurrentItem(3);
					}
				}
			}
		});

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if(searchManager != null) {
			List<SearchableInfo> list = searchManager != null ? searchManager
					.getSearchablesInGlobalSearch() : null;
			// Starts from this activity's searchable info. It is then replaced by the last global
			// searchable whose suggest authority starts with "applications".
			SearchableInfo mSearchable = searchManager.getSearchableInfo(getComponentName());
			for (SearchableInfo info : list) {
				if (info.getSuggestAuthority() != null
						&& info.getSuggestAuthority().startsWith("applications")) {
					mSearchable = info;
				}
			}
			searchView.setSearchableInfo(mSearchable);
		}

		// Empty cursor backing the suggestions adapter.
		MatrixCursor matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID, "text"});
		// Prepare arguments for suggestions adapter
		String[] columnsFrom = new String[]{"text"};
		// The flag value 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER. performSearch later
		// swaps rows into this adapter.
		int[] columnsTo = new int[]{android.R.id.text1};
		// Create the suggestions adapter
		suggestionsAdapter = new SimpleCursorAdapter(this,
				R.layout.simple_list_item, matrixCursor,
				columnsFrom, columnsTo, 2);
		searchView.setSuggestionsAdapter(suggestionsAdapter);
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				// Returning false leaves selection to the SearchView's default handling.
				return false;
			}

			// A tapped suggestion becomes the query and is submitted.
			@Override
			public boolean onSuggestionClick(int position) {
				Cursor cursor = (Cursor) suggestionsAdapter.getItem(position);
				searchView.setQuery(cursor.getString(cursor.getColumnIndex("text")), true);
				return true;
			}
		});
		return true;
	}

	@Override
	public void onResume() {
		// The flag is reset before posting, so a later onResume does not post again. The 1 ms
		// delay makes recreate run after super.onResume returns.
		if (pendingRecreate == 1) {
			pendingRecreate = -1;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					recreate();
				}
			}, 1L);
		}
		super.onResume();
	}

	/**
	 * Parses each entry with Integer.valueOf. One entry that fails to parse makes the whole result
	 * null rather than a partial array, and an empty input gives an empty array.
	 */
	public int[] parseIntArray(String[] arr) {
		int[] result = new int[arr.length];
		try {
			for (int i = 0; i < arr.length; i++) {
				result[i] = Integer.valueOf(arr[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	public void setupPager(ViewPager mPager) {
		super.setupPager(mPager);
		// Restores the saved tab index with negatives clamped to 0, and shows search when it is 5.
		int position = ThemeSettings.getInstance().playbackPosition;
		position = position < 0 ? 0 : position;

		if(position == 5) {
			showSearch();
		}

		String scheduleStr = ConfigPrefs.getInstance().schedule;
		// The separator is taken as a regex. With a "," separator, "1,2,1" becomes span sizes
		// {1, 2, 1}. An empty schedule (no configuration yet) gives no entries, and so five pages.
		String[] strArr = TextUtils.split(scheduleStr, LocalizedStrings.getInstance().separator);
		int[] intArr = parseIntArray(strArr);
		TabPagerAdapter pagerAdapter = this.pagerAdapter;
		if (pagerAdapter != null) {
			// May receive null when a schedule entry fails to parse.
			pagerAdapter.setSpanSizes(intArr);
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// The drawer is closed before dispatch. Handled items return true, and all others go to
		// the base class.
		closeDrawer();
		new PurchaseManager();
		// Handle navigation view item clicks here.
		switch (item.getItemId()) {
			case R.id.equalizer:
				Intent ae = new Intent(this, EqualizerActivity.class);
				startActivity(ae);
				closeDrawer();
				return true;
			case R.id.timerSleep:
				SleepTimerDialog sleepTimerDialog = new SleepTimerDialog(this);
				sleepTimerDialog.show();
				return true;
			case R.id.nav_backup:
				Intent backIntent = new Intent(this, BackUpActivity.class);
				startActivity(backIntent);
				return true;

			case R.id.buy_pro:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				Application application = RingtoneApplication.instance;
				SharedPreferences prefs = application.getSharedPreferences("BP_N_", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				// The message is read from the "_pre" key of the "BP_N_" preferences, falling back
				// to the prepurchase string resource.
				String st = prefs.getString("_pre", application.getString(R.string.pro_version_prepurchase_message));
				builder.setMessage(st);
				builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							RingtoneApplication application = AudioListActivity.getRingtoneApplication(AudioListActivity.this);
							AudioListActivity activity = AudioListActivity.this;
							// OK queries SKU details through the application's PurchaseManager
							// when one is set. Any exception is reported under code 66 with its
							// class name and message, with "null" written when there is no
							// message.
							PurchaseManager manager = application.bootstrap;
							if(manager != null)
								manager.querySkuDetails(activity);
						} catch (Exception e) {
							RemoteReporter rmReporter = new RemoteReporter();
							rmReporter.report(66, "" + e.getClass().getSimpleName() + " : " + (e.getMessage() == null ? "null" : e.getMessage()));
							e.printStackTrace();
						}
					}
				});

				builder.create().show();
				return true;
		}


		return super.onNavigationItemSelected(item);
	}

	@Override
	public void onItemSelected(MediaEntity entity) {
		// Sends the update to the page whose index equals entity.type. The update is ignored when
		// that page does not exist.
		ListPage fragment = pagerAdapter.getPage(entity.type);
		if(fragment != null)
			fragment.updateItem(entity, -6, "0.4449");
	}

	@Override
	public void onItemAdded(MediaEntity type, MediaTrack track) {
		// Forwards the entity to page 4 with action -4, but only when that page exists.
		if(pagerAdapter.getPage(4) != null) {
			pagerAdapter.getPage(4).updateItem(type,
					-4, "0.44412");
		}
	}

	@Override
	public void onItemRemoved(MediaEntity track) {
		// A null entity is replaced by a placeholder PlaylistTrack with id -1, so page 4 still
		// receives a -3 update.
		if(track != null) {
			pagerAdapter.getPage(4).updateItem(track, -3,
					"0.44415");
		} else {
			application.library.playlists.size();
			MediaEntity dummyTrack = new PlaylistTrack(-1L, "buffer");
			pagerAdapter.getPage(4).updateItem(dummyTrack, -3,
					"0.44416");
		}
	}

	@Override
	public void bindItems(EntityList<MediaEntity> ents2Delete,
						  EntityList<MediaEntity> ents2Unmount) {
		// The page is looked up once, from the first entity's type, and reused for the rest. If no
		// page exists, the first entity is cast to LocalTrack and removed from the library tracks
		// before the base call. A failure there is reported under code 19 instead. Either way the
		// method returns early without refreshing pages 3 or 5.
		ListPage fr = null;
		for (MediaEntity e : ents2Delete) {
			if(fr == null) fr = pagerAdapter.getPage(e.type);
			if (fr != null) {
				fr.updateItem(e, -2, "0.44413");
			} else {
				try {
					LocalTrack entry = (LocalTrack) ents2Delete.get(0);
					RingtoneApplication.instance.library.tracks.remove(entry);
					super.bindItems(ents2Delete, ents2Unmount);
				} catch (Exception e2) {
					MediaEntity ent = ents2Delete.get(0);
					PathBuilder.report(19, " ent " + ent + "    " + (ent != null ? ent.type : -1) +
							"   deletedTracks " + ents2Unmount);
				}
				return;
			}

		}
		// When deletion came from a page other than tab 3, unmounted entities leave the library
		// tracks and page 3 is refreshed.
		if (fr != null && fr.tabIndex != 3) {
			application.library.tracks.removeAll(ents2Unmount);
			ListPage pageQ = pagerAdapter.getPage(3);
			if(pageQ != null) {
				pageQ.updateItem(null, -1, "0.44414");
			}
		}
		// Page 5 is refreshed after every deletion that reaches this point, before the base call.
		ListPage pageA = pagerAdapter.getPage(5);
		if(pageA != null) {
			pagerAdapter.getPage(5).updateItem(null, -1, "0.44444657");
		}
		super.bindItems(ents2Delete, ents2Unmount);
	}

	@Override
	public boolean performSearch(String query, boolean set) {
		// Returns true only on tab 5. There, set=true records the query in the search page.
		// set=false rebuilds pendingQueries and the suggestion rows from history entries that
		// start with the query, ignoring case.
		if(viewPager.getCurrentItem() == 5) {
			if (set) {
				SearchFragment fragment = (SearchFragment) pagerAdapter.getPage(5);
				fragment.addSearchQuery(query);
			} else {
				SearchFragment fragment = (SearchFragment) pagerAdapter.getPage(5);
				ArrayList<String> filtered = fragment.pendingQueries;
				if (filtered == null) {
					fragment.pendingQueries = new ArrayList<>();
				} else {
					filtered.clear();
				}
				MatrixCursor matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID, "text"});
				// For example, a history of {"Rock", "pop", "rap"} with the query "R" gives rows
				// (0, "Rock") and (2, "rap"), so the row id is the history index.
				for (int i = 0; i < fragment.searchHistory.size(); i++) {
					if (fragment.searchHistory.get(i).toLowerCase().startsWith(query.toLowerCase())) {
						matrixCursor.addRow(new Object[]{i, fragment.searchHistory.get(i)});
						fragment.pendingQueries.add(fragment.searchHistory.get(i));
					}
				}
				// changeCursor closes the previous cursor as it installs the new one.
				suggestionsAdapter.changeCursor(matrixCursor);
			}
			return true;
		} else {
			// Other tabs swap in an empty cursor and close the one returned by swapCursor.
			MatrixCursor matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID, "text"});
			Cursor cursor = suggestionsAdapter.swapCursor(matrixCursor);
			if (cursor != null) cursor.close();
			return false;
		}
	}

	@Override
	public void onItemsLoaded(MediaEntity[] entities) {
		super.onItemsLoaded(entities);
		MediaEntity cursor = entities[0];
		MediaEntity current = entities[1];
		EntityList<? extends MediaEntity> list = null;
		switch (cursor.type) {
			case 2:
				list = application.library.artists;
				break;
			case 4:
				list = application.library.playlists;
				break;
			case 0:
				list = application.library.albums;
				break;
			default:
				break;

		}
		if (list != null && current != null) {
			int idx = list.indexOf(current);
			if (idx >= 0) {
				current = list.get(idx);
				pagerAdapter.onEntityAction(current, -2, "0.44419");
			}
		}
		pagerAdapter.onEntityAction(cursor, -4, "0.44420");
	}

}
