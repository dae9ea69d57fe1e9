/*
 * Page for tab index 4 that lists entries through a ContainerAdapter and, after the usual
 * inflation, wires the activity's floating button to open a dialog for naming a new playlist. OK
 * is handled by PlaylistNameListener, which receives the typed EditText, and Cancel by
 * CancelListener, which only dismisses the dialog.
 */
package app.ui.pages;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.playback.ui.MainDrawerActivity;
import app.ui.browse.BaseListAdapter;
import app.ui.browse.ContainerAdapter;
import app.ui.browse.TabPagerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3.music.player.invenio.reborn.R;

public class PlaylistPage extends ListPage  {

    public PlaylistPage(MainDrawerActivity activity, TabPagerAdapter pagerAdapter, int[] savedIndexList) {
        super(activity,  pagerAdapter, 4,  R.layout.fragment, savedIndexList);
    }

    @Override
    public View inflateView(int layoutResId) {

        final PlaylistPage _this = this;
        // This runs inside the ListPage constructor after activity is assigned, so the lookup
        // below can use it.
        View view =  super.inflateView(layoutResId);

        // The button is found in the activity, not in this page's rootView; if the activity has
        // none, no click handler is set.
        FloatingActionButton floating_button = activity.findViewById(R.id.add_palylist_floating_button);

        if(floating_button != null) {
            floating_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaylistPage playlistPage = _this;
                    // The page's activity is read when the button is tapped, not when the handler
                    // is wired.
                    MainDrawerActivity temp = playlistPage.activity;
                    AlertDialog.Builder builder = new AlertDialog.Builder(temp);
                    builder.setTitle(temp.getString(R.string.dialog_title_create_new_playlist));
                    EditText nameInput = new EditText(temp);
                    nameInput.setHint(R.string.dialog_enter_the_name_of_new_playlist);
                    nameInput.setFocusable(true);
                    builder.setView(nameInput);
                    builder.setPositiveButton(temp.getString(R.string.button_ok), new PlaylistNameListener(playlistPage, temp, nameInput));
                    builder.setNegativeButton(temp.getString(R.string.button_cancel), new CancelListener(playlistPage));
                    common.text.PathBuilder.showDialog(builder.create());
            }
        });

    }

        return view;
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new ContainerAdapter(this.activity, this.savedPositions);
    }
}
