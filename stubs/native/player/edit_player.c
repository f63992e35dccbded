/*
 * Stand-in for the native player library "player" (libplayer.so) behind
 * com.dravilix.player.core.NativePlayer (the yf_* calls). It decodes and draws nothing; it keeps
 * the player's state as the real one reports it: a data source is opened by prepareAsync (an MP4
 * file or an http:// url's MP4 answer gives its duration and frame size; anything that cannot be
 * read or reached is an E_IO error), then
 * start/pause/seek/stop move a position that advances with the wall clock while playing, and the
 * end of the media is reported as playback completion. Events reach Java the way the Java class
 * expects them: as messages (what, arg1, arg2) sent to the object's mEventHandler.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include "mp4info.h"

#define ON_OPENED 1
#define ON_CLOSED_FINISH 2
#define ON_PLAYBACK_COMPLETION 3
#define ON_VIDEO_SIZE_CHANGED 7
#define ON_ENCOUNTER_ERROR 13
#define ON_PLAY_STATE_CHANGE 14

#define STATE_NO_INIT 0
#define STATE_PREPARING 1
#define STATE_STOP 2
#define STATE_PLAYING 3
#define STATE_PAUSE 4

#define E_FAIL (-1)
#define E_IO (-4)

typedef struct {
    jobject self;          /* global ref to the NativePlayer */
    pthread_mutex_t lock;
    char *source;
    int state;
    long long duration;
    int width;
    int height;
    long long base_pos;    /* position when play started or was last set */
    long long play_since;  /* wall clock (ms) when play started, or -1 */
    int session;           /* bumped on every start/pause/seek/stop, so old timers do nothing */
} player_t;

static JavaVM *g_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static long long now_ms(void)
{
    struct timespec ts;

    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static jfieldID context_field(JNIEnv *env, jobject obj)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "mNativePlayerContext", "J");
}

static player_t *get_player(JNIEnv *env, jobject obj)
{
    return (player_t *) (intptr_t) (*env)->GetLongField(env, obj, context_field(env, obj));
}

/* sends (what, arg1, arg2) to the object's mEventHandler */
static void post_event(JNIEnv *env, jobject self, int what, int arg1, int arg2)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID field = (*env)->GetFieldID(env, cls, "mEventHandler", "Lcom/dravilix/player/core/NativePlayer$EventHandler;");
    jobject handler = (*env)->GetObjectField(env, self, field);
    jclass handler_class;
    jobject msg;

    if (handler == NULL) {
        return;
    }
    handler_class = (*env)->GetObjectClass(env, handler);
    msg = (*env)->CallObjectMethod(env, handler,
                                   (*env)->GetMethodID(env, handler_class, "obtainMessage", "(III)Landroid/os/Message;"),
                                   what, arg1, arg2);
    (*env)->CallVoidMethod(env, msg,
                           (*env)->GetMethodID(env, (*env)->GetObjectClass(env, msg), "sendToTarget", "()V"));
}

static long long position(player_t *p)
{
    long long pos = p->base_pos;

    if (p->state == STATE_PLAYING && p->play_since >= 0) {
        pos += now_ms() - p->play_since;
    }
    if (pos > p->duration) {
        pos = p->duration;
    }
    return pos;
}

typedef struct {
    player_t *player;
    int session;
    long long wait_ms;
} timer_t_;

