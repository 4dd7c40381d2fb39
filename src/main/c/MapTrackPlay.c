/*
 * libMapTrackPlay: the track playback controller behind com.meltara.map.XLXTrackPathPlayCtl.
 * The path is a list of points [lng, lat, ...]; playback runs along it at a whole number of path
 * points per second set by the speed level (level 1..5: 1, 2, 4, 8, 16 points a second) and is
 * advanced one frame (1/30 s) per updateFrame, which writes the interpolated position (x longitude,
 * y latitude), the heading of the current segment (degrees clockwise from north) and the index of
 * the path point reached into the Java object. The Java side calls from its worker thread and from
 * the UI thread, so each call holds the controller's mutex.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FPS 30.0
#define MIN_LV 1
#define MAX_LV 5

typedef struct {
    pthread_mutex_t lock;
    double *pts; /* lng, lat pairs */
    int n;       /* number of points */
    double pos;  /* position along the path, in points (0 .. n-1) */
    double step; /* points advanced per frame */
    double angle;
    int lv;
    int ended;   /* the last point has been written */
} TrackPlay;

static TrackPlay *ctl_of(jlong ctl) {
    return (TrackPlay *) (intptr_t) ctl;
}

static void set_speed(TrackPlay *t) {
    t->step = (double) (1 << (t->lv - MIN_LV)) / FPS;
}

/* Initial great-circle bearing from point a to point b, degrees clockwise from north in [0, 360). */
static double bearing(const double *a, const double *b) {
    double r = M_PI / 180, p1 = a[1] * r, p2 = b[1] * r, dl = (b[0] - a[0]) * r;
    double deg = atan2(sin(dl) * cos(p2), cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dl)) / r;
    return deg < 0 ? deg + 360 : deg;
}

static void set_field(JNIEnv *env, jobject thiz, const char *name, double v) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->SetDoubleField(env, thiz, (*env)->GetFieldID(env, cls, name, "D"), v);
}

JNIEXPORT void JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_newNativeObj(JNIEnv *env, jobject thiz) {
    TrackPlay *t = calloc(1, sizeof(TrackPlay));
    pthread_mutex_init(&t->lock, NULL);
    t->lv = MIN_LV;
    set_speed(t);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "nativeId", "J"), (jlong) (intptr_t) t);
}

JNIEXPORT void JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_releaseNativeObj(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "nativeId", "J");
    TrackPlay *t = ctl_of((*env)->GetLongField(env, thiz, fid));
    (*env)->SetLongField(env, thiz, fid, 0);
    if (t) {
        pthread_mutex_destroy(&t->lock);
        free(t->pts);
        free(t);
    }
}

JNIEXPORT void JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_setPathData(JNIEnv *env, jobject thiz, jlong ctl, jdoubleArray data) {
    TrackPlay *t = ctl_of(ctl);
    if (!t) return;
    int n = data ? (*env)->GetArrayLength(env, data) / 2 : 0;
    double *pts = n ? malloc(sizeof(double) * 2 * n) : NULL;
    if (n) (*env)->GetDoubleArrayRegion(env, data, 0, 2 * n, pts);
    pthread_mutex_lock(&t->lock);
    free(t->pts);
    t->pts = pts;
    t->n = n;
    t->pos = 0;
    t->ended = 0;
    pthread_mutex_unlock(&t->lock);
}

/* Advances one frame; false once the end of the path has been written (or there is no path). */
JNIEXPORT jboolean JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_updateFrame(JNIEnv *env, jobject thiz, jlong ctl) {
    TrackPlay *t = ctl_of(ctl);
    if (!t) return JNI_FALSE;
    pthread_mutex_lock(&t->lock);
    if (t->n < 2 || t->ended) {
        pthread_mutex_unlock(&t->lock);
        return JNI_FALSE;
    }
    t->pos += t->step;
    if (t->pos >= t->n - 1) {
        t->pos = t->n - 1;
        t->ended = 1;
    }
    int i = (int) t->pos, seg = i < t->n - 1 ? i : t->n - 2;
    double f = t->pos - seg, *a = t->pts + 2 * seg, *b = a + 2;
    if (a[0] != b[0] || a[1] != b[1]) {
        t->angle = bearing(a, b); /* a standing point keeps the last heading */
    }
    double x = a[0] + (b[0] - a[0]) * f, y = a[1] + (b[1] - a[1]) * f, angle = t->angle;
    pthread_mutex_unlock(&t->lock);
    set_field(env, thiz, "x", x);
    set_field(env, thiz, "y", y);
    set_field(env, thiz, "angle", angle);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, cls, "idx", "I"), i);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_updateFrameSpeed(JNIEnv *env, jobject thiz, jlong ctl) {
    TrackPlay *t = ctl_of(ctl);
    if (!t) return;
    pthread_mutex_lock(&t->lock);
    set_speed(t);
    pthread_mutex_unlock(&t->lock);
}

/* Steps the speed level by d within MIN_LV..MAX_LV; the new speed applies from the next frame. */
static jboolean step_level(TrackPlay *t, int d) {
    if (!t) return JNI_FALSE;
    pthread_mutex_lock(&t->lock);
    int ok = t->lv + d >= MIN_LV && t->lv + d <= MAX_LV;
    if (ok) {
        t->lv += d;
        set_speed(t);
    }
    pthread_mutex_unlock(&t->lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_accelerate(JNIEnv *env, jobject thiz, jlong ctl) {
    return step_level(ctl_of(ctl), 1);
}

JNIEXPORT jboolean JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_slowDown(JNIEnv *env, jobject thiz, jlong ctl) {
    return step_level(ctl_of(ctl), -1);
}

JNIEXPORT jint JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_getPlaySpeedLv(JNIEnv *env, jobject thiz, jlong ctl) {
    TrackPlay *t = ctl_of(ctl);
    return t ? t->lv : 0;
}

JNIEXPORT void JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_reset(JNIEnv *env, jobject thiz, jlong ctl) {
    TrackPlay *t = ctl_of(ctl);
    if (!t) return;
    pthread_mutex_lock(&t->lock);
    t->pos = 0;
    t->ended = 0;
    pthread_mutex_unlock(&t->lock);
}

/* Moves playback to path point index; false (nothing changed) when index is outside the path. */
JNIEXPORT jboolean JNICALL Java_com_meltara_map_XLXTrackPathPlayCtl_seek(JNIEnv *env, jobject thiz, jlong ctl, jint index) {
    TrackPlay *t = ctl_of(ctl);
    if (!t) return JNI_FALSE;
    pthread_mutex_lock(&t->lock);
    int ok = index >= 0 && index < t->n;
    if (ok) {
        t->pos = index;
        t->ended = 0;
    }
    pthread_mutex_unlock(&t->lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}
