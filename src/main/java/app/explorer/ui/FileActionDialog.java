package app.explorer.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.TrackLoader;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.reborn.R;
import common.text.PathBuilder;

import java.util.ArrayList;

/**
 * <p>
 * this class is the dialog box which pops up when user
 * chooses an action on particular file/directory
 * </p>
 * <h3>Overview</h3>
 * <p>
 * The actions are defined as strings with the dialog
 * </p>
 */
public final class FileActionDialog extends Dialog {

    /**
     * The dialog keeps the controller, the activity and the display metrics so the click listener
     * and MenuAdapter can use them after the constructor returns.
     */
    public FileBrowserController actions;
    public FileManagerActivity activity;
    public DisplayMetrics metrics;
    public String[] menuItems;
    public int itemPadding;

    /**
     * Creates new instance of the dialog box
     * @param activity - the calling activity
     * @param browser - the file manager
     * @param fullPath - the path of the selected
     * file or directory
     */
    public FileActionDialog(final FileManagerActivity activity, final FileBrowserController browser, final String fullPath) {
        super(activity);
        actions = browser;
        this.activity = activity;

        final Resources res = activity.getResources();
        // Array order is the contract with onItemClick: position 0 is open-as, then delete,
        // rename, copy, cut, zip, share, and 7 is convert. Reordering or inserting labels changes
        // which action a row runs.
        final String[] menuItems = {
                res.getString(R.string.drdown_menu_open_as),
                res.getString(R.string.drdown_menu_item_delete),
                res.getString(R.string.drdown_menu_item_rename),
                res.getString(R.string.drdown_menu_item_copy),
                res.getString(R.string.drdown_menu_item_cut),
                res.getString(R.string.drdown_menu_item_zip),
                res.getString(R.string.drdown_menu_item_share),
                res.getString(R.string.drdown_menu_convert_format)
        };

        this.menuItems = menuItems;

        // get device metrics
        metrics = this.activity.getResources().getDisplayMetrics();
        // default padding
        itemPadding = (int) (10 * metrics.density);

        // set the width of the dialog depending on orientation
        float widthRatio;
        // A square screen, where width equals height, counts as portrait and gets the 0.8 ratio.
        if (metrics.widthPixels > metrics.heightPixels) {
            // viewing device in landscape
            widthRatio = 0.6f;
        } else {
            widthRatio = 0.8f;
        }

        final int width = (int) (metrics.widthPixels * widthRatio);
        // This allows 50 dp per row plus 2 dp per row for dividers. With 8 items that is 50*7 + 16
        // + 50 = 416 dp.
        int _height = (50 * (this.menuItems.length - 1)) + (this.menuItems.length * 2) + 50;
        // This converts to pixels; at density 3, 416 dp becomes 1248 px. If that exceeds the
        // screen height it is clamped to 90%, so a 1080 px tall screen gives 972 px.
        int height = (int) (_height * metrics.density);

        // if the height is greater than device height prevent dialog
        // from messing up UI
        if (height > metrics.heightPixels)
            height = (int) (((double) metrics.heightPixels) * 0.9);

        // init the layout for the dialog box
        LinearLayout rootLayout = new LinearLayout(this.activity);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Only the dark theme overrides the background; any other theme keeps the dialog default.
        if (RingtoneApplication.instance.themeConfig.isDark()) {
            rootLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_dark));
        }

        // set a fixed height for the title bar
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * metrics.density));
        // add 5dp of padding to the title bar
        final int layoutPadding = (int) (5 * metrics.density);
        // set layout padding
        lParams.setMargins(layoutPadding, layoutPadding, layoutPadding, layoutPadding);

        // setup the title bar
        TextView title = new TextView(this.activity);
        title.setLayoutParams(lParams);
        // The title shows the file name of the path passed in, without its extension.
        title.setText(TrackLoader.getFileNameWithoutExt(fullPath, null));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        title.setMaxLines(1);
        if (RingtoneApplication.instance.themeConfig.isDark()) {
            title.setTextColor(getContext().getResources().getColor(android.R.color.secondary_text_dark));
        }
        rootLayout.addView(title);

        // set dialog box underneath title bar sperator line
        View seperator = new View(this.activity);
        LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2 * metrics.density));
        sepParams.setMargins(layoutPadding, 0, layoutPadding, layoutPadding);
        seperator.setLayoutParams(sepParams);
        seperator.setBackgroundColor(RingtoneApplication.instance.themeConfig.accentColor);
        rootLayout.addView(seperator);

        // setup dialog layout
        ListView menu = new ListView(this.activity);
        // The list gets a fixed width and height. The root wraps its content, so the dialog size
        // follows these two values.
        menu.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        menu.setAdapter(new MenuAdapter());
        menu.setOnItemClickListener(itemClickListener);
        menu.setDividerHeight((int) (2 * metrics.density));

        // add the listview to the parent
        rootLayout.addView(menu);

        // set the dialog content view
        this.setContentView(rootLayout);
    }

    // handle each item on this dropdown list
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Position is the index into menuItems. The switch below relies on the same order as the
        // array built in the constructor.
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // get the clicked position
            final int pos = position;
            // dismiss the dialogue
            dismiss();

            // show the corresponding dialog belonging
            // to selected menu item

        	FileBrowserController fa = actions;
            ArrayList<String> selectedPaths = activity.selectedPaths;
        	// The actions work on the first selected path, not on the constructor's fullPath.
        	// selectedPaths must be non-empty, or get(0) throws.
        	String fullPath = selectedPaths.get(0);
        	
            String fileName = null;
            Context context;
            ProgressDialog progressDialog;

            // get only the file name without extension
            fileName = TrackLoader.getFileNameWithoutExt(fullPath, null);

            // init a new alert dialogue
            AlertDialog.Builder dialog = new AlertDialog.Builder(fa.activity);

        	// Case order here doesn't matter; only the numeric value of each case must match the
        	// menuItems index.
        	switch (pos) {
        		// Conversion takes a list, so the single path is wrapped in a one-element list.
        		case 7: {
                    ArrayList<String> files = new ArrayList<>(1);
                    files.add(fullPath);
                    fa.convertFormat(files);

        			break;
        		}
        		case 0: {
        			fa.showOpenAsDialog(dialog, fullPath);
        			break;
        		}
                // The confirm listener receives the whole selection list, while the title names
                // only the first entry.
                case 1: {
                    ImageView img = new ImageView(fa.activity);
                    img.setImageResource(R.drawable.ic_delete_forever);

                    dialog.setView(img);

                    // set title
                    String title = fa.activity.getString(R.string.drdown_menu_item_delete) + " " + fileName;
                    dialog.setTitle(title);
                    DialogInterface.OnClickListener buttonListener = new DeleteConfirmListener(fa, selectedPaths);

                    // set the 'OK' and 'CANCEL' buttons
                    dialog.setPositiveButton(fa.activity.getString(R.string.button_ok), buttonListener);
                    // OK and Cancel share one listener, so DeleteConfirmListener must tell the two
                    // buttons apart itself.
                    dialog.setNegativeButton(R.string.button_cancel, buttonListener);
                    dialog.setCancelable(true);

                    // show the dialog
                    PathBuilder.showDialog(dialog.create());
                    break;

                }
                case 2: {
                    // set the title
                    String title = fa.activity.getString(R.string.drdown_menu_item_rename) + " " + fileName;
                    dialog.setTitle(title);

                    // create the textfield for the dialog box
                    EditText text = new EditText(fa.activity);
                    // The field is prefilled with the name without its extension.
                    text.setText(fileName);
                    text.setFocusable(true);

                    // set the view to the dialog box
                    dialog.setView(text);

                    // init the Ok and Cancel buttons
                    DialogInterface.OnClickListener listener = new RenameDialogListener(fa, text, fullPath);

                    dialog.setPositiveButton(fa.activity.getString(R.string.button_ok), listener);

                    // Cancel gets its own listener here, unlike the delete dialog, which routes
                    // both buttons through one.
                    dialog.setNegativeButton(R.string.button_cancel, new DismissDialogListener(fa));

                    // cancel when clicked outside the dialog box
                    dialog.setCancelable(true);

                    PathBuilder.showDialog(dialog.create());
                    break;

                }
                case 3: {
                    // copy selected file
                    ArrayList<String> paths = new ArrayList<>(1);
                    paths.add(fullPath);
                    // Copy and cut pass the same action type. Only the moveMode flag, set before
                    // showPending, separates them.
                    fa.moveMode = false;
                    final int actionType = 1;
                    fa.copyPaste.showPending(paths, actionType);
                    break;
                }
                // moveMode is set to true before the clipboard is filled.
                case 4: {
                    // cut selected file
                    fa.moveMode = true;
                    ArrayList<String> paths = new ArrayList<>(1);
                    paths.add(fullPath);
                    final int actionType = 1;
                    fa.copyPaste.showPending(paths, actionType);
                    break;
                }
                case 5: {
                    // compress selected file to zip.
                    if (fa.checkWritable()) {
                        String[] path = {fullPath};
                        String currentPath = fa.browser.currentPath;
                        if (fa.hasEnoughSpace(path)) {
                            // Task code 4 is started with the single path as its only argument.
                            fa.new FileOperationTask(4, null)
                                    .execute(fullPath);
                        }
                    }
                    break;
                }
                // The progress dialog is indeterminate and cannot be cancelled. It is stored on
                // the controller so it can be dismissed outside this method.
                case 6: {
                    context = fa.activity;
                    // show a wait dialog while creating the content
                    // for sharing the selected file/directory
                    progressDialog = ProgressDialog.show(context,
                            context.getResources().getString(R.string.drdown_menu_item_copy),
                            fa.app.getResources().getString(R.string.progress_dialog_wait),
                            true, false);
                    fa.progressDialog = progressDialog;
                    String mime = fa.browser.getMimeType(fullPath);
                    // set default mime as text if not found
                    mime = mime == null ? "text/*" : mime;
                    ShareFileRunnable runner = new ShareFileRunnable(fa, fullPath,
                            mime);
                    new Thread(runner).start();
                }
            }

        }
    };

	// init the file menu adapter
    public final class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuItems.length;
		}

		@Override
		public Object getItem(int index) {
			return menuItems[index];
		}

		@Override
		public long getItemId(int index) {
			// Ids are label hashes, so equal labels would share an id. Click handling switches on
			// position, not id.
			return menuItems[index].hashCode();
		}

		/**
		 * A new TextView is built on every call and convertView is never reused. That is
		 * acceptable for a fixed list of eight rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// set a textview as root to the list item
			TextView v = new TextView(activity);
			// The 50 dp row height matches the 50 dp per item used for the list height in the
			// constructor.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * metrics.density));
			v.setLayoutParams(params);
			// add padding to the root layout
			v.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
			v.setGravity(Gravity.CENTER_VERTICAL);
			// set the value to the corresponding menu item
			v.setText(menuItems[position]);
			
			v.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			// change contrast text on dark theme
            if (RingtoneApplication.instance.themeConfig.isDark()) {
                v.setTextColor(getContext().getResources().getColor(android.R.color.secondary_text_dark));
            }
			
			return v;
		}
		
	}

}
