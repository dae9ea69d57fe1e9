package com.mp3.music.player.invenio.musicplayer.widget;

import android.content.Context;
import android.content.Intent;

import com.mp3.music.player.invenio.reborn.R;

import app.widget.PlayerWidgetProvider;

/**
 * Small home-screen player: title, cover and the previous, play/pause and next buttons. Its
 * buttons broadcast to this provider, which PlayerWidgetProvider.onReceive handles.
 */
public class LiteWidgetProvider extends PlayerWidgetProvider {

    @Override
    public Intent buildActionIntent(Context context) {
        return new Intent(context, LiteWidgetProvider.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_lite_layout;
    }
}
