package com.mp3.music.player.invenio.musicplayer.widget;

import android.content.Context;
import android.content.Intent;

import com.mp3.music.player.invenio.reborn.R;

import app.widget.PlayerWidgetProvider;

/**
 * Large home-screen player: cover, title, artist and the previous, play/pause and next buttons.
 * Its buttons broadcast to this provider, which PlayerWidgetProvider.onReceive handles.
 */
public class BigWidgetProvider extends PlayerWidgetProvider {

    @Override
    public Intent buildActionIntent(Context context) {
        return new Intent(context, BigWidgetProvider.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_big_layout;
    }
}