static void *completion_timer(void *arg)
{
    timer_t_ *t = arg;
    player_t *p = t->player;
    JNIEnv *env = NULL;
    int fire;

    usleep((useconds_t) (t->wait_ms * 1000));
    pthread_mutex_lock(&p->lock);
    fire = p->session == t->session && p->state == STATE_PLAYING;
    if (fire) {
        p->base_pos = p->duration;
        p->play_since = -1;
        p->state = STATE_STOP;
    }
    pthread_mutex_unlock(&p->lock);
    if (fire) {
        (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
        post_event(env, p->self, ON_PLAY_STATE_CHANGE, STATE_PLAYING, STATE_STOP);
        post_event(env, p->self, ON_PLAYBACK_COMPLETION, 0, 0);
        (*env)->ExceptionClear(env);
        (*g_vm)->DetachCurrentThread(g_vm);
    }
    free(t);
    return NULL;
}

/* p->lock held; starts the timer that reports the end of the media */
static void arm_completion(player_t *p)
{
    pthread_t thread;
    timer_t_ *t = malloc(sizeof(timer_t_));

    t->player = p;
    t->session = p->session;
    t->wait_ms = p->duration - p->base_pos;
    if (t->wait_ms < 0) {
        t->wait_ms = 0;
    }
    pthread_create(&thread, NULL, completion_timer, t);
    pthread_detach(thread);
}

static void set_state(JNIEnv *env, player_t *p, int state)
{
    int old = p->state;

    p->state = state;
    if (old != state) {
        post_event(env, p->self, ON_PLAY_STATE_CHANGE, old, state);
    }
}

#define JNI(name) Java_com_dravilix_player_core_NativePlayer_##name

JNIEXPORT jint JNICALL JNI(yf_1native_1init)(JNIEnv *env, jobject obj)
{
    player_t *p = calloc(1, sizeof(player_t));

    pthread_mutex_init(&p->lock, NULL);
    p->self = (*env)->NewGlobalRef(env, obj);
    p->play_since = -1;
    (*env)->SetLongField(env, obj, context_field(env, obj), (jlong) (intptr_t) p);
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1native_1setup)(JNIEnv *env, jobject obj)
{
    (void) env;
    (void) obj;
    return 0;
}

JNIEXPORT void JNICALL JNI(yf_1native_1finalize)(JNIEnv *env, jobject obj)
{
    (void) env;
    (void) obj;
}

JNIEXPORT jint JNICALL JNI(yf_1setDataSource)(JNIEnv *env, jobject obj, jstring source)
{
    player_t *p = get_player(env, obj);
    const char *chars;

    if (p == NULL || source == NULL) {
        return E_FAIL;
    }
    chars = (*env)->GetStringUTFChars(env, source, NULL);
    pthread_mutex_lock(&p->lock);
    free(p->source);
    p->source = strdup(chars);
    pthread_mutex_unlock(&p->lock);
    (*env)->ReleaseStringUTFChars(env, source, chars);
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1prepareAsync)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);
    mp4_info_t info;
    int ok;

    if (p == NULL || p->source == NULL) {
        return E_FAIL;
    }
    set_state(env, p, STATE_PREPARING);
    ok = mp4_read_info(p->source, &info) == 0;
    pthread_mutex_lock(&p->lock);
    p->session++;
    p->base_pos = 0;
    p->play_since = -1;
    if (ok) {
        p->duration = info.duration_ms;
        p->width = info.width;
        p->height = info.height;
    }
    pthread_mutex_unlock(&p->lock);
    if (!ok) {
        set_state(env, p, STATE_NO_INIT);
        post_event(env, obj, ON_ENCOUNTER_ERROR, E_IO, 0);
        return E_IO;
    }
    set_state(env, p, STATE_STOP);
    post_event(env, obj, ON_VIDEO_SIZE_CHANGED, p->width, p->height);
    post_event(env, obj, ON_OPENED, 0, 0);
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1start)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);

    if (p == NULL || p->duration <= 0 || p->state == STATE_PLAYING) {
        return p != NULL && p->state == STATE_PLAYING ? 0 : E_FAIL;
    }
    pthread_mutex_lock(&p->lock);
    if (p->base_pos >= p->duration) {
        p->base_pos = 0;
    }
    p->session++;
    p->play_since = now_ms();
    p->state = STATE_PLAYING;
    arm_completion(p);
    pthread_mutex_unlock(&p->lock);
    post_event(env, obj, ON_PLAY_STATE_CHANGE, STATE_STOP, STATE_PLAYING);
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1pause)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);

    if (p == NULL || p->state != STATE_PLAYING) {
        return E_FAIL;
    }
    pthread_mutex_lock(&p->lock);
    p->base_pos = position(p);
    p->play_since = -1;
    p->session++;
    pthread_mutex_unlock(&p->lock);
    set_state(env, p, STATE_PAUSE);
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1stop)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);

    if (p == NULL) {
        return E_FAIL;
    }
    pthread_mutex_lock(&p->lock);
    p->session++;
    p->base_pos = 0;
    p->play_since = -1;
    pthread_mutex_unlock(&p->lock);
    if (p->state != STATE_NO_INIT) {
        set_state(env, p, STATE_STOP);
    }
    return 0;
}

