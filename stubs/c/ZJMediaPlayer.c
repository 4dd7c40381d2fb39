/*
 * Stand-in for the vendor's stream player library libZJMediaPlayer (the native side of
 * com.rallalia.zjmediaplayer: ZJMediaStreamPlayerJni, ZJMediaPusherJni and ZJAuthManager).
 * It does no decoding and no network: it keeps each handle's state and calls back into Java
 * where the library does, so that the Java player runs:
 * - player status through the listener given to SetListener (PREPARE then START on StartURL or
 *   Start, FAILED for a source it cannot open, STOP on Stop); a local PCM WAV file is the one
 *   source it can play without decoding: a thread hands its samples, 20 ms at a time, to the
 *   player's loadMediaAudioData, and Pause, Resume and Seek act on it;
 * - the monitor: SetSurface binds it to the player (setPlayerAddress), DisplayBitmap keeps its
 *   last image and SurfaceSnapshot answers receiveYUV420pData with that image;
 * - recording: the file gets the raw data that reaches the player while recording (fed audio
 *   and video, microphone audio through RecordAudio), no muxing; record status through the
 *   listener;
 * - talk: StartTalk checks its AAC parameters, SendAudioData counts the frames, talk status
 *   (PREPARE, STOP with the seconds talked) through the talk listener;
 * - auth: jniConfig keeps the app id and secret, jniIsAuthOK always refuses.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

enum { PLAY_PREPARE = 1, PLAY_START = 2, PLAY_FAILED = 7, PLAY_STOP = 6 };
enum { REC_START = 1, REC_COMPLETE = 2, REC_PATH_INVALID = 5, REC_VIDEO_NO_START = 6, REC_NO_START = 7 };
enum { TALK_PREPARE = 1, TALK_STOP = 3 };
enum { MEDIA_TYPE_PCM = 1001 };

static JavaVM *g_vm;

static int64_t now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* ---------------------------------------------------------------- monitors */

typedef struct Monitor {
    jweak ref;
    int width, height, ratio_type;
    jbyteArray y, u, v; /* global refs to the last displayed image */
    struct Monitor *next;
} Monitor;

static Monitor *g_monitors;
static pthread_mutex_t g_monitors_lock = PTHREAD_MUTEX_INITIALIZER;

static void free_image(JNIEnv *env, Monitor *m) {
    if (m->y) (*env)->DeleteGlobalRef(env, m->y);
    if (m->u) (*env)->DeleteGlobalRef(env, m->u);
    if (m->v) (*env)->DeleteGlobalRef(env, m->v);
    m->y = m->u = m->v = NULL;
}

/* The entry of a monitor (created when asked); entries of collected monitors are dropped. */
static Monitor *find_monitor(JNIEnv *env, jobject monitor, int create) {
    Monitor **link = &g_monitors, *found = NULL;
    while (*link) {
        Monitor *m = *link;
        if ((*env)->IsSameObject(env, m->ref, NULL)) {
            *link = m->next;
            free_image(env, m);
            (*env)->DeleteWeakGlobalRef(env, m->ref);
            free(m);
            continue;
        }
        if ((*env)->IsSameObject(env, m->ref, monitor)) {
            found = m;
        }
        link = &m->next;
    }
    if (found == NULL && create && monitor != NULL) {
        found = calloc(1, sizeof(Monitor));
        found->ref = (*env)->NewWeakGlobalRef(env, monitor);
        found->next = g_monitors;
        g_monitors = found;
    }
    return found;
}

