package com.mp3.music.player.invenio;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part of a partial widget update, which Robolectric's AppWidgetManager leaves
 * out: the given views are applied to the widget's shown views, on the main thread as a launcher
 * would.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        new Handler(Looper.getMainLooper()).post(() -> {
            View shown = getViewFor(appWidgetId);
            if (shown != null)
                views.reapply(shown.getContext(), shown);
        });
    }
}
