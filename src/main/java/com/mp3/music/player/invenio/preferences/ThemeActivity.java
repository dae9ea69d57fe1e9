package com.mp3.music.player.invenio.preferences;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.reborn.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.player.AdActivity;
import app.image.BitmapLoader;
import app.settings.BackgroundPicker;
import app.settings.ThemeColorPicker;
import app.settings.ThemeConfig;
import app.settings.ThemeSettings;

import java.io.File;

/**
 * <h1>ThemeActivity</h1>
 * This activity is used for changing the Theme and Appearance Settings.
 * This handles Theme selection, Color chooser and Background selections and Images.
 */

public class ThemeActivity extends AdActivity implements View.OnClickListener, Handler.Callback
{
    // Theme and Color Objects
    public ThemeConfig themeColors;

    // Background handling objects
    public LinearLayout contentHolder;
    public static boolean themeChanged = false;
    public BackgroundPicker backgroundPicker;

    // Images
    public ImageView backgroundImageView;
    public ImageView backgroundColorSmallView;
    public ImageView backgroundImageSmallView;

    // Spinner
    public Spinner themeSpinner;

    // Preview
    public View primaryColorView;
    public View accentColorView;
    public View appBarTextColorView;
    public View primaryTextColorView;
    public View secondaryTextColorView;
    public View playerBackgroundColorView;


    /**
     * Method called when the activity is being created. Sets layout and views.
     * Runs all codes that must be run when the activity is being created.
     *
     * @param savedInstanceState the saved instance state bundle
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // theme and preferences
        setTheme(RingtoneApplication.instance.getThemeNoActionBar());
        // The window feature must be requested before setContentView, and the theme set before
        // super.onCreate, or neither takes effect for this window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout direction is applied to the decor view before the content is inflated, so the
        // whole layout mirrors for a right-to-left custom locale.
        if(config.hasLayoutDirection())
            getWindow().getDecorView().setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        super.onCreate(savedInstanceState);

        // content
        setContentView(R.layout.theme_layout);

        // theme colors
        themeColors = RingtoneApplication.instance.themeConfig;

        // handlers
        findViewById(R.id.primary_color_holder).setOnClickListener(this);
        findViewById(R.id.text_color_holder).setOnClickListener(this);
        findViewById(R.id.holder).setOnClickListener(this);
        findViewById(R.id.holder2).setOnClickListener(this);

        // theme names shown in the spinner
        final String[] themes = {
                getString(R.string.theme_indigo),
                getString(R.string.theme_green),
                getString(R.string.theme_purple),
                getString(R.string.theme_orange),
                getString(R.string.theme_grey),
                getString(R.string.theme_manual)
        };


        // Adapter
        themeSpinner = (Spinner) findViewById(R.id.theme_spinner);
        final ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this, R.layout.simple_list_item_2, themes);
        themeSpinner.setAdapter(adapter);
        // The selection is set before the listener is attached. The listener also ignores any
        // selection not preceded by a touch, so restoring the saved theme here never triggers a
        // save and recreate.
        themeSpinner.setSelection(themeColors.themeId);
        final ThemeSelectionListener listener = new ThemeSelectionListener();
        themeSpinner.setOnItemSelectedListener(listener);
        themeSpinner.setOnTouchListener(listener);

        // show current selected colors
        primaryColorView = findViewById(R.id.primary_color);
        accentColorView = findViewById(R.id.accent_color);
        appBarTextColorView = findViewById(R.id.app_bar_text_color);
        primaryTextColorView = findViewById(R.id.primary_text_color);
        secondaryTextColorView = findViewById(R.id.secondary_text_color);
        playerBackgroundColorView = findViewById(R.id.player_background_color);
        backgroundImageView = (ImageView) findViewById(R.id.background_image_view);
        backgroundImageSmallView = (ImageView) findViewById(R.id.background_image_small_view);
        backgroundColorSmallView = (ImageView) findViewById(R.id.background_color_small_view);
        primaryColorView.setBackgroundColor(themeColors.primaryColor);
        accentColorView.setBackgroundColor(themeColors.accentColor);
        appBarTextColorView.setBackgroundColor(themeColors.whiteColor);
        primaryTextColorView.setBackgroundColor(themeColors.textPrimaryColor);
        secondaryTextColorView.setBackgroundColor(themeColors.textSecondaryColor);
        playerBackgroundColorView.setBackgroundColor(themeColors.transparentColor);
        backgroundColorSmallView.setBackgroundColor(themeColors.borderColor);

        updateBackgroundPreview();

        // actions panel
        contentHolder = (LinearLayout) findViewById(R.id.content_holder);

        // set status bar color on lollipop
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // let the window draw the status bar background
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(RingtoneApplication.instance.themeConfig.primaryDarkColor);
        }

        //changed
        if (themeChanged) {
            // themeChanged is static, so it survives recreate() from the spinner listener. The
            // rebuilt instance reports RESULT_OK to its caller and then clears the flag so it is
            // reported only once.
            setResult(RESULT_OK);
            themeChanged = false;
        }

        if(backgroundColorSmallView != null)
        {
            // This only calls showAds through restartActivity; the activity is not recreated.
            final Runnable refreshActivity = new Runnable()
            {
                @Override
                public void run()
                {
                    restartActivity(ThemeActivity.this);
                }
            };

            // It is posted on a view, so it runs on the UI thread 2000 ms after creation, and only
            // when the small color view exists in the layout.
            backgroundColorSmallView.postDelayed(refreshActivity, 2000);
        }
    }


    /**
     * Calls showAds on the given activity.
     * @param type the activity
     */
    public static void restartActivity(ThemeActivity type)
    {
        type.showAds();
    }


