/*
 * Stand-in for the app's native "transcode" library (not part of the project), loaded by
 * com.mp3.music.player.invenio.audioconverter.converterfactory.AudioConverterNative. The conversion is handed
 * on to Debian's ffmpeg (package ffmpeg), run without a shell.
 *
 * transcode(inputPath, quality, codecName, extension, outputFilename) -> String
 *   Decodes inputPath and writes the first audio stream to outputFilename (a full path) in the container of
 *   extension (mp3, m4a, flac, wav, wma) with codecName (libmp3lame, libshine, aac, flac; null: the
 *   extension's usual codec, pcm_s16le for wav and wmav2 for wma). quality is what the encoder settings give:
 *   libmp3lame 0..9 where 9 is the best (lame's VBR level 9 - quality), libshine/aac/wma the bit rate in
 *   kbit/s, flac the compression level 0..12, wav nothing.
 *   While it runs, progress goes back through AudioConverterNative.setProgress(int percent, String bitrate).
 *   Returns the text jni.ConversionResult.parse reads: "1\n<outputFilename>" on success, "-1\n<reason>" on
 *   failure ("-1\nSTOPPED" after stop()); a failed or stopped output is removed.
 * stop(): ends the conversion this object runs.
 * STDERRToLogcat(): from then on ffmpeg's error lines also go to the log (android.util.Log, tag
 *   "transcode"); it blocks, forwarding them, and so is run on a thread of its own.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "ffrun.h"

#define MAX_RUNNING 16

/* The conversions under way: which object runs which ffmpeg, so that stop() finds its own. */
static struct {
    jweak owner;
    pid_t pid;
    int stopped;
} running[MAX_RUNNING];
static pthread_mutex_t running_lock = PTHREAD_MUTEX_INITIALIZER;

/* Write end of the pipe STDERRToLogcat reads, or -1. */
static int log_fd = -1;

static int register_run(JNIEnv *env, jobject owner, pid_t pid) {
    int slot = -1;
    pthread_mutex_lock(&running_lock);
    for (int i = 0; i < MAX_RUNNING; i++) {
        if (running[i].pid == 0) {
            running[i].owner = (*env)->NewWeakGlobalRef(env, owner);
            running[i].pid = pid;
            running[i].stopped = 0;
            slot = i;
            break;
        }
    }
    pthread_mutex_unlock(&running_lock);
    return slot;
}

/* Frees the slot; returns whether stop() ended this run. */
static int unregister_run(JNIEnv *env, int slot) {
    if (slot < 0) return 0;
    pthread_mutex_lock(&running_lock);
    int stopped = running[slot].stopped;
    (*env)->DeleteWeakGlobalRef(env, running[slot].owner);
    running[slot].owner = NULL;
    running[slot].pid = 0;
    pthread_mutex_unlock(&running_lock);
    return stopped;
}

static const char *muxer_for(const char *ext) {
    if (strcmp(ext, "m4a") == 0 || strcmp(ext, "aac") == 0 || strcmp(ext, "mp4") == 0) return "ipod";
    if (strcmp(ext, "wma") == 0 || strcmp(ext, "asf") == 0) return "asf";
    return ext; /* mp3, flac, wav, ogg ... are ffmpeg's muxer names too */
}

static const char *codec_for(const char *codec, const char *ext) {
    if (codec != NULL && *codec) return codec;
    if (strcmp(ext, "wav") == 0) return "pcm_s16le";
    if (strcmp(ext, "wma") == 0 || strcmp(ext, "asf") == 0) return "wmav2";
    if (strcmp(ext, "m4a") == 0 || strcmp(ext, "aac") == 0) return "aac";
    if (strcmp(ext, "flac") == 0) return "flac";
    return "libmp3lame";
}

static double probe_duration(const char *path) {
    char *argv[] = {
        "ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "flat", "--", (char *) path, NULL
    };
    ffbuf out = {0};
    double d = 0;
    if (ffrun(argv, 0, &out) == 0 && out.data != NULL) {
        char *v = ffprobe_value(out.data, "format.duration", 0);
        if (v != NULL) d = atof(v);
        free(v);
    }
    free(out.data);
    return d;
}