static jmethodID monitor_method(JNIEnv *env, const char *name, const char *sig) {
    jclass cls = (*env)->FindClass(env, "com/rallalia/zjmediaplayer/Video/ZJGLMonitor");
    jmethodID id = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

static void set_player_address(JNIEnv *env, jobject monitor, jlong addr) {
    if (monitor == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, monitor, monitor_method(env, "setPlayerAddress", "(J)V"), addr);
    clear_exception(env);
}

/* ---------------------------------------------------------------- players */

typedef struct {
    pthread_mutex_t lock;
    jobject player, listener, video_listener, monitor; /* global refs */
    jmethodID load_audio;
    char *url;
    int status, paused, loop, surface_stop, background, sei_type, sniff_all, pre_cache_ms;
    int audio_open, video_open, sync_mode, denoise_level;
    double denoise_volume, cache_min, cache_max;
    int audio_type, audio_rate, audio_channels, video_type;
    /* a local WAV file being played */
    FILE *wav;
    long data_offset, data_length, position;
    int rate, channels, block_align;
    pthread_t thread;
    int thread_running, quit;
    /* recording */
    FILE *record;
    char *record_path;
    int mute_audio;
    int64_t record_start_ms;
} Player;

static void report_play(JNIEnv *env, Player *p, int status, int code) {
    pthread_mutex_lock(&p->lock);
    p->status = status;
    jobject listener = p->listener ? (*env)->NewLocalRef(env, p->listener) : NULL;
    jobject player = p->player ? (*env)->NewLocalRef(env, p->player) : NULL;
    pthread_mutex_unlock(&p->lock);
    if (listener == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, listener);
    jmethodID id = (*env)->GetMethodID(env, cls, "didMediaPlayerPlay",
                                       "(Lcom/rallalia/zjmediaplayer/ZJMediaStreamPlayer;II)V");
    (*env)->CallVoidMethod(env, listener, id, player, status, code);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, listener);
    if (player) (*env)->DeleteLocalRef(env, player);
}

static void report_record(JNIEnv *env, Player *p, int status, const char *path, int code) {
    if (p->listener == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, p->listener);
    jmethodID id = (*env)->GetMethodID(env, cls, "didMediaPlayerRecord",
                                       "(Lcom/rallalia/zjmediaplayer/ZJMediaStreamPlayer;ILjava/lang/String;I)V");
    jstring jpath = (*env)->NewStringUTF(env, path ? path : "");
    (*env)->CallVoidMethod(env, p->listener, id, p->player, status, jpath, code);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, jpath);
    (*env)->DeleteLocalRef(env, cls);
}

/* Hands PCM to ZJMediaStreamPlayer.loadMediaAudioData(data, size, sampleRate). */
static void deliver_audio(JNIEnv *env, Player *p, jobject player, const void *data, int size, int rate) {
    if (player == NULL || p->load_audio == NULL || size <= 0) {
        return;
    }
    jbyteArray array = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, array, 0, size, data);
    (*env)->CallVoidMethod(env, player, p->load_audio, array, size, rate);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, array);
}

static void record_write(Player *p, const void *data, size_t size) {
    pthread_mutex_lock(&p->lock);
    if (p->record && size > 0) {
        fwrite(data, 1, size, p->record);
    }
    pthread_mutex_unlock(&p->lock);
}

static void *wav_thread(void *arg) {
    Player *p = arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    int chunk = p->rate / 50 * p->block_align; /* 20 ms */
    char *buffer = malloc(chunk);
    for (;;) {
        pthread_mutex_lock(&p->lock);
        if (p->quit) {
            pthread_mutex_unlock(&p->lock);
            break;
        }
        if (p->position >= p->data_length && p->loop) {
            p->position = 0;
        }
        if (p->position >= p->data_length) {
            pthread_mutex_unlock(&p->lock);
            report_play(env, p, PLAY_STOP, 0);
            break;
        }
        if (p->paused || !p->audio_open || p->background) {
            pthread_mutex_unlock(&p->lock);
            usleep(10000);
            continue;
        }
        long n = p->data_length - p->position < chunk ? p->data_length - p->position : chunk;
        fseek(p->wav, p->data_offset + p->position, SEEK_SET);
        n = (long) fread(buffer, 1, n, p->wav);
        p->position += n > 0 ? n : p->data_length;
        if (p->record && !p->mute_audio) {
            fwrite(buffer, 1, n, p->record);
        }
        jobject player = p->player ? (*env)->NewLocalRef(env, p->player) : NULL;
        pthread_mutex_unlock(&p->lock);
        deliver_audio(env, p, player, buffer, (int) n, p->rate);
        if (player) (*env)->DeleteLocalRef(env, player);
        usleep(20000);
    }
    free(buffer);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static uint32_t le32(const unsigned char *b) {
    return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24;
}

/* Reads a RIFF/WAVE header: 16-bit PCM only (no decoding). Returns 1 when the file is one. */
static int open_wav(Player *p, FILE *f) {
    unsigned char head[12], chunk[8], fmt[16];
    if (fread(head, 1, 12, f) != 12 || memcmp(head, "RIFF", 4) || memcmp(head + 8, "WAVE", 4)) {
        return 0;
    }
    int have_fmt = 0;
    while (fread(chunk, 1, 8, f) == 8) {
        uint32_t size = le32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) return 0;
            fseek(f, (long) (size - 16 + (size & 1)), SEEK_CUR);
            int format = fmt[0] | fmt[1] << 8, bits = fmt[14] | fmt[15] << 8;
            p->channels = fmt[2] | fmt[3] << 8;
            p->rate = (int) le32(fmt + 4);
            p->block_align = p->channels * 2;
            have_fmt = format == 1 && bits == 16 && p->channels > 0 && p->rate >= 50;
        } else if (!memcmp(chunk, "data", 4)) {
            p->data_offset = ftell(f);
            p->data_length = (long) size;
            p->position = 0;
            return have_fmt;
        } else {
            fseek(f, (long) (size + (size & 1)), SEEK_CUR);
        }
    }
    return 0;
}

