/*
 * Stand-in for the native codec engine "recordercodec" (librecordercodec.so) behind
 * com.dravilix.recorder.codec.jni.CodecJniWrapper (preview, transcode, shot transcode, concat).
 *
 * Nothing is encoded or decoded. Each CodecJniWrapper holds one session. The files this engine
 * "writes" are minimal MP4 containers (ftyp + moov with mvhd and one video tkhd) that carry only
 * the duration and the frame size; preview reads those two values from any MP4 (moov/mvhd,
 * moov/trak/tkhd), and the flip type from the track's rotation matrix (90 -> 1, 180 -> 12,
 * 270 -> 2, none -> 0), and answers frame requests with a plain grey BMP of the frame size.
 *  - shot task: frames delivered between start and stop give the duration (first to last video
 *    pts plus one frame); stop writes the output and raises 0x601 (finished).
 *  - transcode task: start checks the source, then a thread raises progress 0x503 (0..100),
 *    writes the clipped output (end - start, or the source duration when end is 0) and raises
 *    0x501 (complete); a missing source raises nothing and start returns -1; stop ends it early.
 *  - concat: the target gets the sum of the durations of the "|"-separated inputs.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define EVENT_TRANSCODE_COMPLETE 0x0501
#define EVENT_TRANSCODE_PROGRESS 0x0503
#define EVENT_SHOT_FINISHED 0x0601

typedef struct {
    long long duration_ms;
    int width;
    int height;
    int flip_type;
} media_info_t;

typedef struct session {
    jobject self;
    /* preview */
    int preview_open;
    media_info_t preview;
    unsigned char *image;
    int image_size;
    /* transcode */
    char *src;
    char *dst;
    long long start_us;
    long long end_us;
    int out_width;
    int out_height;
    volatile int stop_requested;
    int running;
    pthread_t thread;
    /* shot */
    char *shot_path;
    int shot_started;
    int shot_width;
    int shot_height;
    float frame_rate;
    long long first_pts;
    long long last_pts;
    int frames;
} session_t;

static JavaVM *g_vm;
static jfieldID g_context;
static jmethodID g_post_event;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* ---- minimal MP4 reading and writing ---- */

