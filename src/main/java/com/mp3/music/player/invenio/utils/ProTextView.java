/*
 * A LinearLayout that, whichever constructor builds it, installs a click listener showing an
 * AlertDialog with one message. On each click the message is read from the "BP_N_"
 * SharedPreferences file under the key "post_". If that key is missing, the
 * pro_version_purchased_message string is used.
 */
package com.mp3.music.player.invenio.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class ProTextView extends LinearLayout {

    public ProTextView(Context context) {
        super(context);
        showProMessage(context);
    }

    public ProTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        showProMessage(context);
    }

    public ProTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showProMessage(context);
    }

    public final void showProMessage(Context context){
        // Installed from every constructor through super; because a view keeps one click listener,
        // a later setOnClickListener call on this view would replace it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(context);
                RingtoneApplication instance = RingtoneApplication.instance;
                SharedPreferences preferences = instance.getSharedPreferences("BP_N_", Context.MODE_PRIVATE);
                preferences.edit();
                // Read on every click, so a changed stored value shows the next time the view is
                // tapped.
                String htmlText = preferences.getString("post_", instance.getString(R.string.pro_version_purchased_message));
                builder.setMessage(htmlText);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }
}
