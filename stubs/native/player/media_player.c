/*
 * Stand-in for the playback side of the native player library "player" (libplayer.so) behind
 * com.dravilix.mediaplayer.core.NativePlayer (the player* calls). It decodes and draws nothing; it
 * keeps each player's state: playeropen reads the duration and frame size of an MP4 file or of an
 * http:// url's MP4 answer (anything that cannot be read or reached fails with -1) and starts at the
 * given offset, then play/pause/seek move a position that advances with the wall clock while
 * playing and stops at the end of the media.
 * The Java object has no handle field, so players are kept in a small table keyed by the object.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "mp4info.h"

#define MAX_PLAYERS 16

#define ST_CLOSED 0
#define ST_OPENED 1
#define ST_PLAYING 2
#define ST_PAUSED 3

typedef struct {
    jobject self;          /* weak global ref to the NativePlayer, NULL when the slot is free */
    int state;
    int attached;          /* a surface is attached */
    long long duration;
    int width;
    int height;
    long long base_pos;    /* position when play started or was last set */
    long long play_since;  /* wall clock (ms) when play started, or -1 */
} media_player_t;

static media_player_t players[MAX_PLAYERS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int debug_flags;

static long long now_ms(void)
{
    struct timespec ts;

    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* lock held */
static media_player_t *find(JNIEnv *env, jobject obj)
{
    int i;

    for (i = 0; i < MAX_PLAYERS; i++) {
        if (players[i].self != NULL && (*env)->IsSameObject(env, players[i].self, obj)) {
            return &players[i];
        }
    }
    return NULL;
}

/* lock held; a playing player that reached the end stops there */
static long long position(media_player_t *p)
{
    long long pos = p->base_pos;

    if (p->state == ST_PLAYING && p->play_since >= 0) {
        pos += now_ms() - p->play_since;
        if (pos >= p->duration) {
            pos = p->duration;
            p->base_pos = pos;
            p->play_since = -1;
            p->state = ST_PAUSED;
        }
    }
    return pos;
}

static void close_player(media_player_t *p)
{
    p->state = ST_CLOSED;
    p->duration = 0;
    p->width = 0;
    p->height = 0;
    p->base_pos = 0;
    p->play_since = -1;
}

#define JNI(name) Java_com_dravilix_mediaplayer_core_NativePlayer_##name

JNIEXPORT void JNICALL JNI(classInitNative)(JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
}

JNIEXPORT void JNICALL JNI(ConfigDebugInfo)(JNIEnv *env, jclass clazz, jint mask, jint value, jint reserve)
{
    (void) env;
    (void) clazz;
    (void) reserve;
    pthread_mutex_lock(&lock);
    debug_flags = (debug_flags & ~mask) | (value & mask);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL JNI(getVersion)(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT void JNICALL JNI(playernative_1setup)(JNIEnv *env, jobject obj)
{
    (void) env;
    (void) obj;
}

JNIEXPORT jint JNICALL JNI(playercreate)(JNIEnv *env, jobject obj)
{
    int i;
    jint result = -1;

    pthread_mutex_lock(&lock);
    if (find(env, obj) != NULL) {
        result = 0;
    }
    for (i = 0; i < MAX_PLAYERS && result < 0; i++) {
        if (players[i].self != NULL && (*env)->IsSameObject(env, players[i].self, NULL)) {
            /* its player was collected without playernative_release */
            (*env)->DeleteWeakGlobalRef(env, players[i].self);
            players[i].self = NULL;
        }
        if (players[i].self == NULL) {
            memset(&players[i], 0, sizeof(media_player_t));
            players[i].self = (*env)->NewWeakGlobalRef(env, obj);
            close_player(&players[i]);
            result = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL JNI(playernative_1release)(JNIEnv *env, jobject obj)
{
    media_player_t *p;

    pthread_mutex_lock(&lock);
    p = find(env, obj);
    if (p != NULL) {
        (*env)->DeleteWeakGlobalRef(env, p->self);
        p->self = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL JNI(playeropen)(JNIEnv *env, jobject obj, jstring path, jdouble offset,
                                       jint width, jint height, jint ca_minor_version, jint flags)
{
    media_player_t *p;
    mp4_info_t info;
    const char *chars;
    int ok;

    (void) width;
    (void) height;
    (void) ca_minor_version;
    (void) flags;
    if (path == NULL) {
        return -1;
    }
    chars = (*env)->GetStringUTFChars(env, path, NULL);
    ok = mp4_read_info(chars, &info) == 0;
    (*env)->ReleaseStringUTFChars(env, path, chars);
    pthread_mutex_lock(&lock);
    p = find(env, obj);
    if (p == NULL || !ok) {
        if (p != NULL) {
            close_player(p);
        }
        pthread_mutex_unlock(&lock);
        return -1;
    }
    p->state = ST_OPENED;
    p->duration = info.duration_ms;
    p->width = info.width;
    p->height = info.height;
    p->base_pos = (long long) (offset * 1000);
    if (p->base_pos < 0 || p->base_pos > p->duration) {
        p->base_pos = 0;
    }
    p->play_since = -1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL JNI(playerplay)(JNIEnv *env, jobject obj)
{
    media_player_t *p;
    jint result = -1;

    pthread_mutex_lock(&lock);
    p = find(env, obj);
    if (p != NULL && p->state != ST_CLOSED) {
        position(p);
        if (p->state != ST_PLAYING) {
            if (p->base_pos >= p->duration) {
                p->base_pos = 0;
            }
            p->play_since = now_ms();
            p->state = ST_PLAYING;
        }
        result = 0;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL JNI(playerpause)(JNIEnv *env, jobject obj)
{
    media_player_t *p;
    jint result = -1;

    pthread_mutex_lock(&lock);
    p = find(env, obj);
    if (p != NULL && p->state == ST_PLAYING) {
        p->base_pos = position(p);
        p->play_since = -1;
        p->state = ST_PAUSED;
        result = 0;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL JNI(playerseek)(JNIEnv *env, jobject obj, jdouble msec)
{
    media_player_t *p;
    jint result = -1;

    pthread_mutex_lock(&lock);
    p = find(env, obj);
    if (p != NULL && p->state != ST_CLOSED) {
        long long pos = (long long) msec;
        p->base_pos = pos < 0 ? 0 : (pos > p->duration ? p->duration : pos);
        if (p->state == ST_PLAYING) {
            p->play_since = now_ms();
        }
        result = 0;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL JNI(playerclose)(JNIEnv *env, jobject obj)
{
    media_player_t *p;

    pthread_mutex_lock(&lock);
    p = find(env, obj);
    if (p != NULL) {
        close_player(p);
    }
    pthread_mutex_unlock(&lock);
    return p != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL JNI(_1reset)(JNIEnv *env, jobject obj)
{
    JNI(playerclose)(env, obj);
}

JNIEXPORT jint JNICALL JNI(playerattach)(JNIEnv *env, jobject obj, jobject surface)
{
    media_player_t *p;

    pthread_mutex_lock(&lock);
    p = find(env, obj);
    if (p != NULL) {
        p->attached = surface != NULL;
    }
    pthread_mutex_unlock(&lock);
    return p != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI(playerdetach)(JNIEnv *env, jobject obj)
{
    media_player_t *p;

    pthread_mutex_lock(&lock);
    p = find(env, obj);
    if (p != NULL) {
        p->attached = 0;
    }
    pthread_mutex_unlock(&lock);
    return p != NULL ? 0 : -1;
}

/* reads one value of the player under the lock; which: 0 playing, 1 width, 2 height, 3 duration, 4 position */
static jint query(JNIEnv *env, jobject obj, int which)
{
    media_player_t *p;
    jint value = 0;

    pthread_mutex_lock(&lock);
    p = find(env, obj);
    if (p != NULL) {
        long long pos = position(p);
        switch (which) {
        case 0: value = p->state == ST_PLAYING ? 1 : 0; break;
        case 1: value = p->width; break;
        case 2: value = p->height; break;
        case 3: value = (jint) p->duration; break;
        default: value = (jint) pos; break;
        }
    }
    pthread_mutex_unlock(&lock);
    return value;
}

JNIEXPORT jint JNICALL JNI(playerIsPlaying)(JNIEnv *env, jobject obj)
{
    return query(env, obj, 0);
}

JNIEXPORT jint JNICALL JNI(playergetVideoWidth)(JNIEnv *env, jobject obj)
{
    return query(env, obj, 1);
}

JNIEXPORT jint JNICALL JNI(playergetVideoHeight)(JNIEnv *env, jobject obj)
{
    return query(env, obj, 2);
}

JNIEXPORT jint JNICALL JNI(playergetDuration)(JNIEnv *env, jobject obj)
{
    return query(env, obj, 3);
}

JNIEXPORT jint JNICALL JNI(playergetCurrentTime)(JNIEnv *env, jobject obj)
{
    return query(env, obj, 4);
}
