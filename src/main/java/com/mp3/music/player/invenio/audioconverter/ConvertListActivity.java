/*
 * Shows the converter manager's task list as rows you can swipe to delete, each styled by its
 * task's state, and offers share, show-in-folder and open-with actions on finished outputs.
 * onCreate hands the manager's own tasks list to ConvertListAdapter and registers the activity as
 * the manager's listActivity until onDestroy clears it, so the manager and this screen read one
 * shared list. ItemViewHolder.showStatus maps a task state to visibility, text and border colour;
 * it runs on a full bind, or on a partial rebind whose payload is the progress value.
 * SwipeToDeleteCallback removes a task through the manager and paints a delete icon beside the
 * sliding row.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.audio.convert.ConversionTask;
import app.audio.convert.ConverterManager;
import app.explorer.ui.FileManager;
import app.media.ui.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConvertListActivity extends NeedPermissionActivity {

    /**
     * Public and filled in onCreate; it stays null before that.
     */
    public ConvertListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_list_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.audio_converter));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Orientation 1 is LinearLayoutManager.VERTICAL and the layout is not reversed, so tasks
        // appear top to bottom in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        // The adapter is given the manager's tasks list object itself, so it reads whatever that
        // list holds at bind time rather than a snapshot.
        adapter = new ConvertListAdapter(ConverterManager.getInstance().tasks);
        recyclerView.setAdapter(adapter);

        // The helper wires the swipe callback's touch handling into this RecyclerView; without
        // attaching it, rows would not react to swipes.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Set last, after the adapter exists, so once the manager holds this activity its adapter
        // field is already filled.
        ConverterManager.getInstance().listActivity = this;
    }

    @Override
    public void onDestroy() {
        // The static instance is checked first, so getInstance is called here only when a manager
        // already exists.
        if (ConverterManager.instance != null) {
            ConverterManager.getInstance().listActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        // super still runs for every item, including home after finish has been requested.
        return super.onOptionsItemSelected(item);
    }

    public class ConvertListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<ConversionTask> items;

        public ConvertListAdapter(List<ConversionTask> items) {
            // Stores the reference as given; all position lookups in binding, clicks and swipes go
            // through this list.
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(ConvertListActivity.this).inflate(R.layout.convert_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            if (payloads != null && payloads.size() > 0) {
                // A non-empty payload list means a progress-only update: the first payload must be
                // an Integer progress value, and the titles are left as they are.
                vh.showStatus(items.get(position), (Integer) payloads.get(0));
            } else {
                bindItem(vh, position);
            }
        }

        /**
         * Full bind: output extension from the task's converter, input extension from the source
         * path (for example "/music/a.wav" gives "wav"), the full source path as title, then the
         * state view with progress -1.
         */
        public void bindItem(ItemViewHolder viewHolder, int position) {
            ConversionTask item = items.get(position);
            viewHolder.outputFormatText.setText(item.converter.getExtension());
            viewHolder.inputFormatText.setText(getFileExtension(ConvertListActivity.this, item.sourcePath));
            viewHolder.songTitle.setText(item.sourcePath);
            viewHolder.showStatus(item, -1);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView formatStatus, progressText, outputFormatText, inputFormatText, songTitle;
            public ProgressBar progressBar;
            public ImageView shareButton, openWithButton, openFmButton;
            public LinearLayout progressBarHolder, navigator;
            public View border;

            public ItemViewHolder(View itemView) {
                super(itemView);
                outputFormatText = (TextView) itemView.findViewById(R.id.output_format_title);
                inputFormatText = (TextView) itemView.findViewById(R.id.input_format_title);
                songTitle = (TextView) itemView.findViewById(R.id.song_title);
                formatStatus = (TextView) itemView.findViewById(R.id.format_status);
                progressText = (TextView) itemView.findViewById(R.id.progress_text);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
                // MULTIPLY tints the progress drawable with the accent colour; it is done once per
                // holder, so recycled rows keep the tint.
                progressBar.getProgressDrawable().setColorFilter(
                        ContextCompat.getColor(ConvertListActivity.this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                shareButton = (ImageView) itemView.findViewById(R.id.btn_share);
                openWithButton = (ImageView) itemView.findViewById(R.id.open_with);
                openFmButton = (ImageView) itemView.findViewById(R.id.open_fm);
                progressBarHolder = (LinearLayout) itemView.findViewById(R.id.progress_bar_holder);
                navigator = (LinearLayout) itemView.findViewById(R.id.navigator);
                // One listener serves all three buttons; onClick tells them apart by view id.
                shareButton.setOnClickListener(this);
                openFmButton.setOnClickListener(this);
                openWithButton.setOnClickListener(this);
                border = itemView.findViewById(R.id.border);
            }

            /**
             * Only state 2 shows the action buttons and only state 1 shows the progress bar, where
             * a progress of 42 gives the text "42" plus the percent string and a bar at 42. States
             * 2 and 3 read item.result.message, which the converter service treats as the output
             * path on success. A state outside -1 to 3 changes nothing, so a recycled view keeps
             * its previous look.
             */
            public void showStatus(ConversionTask item, int progress) {
                switch (item.state) {
                    // State -1 shows the wait text with a grey border and hidden buttons.
                    case -1:
                        navigator.setVisibility(View.INVISIBLE);
                        progressBarHolder.setVisibility(View.GONE);
                        formatStatus.setVisibility(View.VISIBLE);
                        formatStatus.setText(getString(R.string.progress_dialog_wait));
                        border.setBackgroundColor(Color.GRAY);
                        break;
                    case 0:
                        //this will show if row is added but processing has not started
                        navigator.setVisibility(View.INVISIBLE);
                        progressBarHolder.setVisibility(View.GONE);
                        formatStatus.setVisibility(View.VISIBLE);
                        formatStatus.setText(getString(R.string.preparing));
                        border.setBackgroundColor(Color.GRAY);
                        break;
                    case 1:
                        //this will be shown if process is started
                        navigator.setVisibility(View.INVISIBLE);
                        progressBarHolder.setVisibility(View.VISIBLE);
                        formatStatus.setVisibility(View.GONE);
                        progressText.setText(progress + getString(R.string._percent));
                        progressBar.setProgress(progress);
                        border.setBackgroundColor(Color.GRAY);
                        break;
                    case 2:
                        // this state will show when file is converted
                        navigator.setVisibility(View.VISIBLE);
                        progressBarHolder.setVisibility(View.GONE);
                        formatStatus.setVisibility(View.VISIBLE);
                        formatStatus.setText(item.result.message);
                        border.setBackgroundColor(Color.GREEN);
                        break;
                    case 3:
                        //this will be shown if the file is not converted
                        navigator.setVisibility(View.INVISIBLE);
                        progressBarHolder.setVisibility(View.GONE);
                        formatStatus.setVisibility(View.VISIBLE);
                        formatStatus.setText(getString(R.string.error) + ": " + item.result.message);
                        border.setBackgroundColor(Color.RED);
                        break;
                }
            }

            @Override
            public void onClick(View view) {
                // The row may have been removed or not yet laid out when the click arrives;
                // NO_POSITION then means there is no task to act on.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                ConversionTask item = items.get(pos);
                // Buttons act only on a positive result status, the same test the converter
                // service uses to mark a task as state 2 with an output path in result.message.
                if (item.result.status <= 0) return;
                FileManager fileManager = new FileManager();

                switch (view.getId()) {
                    case R.id.btn_share: {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // NEW_TASK is set on both the inner intent and the chooser wrapper.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType(AppConstants.getInstance().audioMimeFilter);
                        // The output path is turned into a shareable URI string; an empty result
                        // or a null first entry makes the share button do nothing.
                        ArrayList<String> outputPaths = fileManager.getShareUris(new String[]{item.result.message});
                        if (outputPaths.size() <= 0 || outputPaths.get(0) == null)
                            return;
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(outputPaths.get(0)));
                        Intent shareIntent = Intent.createChooser(intent, getString(R.string.drdown_menu_item_share));
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ConvertListActivity.this.startActivity(shareIntent);

                        break;
                    }
                    case R.id.open_fm: {
                        Intent i = new Intent(ConvertListActivity.this, FileManagerActivity.class);
                        // The output path is passed as the location, with the purpose flag telling
                        // the file manager to open at that place.
                        i.putExtra(FileManagerActivity.LOCATION_EXTRA_KEY, item.result.message);
                        i.putExtra(FileManagerActivity.PURPOSE_EXTRA_KEY, FileManagerActivity.PURPOSE_LOCATION);
                        ConvertListActivity.this.startActivity(i);
                        break;
                    }
                    case R.id.open_with: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ArrayList<String> outputPaths = fileManager.getShareUris(new String[]{item.result.message});
                        // Unlike share, open-with tells the user with a toast when no URI could be
                        // made.
                        if (outputPaths.size() <= 0 || outputPaths.get(0) == null) {
                            Toast.makeText(ConvertListActivity.this, getResources().getString(R.string.error_open_file), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The same audio MIME filter as sharing is used as the type for the viewer
                        // intent.
                        openMediaFile(ConvertListActivity.this, Uri.parse(outputPaths.get(0)), AppConstants.getInstance().audioMimeFilter);
                        break;
                    }
                }
            }
        }
    }

    public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

        public ConvertListAdapter adapter;
        /**
         * Loaded once per callback and reused for every frame drawn in onChildDraw.
         */
        public Drawable deleteIcon;

        /**
         * Drag directions are 0 and swipe flags are 12, which is ItemTouchHelper.LEFT (4) plus
         * RIGHT (8), so rows can be swiped either way but never dragged; onMove returning false
         * matches that.
         */
        public SwipeToDeleteCallback(ConvertListAdapter adapter) {
            // swipe left or right
            super(0, 12);
            this.adapter = adapter;
            deleteIcon = ContextCompat.getDrawable(ConvertListActivity.this, R.drawable.ic_delete_forever);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is read before removal because the task is looked up from the adapter
            // list by it.
            int pos = viewHolder.getAdapterPosition();
            // Tasks are removed by their startTime through the manager, not by index.
            ConverterManager.getInstance().removeTask(adapter.items.get(pos).startTime);
            // notify the adapter that the row was removed
            adapter.notifyItemRangeRemoved(pos, 1);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // super moves the row by dX first; the icon is then drawn onto the same canvas in the
            // area the row uncovers.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            View itemView = viewHolder.itemView;

            // The icon is centred vertically and kept as far from the side edge as from the top: a
            // 120 px row with a 48 px icon gives a margin of 36, top at row top plus 36 and bottom
            // 48 below that.
            int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
            int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
            int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

            if (dX > 0) { // Swiping to the right
                deleteIcon.setBounds(itemView.getLeft() + iconMargin, iconTop,
                        itemView.getLeft() + iconMargin + deleteIcon.getIntrinsicWidth(), iconBottom);

            } else if (dX < 0) { // Swiping to the left
                deleteIcon.setBounds(itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth(),
                        iconTop, itemView.getRight() - iconMargin, iconBottom);
            }
            // With dX of 0 neither branch runs, so the bounds from the previous frame are used.
            deleteIcon.draw(c);
        }
    }

    /**
     * Opens a content URI in a viewer app. First it grants read and write access to every activity
     * that resolves a VIEW intent for this URI and type, and to this package. It then starts a
     * ShareCompat-built VIEW intent, falls back to a plain VIEW intent if no activity is found,
     * and shows a toast on any other failure.
     */
    public static void openMediaFile(ConvertListActivity activity, Uri uri, String mimeType) {
        String uriString = null;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // MATCH_DEFAULT_ONLY limits the grants to activities that can handle an implicit VIEW
        // intent of this type.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = info.activityInfo.packageName;
            activity.getApplicationContext().grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.getApplicationContext().grantUriPermission(activity.getPackageName(), uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // setFlags replaces all flags, and the next line adds the write grant to the read grant on
        // intent.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The builder adds the stream extra and type; its intent is then switched to VIEW with the
        // same data and type, carrying a read grant.
        ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(activity);
        shareBuilder.setStream(uri);
        shareBuilder.setType(mimeType);
        Intent viewIntent = shareBuilder.getIntent().setAction(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            // The fallback keeps the URI and sets a text type.
            intent.setDataAndType(uri, "text/*");
            try {
                // This second attempt uses the plain intent built above with its read and write
                // grant flags; if it also fails, the user sees the can't-find-activity toast.
                activity.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(activity, activity.getResources().getString(R.string.cant_find_activity), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Reached for failures other than ActivityNotFoundException from the first start; it
            // gathers details into a string and always ends with the open-file error toast.
            e.printStackTrace();
            RingtoneApplication app = RingtoneApplication.instance;
            if (uri != null) {
                uriString = uri.toString();
            }
            // The file size is appended only when the URI string starts with the app's file URI
            // prefix or with "/sto"; File.length gives 0 for a path that does not exist.
            if (uriString != null && (uriString.startsWith(AppConstants.getInstance().fileUriPrefix) || uriString.startsWith("/sto"))) {
                try {
                    uriString = uriString + "  SIZE : " + new File(uriString).length();
                } catch (Exception ignored) {
                }
            }
            // diagnostic details, not used further
            String errorDetails = " mContext " + activity + "  | " + e.getMessage() + " |   current activity : " + app.activity + "    "
                    + e.getClass().getName() + "    context in pause " + activity.paused + "   " + uriString;
            Toast.makeText(activity, activity.getResources().getString(R.string.error_open_file), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the text after the last dot: "/music/song.mp3" gives "mp3". A name with no dot comes
     * back whole, because split then yields a single element.
     */
    public static String getFileExtension(ConvertListActivity context, String name){
        String[] ext = name.split("\\.");
        return ext[ext.length-1];
    }
}