    /**
     * Method is a listener that is called when a view is clicked on or selected.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Theme color selector
            case R.id.primary_color_holder:
                {
                    // Picker type 1 takes the primary, accent and app bar text colors, in that
                    // order.
                    int colorTypes[] = new int[3];
                    colorTypes[0] = themeColors.primaryColor;
                    colorTypes[1] = themeColors.accentColor;
                    colorTypes[2] = themeColors.whiteColor;
                    ThemeColorPicker primaryColorPicker = new ThemeColorPicker(this, contentHolder, 1, colorTypes);
                    contentHolder.addView(primaryColorPicker.root);
                    contentHolder.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.text_color_holder:
                {
                    // Picker type 2 takes the primary text, secondary text and player background
                    // colors, in that order.
                    int colorTypes[] = new int[3];
                    colorTypes[0] = themeColors.textPrimaryColor;
                    colorTypes[1] = themeColors.textSecondaryColor;
                    colorTypes[2] = themeColors.transparentColor;
                    ThemeColorPicker textColorPicker = new ThemeColorPicker(this, contentHolder, 2, colorTypes);
                    contentHolder.addView(textColorPicker.root);
                    contentHolder.setVisibility(View.VISIBLE);
                }
                break;

            // Show the first holder for background picker and selections
            case R.id.holder:
                // The picker is kept in a field so that onBackPressed and the crop result can tell
                // that the background panel is open.
                backgroundPicker = new BackgroundPicker(this, contentHolder);
                contentHolder.addView(backgroundPicker.rootView);
                contentHolder.setVisibility(View.VISIBLE);
                break;

            // Holder to get border color
            case R.id.holder2:
                // Picker type 3 takes a single value, the border color.
                int colorStuff[] = new int[1];
                colorStuff[0] = themeColors.borderColor;
                ThemeColorPicker borderColorPicker = new ThemeColorPicker(this, contentHolder, 3, colorStuff);
                contentHolder.addView(borderColorPicker.root);
                contentHolder.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Method that returns the Ad Placement for the current activity.
     *
     * @return Returns the ad placement location.
     */
    @Override
    public String getAdPlacement()
    {
        return "T";
    }


    /**
     * Method called when the user wants to leave this activity.
     */
    @Override
    public void onBackPressed()
    {
        // When a panel is open, back closes it and marks RESULT_OK instead of leaving. The
        // background preview is refreshed only if the open panel was the background picker.
        if (contentHolder.getVisibility() == View.VISIBLE)
        {
            if (backgroundPicker != null)
                updateBackgroundPreview();
            hideContentHolder();
            setResult(RESULT_OK);
        }
        else
            getOnBackPressedDispatcher().onBackPressed();
    }