static void stop_playback(Player *p) {
    pthread_mutex_lock(&p->lock);
    p->quit = 1;
    int running = p->thread_running;
    p->thread_running = 0;
    pthread_mutex_unlock(&p->lock);
    if (running) {
        pthread_join(p->thread, NULL);
    }
    if (p->wav) {
        fclose(p->wav);
        p->wav = NULL;
    }
    p->quit = 0;
    p->paused = 0;
}

static void finish_record(JNIEnv *env, Player *p) {
    pthread_mutex_lock(&p->lock);
    FILE *f = p->record;
    p->record = NULL;
    pthread_mutex_unlock(&p->lock);
    if (f == NULL) {
        return;
    }
    fclose(f);
    report_record(env, p, REC_COMPLETE, p->record_path, 0);
    free(p->record_path);
    p->record_path = NULL;
}

static jmethodID load_audio_method(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "com/rallalia/zjmediaplayer/ZJMediaStreamPlayer");
    jmethodID id = (*env)->GetMethodID(env, cls, "loadMediaAudioData", "([BII)V");
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

#define P ((Player *) (intptr_t) addr)
#define JNI_PLAYER(ret, name) JNIEXPORT ret JNICALL Java_com_rallalia_zjmediaplayer_ZJMediaStreamPlayerJni_##name

JNI_PLAYER(jlong, InitStreamPlayer)(JNIEnv *env, jclass cls) {
    (*env)->GetJavaVM(env, &g_vm);
    Player *p = calloc(1, sizeof(Player));
    pthread_mutex_init(&p->lock, NULL);
    p->url = strdup("");
    p->sniff_all = 1;
    p->audio_open = p->video_open = 1;
    p->load_audio = load_audio_method(env);
    return (jlong) (intptr_t) p;
}