/* A line of ffmpeg's -progress output ("key=value", key in lower case letters, digits and '_'). */
static int is_progress_line(const char *line) {
    const char *c = line;
    while ((*c >= 'a' && *c <= 'z') || (*c >= '0' && *c <= '9') || *c == '_') c++;
    return c > line && *c == '=';
}

static jstring result(JNIEnv *env, const char *status, const char *text) {
    ffbuf b = {0};
    ffbuf_str(&b, status);
    ffbuf_str(&b, "\n");
    ffbuf_str(&b, text);
    jstring s = (*env)->NewStringUTF(env, b.data);
    free(b.data);
    return s;
}

JNIEXPORT jstring JNICALL
Java_com_mp3_music_player_invenio_audioconverter_converterfactory_AudioConverterNative_transcode(
        JNIEnv *env, jobject thiz, jstring jin, jint quality, jstring jcodec, jstring jext, jstring jout) {
    if (jin == NULL || jout == NULL) return result(env, "-1", "WRONG ARGUMENTS");
    const char *in = (*env)->GetStringUTFChars(env, jin, NULL);
    const char *outp = (*env)->GetStringUTFChars(env, jout, NULL);
    const char *codec_arg = jcodec != NULL ? (*env)->GetStringUTFChars(env, jcodec, NULL) : NULL;
    const char *ext_arg = jext != NULL ? (*env)->GetStringUTFChars(env, jext, NULL) : NULL;
    const char *ext = ext_arg != NULL ? ext_arg : "mp3";
    const char *codec = codec_for(codec_arg, ext);

    char qbuf[32];
    char *qopt = NULL;
    if (strcmp(codec, "libmp3lame") == 0) {
        int v = 9 - quality;
        if (v < 0) v = 0;
        if (v > 9) v = 9;
        qopt = "-q:a";
        snprintf(qbuf, sizeof qbuf, "%d", v);
    } else if (strcmp(codec, "flac") == 0) {
        qopt = "-compression_level";
        snprintf(qbuf, sizeof qbuf, "%d", (int) quality);
    } else if (strncmp(codec, "pcm_", 4) != 0 && quality > 0) {
        qopt = "-b:a";
        snprintf(qbuf, sizeof qbuf, "%dk", (int) quality);
    }

    char *argv[24];
    int n = 0;
    argv[n++] = "ffmpeg";
    argv[n++] = "-nostdin";
    argv[n++] = "-y";
    argv[n++] = "-v";
    argv[n++] = "error";
    argv[n++] = "-nostats";
    argv[n++] = "-progress";
    argv[n++] = "pipe:1";
    argv[n++] = "-i";
    argv[n++] = (char *) in;
    argv[n++] = "-map";
    argv[n++] = "0:a:0";
    argv[n++] = "-c:a";
    argv[n++] = (char *) codec;
    if (qopt != NULL) {
        argv[n++] = qopt;
        argv[n++] = qbuf;
    }
    argv[n++] = "-f";
    argv[n++] = (char *) muxer_for(ext);
    argv[n++] = (char *) outp;
    argv[n] = NULL;

    double duration = probe_duration(in);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID setProgress = (*env)->GetMethodID(env, cls, "setProgress", "(ILjava/lang/String;)V");
    if (setProgress == NULL) (*env)->ExceptionClear(env);

    ffbuf errors = {0};
    int rc = -1;
    int stopped = 0;
    int fd;
    pid_t pid = ffrun_start(argv, 1, &fd);
    if (pid > 0) {
        int slot = register_run(env, thiz, pid);
        FILE *f = fdopen(fd, "r");
        char line[4096];
        char bitrate[64] = "";
        int last = -1;
        while (f != NULL && fgets(line, sizeof line, f) != NULL) {
            line[strcspn(line, "\r\n")] = '\0';
            if (!is_progress_line(line)) {
                if (*line) {
                    ffbuf_str(&errors, line);
                    ffbuf_str(&errors, "\n");
                    int lfd = log_fd;
                    if (lfd >= 0) {
                        dprintf(lfd, "%s\n", line);
                    }
                }
                continue;
            }
            if (strncmp(line, "bitrate=", 8) == 0) {
                const char *v = line + 8;
                while (*v == ' ') v++;
                snprintf(bitrate, sizeof bitrate, "%s", v);
            } else if (strncmp(line, "out_time_us=", 12) == 0 && duration > 0 && setProgress != NULL) {
                int pct = (int) (atof(line + 12) / 1e6 / duration * 100.0);
                if (pct < 0) pct = 0;
                if (pct > 99) pct = 99;
                if (pct != last) {
                    last = pct;
                    jstring jb = (*env)->NewStringUTF(env, bitrate);
                    (*env)->CallVoidMethod(env, thiz, setProgress, (jint) pct, jb);
                    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
                    (*env)->DeleteLocalRef(env, jb);
                }
            }
        }
        if (f != NULL) fclose(f); else close(fd);
        rc = ffrun_wait(pid);
        stopped = unregister_run(env, slot);
    }

    jstring res;
    if (pid <= 0) {
        res = result(env, "-1", "ffmpeg could not be started");
    } else if (stopped) {
        unlink(outp);
        res = result(env, "-1", "STOPPED");
    } else if (rc != 0) {
        unlink(outp);
        /* ffmpeg's last error line names the fault */
        const char *text = errors.data != NULL ? errors.data : "";
        size_t len = strlen(text);
        while (len > 0 && text[len - 1] == '\n') len--;
        size_t start = len;
        while (start > 0 && text[start - 1] != '\n') start--;
        char msg[1024];
        if (len > start) snprintf(msg, sizeof msg, "%.*s", (int) (len - start), text + start);
        else snprintf(msg, sizeof msg, "ffmpeg failed (%d)", rc);
        res = result(env, "-1", msg);
    } else {
        res = result(env, "1", outp);
    }
    free(errors.data);
    (*env)->ReleaseStringUTFChars(env, jin, in);
    (*env)->ReleaseStringUTFChars(env, jout, outp);
    if (codec_arg != NULL) (*env)->ReleaseStringUTFChars(env, jcodec, codec_arg);
    if (ext_arg != NULL) (*env)->ReleaseStringUTFChars(env, jext, ext_arg);
    return res;
}

