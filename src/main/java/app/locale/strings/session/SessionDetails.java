package app.locale.strings.session;

import android.graphics.Bitmap;

/** Title, subtitle and picture of the current search session. */
public class SessionDetails {
    public String title;
    public String subtitle;
    public Bitmap artwork;
}