static void replace_ref(JNIEnv *env, Player *p, jobject *slot, jobject value) {
    jobject ref = value ? (*env)->NewGlobalRef(env, value) : NULL;
    pthread_mutex_lock(&p->lock);
    jobject old = *slot;
    *slot = ref;
    pthread_mutex_unlock(&p->lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
}

JNI_PLAYER(void, SetListener)(JNIEnv *env, jclass cls, jobject player, jlong addr, jobject listener) {
    if (!addr) return;
    replace_ref(env, P, &P->player, player);
    replace_ref(env, P, &P->listener, listener);
}

JNI_PLAYER(void, SetVideoDataListener)(JNIEnv *env, jclass cls, jobject player, jlong addr, jobject listener) {
    if (!addr) return;
    replace_ref(env, P, &P->player, player);
    replace_ref(env, P, &P->video_listener, listener);
}

/* Opens the source: a local file must open (a PCM WAV file plays), a stream needs a scheme. */
JNI_PLAYER(void, StartURL)(JNIEnv *env, jclass cls, jlong addr, jstring url, jboolean loop) {
    if (!addr) return;
    Player *p = P;
    stop_playback(p);
    free(p->url);
    p->url = dup_string(env, url);
    p->loop = loop;
    report_play(env, p, PLAY_PREPARE, 0);
    FILE *f = p->url[0] ? fopen(p->url, "rb") : NULL;
    if (f == NULL && (p->url[0] == 0 || strstr(p->url, "://") == NULL)) {
        report_play(env, p, PLAY_FAILED, -1);
        return;
    }
    report_play(env, p, PLAY_START, 0);
    if (f != NULL && open_wav(p, f)) {
        p->wav = f;
        p->thread_running = pthread_create(&p->thread, NULL, wav_thread, p) == 0;
    } else if (f != NULL) {
        fclose(f);
    }
}

/* Only a local file has a timeline: seconds past its end are refused. */
JNI_PLAYER(jboolean, Seek)(JNIEnv *env, jclass cls, jlong addr, jint second) {
    if (!addr) return JNI_FALSE;
    Player *p = P;
    pthread_mutex_lock(&p->lock);
    long offset = (long) second * p->rate * p->block_align;
    int ok = p->wav != NULL && second >= 0 && offset <= p->data_length;
    if (ok) p->position = offset;
    pthread_mutex_unlock(&p->lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNI_PLAYER(void, Pause)(JNIEnv *env, jclass cls, jlong addr) {
    if (addr) P->paused = 1;
}

JNI_PLAYER(void, Resume)(JNIEnv *env, jclass cls, jlong addr) {
    if (addr) P->paused = 0;
}

/* A surface binds the monitor to this player; a null surface unbinds it. */
JNI_PLAYER(void, SetSurface)(JNIEnv *env, jclass cls, jlong addr, jobject monitor, jobject surface) {
    if (!addr) return;
    replace_ref(env, P, &P->monitor, surface ? monitor : NULL);
    set_player_address(env, monitor, surface ? addr : 0);
}

JNI_PLAYER(void, UpdateSurface)(JNIEnv *env, jclass cls, jlong addr, jobject surface, jint format, jint w, jint h) {
}

static jbyteArray keep_array(JNIEnv *env, jbyteArray array) {
    if (array == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, array);
    jbyteArray copy = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    (*env)->SetByteArrayRegion(env, copy, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
    jbyteArray ref = (*env)->NewGlobalRef(env, copy);
    (*env)->DeleteLocalRef(env, copy);
    return ref;
}

/* Keeps the monitor's last image (YUV420P), with or without a player. */
JNI_PLAYER(void, DisplayBitmap)(JNIEnv *env, jclass cls, jlong addr, jobject monitor, jint w, jint h,
                                 jbyteArray y, jbyteArray u, jbyteArray v) {
    if (monitor == NULL || w <= 0 || h <= 0 || y == NULL || u == NULL || v == NULL) return;
    pthread_mutex_lock(&g_monitors_lock);
    Monitor *m = find_monitor(env, monitor, 1);
    free_image(env, m);
    m->width = w;
    m->height = h;
    m->y = keep_array(env, y);
    m->u = keep_array(env, u);
    m->v = keep_array(env, v);
    pthread_mutex_unlock(&g_monitors_lock);
}

JNI_PLAYER(void, SetSurfaceStop)(JNIEnv *env, jclass cls, jlong addr, jboolean stop) {
    if (addr) P->surface_stop = stop;
}

static int int_getter(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jint value = (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()I"));
    (*env)->DeleteLocalRef(env, cls);
    clear_exception(env);
    return value;
}

JNI_PLAYER(void, Config)(JNIEnv *env, jclass cls, jlong addr, jobject config) {
    if (!addr || config == NULL) return;
    P->video_type = int_getter(env, config, "getVideoMediaType");
    P->audio_type = int_getter(env, config, "getAudioMediaType");
    P->audio_rate = int_getter(env, config, "getAudioSampleRate");
    P->audio_channels = int_getter(env, config, "getAudioChannels");
}

/* Answers with the monitor's last image; without one, with nothing (a null snapshot). */
JNI_PLAYER(void, SurfaceSnapshot)(JNIEnv *env, jclass cls, jlong addr, jobject monitor) {
    if (monitor == NULL) return;
    pthread_mutex_lock(&g_monitors_lock);
    Monitor *m = find_monitor(env, monitor, 0);
    jobject y = NULL, u = NULL, v = NULL;
    int w = 0, h = 0;
    if (m && m->y) {
        y = (*env)->NewLocalRef(env, m->y);
        u = (*env)->NewLocalRef(env, m->u);
        v = (*env)->NewLocalRef(env, m->v);
        w = m->width;
        h = m->height;
    }
    pthread_mutex_unlock(&g_monitors_lock);
    (*env)->CallVoidMethod(env, monitor, monitor_method(env, "receiveYUV420pData", "([B[B[BII)V"), y, u, v, w, h);
    clear_exception(env);
}

JNI_PLAYER(void, SetPreCacheDuration)(JNIEnv *env, jclass cls, jlong addr, jint ms) {
    if (addr) P->pre_cache_ms = ms;
}

JNI_PLAYER(void, SetSniffAllEnable)(JNIEnv *env, jclass cls, jlong addr, jboolean sniff) {
    if (addr) P->sniff_all = sniff;
}

JNI_PLAYER(void, SetOptFormtParam)(JNIEnv *env, jclass cls, jlong addr, jint category, jstring name, jstring value) {
}

/* Starts a player that is fed through PlayAudio and PlayVideo. */
JNI_PLAYER(jboolean, Start)(JNIEnv *env, jclass cls, jlong addr) {
    if (!addr) return JNI_FALSE;
    report_play(env, P, PLAY_PREPARE, 0);
    report_play(env, P, PLAY_START, 0);
    return JNI_TRUE;
}

JNI_PLAYER(jboolean, StartRecord)(JNIEnv *env, jclass cls, jlong addr, jstring path, jboolean mute_audio) {
    if (!addr) return JNI_FALSE;
    Player *p = P;
    char *file = dup_string(env, path);
    if (p->record) {
        free(file);
        return JNI_FALSE;
    }
    if (p->status != PLAY_START) {
        report_record(env, p, REC_VIDEO_NO_START, file, 0);
        free(file);
        return JNI_FALSE;
    }
    FILE *f = file[0] ? fopen(file, "wb") : NULL;
    if (f == NULL) {
        report_record(env, p, REC_PATH_INVALID, file, 0);
        free(file);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&p->lock);
    p->record = f;
    p->record_path = file;
    p->mute_audio = mute_audio;
    p->record_start_ms = now_ms();
    pthread_mutex_unlock(&p->lock);
    report_record(env, p, REC_START, file, 0);
    return JNI_TRUE;
}

JNI_PLAYER(jboolean, StopRecord)(JNIEnv *env, jclass cls, jlong addr) {
    if (!addr) return JNI_FALSE;
    if (P->record == NULL) {
        report_record(env, P, REC_NO_START, "", 0);
        return JNI_FALSE;
    }
    finish_record(env, P);
    return JNI_TRUE;
}

JNI_PLAYER(jboolean, IsRecording)(JNIEnv *env, jclass cls, jlong addr) {
    return addr && P->record ? JNI_TRUE : JNI_FALSE;
}

/* Milliseconds since the recording started; 0 when not recording. */
JNI_PLAYER(jlong, GetRecordDuration)(JNIEnv *env, jclass cls, jlong addr) {
    return addr && P->record ? now_ms() - P->record_start_ms : 0;
}

JNI_PLAYER(void, SetBackGroundState)(JNIEnv *env, jclass cls, jlong addr, jboolean state) {
    if (addr) P->background = state;
}

JNI_PLAYER(void, SetSeiInfoType)(JNIEnv *env, jclass cls, jlong addr, jint type) {
    if (addr) P->sei_type = type;
}

JNI_PLAYER(void, Stop)(JNIEnv *env, jclass cls, jlong addr) {
    if (!addr) return;
    stop_playback(P);
    finish_record(env, P);
    if (P->status != 0 && P->status != PLAY_STOP) {
        report_play(env, P, PLAY_STOP, 0);
    }
}

JNI_PLAYER(jboolean, Release)(JNIEnv *env, jclass cls, jlong addr) {
    if (!addr) return JNI_FALSE;
    Player *p = P;
    stop_playback(p);
    finish_record(env, p);
    replace_ref(env, p, &p->player, NULL);
    replace_ref(env, p, &p->listener, NULL);
    replace_ref(env, p, &p->video_listener, NULL);
    replace_ref(env, p, &p->monitor, NULL);
    free(p->url);
    pthread_mutex_destroy(&p->lock);
    free(p);
    return JNI_TRUE;
}

JNI_PLAYER(void, ClearAudioBuffer)(JNIEnv *env, jclass cls, jlong addr) {
}

JNI_PLAYER(void, ClearVideoBuffer)(JNIEnv *env, jclass cls, jlong addr) {
}

JNI_PLAYER(void, CloseAudio)(JNIEnv *env, jclass cls, jlong addr) {
    if (addr) P->audio_open = 0;
}

JNI_PLAYER(void, CloseVideo)(JNIEnv *env, jclass cls, jlong addr) {
    if (addr) P->video_open = 0;
}

JNI_PLAYER(void, OpenAudio)(JNIEnv *env, jclass cls, jlong addr) {
    if (addr) P->audio_open = 1;
}

JNI_PLAYER(void, OpenVideo)(JNIEnv *env, jclass cls, jlong addr) {
    if (addr) P->video_open = 1;
}

static void write_array(JNIEnv *env, Player *p, jbyteArray data) {
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    record_write(p, bytes, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

/* Fed audio: recorded unless muted; PCM (per Config) needs no decoding and is played back. */
JNI_PLAYER(void, PlayAudio)(JNIEnv *env, jclass cls, jlong addr, jbyteArray data, jlong pts) {
    if (!addr || data == NULL || !P->audio_open) return;
    if (!P->mute_audio) write_array(env, P, data);
    if (P->audio_type == MEDIA_TYPE_PCM && P->audio_rate > 0 && P->player) {
        jsize n = (*env)->GetArrayLength(env, data);
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        deliver_audio(env, P, P->player, bytes, n, P->audio_rate);
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    }
}

JNI_PLAYER(void, PlayVideo)(JNIEnv *env, jclass cls, jlong addr, jbyteArray data, jlong pts) {
    if (addr && data != NULL && P->video_open) write_array(env, P, data);
}

/* Microphone audio for the recording. */
JNI_PLAYER(void, RecordAudio)(JNIEnv *env, jclass cls, jlong addr, jbyteArray data, jlong pts) {
    if (addr && data != NULL) write_array(env, P, data);
}

JNI_PLAYER(void, SetDenoiseLevel)(JNIEnv *env, jclass cls, jlong addr, jint level, jdouble volume) {
    if (!addr) return;
    P->denoise_level = level;
    P->denoise_volume = volume;
}

JNI_PLAYER(void, SetMediaCacheTime)(JNIEnv *env, jclass cls, jlong addr, jdouble min, jdouble max) {
    if (!addr) return;
    P->cache_min = min;
    P->cache_max = max;
}

JNI_PLAYER(void, SetMediaSyncMode)(JNIEnv *env, jclass cls, jlong addr, jboolean mode) {
    if (addr) P->sync_mode = mode;
}

JNI_PLAYER(void, SetRatioType)(JNIEnv *env, jclass cls, jlong addr, jobject monitor, jint type) {
    pthread_mutex_lock(&g_monitors_lock);
    Monitor *m = find_monitor(env, monitor, 1);
    if (m) m->ratio_type = type;
    pthread_mutex_unlock(&g_monitors_lock);
}

/* ---------------------------------------------------------------- talk (pusher) */

typedef struct {
    jobject listener;
    char *url;
    int talking, channels, rate, bitrate;
    long frames, bytes;
    int64_t start_ms;
} Pusher;

#define T ((Pusher *) (intptr_t) addr)
#define JNI_PUSHER(ret, name) JNIEXPORT ret JNICALL Java_com_rallalia_zjmediaplayer_ZJMediaPusherJni_##name

static void report_talk(JNIEnv *env, Pusher *t, int status, int code) {
    if (t->listener == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, t->listener);
    (*env)->CallVoidMethod(env, t->listener, (*env)->GetMethodID(env, cls, "didZJAudioRtmpTalkerStatus", "(II)V"),
                           status, code);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, cls);
}

static void stop_talk(JNIEnv *env, Pusher *t) {
    if (!t->talking) return;
    t->talking = 0;
    report_talk(env, t, TALK_STOP, (int) ((now_ms() - t->start_ms) / 1000));
}

JNI_PUSHER(jlong, Init)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Pusher));
}

JNI_PUSHER(void, Release)(JNIEnv *env, jclass cls, jlong addr) {
    if (!addr) return;
    stop_talk(env, T);
    if (T->listener) (*env)->DeleteGlobalRef(env, T->listener);
    free(T->url);
    free(T);
}

JNI_PUSHER(void, SetListener)(JNIEnv *env, jclass cls, jlong addr, jobject listener) {
    if (!addr) return;
    if (T->listener) (*env)->DeleteGlobalRef(env, T->listener);
    T->listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
}

static int aac_rate(int rate) {
    static const int rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    for (size_t i = 0; i < sizeof(rates) / sizeof(rates[0]); i++) {
        if (rates[i] == rate) return 1;
    }
    return 0;
}

/* 0 when the url and the AAC parameters (1 or 2 channels, an AAC sample rate) are usable. */
JNI_PUSHER(jint, StartTalk)(JNIEnv *env, jclass cls, jlong addr, jstring url, jint channels, jint rate, jint bitrate) {
    if (!addr) return -1;
    char *target = dup_string(env, url);
    if (target[0] == 0 || channels < 1 || channels > 2 || !aac_rate(rate) || bitrate <= 0) {
        free(target);
        return -1;
    }
    stop_talk(env, T);
    free(T->url);
    T->url = target;
    T->channels = channels;
    T->rate = rate;
    T->bitrate = bitrate;
    T->frames = T->bytes = 0;
    T->start_ms = now_ms();
    T->talking = 1;
    report_talk(env, T, TALK_PREPARE, 0);
    return 0;
}

JNI_PUSHER(void, StopTalk)(JNIEnv *env, jclass cls, jlong addr) {
    if (addr) stop_talk(env, T);
}

JNI_PUSHER(void, SendAudioData)(JNIEnv *env, jclass cls, jlong addr, jbyteArray data) {
    if (!addr || !T->talking || data == NULL) return;
    T->frames++;
    T->bytes += (*env)->GetArrayLength(env, data);
}

JNI_PUSHER(jboolean, IsTalking)(JNIEnv *env, jclass cls, jlong addr) {
    return addr && T->talking ? JNI_TRUE : JNI_FALSE;
}

/* ---------------------------------------------------------------- auth */

static char *g_app_id, *g_app_secret;
static int g_debug_mode;

/* Keeps the app's id and secret; true when both are given. */
JNIEXPORT jboolean JNICALL Java_com_rallalia_zjmediaplayer_ZJAuthManager_jniConfig(JNIEnv *env, jclass cls, jstring id, jstring secret) {
    free(g_app_id);
    free(g_app_secret);
    g_app_id = dup_string(env, id);
    g_app_secret = dup_string(env, secret);
    return g_app_id[0] && g_app_secret[0] ? JNI_TRUE : JNI_FALSE;
}

/* The licence check stays refused in this stand-in, whatever was configured. */
JNIEXPORT jboolean JNICALL Java_com_rallalia_zjmediaplayer_ZJAuthManager_jniIsAuthOK(JNIEnv *env, jclass cls, jobject manager) {
    return JNI_FALSE;
}

/* Debug mode is opened only for a debuggable app (the manager's isDebugMode). */
JNIEXPORT void JNICALL Java_com_rallalia_zjmediaplayer_ZJAuthManager_jniOpenDebugMode(JNIEnv *env, jclass cls, jobject manager) {
    if (manager == NULL) return;
    jclass mcls = (*env)->GetObjectClass(env, manager);
    g_debug_mode = (*env)->CallBooleanMethod(env, manager, (*env)->GetMethodID(env, mcls, "isDebugMode", "()Z"));
    clear_exception(env);
    (*env)->DeleteLocalRef(env, mcls);
}