JNIEXPORT void JNICALL
Java_com_mp3_music_player_invenio_audioconverter_converterfactory_AudioConverterNative_stop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&running_lock);
    for (int i = 0; i < MAX_RUNNING; i++) {
        if (running[i].pid != 0 && (*env)->IsSameObject(env, running[i].owner, thiz)) {
            running[i].stopped = 1;
            kill(running[i].pid, SIGTERM);
        }
    }
    pthread_mutex_unlock(&running_lock);
}

JNIEXPORT void JNICALL
Java_com_mp3_music_player_invenio_audioconverter_converterfactory_AudioConverterNative_STDERRToLogcat(
        JNIEnv *env, jobject thiz) {
    (void) thiz;
    int p[2];
    if (log_fd >= 0 || pipe2(p, O_CLOEXEC) != 0) return;
    log_fd = p[1];
    jclass logClass = (*env)->FindClass(env, "android/util/Log");
    jmethodID w = logClass != NULL ? (*env)->GetStaticMethodID(env, logClass, "w",
            "(Ljava/lang/String;Ljava/lang/String;)I") : NULL;
    if (w == NULL) {
        (*env)->ExceptionClear(env);
    }
    jstring tag = (*env)->NewStringUTF(env, "transcode");
    FILE *f = fdopen(p[0], "r");
    char line[4096];
    while (f != NULL && fgets(line, sizeof line, f) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (w != NULL) {
            jstring msg = (*env)->NewStringUTF(env, line);
            (*env)->CallStaticIntMethod(env, logClass, w, tag, msg);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, msg);
        } else {
            fprintf(stderr, "transcode: %s\n", line);
        }
    }
}
