/*
 * Stand-in for the app's native "scanner" library (not part of the project), loaded by
 * com.mp3.music.player.invenio.audioconverter.fileinfofactory.MusicFileInfoNative and by
 * com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile.SoundFile. Every call hands on to Debian's
 * ffprobe (package ffmpeg), run without a shell, and turns what it prints into the forms the Java side reads.
 *
 * scanFiles(String[] files, Boolean transcodeWMA) -> byte[] (UTF-8)
 *   One record per file that ffprobe reads as holding an audio stream (other files are left out), records
 *   joined by the literal "--@|@|@--". A record is five fields joined by the literal "__,__":
 *       path __,__ title __,__ artist __,__ album __,__ duration in ms
 *   e.g. "/sdcard/Music/a.mp3__,__Song__,__Artist__,__Album__,__183000". Title, artist and album are the file's
 *   tags (empty when it has none); the duration is a whole number, 0 when unknown. This is the form that
 *   app.media.info.MusicTrack(String) (and LocalTrack(String)) parse. Line breaks in tag values are turned
 *   into spaces. Progress goes back through MusicFileInfoNative.setProgress(float) (0..1).
 *   transcodeWMA is not used: the WMA files are chosen on the Java side.
 * getAudioDataInfo(String path) -> String
 *   A result for jni.ConversionResult.parse: the status on the first line, the text on the rest.
 *   "1\nAudio: mp3, 44100 Hz, stereo, fltp, 128 kb/s" for a file with an audio stream;
 *   "-1\nStream not found" for a file ffprobe opens but that has no audio stream;
 *   "-1\n<ffprobe's last error line>" for a file ffprobe cannot read.
 * getFileDuration(String path) -> int: the duration in ms, 0 when unknown.
 * getAudioChannelAndSampleRate(String path) -> byte[]: UTF-8 "channels,sampleRate", "-1,-1" when unknown.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "ffrun.h"

#define RECORD_SEPARATOR "--@|@|@--"
#define FIELD_SEPARATOR "__,__"

/* Runs ffprobe on path with the given -show_entries and flat output; the caller frees out->data. */
static int probe(const char *path, const char *entries, int with_stderr, ffbuf *out) {
    char *argv[] = {
        "ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", (char *) entries,
        "-of", "flat", "--", (char *) path, NULL
    };
    return ffrun(argv, with_stderr, out);
}

/* A tag of the first audio stream or of the container (the container's wins), any case; NULL if none. */
static char *tag_value(const char *text, const char *name) {
    char key[64];
    snprintf(key, sizeof key, "format.tags.%s", name);
    char *v = ffprobe_value(text, key, 1);
    if (v == NULL || !*v) {
        free(v);
        snprintf(key, sizeof key, "streams.stream.0.tags.%s", name);
        v = ffprobe_value(text, key, 1);
    }
    return v;
}

static void add_field(ffbuf *rec, const char *value) {
    ffbuf_str(rec, FIELD_SEPARATOR);
    if (value == NULL) return;
    for (const char *c = value; *c; c++) {
        char ch = (*c == '\n' || *c == '\r') ? ' ' : *c;
        ffbuf_add(rec, &ch, 1);
    }
}

static long duration_ms(const char *text) {
    char *d = ffprobe_value(text, "format.duration", 0);
    if (d == NULL || strcmp(d, "N/A") == 0) {
        free(d);
        d = ffprobe_value(text, "streams.stream.0.duration", 0);
    }
    long ms = 0;
    if (d != NULL && strcmp(d, "N/A") != 0) {
        ms = (long) (atof(d) * 1000.0 + 0.5);
    }
    free(d);
    return ms;
}

static jbyteArray to_bytes(JNIEnv *env, const char *s, size_t n) {
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) n);
    if (arr != NULL && n > 0) {
        (*env)->SetByteArrayRegion(env, arr, 0, (jsize) n, (const jbyte *) s);
    }
    return arr;
}