    /**
     * Method that responds to the file chooser and image cropper results.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the intent data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // image picked: open the cropper with it
        if (requestCode == 147)
        {
            if (resultCode == RESULT_OK && data != null && data.getData() != null)
            {
                final Display display = getWindowManager().getDefaultDisplay();
                final Point size = new Point();

                display.getSize(size);

                // The display height in pixels is used for both the output width and height; on
                // a 1080x1920 screen both are 1920.
                final int targetSize = size.y;

                Uri selectedImage = data.getData();
                CropImageOptions options = new CropImageOptions();
                options.fixAspectRatio = true;
                options.aspectRatioX = 1;
                options.aspectRatioY = 1;
                options.fixAspectRatio = true;
                options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
                options.outputRequestWidth = targetSize;
                options.outputRequestHeight = targetSize;

                // The cropper writes to the file "background" in the app files directory. The crop
                // result handler below rebuilds this same path, so the two must stay in sync.
                options.outputUri = Uri.fromFile(new File(RingtoneApplication.instance.getFilesDir(), "background"));
                options.validate();
                options.validate();

                Intent cropIntent = new Intent();
                cropIntent.setClass(this, CropImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", selectedImage);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                cropIntent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                startActivityForResult(cropIntent, 203);
            }
        }

        if(requestCode == 203)
        {
            // result is null when no intent data came back.
            CropImageView.CropResult result = data != null ? (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;

            if (resultCode == RESULT_OK)
            {
                final Uri resultUri = result.getUri();
                if (backgroundPicker != null && contentHolder.getVisibility() == View.VISIBLE)
                {
                    // put the cropped image in the first slot and select it
                    BackgroundPicker picker = backgroundPicker;
                    // Slot 0 is replaced with a background of id -1 that points at the freshly
                    // cropped file.
                    picker.matrices.set(0, picker.new BackgroundItem(-1, RingtoneApplication.instance.getFilesDir().getPath() + "/background"));

                    // position of the previously selected background, 0 if none matches
                    int previousPosition = 0;
                    while (previousPosition < picker.matrices.size()
                            && ThemeSettings.getInstance().backgroundImageId != picker.matrices.get(previousPosition).resId)
                        previousPosition++;
                    if (previousPosition >= picker.matrices.size())
                        previousPosition = 0;

                    // The new id is stored before the rows are notified, so both rows rebind
                    // against the new selection.
                    ThemeSettings.getInstance().setBackgroundImageId(picker.matrices.get(0).resId);
                    picker.adapter.notifyItemChanged(previousPosition);
                    picker.adapter.notifyItemChanged(0);
                    // The previews decode the cropped file directly rather than going through the
                    // image loader.
                    picker.backgroundImage.setImageDrawable(BitmapDrawable.createFromPath(picker.matrices.get(0).filePath));
                    picker.backgroundImagePreview.setImageDrawable(BitmapDrawable.createFromPath(picker.matrices.get(0).filePath));
                }
            }
            else if (resultCode == 204)
            {
                final Exception error = result.getError();
                if (error != null)
                    Toast.makeText(this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Method to hide the action display holder
     */
    public void hideContentHolder()
    {
        contentHolder.setVisibility(View.GONE);
        contentHolder.removeAllViews();
        // Clearing the picker tells onBackPressed and onActivityResult that no background panel is
        // open.
        backgroundPicker = null;
    }

    public final void updateBackgroundPreview()
    {

        // An id of -2 means no image: the large preview is hidden and the small one shows the
        // border color.
        if (ThemeSettings.getInstance().backgroundImageId == -2)
        {
            backgroundImageView.setVisibility(View.GONE);
            backgroundImageSmallView.setImageBitmap(null);
            backgroundImageSmallView.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
        }
        else
        {
            // queue the background image load; the bitmap arrives in handleMessage
            ImageLoader loader = ImageLoader.getInstance();
            BitmapLoader bitmapLoader = ImageLoader.getInstance();
            // The request is tagged with 24, which handleMessage must match. The Handler is
            // created on the calling thread's looper, here the UI thread, so the result is applied
            // there.
            BitmapLoader.LoadRequest request = loader.new LoadRequest(new Handler(this), 24, ThemeSettings.getInstance().backgroundImageId);
            bitmapLoader.queue.add(request);
        }
    }


    /**
     * Handler callback
     *
     * @param msg the message to handle
     * @return always false
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 24:
                final Bitmap bitmap = (Bitmap) msg.obj;
                // A failed or empty load falls back to the same look as the -2 case.
                if (bitmap == null)
                {
                    backgroundImageView.setVisibility(View.GONE);
                    backgroundImageSmallView.setImageBitmap(null);
                    backgroundImageSmallView.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                }
                else
                {
                    backgroundImageView.setImageBitmap(bitmap);
                    backgroundImageView.setVisibility(View.VISIBLE);
                    backgroundImageSmallView.setBackgroundColor(getResources().getColor(R.color.white));
                    backgroundImageSmallView.setImageBitmap(bitmap);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage also run.
        return false;
    }


    /**
     * userTouched separates selections the user makes from those the spinner fires during layout
     * or setSelection. Only the former change the theme.
     */
    public class ThemeSelectionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener
    {
        public boolean userTouched = false;


        /**
         * <p>Callback method to be invoked when an item in this view has been
         * selected. This callback is invoked only when the newly selected
         * position is different from the previously selected position or if
         * there was no selected item.</p>
         * <p>
         * Impelmenters can call getItemAtPosition(position) if they need to access the
         * data associated with the selected item.
         *
         * @param parent   The AdapterView where the selection happened
         * @param view     The view within the AdapterView that was clicked
         * @param position The position of the view in the adapter
         * @param id       The row id of the item that is selected
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            if (userTouched)
            {
                // Colors are reloaded only for a different theme, but the save and recreate run
                // for every touched selection.
                if (position != themeColors.themeId)
                {
                    themeColors.themeId = position;
                    themeColors.loadColors(position, themeColors.colorParts);
                }
                themeColors.save();
                themeChanged = true;
                // The activity is rebuilt so the new theme applies. themeChanged carries the
                // result to the new instance.
                recreate();
                userTouched = false;
            }
        }


        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }


        /**
         * Called when a touch event is dispatched to a view. This allows listeners to
         * get a chance to respond before the target view.
         *
         * @param v     The view the touch event has been dispatched to.
         * @param event The MotionEvent object containing full information about
         *              the event.
         * @return True if the listener has consumed the event, false otherwise.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            userTouched = true;
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            return false;
        }
    }

}