static uint32_t be32(const unsigned char *p)
{
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void walk(FILE *f, long start, long end, media_info_t *info, int *found)
{
    unsigned char head[8], body[96];
    long pos = start;
    while (pos + 8 <= end) {
        long long size;
        long header = 8;
        if (fseek(f, pos, SEEK_SET) != 0 || fread(head, 1, 8, f) != 8) {
            return;
        }
        size = be32(head);
        if (size == 1) {
            unsigned char ext[8];
            if (fread(ext, 1, 8, f) != 8) {
                return;
            }
            size = ((long long) be32(ext) << 32) | be32(ext + 4);
            header = 16;
        } else if (size == 0) {
            size = end - pos;
        }
        if (size < header) {
            return;
        }
        if (!memcmp(head + 4, "moov", 4) || !memcmp(head + 4, "trak", 4)) {
            walk(f, pos + header, pos + size, info, found);
        } else if (!memcmp(head + 4, "mvhd", 4)) {
            size_t n = fread(body, 1, sizeof(body), f);
            if (n >= 20 && body[0] == 0) {
                uint32_t scale = be32(body + 12);
                if (scale) {
                    info->duration_ms = (long long) be32(body + 16) * 1000 / scale;
                    *found = 1;
                }
            } else if (n >= 32 && body[0] == 1) {
                uint32_t scale = be32(body + 20);
                long long d = ((long long) be32(body + 24) << 32) | be32(body + 28);
                if (scale) {
                    info->duration_ms = d * 1000 / scale;
                    *found = 1;
                }
            }
        } else if (!memcmp(head + 4, "tkhd", 4) && info->width == 0) {
            size_t n = fread(body, 1, sizeof(body), f);
            size_t off = body[0] == 1 ? 88 : 76;
            if (n >= off + 8) {
                /* the matrix (a b u c d v x y w) stands right before the size: a, b and c give the turn */
                int a = (int) be32(body + off - 36), b = (int) be32(body + off - 32), c = (int) be32(body + off - 24);
                info->width = be32(body + off) >> 16;
                info->height = be32(body + off + 4) >> 16;
                info->flip_type = (a == 0 && b > 0 && c < 0) ? 1 : (a < 0 && b == 0) ? 12 : (a == 0 && b < 0 && c > 0) ? 2 : 0;
            }
        }
        pos += size;
    }
}

static int read_info(const char *path, media_info_t *info)
{
    int found = 0;
    long end;
    FILE *f = fopen(path, "rb");
    memset(info, 0, sizeof(*info));
    if (!f) {
        return -1;
    }
    fseek(f, 0, SEEK_END);
    end = ftell(f);
    walk(f, 0, end, info, &found);
    fclose(f);
    return found ? 0 : -1;
}

static int write_info(const char *path, long long duration_ms, int width, int height)
{
    unsigned char buf[8 + 16 + 8 + 108 + 8 + 92];
    unsigned char *p = buf;
    FILE *f;
    memset(buf, 0, sizeof(buf));
    /* ftyp */
    put32(p, 24); memcpy(p + 4, "ftyp", 4); memcpy(p + 8, "isom", 4); memcpy(p + 16, "isommp41", 8);
    p += 24;
    /* moov */
    put32(p, 8 + 108 + 8 + 92); memcpy(p + 4, "moov", 4);
    p += 8;
    /* mvhd version 0, timescale 1000 */
    put32(p, 108); memcpy(p + 4, "mvhd", 4);
    put32(p + 8 + 12, 1000);
    put32(p + 8 + 16, (uint32_t) duration_ms);
    p += 108;
    /* trak with tkhd version 0 */
    put32(p, 8 + 92); memcpy(p + 4, "trak", 4);
    p += 8;
    put32(p, 92); memcpy(p + 4, "tkhd", 4);
    put32(p + 8 + 20, (uint32_t) duration_ms);
    put32(p + 8 + 76, (uint32_t) width << 16);
    put32(p + 8 + 80, (uint32_t) height << 16);
    f = fopen(path, "wb");
    if (!f) {
        return -1;
    }
    fwrite(buf, 1, sizeof(buf), f);
    fclose(f);
    return 0;
}

/* ---- session plumbing ---- */

static session_t *get_session(JNIEnv *env, jobject obj)
{
    return (session_t *) (intptr_t) (*env)->GetLongField(env, obj, g_context);
}

static char *dup_string(JNIEnv *env, jstring s)
{
    const char *c;
    char *copy;
    if (!s) {
        return NULL;
    }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static void post_event(session_t *s, int what, int arg1, int arg2)
{
    JNIEnv *env;
    int attached = 0;
    if ((*g_vm)->GetEnv(g_vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
        attached = 1;
    }
    (*env)->CallVoidMethod(env, s->self, g_post_event, what, arg1, arg2);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (attached) {
        (*g_vm)->DetachCurrentThread(g_vm);
    }
}

static void join_transcode(session_t *s)
{
    if (s->running) {
        s->stop_requested = 1;
        pthread_join(s->thread, NULL);
        s->running = 0;
    }
}

JNIEXPORT void JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeSetup(JNIEnv *env, jobject obj)
{
    session_t *s = calloc(1, sizeof(session_t));
    jclass cls = (*env)->GetObjectClass(env, obj);
    g_context = (*env)->GetFieldID(env, cls, "mNativeContext", "J");
    g_post_event = (*env)->GetMethodID(env, cls, "postEventFromNative", "(III)V");
    s->self = (*env)->NewGlobalRef(env, obj);
    (*env)->SetLongField(env, obj, g_context, (jlong) (intptr_t) s);
}

JNIEXPORT void JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeRelease(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    if (!s) {
        return;
    }
    join_transcode(s);
    (*env)->SetLongField(env, obj, g_context, 0);
    (*env)->DeleteGlobalRef(env, s->self);
    free(s->image);
    free(s->src);
    free(s->dst);
    free(s->shot_path);
    free(s);
}

/* ---- preview ---- */

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeStartPreview(JNIEnv *env, jobject obj, jstring url)
{
    session_t *s = get_session(env, obj);
    char *path = dup_string(env, url);
    int ret = -1;
    if (s && path && read_info(path, &s->preview) == 0) {
        s->preview_open = 1;
        ret = 0;
    }
    free(path);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeStopPreview(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    if (!s) {
        return -1;
    }
    s->preview_open = 0;
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeGetPreviewDuration(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    return s && s->preview_open ? s->preview.duration_ms / 1000.0 : -1.0;
}

JNIEXPORT jdouble JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeGetPreviewFrameRate(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    return s && s->preview_open ? 15.0 : -1.0;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeGetPreviewWidth(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    return s && s->preview_open ? s->preview.width : -1;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeGetPreviewHeight(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    return s && s->preview_open ? s->preview.height : -1;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeGetPreviewFlipType(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    return s && s->preview_open ? s->preview.flip_type : -1;
}

/* prepares a grey 24-bit BMP of the frame size; returns its byte size */
JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeSetPreviewImg(JNIEnv *env, jobject obj,
        jdouble pos, jint flipType, jint clipType)
{
    session_t *s = get_session(env, obj);
    int w, h, row, size;
    unsigned char *p;
    (void) flipType; (void) clipType;
    if (!s || !s->preview_open || pos < 0 || pos * 1000.0 > s->preview.duration_ms) {
        return -1;
    }
    w = s->preview.width > 0 ? s->preview.width : 16;
    h = s->preview.height > 0 ? s->preview.height : 16;
    row = (w * 3 + 3) & ~3;
    size = 54 + row * h;
    free(s->image);
    s->image = calloc(1, size);
    p = s->image;
    p[0] = 'B'; p[1] = 'M';
    p[2] = size; p[3] = size >> 8; p[4] = size >> 16; p[5] = size >> 24;
    p[10] = 54; p[14] = 40;
    p[18] = w; p[19] = w >> 8; p[20] = w >> 16; p[21] = w >> 24;
    p[22] = h; p[23] = h >> 8; p[24] = h >> 16; p[25] = h >> 24;
    p[26] = 1; p[28] = 24;
    memset(p + 54, 0x80, row * h);
    s->image_size = size;
    return size;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeGetPreviewImgData(JNIEnv *env, jobject obj,
        jbyteArray out, jint maxSize)
{
    session_t *s = get_session(env, obj);
    int n;
    if (!s || !s->preview_open || !s->image || !out) {
        return -1;
    }
    n = s->image_size < maxSize ? s->image_size : maxSize;
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) s->image);
    return n;
}

/* ---- transcode ---- */

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeCreateTranscodeTask(JNIEnv *env, jobject obj,
        jstring src, jstring dst, jlong startUs, jlong endUs)
{
    session_t *s = get_session(env, obj);
    if (!s || !src || !dst) {
        return -1;
    }
    join_transcode(s);
    free(s->src);
    free(s->dst);
    s->src = dup_string(env, src);
    s->dst = dup_string(env, dst);
    s->start_us = startUs;
    s->end_us = endUs;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeInitTranscodeTask(JNIEnv *env, jobject obj,
        jint width, jint height, jint bitrate, jint flipType, jint frameRate)
{
    session_t *s = get_session(env, obj);
    (void) bitrate; (void) flipType; (void) frameRate;
    if (!s || !s->src) {
        return -1;
    }
    s->out_width = width;
    s->out_height = height;
    return 0;
}

static void *transcode_run(void *arg)
{
    session_t *s = arg;
    media_info_t info;
    long long start_ms = s->start_us / 1000, end_ms = s->end_us / 1000;
    int progress;
    read_info(s->src, &info);
    if (end_ms <= 0 || end_ms > info.duration_ms) {
        end_ms = info.duration_ms;
    }
    if (start_ms > end_ms) {
        start_ms = end_ms;
    }
    for (progress = 0; progress <= 100; progress += 20) {
        if (s->stop_requested) {
            return NULL;
        }
        post_event(s, EVENT_TRANSCODE_PROGRESS, 0, progress);
        usleep(10000);
    }
    write_info(s->dst, end_ms - start_ms,
               s->out_width > 0 ? s->out_width : info.width,
               s->out_height > 0 ? s->out_height : info.height);
    post_event(s, EVENT_TRANSCODE_COMPLETE, 0, 0);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeStartTranscode(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    media_info_t info;
    if (!s || !s->src || !s->dst || read_info(s->src, &info) != 0) {
        return -1;
    }
    join_transcode(s);
    s->stop_requested = 0;
    if (pthread_create(&s->thread, NULL, transcode_run, s) != 0) {
        return -1;
    }
    s->running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeStopTranscode(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    if (!s) {
        return -1;
    }
    join_transcode(s);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeDestroyTranscodeTask(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    if (!s) {
        return -1;
    }
    join_transcode(s);
    free(s->src);
    free(s->dst);
    s->src = s->dst = NULL;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeTranscodeAddWaterMark(JNIEnv *env, jobject obj,
        jstring path, jint x, jint y)
{
    (void) path; (void) x; (void) y;
    return get_session(env, obj) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeTranscodeSwitchAudio(JNIEnv *env, jobject obj,
        jstring uri, jint offset)
{
    (void) uri; (void) offset;
    return get_session(env, obj) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeTranscodeAddWMTail(JNIEnv *env, jobject obj,
        jstring path, jint x, jint y)
{
    (void) path; (void) x; (void) y;
    return get_session(env, obj) ? 0 : -1;
}

/* ---- shot transcode ---- */

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeCreateShotTranscoderTask(JNIEnv *env, jobject obj,
        jstring path)
{
    session_t *s = get_session(env, obj);
    if (!s || !path) {
        return -1;
    }
    free(s->shot_path);
    s->shot_path = dup_string(env, path);
    s->shot_started = 0;
    s->frames = 0;
    s->frame_rate = 15.0f;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeSetShotInVideo(JNIEnv *env, jobject obj,
        jint width, jint height, jint profile)
{
    session_t *s = get_session(env, obj);
    (void) profile;
    if (!s || !s->shot_path) {
        return -1;
    }
    s->shot_width = width;
    s->shot_height = height;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeSetShotInAudio(JNIEnv *env, jobject obj,
        jint sampleRate, jint channels, jint bits)
{
    session_t *s = get_session(env, obj);
    (void) sampleRate; (void) channels; (void) bits;
    return s && s->shot_path ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeSetShotOutAudio(JNIEnv *env, jobject obj,
        jint sampleRate, jint channels, jint bits)
{
    session_t *s = get_session(env, obj);
    (void) sampleRate; (void) channels; (void) bits;
    return s && s->shot_path ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeSetShotOutVideo(JNIEnv *env, jobject obj,
        jint width, jint height, jfloat frameRate, jint bitRate, jint flip, jint profile)
{
    session_t *s = get_session(env, obj);
    (void) bitRate; (void) flip; (void) profile;
    if (!s || !s->shot_path) {
        return -1;
    }
    s->shot_width = width;
    s->shot_height = height;
    if (frameRate > 0) {
        s->frame_rate = frameRate;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeAddWaterMark2ShotTask(JNIEnv *env, jobject obj,
        jstring path, jint x, jint y)
{
    session_t *s = get_session(env, obj);
    (void) path; (void) x; (void) y;
    return s && s->shot_path ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeStartShotTranscode(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    if (!s || !s->shot_path) {
        return -1;
    }
    s->shot_started = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeDeliverFrame(JNIEnv *env, jobject obj,
        jint stream, jbyteArray data, jint type, jint length, jlong ptsUs)
{
    session_t *s = get_session(env, obj);
    (void) data; (void) type;
    if (!s || !s->shot_started || length <= 0) {
        return -1;
    }
    if (stream == 0) {
        if (s->frames == 0) {
            s->first_pts = ptsUs;
        }
        s->last_pts = ptsUs;
        s->frames++;
    }
    return 0;
}

/* writes the segment and raises "finished"; a second stop does nothing */
JNIEXPORT jint JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeStopShotTranscode(JNIEnv *env, jobject obj)
{
    session_t *s = get_session(env, obj);
    long long duration_ms = 0;
    if (!s || !s->shot_path) {
        return -1;
    }
    if (!s->shot_started) {
        return 0;
    }
    s->shot_started = 0;
    if (s->frames > 0) {
        duration_ms = (s->last_pts - s->first_pts) / 1000 + (long long) (1000 / s->frame_rate);
    }
    write_info(s->shot_path, duration_ms, s->shot_width, s->shot_height);
    post_event(s, EVENT_SHOT_FINISHED, 0, 0);
    return 0;
}

/* ---- concat ---- */

JNIEXPORT jboolean JNICALL Java_com_dravilix_recorder_codec_jni_CodecJniWrapper_nativeCreateConcatTask(JNIEnv *env, jclass cls,
        jstring paths, jstring target)
{
    char *list = dup_string(env, paths), *out = dup_string(env, target), *save = NULL, *part;
    long long total = 0;
    int width = 0, height = 0, ok = list && out && *list;
    (void) cls;
    for (part = ok ? strtok_r(list, "|", &save) : NULL; part; part = strtok_r(NULL, "|", &save)) {
        media_info_t info;
        if (read_info(part, &info) != 0) {
            ok = 0;
            break;
        }
        total += info.duration_ms;
        if (!width) {
            width = info.width;
            height = info.height;
        }
    }
    if (ok) {
        ok = write_info(out, total, width, height) == 0;
    }
    free(list);
    free(out);
    return ok ? JNI_TRUE : JNI_FALSE;
}
