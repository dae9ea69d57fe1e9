/*
 * Stand-in for the app's native "custom_fast_blur" library (not part of the project), loaded by
 * com.mp3.music.player.invenio.imageloader.ImageLoader.
 *
 * void functionToBlurCustom(Bitmap bitmap, int radius)
 *   Blurs the given (mutable) bitmap in place: three passes of a horizontal and a vertical box blur
 *   of the given radius over each colour channel, alpha kept. The pixels are read and written back
 *   through the Bitmap's own getPixels/setPixels, so no graphics library is needed. A radius below 1
 *   leaves the bitmap unchanged.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* One box blur pass along a line of n pixels, each step apart in src, into dst. */
static void box_line(const jint *src, jint *dst, int n, int step, int r) {
    long sa = 0, sr = 0, sg = 0, sb = 0;
    int count = 0;
    /* window [i - r, i + r] clamped to the line */
    for (int k = 0; k <= r && k < n; k++) {
        unsigned int p = (unsigned int) src[k * step];
        sa += p >> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
        count++;
    }
    for (int i = 0; i < n; i++) {
        dst[i * step] = (jint) ((unsigned int) (sa / count) << 24 | (unsigned int) (sr / count) << 16
                                | (unsigned int) (sg / count) << 8 | (unsigned int) (sb / count));
        int out = i - r;
        int in = i + r + 1;
        if (out >= 0) {
            unsigned int p = (unsigned int) src[out * step];
            sa -= p >> 24; sr -= (p >> 16) & 0xff; sg -= (p >> 8) & 0xff; sb -= p & 0xff;
            count--;
        }
        if (in < n) {
            unsigned int p = (unsigned int) src[in * step];
            sa += p >> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            count++;
        }
    }
}

static void blur(jint *pix, int w, int h, int r) {
    jint *tmp = (jint *) malloc(sizeof(jint) * (size_t) w * (size_t) h);
    if (tmp == NULL) return;
    for (int pass = 0; pass < 3; pass++) {
        for (int y = 0; y < h; y++) box_line(pix + (size_t) y * w, tmp + (size_t) y * w, w, 1, r);
        for (int x = 0; x < w; x++) box_line(tmp + x, pix + x, h, w, r);
    }
    free(tmp);
}

JNIEXPORT void JNICALL
Java_com_mp3_music_player_invenio_imageloader_ImageLoader_functionToBlurCustom(JNIEnv *env, jobject self,
                                                                               jobject bitmap, jint radius) {
    (void) self;
    if (bitmap == NULL || radius < 1) return;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL || setPixels == NULL) return;
    jint w = (*env)->CallIntMethod(env, bitmap, getWidth);
    jint h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if (w <= 0 || h <= 0) return;
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (arr == NULL) return;
    (*env)->CallVoidMethod(env, bitmap, getPixels, arr, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return;
    jint *pix = (*env)->GetIntArrayElements(env, arr, NULL);
    if (pix == NULL) return;
    blur(pix, w, h, radius);
    (*env)->ReleaseIntArrayElements(env, arr, pix, 0);
    (*env)->CallVoidMethod(env, bitmap, setPixels, arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
}
