/*
 * Adds tag-based browsing for sources. TagLists builds fixed lists of genres, instruments and
 * moods, plus localized placeholders, and the overrides map numeric codes onto those lists. The
 * positions of the four labels returned by getCategories, passed through getRequestCode, give the
 * codes that getTagsByType accepts. cancel disconnects the shared connection if one is set.
 */
package app.media.source.tags;

import android.app.Activity;
import android.content.Context;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.media.source.MusicSource;

public abstract class TagSource extends MusicSource {

    public static class TagLists {

        public Activity activity;

        public String[] moods;
        public String[] instruments;
        public String[] genres;
        public final String[] categories;
        public String[] placeholders;

        /**
         * Reads string resources from the current activity when one is set and from the
         * application instance otherwise, so placeholders can be built with no open screen.
         */
        public TagLists() {
            activity = RingtoneApplication.instance.activity;
            this.placeholders = new String[] {
                    (activity != null ? activity : RingtoneApplication.instance).getString(R.string.placeholder_artist),
                    (activity != null ? activity : RingtoneApplication.instance).getString(R.string.placeholder_album),
                    (activity != null ? activity : RingtoneApplication.instance).getString(R.string.placeholder_title)
            };

            this.categories = new String[] {"Popular", "Genres", "Instruments", "Moods"};

            this.moods = new String[] {
                    "Soundtrack", "Emotion", "Soft", "Entertainment", "Adventure", "Drama", "Love", "Comedy", "Relaxing", "Documentary",
                    "Dark" ,"Scifi", "Action", "Sport", "Happy", "Communication", "Melodic", "Horror", "Crime", "Videogame",
                    "Travel", "Nature", "Christmas", "Children", "Society", "Education", "Fashion", "History", "Health", "Political",
                    "Culture", "Religious", "News", "Western", "Wedding", "Dream", "Energic", "Meditative", "Sad", "Mellow", "Weird"};

            this.instruments = new String[] {
                    "Piano", "Bass", "Drum", "Electricguitar", "Computer", "Acousticguitar", "Keyboard", "Synthesizer", "Violin", "Cello",
                    "Saxophone", "Flute", "Organ", "Viola", "Classicalguitar", "Accordion", "Horn", "Harp", "Harmonica", "Clarinet",
                    "Banjo", "Xylophone", "Steelpan","Bongo", "Slideguitar", "Sitar", "Mandolin", "Rhodes", "Oboe", "Trombone", "Harpsichord"};

            this.genres = new String[] {"Pop", "Electronic", "Rock", "Ambient", "Instrumental", "Hiphop", "Indie", "Jazz", "World",
                    "Metal", "Experimental", "Chillout", "Dance", "Country", "Classical", "Reggae", "Lounge", "Techno","Trance",
                    "Punk", "Folk", "Rap", "Triphop", "Rnb", "Newage", "Dubstep", "Acoustic", "Blues", "Funk", "Disco",
                    "House", "Poprock", "Ska", "Orchestral", "Easylistening", "Latin", "Celtic", "African", "Asian", "Oriental"};
        }
    }

    /**
     * Must be assigned before getTagsByType or getCategories is called, because this class never
     * sets it.
     */
    public TagLists tagLists;

    public TagSource() {
        getClass().getSimpleName();
    }

    @Override
    public void cancel() {
        if (connection != null) connection.disconnect();
    }

    @Override
    public String[] getTagsByType(Context context, int searchType) {
        // Codes 4, 5 and 6 select genres, instruments and moods. Any other code yields a
        // one-element array holding an empty string, not an empty array.
        switch (searchType) {
            case 4:
                return tagLists.genres;
            case 5:
                return tagLists.instruments;
            case 6:
                return tagLists.moods;
            default:
                return new String[] {""};
        }
    }

    @Override
    public String[] getCategories(Context context) {
        return tagLists.categories;
    }

    @Override
    public int getRequestCode(int sourceIndex) {
        // Maps category positions to tag codes. With categories Popular, Genres, Instruments and
        // Moods, position 2 returns 5 and getTagsByType(5) gives the instrument list. Position 0
        // returns 10001, which falls to the default single empty tag.
        switch (sourceIndex) {
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 6;
            default:
                return 10001;
        }
    }

}
