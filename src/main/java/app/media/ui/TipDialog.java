/*
 * Shows a tip as HTML in a WebView above a "GOT IT" footer with a don't-show-again check box.
 * Content starting with the localized prefix is treated as a URL and fetched by HtmlFetcher on a
 * new thread; other content is loaded inline. OK opens linkUrl when one is set, and a dismiss with
 * the box ticked saves dialogId as the stored tip id.
 */
package app.media.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.locale.strings.LocalizedStrings;
import app.settings.AppSettings;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.reborn.R;

public class TipDialog extends CustomDialog {
	
	public String linkUrl;
	public String content;
	public WebView webView;
	public CheckBox dontShowCheckBox;
	public int dialogId;
	
	/**
	 * Buttons are Cancel then OK; position 1, 3 and 4 become 1, 3 and -2, and any other value
	 * becomes 2.
	 */
	public TipDialog(NeedPermissionActivity a, String link, String content, int dialogId, int position, boolean displayCheckBox) {
		super(a, new int[] {R.string.button_cancel, R.string.button_ok}, null, null,
				position == 1 ? 1 : (position == 3 ? 3 : (position == 4 ? -2 : 2)));
		
		this.dialogId = dialogId;
		this.content = content;
		this.linkUrl = link;
		
		// webView is only created in attach, so attach must already have run by this point.
		if (this.content != null) {
			final LocalizedStrings strings = LocalizedStrings.getInstance();
			if (this.content.startsWith(strings.prefix)) {
				HtmlFetcher hf = new HtmlFetcher(this, strings);
				Thread t =  new Thread(hf);
				t.start();
			} else {
				webView.loadDataWithBaseURL(null, this.content, strings.mimeType, strings.encoding, null);
			}
			// A colour of 0 is fully transparent, so the dialog's background shows through the
			// page.
			webView.setBackgroundColor(0);
		}
		
		// The check box's parent is the whole footer row, so this also hides the GOT IT label and
		// the border line.
		if (displayCheckBox && dontShowCheckBox != null) {
			ViewParent p = dontShowCheckBox.getParent();
			if (p != null && p instanceof ViewGroup) {
				((ViewGroup)p).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds the footer row with id 7, pinned to the bottom of dataViewHolder, then puts the
	 * WebView above it; the ABOVE rule points at id 7, so the two must match.
	 */
	@Override
	public void attach(NeedPermissionActivity mActivity) {
		
		dataViewHolder.setVisibility(View.VISIBLE);
		webView = new WebView(mActivity);
		
		RelativeLayout lr = new RelativeLayout(mActivity);
		lr.setPadding(4, 4, 4, 4);
		final int bId1 = 7;
		lr.setId(bId1);
		
		// Sizes and margins here are raw pixels, not dp.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 60);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp.rightMargin = 10;
		rllp.topMargin = 10;
		dataViewHolder.addView(lr, rllp);
		
		LinearLayout bl = new LinearLayout(mActivity);
		bl.setBackgroundColor(app.themeConfig.borderColor);
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lr.addView(bl, rllp);
		
		TextView tv = new TextView(mActivity);
		tv.setTextColor(app.themeConfig.textPrimaryColor);
		tv.setText("GOT IT");
		tv.setTypeface(null, Typeface.BOLD_ITALIC);
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp.leftMargin = 20;
		rllp.bottomMargin = 1;
		lr.addView(tv, rllp);
		
		dontShowCheckBox = new androidx.appcompat.widget.AppCompatCheckBox(mActivity);
		dontShowCheckBox.setBackgroundColor(app.themeConfig.transparentColor);
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.rightMargin = 40;
		rllp.bottomMargin = 1;
		lr.addView(dontShowCheckBox, rllp);
		
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rllp.addRule(RelativeLayout.ABOVE, bId1);
		dataViewHolder.addView(webView, rllp);		
		
		
		// OK opens linkUrl with ACTION_VIEW, and the dialog closes whether the launch works, fails
		// with a toast, or there is no link.
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (linkUrl != null) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkUrl));
						activity.startActivity(i);
						dismiss();
					} catch (Exception e) {
						Toast.makeText(activity, activity.getString(R.string.cant_find_activity), Toast.LENGTH_SHORT).show();
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		};
		
		// Index 0 is Cancel and 1 is OK, following the id order passed to super.
		if (buttons != null) {
			buttons[0].setOnClickListener(new DialogClickListener(this));
			buttons[1].setOnClickListener(ocl);
		}
	}
	
	/**
	 * Needs attach to have created dontShowCheckBox. When it is ticked, dialogId is written under
	 * UMID with an asynchronous apply and is also mirrored on the settings object, so it can be
	 * read before the write lands.
	 */
	@Override
	public void dismiss() {
		if (dontShowCheckBox.isChecked()) {
			AppSettings prefs = AppSettings.getInstance("UMD");
			SharedPreferences.Editor editor = prefs.preferences.edit();
			editor.putInt("UMID", dialogId);
			editor.apply();
			prefs.uniqueMediaId = dialogId;
		}
		super.dismiss();
	}
	
}
