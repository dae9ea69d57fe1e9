package common.text;

import android.app.Dialog;
import android.content.SharedPreferences;

import net.galriren.RemoteReporter;

/**
 * The app's small string, preference and dialog helper. Builders start a StringBuilder with the
 * given text; join/concat give the joined String; the report calls hand the text on to
 * RemoteReporter under the given message type.
 */
public final class PathBuilder {

    private PathBuilder() {
    }

    public static StringBuilder begin(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder start(String text) {
        return begin(text);
    }

    public static StringBuilder newBuilder(String text) {
        return begin(text);
    }

    public static StringBuilder builderOf(String text) {
        return begin(text);
    }

    public static StringBuilder startBuilder(String text) {
        return begin(text);
    }

    public static StringBuilder of(String text) {
        return begin(text);
    }

    public static StringBuilder b(String text) {
        return begin(text);
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    /** Appends both texts to sb and returns the whole text. */
    public static String join(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String joinTo(StringBuilder sb, String first, String second) {
        return join(sb, first, second);
    }

    public static String appendToString(StringBuilder sb, String first, String second) {
        return join(sb, first, second);
    }

    public static String concat(StringBuilder sb, String first, String second) {
        return join(sb, first, second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatCount(int count, String suffix) {
        return count + suffix;
    }

    /** Appends value, gap and label to sb, in that order. */
    public static void appendField(StringBuilder sb, Object value, String gap, String label) {
        sb.append(value).append(gap).append(label);
    }

    public static void appendAll(StringBuilder sb, Object value, String gap, String label) {
        appendField(sb, value, gap, label);
    }

    /** Stores value under key and commits at once. */
    public static void putString(SharedPreferences prefs, String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void show(Dialog dialog) {
        showDialog(dialog);
    }

    public static void report(int messageType, String message) {
        new RemoteReporter().report(messageType, message);
    }

    public static void log(int messageType, String message) {
        report(messageType, message);
    }

    public static void logMessage(int messageType, String message) {
        report(messageType, message);
    }

    public static void dispatch(int messageType, String message) {
        report(messageType, message);
    }
}