static void clear(JNIEnv *env, player_t *p)
{
    pthread_mutex_lock(&p->lock);
    p->session++;
    free(p->source);
    p->source = NULL;
    p->duration = 0;
    p->width = 0;
    p->height = 0;
    p->base_pos = 0;
    p->play_since = -1;
    pthread_mutex_unlock(&p->lock);
    set_state(env, p, STATE_NO_INIT);
}

JNIEXPORT void JNICALL JNI(yf_1release)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);

    if (p != NULL) {
        clear(env, p);
        post_event(env, obj, ON_CLOSED_FINISH, 0, 0);
    }
}

JNIEXPORT void JNICALL JNI(yf_1reset)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);

    if (p != NULL) {
        clear(env, p);
    }
}

JNIEXPORT jint JNICALL JNI(yf_1isPlaying)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);

    return p != NULL && p->state == STATE_PLAYING ? 1 : 0;
}

JNIEXPORT jint JNICALL JNI(yf_1setVideoSurface)(JNIEnv *env, jobject obj, jobject surface)
{
    (void) env;
    (void) obj;
    (void) surface;
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1getDuration)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);

    return p != NULL ? (jint) p->duration : 0;
}

JNIEXPORT jint JNICALL JNI(yf_1getCurrentPosition)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);
    long long pos;

    if (p == NULL) {
        return 0;
    }
    pthread_mutex_lock(&p->lock);
    pos = position(p);
    pthread_mutex_unlock(&p->lock);
    return (jint) pos;
}

JNIEXPORT jint JNICALL JNI(yf_1seekTo)(JNIEnv *env, jobject obj, jint msec)
{
    player_t *p = get_player(env, obj);

    if (p == NULL || p->duration <= 0) {
        return E_FAIL;
    }
    pthread_mutex_lock(&p->lock);
    p->session++;
    p->base_pos = msec < 0 ? 0 : (msec > p->duration ? p->duration : msec);
    if (p->state == STATE_PLAYING) {
        p->play_since = now_ms();
        arm_completion(p);
    }
    pthread_mutex_unlock(&p->lock);
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1setVolume)(JNIEnv *env, jobject obj, jint volume)
{
    (void) env;
    (void) obj;
    (void) volume;
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1getVideoWidth)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);

    return p != NULL ? p->width : 0;
}

JNIEXPORT jint JNICALL JNI(yf_1getVideoHeight)(JNIEnv *env, jobject obj)
{
    player_t *p = get_player(env, obj);

    return p != NULL ? p->height : 0;
}

JNIEXPORT jint JNICALL JNI(yf_1setVideoFlipType)(JNIEnv *env, jobject obj, jint type)
{
    (void) env;
    (void) obj;
    (void) type;
    return 0;
}

/* no frames are decoded, so there is no image to hand out */
JNIEXPORT jint JNICALL JNI(yf_1getCurrentImage)(JNIEnv *env, jobject obj)
{
    (void) env;
    (void) obj;
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1getImageData)(JNIEnv *env, jobject obj, jbyteArray data, jint size)
{
    (void) env;
    (void) obj;
    (void) data;
    (void) size;
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1setVideoCropType)(JNIEnv *env, jobject obj, jint x, jint y, jint w, jint h)
{
    player_t *p = get_player(env, obj);

    (void) x;
    (void) y;
    if (p != NULL && w > 0 && h > 0) {
        p->width = w;
        p->height = h;
    }
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1getVideoKeyFrameCount)(JNIEnv *env, jobject obj)
{
    (void) env;
    (void) obj;
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1getKeyFramePtsArray)(JNIEnv *env, jobject obj, jint len, jlongArray array)
{
    (void) env;
    (void) obj;
    (void) len;
    (void) array;
    return 0;
}

JNIEXPORT jint JNICALL JNI(yf_1getKeyFramePosArray)(JNIEnv *env, jobject obj, jint len, jlongArray array)
{
    (void) env;
    (void) obj;
    (void) len;
    (void) array;
    return 0;
}

JNIEXPORT void JNICALL JNI(traceLogInfo)(JNIEnv *env, jclass clazz, jint which, jint level, jint opt)
{
    (void) env;
    (void) clazz;
    (void) which;
    (void) level;
    (void) opt;
}

JNIEXPORT jstring JNICALL JNI(getVersionInfo)(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}
