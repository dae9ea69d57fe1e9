/*
 * Builds list rows for the entries of one directory. Each name in fileNames is resolved against
 * settings.currentPath into a File, and getView fills a recycled row with four things: an icon
 * chosen by extension or folder contents, a details line with size or item count, permission flags
 * and modification date, and a check mark in multi-select mode. highlightPosition is shared state:
 * setting it makes the next bind of that position play a one-second grey flash through
 * BackgroundColorUpdater and then clears it. joinDetails orders the detail parts by
 * settings.isRtl, while bindName and bindDetails are per-row hooks a subclass may override.
 */
package app.explorer.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.media.ui.AppConstants;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.reborn.R;
import common.text.PathBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FileListAdapter extends ArrayAdapter {

    /**
     * Supplies the inflater service and the multi-select state (multiSelectMode, selectedPaths)
     * read during every bind.
     */
    public FileManagerActivity activity;
    public int layoutResId;
    /**
     * Source of currentPath, which every row name is resolved against, and of isRtl, which decides
     * detail order.
     */
    public FileManager settings;
    /**
     * -1 means no highlight. Any other value makes the row at that position flash once when it is
     * bound, after which the field resets to -1.
     */
    public int highlightPosition = -1;
    /**
     * The same list handed to the ArrayAdapter superclass; positions index into it, and entries
     * are names relative to currentPath.
     */
    public ArrayList<String> fileNames;
    /**
     * Holds the last formatted file size and is overwritten on each bind of a file row.
     */
    public String sizeText;

    //file size units
    public final int kilobyte;
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public final int megabyte;
    /**
     * 1024^3 = 1,073,741,824, which still fits an int (max 2,147,483,647); one more factor of 1024
     * would overflow.
     */
    public final int gigabyte;

    public FileListAdapter(FileManagerActivity activity, ArrayList<String> fileNames, FileManager settings, int layout) {
        super(activity, layout, fileNames);
        this.getClass().getSimpleName();
        AppConstants.getInstance();

        kilobyte = 1024;
        megabyte = kilobyte * kilobyte;
        gigabyte = megabyte * kilobyte;

        layoutResId = layout;

        this.activity = activity;
        this.fileNames = fileNames;
        this.settings = settings;
    }

    /**
     * Joins currentPath, the AppConstants slash and the row's name, so currentPath "/sdcard" and
     * name "a.mp3" become "/sdcard" + slash + "a.mp3"; an out-of-range position throws from
     * ArrayList.get.
     */
    public File getFile(int position) {
        String currentPath = settings.currentPath;
        String slash = AppConstants.getInstance().slash;
        String fileName = fileNames.get(position);
        return new File(
                PathBuilder.start(currentPath)
                        .append(slash).append(fileName)
                        .toString());
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the String path from getItemPath rather than a File.
        return getItemPath(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int subItems = 0;
        final File item = getFile(position);

        //get subItems count (if present)
        String[] subListFiles = item.list();
        if (subListFiles != null) {
            subItems = subListFiles.length;
        }

        ViewHolder holder = null;
        // A new row is inflated only when no view is recycled; the holder caches the child lookups
        // in the view's tag so later binds skip findViewById.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.topText = (TextView) convertView
                    .findViewById(R.id.top_view);
            holder.bottomText = (TextView) convertView
                    .findViewById(R.id.bottom_view);
            holder.typeIcon = (ImageView) convertView
                    .findViewById(R.id.file_type_iamge);
            holder.selectedIcon = (ImageView) convertView
                    .findViewById(R.id.multiselected_icon);

            holder.middleText = (TextView) convertView
                    .findViewById(R.id.middle_view);
            convertView.setTag(holder);

        } else {
            // A recycled view still shows its previous row, so every visible field below must be
            // set on each bind, which is why selectedIcon gets a visibility in all three branches.
            holder = (ViewHolder) convertView.getTag();

        }


        //if multiselected show selected icon
        if (activity.multiSelectMode) {
            // getItemPath appends the name straight to currentPath with no separator, so an entry
            // matches only if selectedPaths holds it in that same form.
            if (activity.selectedPaths.contains(getItemPath(position))) {
                holder.selectedIcon.setVisibility(View.VISIBLE);

            } else {

                holder.selectedIcon.setVisibility(View.GONE);

            }
        } else {

            holder.selectedIcon.setVisibility(View.GONE);

        }

        //set file type icon
        if (item.isFile()) {
            String pathString = item.toString();
            // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and
            // substring(0) returns the whole path, so "/sdcard/README" matches no type and gets
            // the unknown icon.
            String extension = pathString.substring(pathString
                    .lastIndexOf(".") + 1);
            if (extension.equalsIgnoreCase("pdf")) {
                holder.typeIcon.setImageResource(R.drawable.pdf);

            } else if (extension.equalsIgnoreCase("mp3")
                    || extension.equalsIgnoreCase("wma")
                    || extension.equalsIgnoreCase("m4a")
                    || extension.equalsIgnoreCase("m4p")
                    || extension.equalsIgnoreCase("wav")
                    || extension.equalsIgnoreCase("webm")
                    || extension.equalsIgnoreCase("flac")
                    || extension.equalsIgnoreCase("aac")) {
                holder.typeIcon.setImageResource(R.drawable.music);

            } else if (extension.equalsIgnoreCase("png")
                    || extension.equalsIgnoreCase("jpg")
                    || extension.equalsIgnoreCase("jpeg")
                    || extension.equalsIgnoreCase("gif")
                    || extension.equalsIgnoreCase("tiff")) {
                holder.typeIcon.setImageResource(R.drawable.image);

            } else if (extension.equalsIgnoreCase("zip")
                    || extension.equalsIgnoreCase("gzip")
                    || extension.equalsIgnoreCase("gz")) {
                holder.typeIcon.setImageResource(R.drawable.zip);

            } else if (extension.equalsIgnoreCase("m4v")
                    || extension.equalsIgnoreCase("wmv")
                    || extension.equalsIgnoreCase("3gp")
                    || extension.equalsIgnoreCase("mp4")) {
                holder.typeIcon.setImageResource(R.drawable.movies);

            } else if (extension.equalsIgnoreCase("doc")
                    || extension.equalsIgnoreCase("docx")) {
                holder.typeIcon.setImageResource(R.drawable.word);

            } else if (extension.equalsIgnoreCase("xls")
                    || extension.equalsIgnoreCase("xlsx")) {
                holder.typeIcon.setImageResource(R.drawable.excel);

            } else if (extension.equalsIgnoreCase("ppt")
                    || extension.equalsIgnoreCase("pptx")) {
                holder.typeIcon.setImageResource(R.drawable.ppt);

            } else if (extension.equalsIgnoreCase("html")) {
                holder.typeIcon.setImageResource(R.drawable.html);

            } else if (extension.equalsIgnoreCase("xml")) {
                holder.typeIcon.setImageResource(R.drawable.xml);

            } else if (extension.equalsIgnoreCase("conf")) {
                holder.typeIcon.setImageResource(R.drawable.config32);

            } else if (extension.equalsIgnoreCase("apk")) {
                holder.typeIcon.setImageResource(R.drawable.appicon);

            } else if (extension.equalsIgnoreCase("jar")) {
                holder.typeIcon.setImageResource(R.drawable.jar);

            } else {
                holder.typeIcon.setImageResource(R.drawable.unknown_file_type);

            }

        } else if (item.isDirectory()) {
            // folder_full needs a readable directory with at least one entry; a null or empty
            // listing, or no read access, gives the plain folder icon.
            if (item.canRead()) {
                String[] entries = item.list();
                if (entries == null) {
                    holder.typeIcon.setImageResource(R.drawable.folder);

                } else if (entries.length > 0) {
                    holder.typeIcon.setImageResource(R.drawable.folder_full);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.folder);
                }
            } else {
                holder.typeIcon.setImageResource(R.drawable.folder);

            }
        }

        //get metadata info
        //directory or file
        String prefix = item.isDirectory() ? "-d" : "-";
        //read permissions
        if (item.canRead()) {
            // prefix starts as "-d" for directories or "-" otherwise and gains "r" and "w" through
            // PathBuilder.join only when the file is readable or writable.
            prefix = PathBuilder.join(prefix,"r" );
        }
        //write permissions
        if (item.canWrite()) {
            prefix = PathBuilder.join(prefix, "w");
        }

        //file/dir last modified
        String fileDate = null;
        // If formatting throws, fileDate stays null and is still passed to joinDetails.
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd.MM.yyyy HH:mm", Locale.ENGLISH);
            fileDate = format.format(item.lastModified());

        } catch (Exception e) {
            // leave the date empty
        }

        if (item.isFile()) {
            double size = item.length();
            // Each unit is chosen by comparing against powers of 1024, e.g. 5,242,880 bytes gives
            // 5,242,880 / 1,048,576 = 5.00 and "5.00 Mb "; String.format uses the default locale,
            // so the decimal mark can differ.
            if (item.length() > gigabyte) {

                sizeText = String.format("%.2f Gb ",
                        (double) item.length() / gigabyte);

            } else if (item.length() < gigabyte
                    && item.length() > megabyte) {

                sizeText = String.format("%.2f Mb ",
                        (double) item.length() / megabyte);

            } else if (item.length() < megabyte
                    && item.length() > kilobyte) {

                sizeText = String.format("%.2f Kb ",
                        (double) item.length() / kilobyte);

            } else {

                // Small files keep two decimals too, e.g. 500 bytes prints "500.00 bytes ".
                sizeText = String.format("%.2f bytes ", size);
            }

            if (item.isHidden()) {

                // Hidden files get "(hidden)" as an extra first part, so four parts are joined
                // instead of three.
                holder.bottomText.setText(joinDetails("(hidden)", sizeText, prefix, fileDate));
            } else {

                holder.bottomText.setText(joinDetails(sizeText, prefix, fileDate));
            }


        } else {
            // This branch covers every non-file, including paths that are not directories at all,
            // and shows the item count gathered earlier.
            if (item.isHidden()) {
                holder.bottomText.setText(
                        joinDetails("(hidden)",
                                PathBuilder.concatCount(subItems, " items"), prefix, fileDate));

            } else {
                holder.bottomText.setText(
                        joinDetails(
                                PathBuilder.concatCount(subItems, " items"), prefix, fileDate));

            }
        }

        //set file name
        bindName(holder.topText, item.getName());
        //set extend details
        bindDetails(holder, item);
        //highlight item if needed
        if (highlightPosition != -1 && highlightPosition == position) {

            Context context = this.getContext();
            int defaultColor = ContextCompat.getColor(context, android.R.color.transparent);
            int highlightColor = ContextCompat.getColor(context, R.color.colorGrey);

            ValueAnimator colorUpdater = new ValueAnimator();
            // Three stops, transparent to grey to transparent, make the flash end on a transparent
            // background.
            colorUpdater.setIntValues(defaultColor, highlightColor, defaultColor);
            colorUpdater.setEvaluator(new ArgbEvaluator());

            // The listener keeps this exact row view, so the animation paints whichever row the
            // view shows while it runs.
            colorUpdater.addUpdateListener(new BackgroundColorUpdater(this, convertView));
            colorUpdater.setDuration(1000);
            colorUpdater.start();
            // Resetting here makes the flash play once; later rebinds of the same position do not
            // repeat it.
            highlightPosition = -1;
        }

        return convertView;
    }

    /**
     * Caches the five child views of one row and is stored as that row's tag.
     */
    public static class ViewHolder {
        public TextView topText;
        public TextView bottomText;
        public ImageView typeIcon;
        public TextView middleText;
        public ImageView selectedIcon;
    }

    /**
     * Plain concatenation: currentPath "/sdcard/" and name "a.mp3" give "/sdcard/a.mp3", but
     * "/sdcard" would give "/sdcardа.mp3" with nothing between them.
     */
    public String getItemPath(int position) {
        return settings.currentPath + fileNames.get(position);
    }

    /**
     * Joins the parts with " | ", in reverse when isRtl is set: ("A", "B", "C") gives "A | B | C"
     * or "C | B | A", and no arguments give an empty string.
     */
    public final String joinDetails(String... details) {
        boolean rtl = settings.isRtl;
        StringBuilder b = new StringBuilder();
        if (rtl) {
            for (int i = details.length - 1; i >= 0; i -= 1) {
                b.append(details[i]);
                if (i != 0) {
                    b.append(" | ");
                }
            }
        } else {
            for (int i = 0; i < details.length; i += 1) {
                b.append(details[i]);
                if (i != details.length - 1) {
                    b.append(" | ");
                }
            }
        }
        return b.toString();
    }

    /**
     * Hook for the name line; the default writes the plain file name, and subclasses can override
     * it to style or mark names.
     */
    public void bindName(TextView topView, String fileName) {
        topView.setText(fileName);
    }

    // extra details for the row; nothing by default
    public void bindDetails(ViewHolder holder, File item) {
    }


}