JNIEXPORT jbyteArray JNICALL
Java_com_mp3_music_player_invenio_audioconverter_fileinfofactory_MusicFileInfoNative_scanFiles(
        JNIEnv *env, jobject thiz, jobjectArray files, jobject transcodeWMA) {
    (void) transcodeWMA;
    ffbuf all = {0};
    jsize count = files != NULL ? (*env)->GetArrayLength(env, files) : 0;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID setProgress = (*env)->GetMethodID(env, cls, "setProgress", "(F)V");
    if (setProgress == NULL) (*env)->ExceptionClear(env);
    int first = 1;
    for (jsize i = 0; i < count; i++) {
        jstring js = (jstring) (*env)->GetObjectArrayElement(env, files, i);
        if (js == NULL) continue;
        const char *path = (*env)->GetStringUTFChars(env, js, NULL);
        ffbuf out = {0};
        int rc = probe(path, "stream=codec_type,duration:stream_tags:format=duration:format_tags", 0, &out);
        if (rc == 0 && out.data != NULL && strstr(out.data, "streams.stream.0.codec_type=\"audio\"") != NULL) {
            char *title = tag_value(out.data, "title");
            char *artist = tag_value(out.data, "artist");
            char *album = tag_value(out.data, "album");
            char ms[32];
            snprintf(ms, sizeof ms, "%ld", duration_ms(out.data));
            if (!first) ffbuf_str(&all, RECORD_SEPARATOR);
            first = 0;
            ffbuf_str(&all, path);
            add_field(&all, title);
            add_field(&all, artist);
            add_field(&all, album);
            add_field(&all, ms);
            free(title);
            free(artist);
            free(album);
        }
        free(out.data);
        (*env)->ReleaseStringUTFChars(env, js, path);
        (*env)->DeleteLocalRef(env, js);
        if (setProgress != NULL) {
            (*env)->CallVoidMethod(env, thiz, setProgress, (jfloat) (i + 1) / (jfloat) count);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
    }
    jbyteArray res = to_bytes(env, all.data != NULL ? all.data : "", all.len);
    free(all.data);
    return res;
}

JNIEXPORT jstring JNICALL
Java_com_mp3_music_player_invenio_audioconverter_fileinfofactory_MusicFileInfoNative_getAudioDataInfo(
        JNIEnv *env, jobject thiz, jstring jpath) {
    (void) thiz;
    if (jpath == NULL) return (*env)->NewStringUTF(env, "-1\nStream not found");
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    ffbuf out = {0};
    int rc = probe(path, "stream=codec_type,codec_name,sample_rate,channels,channel_layout,sample_fmt,bit_rate"
                         ":format=bit_rate", 1, &out);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    const char *text = out.data != NULL ? out.data : "";
    ffbuf res = {0};
    if (rc != 0) {
        /* ffprobe's last line names the fault, e.g. "/a/b.mp3: Invalid data found when processing input" */
        ffbuf_str(&res, "-1\n");
        size_t n = strlen(text);
        while (n > 0 && (text[n - 1] == '\n' || text[n - 1] == '\r')) n--;
        size_t start = n;
        while (start > 0 && text[start - 1] != '\n') start--;
        if (n > start) ffbuf_add(&res, text + start, n - start);
        else ffbuf_str(&res, "Invalid data found when processing input");
    } else if (strstr(text, "streams.stream.0.codec_type=\"audio\"") == NULL) {
        ffbuf_str(&res, "-1\nStream not found");
    } else {
        char *codec = ffprobe_value(text, "streams.stream.0.codec_name", 0);
        char *rate = ffprobe_value(text, "streams.stream.0.sample_rate", 0);
        char *channels = ffprobe_value(text, "streams.stream.0.channels", 0);
        char *layout = ffprobe_value(text, "streams.stream.0.channel_layout", 0);
        char *fmt = ffprobe_value(text, "streams.stream.0.sample_fmt", 0);
        char *bitrate = ffprobe_value(text, "streams.stream.0.bit_rate", 0);
        if (bitrate == NULL || strcmp(bitrate, "N/A") == 0) {
            free(bitrate);
            bitrate = ffprobe_value(text, "format.bit_rate", 0);
        }
        ffbuf_str(&res, "1\nAudio: ");
        ffbuf_str(&res, codec != NULL ? codec : "unknown");
        if (rate != NULL && strcmp(rate, "N/A") != 0) {
            ffbuf_str(&res, ", ");
            ffbuf_str(&res, rate);
            ffbuf_str(&res, " Hz");
        }
        if (layout != NULL && *layout && strcmp(layout, "N/A") != 0 && strcmp(layout, "unknown") != 0) {
            ffbuf_str(&res, ", ");
            ffbuf_str(&res, layout);
        } else if (channels != NULL && strcmp(channels, "N/A") != 0) {
            ffbuf_str(&res, ", ");
            ffbuf_str(&res, channels);
            ffbuf_str(&res, " channels");
        }
        if (fmt != NULL && strcmp(fmt, "N/A") != 0) {
            ffbuf_str(&res, ", ");
            ffbuf_str(&res, fmt);
        }
        if (bitrate != NULL && strcmp(bitrate, "N/A") != 0 && atol(bitrate) > 0) {
            char kb[32];
            snprintf(kb, sizeof kb, ", %ld kb/s", atol(bitrate) / 1000);
            ffbuf_str(&res, kb);
        }
        free(codec);
        free(rate);
        free(channels);
        free(layout);
        free(fmt);
        free(bitrate);
    }
    jstring js = (*env)->NewStringUTF(env, res.data);
    free(out.data);
    free(res.data);
    return js;
}

JNIEXPORT jint JNICALL
Java_com_mp3_music_player_invenio_audioconverter_fileinfofactory_MusicFileInfoNative_getFileDuration(
        JNIEnv *env, jobject thiz, jstring jpath) {
    (void) thiz;
    if (jpath == NULL) return 0;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    ffbuf out = {0};
    int rc = probe(path, "stream=duration:format=duration", 0, &out);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    long ms = (rc == 0 && out.data != NULL) ? duration_ms(out.data) : 0;
    free(out.data);
    return (jint) ms;
}

JNIEXPORT jbyteArray JNICALL
Java_com_mp3_music_player_invenio_ringtonemaker_Waveform_soundfile_SoundFile_getAudioChannelAndSampleRate(
        JNIEnv *env, jobject thiz, jstring jpath) {
    (void) thiz;
    char res[64] = "-1,-1";
    if (jpath != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
        ffbuf out = {0};
        int rc = probe(path, "stream=channels,sample_rate", 0, &out);
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        if (rc == 0 && out.data != NULL) {
            char *channels = ffprobe_value(out.data, "streams.stream.0.channels", 0);
            char *rate = ffprobe_value(out.data, "streams.stream.0.sample_rate", 0);
            if (channels != NULL && rate != NULL) {
                snprintf(res, sizeof res, "%d,%d", atoi(channels), atoi(rate));
            }
            free(channels);
            free(rate);
        }
        free(out.data);
    }
    return to_bytes(env, res, strlen(res));
}
