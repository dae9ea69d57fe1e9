/*
 * Main screen with a navigation drawer, a toolbar and a tabbed pager of list pages. onCreate sets
 * the layout and theme, then builds the layout only when storage permission is granted and the
 * shared library is loaded; otherwise it hands off to LaunchActivity. setupPager creates a fresh
 * TabPagerAdapter that serves as both pagerAdapter and resultCallback, so activity results and
 * progress updates reach the pages through it. Drawer items open other screens directly or through
 * a wrapper loaded by reflection. onActivityResult routes returned data by request code and
 * inserts returned tracks into the library in sorted order.
 */
package app.playback.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import app.locale.strings.LocalizedStrings;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.ui.AppConstants;
import app.dialog.TrackLoader;
import app.settings.ThemeSettings;
import app.ui.browse.TabPagerAdapter;
import app.ui.pages.ListPage;
import net.galriren.RemoteReporter;
import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.web.WebViewActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

public abstract class MainDrawerActivity extends BaseSearchActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Null until setupPager first runs. Several handlers read it without a null check, so they
     * depend on setupLayout having run.
     */
    public TabPagerAdapter pagerAdapter;
    public DrawerLayout drawerLayout;
    public ViewPager viewPager;
    /**
     * Sort menu item kept from the last onCreateOptionsMenu call; its visibility follows whether
     * the current page is active.
     */
    public MenuItem servMenuItem;
    public NavigationView navigationView;
    public Toolbar toolbar;

    @Override
    public void setupQueryListener(){
        // Typing filters the list as the user types. performSearch is tried first with forceLoad
        // false; if it returns false, the lowercased text filters the adapter of the page
        // currently shown.
        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if(performSearch(query, false))
                    return true;
                query = query.toLowerCase();
                ListPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
                if( page != null) {
                    page.adapter.applyFilter(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                AudioListActivity activity = (AudioListActivity) MainDrawerActivity.this;
                boolean connected;
                // Submitting needs an active network. Without one, a toast is shown and the query
                // goes no further.
                if (((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
                    connected = true;
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                    connected = false;
                }
                if(connected){
                    searchView.clearFocus();
                    // Blank queries stop here after the search view's focus is cleared; for
                    // example, "   " has a trimmed length of 0.
                    if(query == null || TextUtils.getTrimmedLength(query) <= 0){
                        return true;
                    }

                    // forceLoad true lets an overriding performSearch load results. When it
                    // returns false, submitting falls back to the same local filter as typing.
                    if(performSearch(query, true))
                        return true;
                    query = query.toLowerCase();
                    ListPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
                    if( page != null) {
                        page.adapter.applyFilter(query);
                    }
                }
                return true;
            }
        };
    }

    public void closeDrawer(){
        DrawerLayout drawer = drawerLayout;
        if(drawer != null){
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    public void setupLayout(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final View statusBar = findViewById(R.id.status_bar);
        // The status bar view is painted with the theme's dark primary color.
        statusBar.setBackgroundColor(application.themeConfig.primaryDarkColor);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);

            // The header's email text shows the address string and, when tapped, opens a mail
            // composer through onClick.
            View headView = navigationView.getHeaderView(0);

            TextView emailView = (TextView) headView.findViewById(R.id.email);
            emailView.setText(getString(R.string.email));
            emailView.setOnClickListener(this);
        }

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                super.onDrawerSlide(view, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                final DrawerLayout drawerLayout = MainDrawerActivity.this.drawerLayout;
                if(drawerLayout != null){
                    NavigationView navigationView = (NavigationView) drawerLayout.findViewById(R.id.nav_view);
                    if(navigationView != null){
                        MenuItem buyPremiumItem = navigationView.getMenu().findItem(R.id.buy_pro);
                        // The premium entry is recomputed only when it disagrees with the ads
                        // state, that is, when it is visible while ads are disabled or hidden
                        // while ads are enabled. It is then shown only if the application is ready
                        // and ads are enabled; for example, a hidden entry with ads enabled stays
                        // hidden while the application is not ready.
                        if(buyPremiumItem.isVisible() == application.isAdsDisabled()){  // should update the premium view
                            final boolean doShow = application.ready && !application.isAdsDisabled();
                            buyPremiumItem.setVisible(doShow);
                        }

                        View premiumHeader = navigationView.getHeaderView(0);
                        premiumHeader = premiumHeader.findViewById(R.id.pro_header_text);
                        if(premiumHeader != null){
                            // The header text is shown exactly when ads are disabled.
                            premiumHeader.setVisibility(application.isAdsDisabled() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int state){

                super.onDrawerStateChanged(state);

            }
        };

        // The drawer toggle icon is tinted with the theme's white color.
        actionBarDrawerToggle.getDrawerArrowDrawable().setColorFilter(application.themeConfig.whiteColor, PorterDuff.Mode.SRC_IN);

        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
        }

        // syncState runs after the listener is attached, so the icon matches the drawer's current
        // open state.
        actionBarDrawerToggle.syncState();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (viewPager != null) {
            // Tabs are linked only after setupPager has installed an adapter, since
            // setupWithViewPager takes the tabs from the pager's adapter.
            setupPager(viewPager);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            if(tabLayout != null) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setupWithViewPager(viewPager);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        closeDrawer();

        Intent intent;
        int id = menuItem.getItemId();
        switch (id){
            case R.id.fileManager: {
                intent = new Intent(this, FileManagerActivity.class);
                // Request code 573 is matched in onActivityResult, where RESULT_OK calls
                // pagerAdapter.onEntityAction with a null entity.
                startActivityForResult(intent, 573);
                return true;
            }
            case R.id.nav_settings:
                try {

                    // Settings open through a wrapper class loaded by name and built with this
                    // activity. If the class or method is missing, the exception is caught and the
                    // item still counts as handled.
                    Class<?> c = Class.forName("com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper");
                    Constructor<?> constructor = c.getDeclaredConstructor(NeedPermissionActivity.class);
                    Object obj = constructor.newInstance(this);
                    Method method = c.getDeclaredMethod("callSettingPreferenceActivity");
                    method.invoke(obj);

                } catch (Exception e) {
                }

                return true;
            case R.id.nav_rate: {
                // The store link is the details prefix resource followed by this package name. On
                // API 21 and above, the view opens as a separate document with no history; older
                // versions use clear-when-task-reset instead of new-document.
                final String launchApp = getString(R.string.playstore_details) + getPackageName();
                Uri uri = Uri.parse(launchApp);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= 21)
                {
                    intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                }
                else
                {
                    intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Fall back to the store web page
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_store_url)+getPackageName()));
                        startActivity(intent);
                    } catch (Exception ne) {
                        Toast.makeText(this,getResources().getString(R.string.cant_find_activity), Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
            case R.id.nav_about:
                intent = new Intent(this, WebViewActivity.class);
                // The about page URL is built from a localized prefix, a fixed package query and
                // the device language code; for example, a German default locale adds lng=de.
                intent.putExtra("utl__",LocalizedStrings.getInstance().keyedSuffixB
                        +"?pac=com.mp3.music.player.invenio.reborn&lng="
                        + Locale.getDefault().getLanguage()
                );
                startActivity(intent);
                return true;
            case R.id.privacy:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("utl__",LocalizedStrings.getInstance().fullKeyCopy);
                startActivity(intent);
                return true;
            case R.id.nav_refresh: {
                // The library refresh runs on a new thread at maximum priority so the UI thread is
                // not blocked.
                RefreshTask asyncTask = new RefreshTask(this, RingtoneApplication.instance.library);
                Thread th = new Thread(asyncTask);
                th.setPriority(Thread.MAX_PRIORITY);
                th.start();
                return true;
            }

            case R.id.nav_record: {
                try {
                    // Playback is paused before the recorder opens. Any exception here is printed,
                    // and the item still counts as handled.
                    application.controller.pauseIfPlaying();

                    Class<?> c = Class.forName("com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper");
                    Constructor<?> constructor = c.getDeclaredConstructor(NeedPermissionActivity.class);
                    Object obj = constructor.newInstance(this);
                    Method method = c.getDeclaredMethod("callRecordActivity");
                    method.invoke(obj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            case R.id.nav_share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                Resources res = getResources();
                intent.putExtra(Intent.EXTRA_TITLE, res.getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.play_store_url)+getPackageName());
                startActivity(intent);
                return true;
        }
        // Unmatched ids return false, so the navigation view does not treat the item as selected.
        return false;
    }

    /**
     * Only when forceRemove is true, destroyAdvertiser is looked up on the advertiser's runtime
     * class and invoked. Any advertiser type with a public no-argument destroyAdvertiser method
     * works this way. onResume passes isAdsDisabled() as the flag.
     */
    public void destroyAds(boolean forceRemove) {
        if(forceRemove){
            Object adMgr = advertiser;
            if(adMgr != null) {
                try {
                    Method destroyAdvertiser = adMgr.getClass().getMethod("destroyAdvertiser");
                    destroyAdvertiser.invoke(advertiser);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request code 573 belongs to the file manager opened from the drawer.
            case 573:
                if (resultCode == RESULT_OK) {
                    pagerAdapter.onEntityAction((MediaEntity) null, -1, "0.555544");
                }
                break;
            case 147:
                // Request code 147 goes to the base class cover handler, which checks for a null
                // intent itself.
                onCoverImagePicked(resultCode, intent);
                break;

            case 2: {
                // Result code 5820784 asks for a redirect. The entity id and target type come from
                // the result extras and default to -1 when absent, and this branch reads the
                // intent without checking it for null.
                if(resultCode == 5820784) {
                    final long itemId = intent.getLongExtra("redirect_ent_id", -1L);
                    final int redirectType = intent.getIntExtra("redirect_id", -1);
                    redirect(itemId, redirectType);
                    return;
                }
                if (resultCode == RESULT_OK) {
                    // RESULT_OK rebuilds the whole pager and skips the entity update below.
                    setupPager(viewPager);
                    return;
                }

                // Any other result applies to application.openedEntity, the entity that was opened,
                // on the page for its type. Only -4 and -2 change the item.
                final MediaEntity entity = application.openedEntity;
                if (entity != null) {
                    ListPage playlistPage = pagerAdapter.getPage(entity.type);

                    if (playlistPage != null) {
                        if (resultCode == -4) {
                            playlistPage.updateItem(entity, -4, "0.44410");
                        } else if (resultCode == -2) {
                            playlistPage.updateItem(entity, -2, "0.44411");
                        }
                    }
                }
                break;
            }

            case 11:
                // Codes 11 and 66 notify the current resultCallback, with no entity, whatever the
                // result code.
                resultCallback.onEntityAction(null, -1, "0.4442");
                break;

            case 66:
                resultCallback.onEntityAction(null, -1, "0.3322");
                break;

            case 12: {
                if(resultCode == RESULT_OK) {
                    LocalTrack track = (LocalTrack) intent.getSerializableExtra("RET");
                    if (track != null) {
                        // Insert the returned track into the library at its sorted position
                        final TrackLoader library = RingtoneApplication.instance.library;
                        // A fresh TrackSearcher picks the insert position with the argument 3. add()
                        // shifts later tracks one place right.
                        final TrackLoader.TrackSearcher finder = library.new TrackSearcher();
                        int insertIndex = finder.binarySearch(track, library.tracks, 3);
                        library.tracks.add(insertIndex, track);

                        pagerAdapter.onEntityAction(track, -1, "0.44418");
                    }

                    // The result intent is handed to the audio editor through the wrapper loaded
                    // by reflection. This runs for every RESULT_OK, even when no track came back.
                    try {
                        Class<?> c = Class.forName("com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper");
                        Constructor<?> constructor = c.getConstructor(NeedPermissionActivity.class);
                        Object obj = constructor.newInstance(this);
                        Method method = c.getDeclaredMethod("callAudioEditorActivity", new Class[]{Intent.class});
                        method.invoke(obj, intent);

                    } catch (Exception e) {
                    }
                }
                break;
            }

            case 1: {
                // Request code 1 performs the same sorted insert for any result code, as long as
                // an intent came back, then notifies resultCallback with action -3.
                if(intent != null) {
                    LocalTrack track = (LocalTrack) intent.getSerializableExtra("RET");
                    if (track != null) {
                        final TrackLoader library = RingtoneApplication.instance.library;
                        final TrackLoader.TrackSearcher finder = library.new TrackSearcher();
                        int insertIndex = finder.binarySearch(track, library.tracks, 3);
                        library.tracks.add(insertIndex, track);

                        resultCallback.onEntityAction(track, -3, "0.3333");
                    }
                }
                break;
            }

            default:
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header email view is handled. The composer is addressed to the email string
        // resource and uses the app's text MIME type.
        if(v.getId() == R.id.email){
            final Intent mailIntent = new Intent(Intent.ACTION_SEND);
            String [] mailTo = new String[1];
            mailTo[0] = getString(R.string.email);
            mailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);

            mailIntent.setType(AppConstants.getInstance().textMimeType);
            startActivity(mailIntent);
        }
    }

    /**
     * Hook for subclasses: returning true means the query was handled and the local filter is
     * skipped. This base version always returns false.
     */
    public boolean performSearch(String query, boolean forceLoad) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final TabPagerAdapter adapter = pagerAdapter;
        // After a configuration change, pages 0 and 2 are refreshed. When no adapter exists yet, a
        // report with code 44 is sent instead.
        if(adapter != null){
            ListPage page = adapter.getPage(0);
            if(page != null) {
                page.refresh();
            }
            page = pagerAdapter.getPage(2);
            if(page != null) {
                page.refresh();
            }
        }else{
            new RemoteReporter().report(44, "1");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id, screen code, theme and window feature are all set before super.onCreate
        // runs; requestWindowFeature is only accepted before the window's content is added.
        layoutResId = R.layout.activity_main;

        screenCode = 5551;

        setTheme(application.getThemeNoActionBar());

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        if (launching) {
            return;
        }

        // With permission and a loaded library, the drawer and pager are built. With permission
        // but no loaded library, LaunchActivity takes over and this activity finishes. Without
        // permission, neither happens and pagerAdapter stays null.
        if(checkStoragePermission(true)) {
            final TrackLoader library = application.library;
            if(library != null && library.isLoaded()){
                setupLayout();
            }else {
                final Intent libActivity = new Intent(this, LaunchActivity.class);
                startActivity(libActivity);
                finish();
            }
        }

        // Content is laid out as if the status bar were absent, with stable insets.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    /**
     * Rebuilds the pager from scratch. The old pages are destroyed before the new adapter replaces
     * them, and pagerAdapter and resultCallback both point at the new one.
     */
    public void setupPager(final ViewPager viewPager){

        // Leftover page views are cleared before the old adapter is detached and its pages are
        // destroyed.
        viewPager.removeAllViews();

        final TabPagerAdapter destroyedAdapter = pagerAdapter;
        if(destroyedAdapter != null){
            viewPager.removeOnPageChangeListener(destroyedAdapter);
            destroyedAdapter.destroyPages();
        }

        final TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this);
        pagerAdapter = tabPagerAdapter;
        resultCallback = tabPagerAdapter;

        viewPager.setAdapter(tabPagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);

        // The starting tab is the stored playbackPosition, with negative values clamped to 0, so
        // -1 opens tab 0. Passing false jumps to the tab without animation.
        int position = ThemeSettings.getInstance().playbackPosition;

        if(position < 0){
            position = 0;
        }

        viewPager.setCurrentItem(position, false);

        if(config.isRightToLeft()) {
            viewPager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        final ListPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
        // The sort menu item is visible only when a current page exists and is active.
        final MenuItem servMenuItem = menu.findItem(R.id.action_servmenu).setVisible(page != null && page.isActive);
        this.servMenuItem = servMenuItem;
        return true;
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed and the pages are destroyed before the superclass
        // teardown runs.
        dismissProgressDialog();

        final TabPagerAdapter pagerAdapter = this.pagerAdapter;
        if(pagerAdapter != null) {
            pagerAdapter.destroyPages();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();
        switch (menuId){
            case R.id.action_servmenu:
                // The sort dialog opens for whichever page is current, and the event still goes on
                // to the superclass.
                final ListPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
                if(page != null){
                    page.showSortDialog();
                }
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        final TabPagerAdapter pagerAdapter = this.pagerAdapter;
        if(pagerAdapter != null)
        {
            // Only page 3 and, where present, page 5 are told about the pause; index 5 is checked
            // against the array length first.
            if(pagerAdapter.pages[3] != null) {
                pagerAdapter.pages[3].onPause();
            }

            if(pagerAdapter.pages.length > 5 && pagerAdapter.pages[5] != null) {
                pagerAdapter.pages[5].onPause();
            }
        }

        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();

        final TabPagerAdapter pagerAdapter = this.pagerAdapter;
        if(pagerAdapter != null)
        {
            if(pagerAdapter.pages[3] != null) {
                pagerAdapter.pages[3].onResume();
            }

            // Page 5 is resumed only when pageCount is greater than 5.
            if(pagerAdapter.pageCount > 5 && pagerAdapter.pages[5] != null) {
                pagerAdapter.pages[5].onResume();
            }
        }

        // Ads are torn down on every resume during which ads are disabled.
        destroyAds(application.isAdsDisabled());
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onUpdateProgress(final int position, final int value){
        // Position -1 rebuilds the pager and closes the drawer instead of updating a single item.
        if(position == -1){
            setupPager(viewPager);

            closeDrawer();
            return;
        }

        // Otherwise the queue is refreshed and the opened entity is reported at that position,
        // with the value appended to the tag after a colon; for example, value 40 gives
        // "0.44417:40".
        final MediaEntity queuedItem = application.openedEntity;
        application.controller.refreshQueue();
        pagerAdapter.onEntityAction(queuedItem, position, "0.44417:" + value);
    }

    @Override
    public void onItemSelected(final MediaEntity queuedItem)
    {
        // The entity's type selects the page, which updates the item with action -6; when no page
        // exists for that type, nothing is updated.
        final ListPage playlistPage = pagerAdapter.getPage(queuedItem.type);
        if(playlistPage != null)
        {
            playlistPage.updateItem(queuedItem, -6,"0.4449");
        }
    }

}
