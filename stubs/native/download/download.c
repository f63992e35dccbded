/*
 * Stand-in for the native download engine "download" (libdownload.so) behind
 * com.dravilix.download.core.jni.DownloadJniWrapper.
 *
 * Each task is keyed by its reference URL. createTask(ref, url) / createMergeTask(ref, url, dir)
 * fetch `url` (plain http:// only, no TLS; when the second argument is not an http:// URL the
 * reference URL itself is fetched) on a thread of its own over a plain socket, into
 * <dir>/<hash of ref> where dir is the folder given to init (or the merge task's folder).
 * Status codes follow DownloadTaskInfo: 0 created, 2 downloading, 3 paused, 5 download finished,
 * 7 merge finished, -1 error. Progress is read through the query calls; when the body is complete
 * the engine calls onDownloadComplete(ref) and then onMergeComplete(ref, localPath) (there is
 * nothing to merge), and on failure onError(ref, code, text). Pause closes the connection;
 * resume continues with a Range request from the bytes already written (or starts again when the
 * server answers 200).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <errno.h>
#include <time.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <sys/types.h>

#define STATUS_ERROR (-1)
#define STATUS_CREATED 0
#define STATUS_DOWNLOADING 2
#define STATUS_PAUSED 3
#define STATUS_DOWNLOAD_FINISHED 5
#define STATUS_MERGE_FINISHED 7

#define ERROR_URL 1
#define ERROR_CONNECT 2
#define ERROR_HTTP 3
#define ERROR_FILE 4
#define ERROR_NETWORK 5

typedef struct task {
    char *ref;
    char *url;
    char *path;
    long long total;
    long long done;
    int speed;
    int status;
    int generation;
    int deleted;
    struct task *next;
} task_t;

typedef struct {
    task_t *task;
    int generation;
} run_t;

static JavaVM *g_vm;
static jclass g_wrapper;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static task_t *g_tasks;
static char *g_dir;
static int g_max_rate_kbps;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static char *dup_jstring(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;

    if (s == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static task_t *find_task(const char *ref)
{
    task_t *t;

    for (t = g_tasks; t != NULL; t = t->next) {
        if (strcmp(t->ref, ref) == 0) {
            return t;
        }
    }
    return NULL;
}

/* ---- calls back into DownloadJniWrapper, from the download threads ---- */

static JNIEnv *attach(void)
{
    JNIEnv *env = NULL;

    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    return env;
}

static void call_complete(task_t *t)
{
    JNIEnv *env = attach();
    jmethodID complete = (*env)->GetStaticMethodID(env, g_wrapper, "onDownloadComplete", "(Ljava/lang/String;)V");
    jmethodID merged = (*env)->GetStaticMethodID(env, g_wrapper, "onMergeComplete",
                                                 "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring ref = (*env)->NewStringUTF(env, t->ref);
    jstring path = (*env)->NewStringUTF(env, t->path);

    (*env)->CallStaticVoidMethod(env, g_wrapper, complete, ref);
    (*env)->ExceptionClear(env);
    pthread_mutex_lock(&g_lock);
    t->status = STATUS_MERGE_FINISHED;
    pthread_mutex_unlock(&g_lock);
    (*env)->CallStaticVoidMethod(env, g_wrapper, merged, ref, path);
    (*env)->ExceptionClear(env);
    (*g_vm)->DetachCurrentThread(g_vm);
}

static void call_error(task_t *t, int code, const char *info)
{
    JNIEnv *env = attach();
    jmethodID error = (*env)->GetStaticMethodID(env, g_wrapper, "onError", "(Ljava/lang/String;ILjava/lang/String;)V");

    (*env)->CallStaticVoidMethod(env, g_wrapper, error, (*env)->NewStringUTF(env, t->ref), code,
                                 (*env)->NewStringUTF(env, info));
    (*env)->ExceptionClear(env);
    (*g_vm)->DetachCurrentThread(g_vm);
}

/* ---- plain HTTP ---- */

static int parse_url(const char *url, char *host, size_t host_len, char *port, size_t port_len,
                     const char **path)
{
    const char *p, *slash, *colon;
    size_t n;

    if (strncmp(url, "http://", 7) != 0) {
        return -1;
    }
    p = url + 7;
    slash = strchr(p, '/');
    if (slash == NULL) {
        slash = p + strlen(p);
    }
    colon = memchr(p, ':', (size_t) (slash - p));
    n = (size_t) ((colon != NULL ? colon : slash) - p);
    if (n == 0 || n >= host_len) {
        return -1;
    }
    memcpy(host, p, n);
    host[n] = '\0';
    if (colon != NULL) {
        n = (size_t) (slash - colon - 1);
        if (n == 0 || n >= port_len) {
            return -1;
        }
        memcpy(port, colon + 1, n);
        port[n] = '\0';
    } else {
        snprintf(port, port_len, "80");
    }
    *path = *slash != '\0' ? slash : "/";
    return 0;
}

static int open_connection(const char *host, const char *port)
{
    struct addrinfo hints, *res, *ai;
    struct timeval tv;
    int fd = -1;

    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) {
        return -1;
    }
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) {
            continue;
        }
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
            break;
        }
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd >= 0) {
        /* short read timeout, so that a pause is noticed while the server is silent */
        tv.tv_sec = 0;
        tv.tv_usec = 200 * 1000;
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    }
    return fd;
}

static int still_current(run_t *run)
{
    int current;

    pthread_mutex_lock(&g_lock);
    current = !run->task->deleted && run->task->generation == run->generation;
    pthread_mutex_unlock(&g_lock);
    return current;
}

/* reads until the end of the headers; returns the header length or -1 */
static int read_headers(run_t *run, int fd, char *buf, int cap, int *filled)
{
    char *end;
    ssize_t n;

    *filled = 0;
    for (;;) {
        if (!still_current(run)) {
            return -1;
        }
        n = recv(fd, buf + *filled, (size_t) (cap - 1 - *filled), 0);
        if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR)) {
            continue;
        }
        if (n <= 0) {
            return -1;
        }
        *filled += (int) n;
        buf[*filled] = '\0';
        end = strstr(buf, "\r\n\r\n");
        if (end != NULL) {
            return (int) (end - buf) + 4;
        }
        if (*filled >= cap - 1) {
            return -1;
        }
    }
}

static long long header_value(const char *headers, const char *name)
{
    const char *p = headers;
    size_t len = strlen(name);

    while ((p = strchr(p, '\n')) != NULL) {
        p++;
        if (strncasecmp(p, name, len) == 0 && p[len] == ':') {
            return atoll(p + len + 1);
        }
    }
    return -1;
}

static void *download_thread(void *arg)
{
    run_t *run = arg;
    task_t *t = run->task;
    char host[256], port[16], request[2048], buf[16384];
    const char *path;
    long long offset, length;
    int fd, header_len, filled, code;
    FILE *out;
    ssize_t n;
    struct timespec start, now;
    char *range_total;

    if (parse_url(t->url, host, sizeof(host), port, sizeof(port), &path) != 0) {
        pthread_mutex_lock(&g_lock);
        t->status = STATUS_ERROR;
        pthread_mutex_unlock(&g_lock);
        call_error(t, ERROR_URL, "unsupported url");
        free(run);
        return NULL;
    }
    fd = open_connection(host, port);
    if (fd < 0) {
        pthread_mutex_lock(&g_lock);
        t->status = STATUS_ERROR;
        pthread_mutex_unlock(&g_lock);
        call_error(t, ERROR_CONNECT, "connect failed");
        free(run);
        return NULL;
    }
    pthread_mutex_lock(&g_lock);
    offset = t->done;
    pthread_mutex_unlock(&g_lock);
    snprintf(request, sizeof(request),
             "GET %s HTTP/1.0\r\nHost: %s:%s\r\nRange: bytes=%lld-\r\nConnection: close\r\n\r\n",
             path, host, port, offset);
    send(fd, request, strlen(request), 0);

    header_len = read_headers(run, fd, buf, sizeof(buf), &filled);
    if (header_len < 0) {
        close(fd);
        if (still_current(run)) {
            pthread_mutex_lock(&g_lock);
            t->status = STATUS_ERROR;
            pthread_mutex_unlock(&g_lock);
            call_error(t, ERROR_NETWORK, "no response");
        }
        free(run);
        return NULL;
    }
    code = 0;
    sscanf(buf, "HTTP/%*s %d", &code);
    if (code != 200 && code != 206) {
        close(fd);
        pthread_mutex_lock(&g_lock);
        t->status = STATUS_ERROR;
        pthread_mutex_unlock(&g_lock);
        snprintf(request, sizeof(request), "http status %d", code);
        call_error(t, ERROR_HTTP, request);
        free(run);
        return NULL;
    }
    buf[header_len - 2] = '\0';
    length = header_value(buf, "Content-Length");
    if (code == 200) {
        offset = 0;
    }
    range_total = strstr(buf, "Content-Range:");
    if (range_total == NULL) {
        range_total = strstr(buf, "content-range:");
    }
    out = fopen(t->path, code == 206 ? "ab" : "wb");
    if (out == NULL) {
        close(fd);
        pthread_mutex_lock(&g_lock);
        t->status = STATUS_ERROR;
        pthread_mutex_unlock(&g_lock);
        call_error(t, ERROR_FILE, "cannot write file");
        free(run);
        return NULL;
    }
    pthread_mutex_lock(&g_lock);
    t->done = offset;
    if (range_total != NULL && strchr(range_total, '/') != NULL) {
        t->total = atoll(strchr(range_total, '/') + 1);
    } else if (length >= 0) {
        t->total = offset + length;
    }
    pthread_mutex_unlock(&g_lock);
    if (filled > header_len) {
        fwrite(buf + header_len, 1, (size_t) (filled - header_len), out);
        pthread_mutex_lock(&g_lock);
        t->done += filled - header_len;
        pthread_mutex_unlock(&g_lock);
    }

    clock_gettime(CLOCK_MONOTONIC, &start);
    for (;;) {
        if (!still_current(run)) {
            break;
        }
        n = recv(fd, buf, sizeof(buf), 0);
        if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR)) {
            continue;
        }
        if (n <= 0) {
            break;
        }
        fwrite(buf, 1, (size_t) n, out);
        fflush(out);
        clock_gettime(CLOCK_MONOTONIC, &now);
        pthread_mutex_lock(&g_lock);
        t->done += n;
        {
            double secs = (double) (now.tv_sec - start.tv_sec) + (now.tv_nsec - start.tv_nsec) / 1e9;
            if (secs > 0) {
                t->speed = (int) ((t->done - offset) / secs);
            }
        }
        pthread_mutex_unlock(&g_lock);
        if (g_max_rate_kbps > 0) {
            usleep((useconds_t) ((n * 1000000LL) / (g_max_rate_kbps * 1024LL)));
        }
    }
    fclose(out);
    close(fd);

    if (still_current(run)) {
        pthread_mutex_lock(&g_lock);
        if (t->total < 0 || t->done >= t->total) {
            t->total = t->done;
            t->status = STATUS_DOWNLOAD_FINISHED;
            t->speed = 0;
            pthread_mutex_unlock(&g_lock);
            call_complete(t);
        } else {
            t->status = STATUS_ERROR;
            pthread_mutex_unlock(&g_lock);
            call_error(t, ERROR_NETWORK, "connection closed early");
        }
    }
    free(run);
    return NULL;
}

/* starts a run of t; g_lock must be held */
static void start_run(task_t *t)
{
    pthread_t thread;
    run_t *run = malloc(sizeof(run_t));

    t->generation++;
    t->status = STATUS_DOWNLOADING;
    run->task = t;
    run->generation = t->generation;
    pthread_create(&thread, NULL, download_thread, run);
    pthread_detach(thread);
}

/* Creates the folder and its parents, as the engine keeps its files in the folder it is given. */
static void make_dirs(const char *dir)
{
    char *path = strdup(dir);
    char *p;

    for (p = path + 1; *p != '\0'; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(path, 0700);
            *p = '/';
        }
    }
    mkdir(path, 0700);
    free(path);
}

static jboolean create(JNIEnv *env, jstring jref, jstring jurl, const char *dir)
{
    char *ref = dup_jstring(env, jref);
    char *url = dup_jstring(env, jurl);
    unsigned long hash = 5381;
    const char *c;
    task_t *t;
    size_t len;

    if (ref == NULL) {
        free(url);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&g_lock);
    if (find_task(ref) != NULL) {
        pthread_mutex_unlock(&g_lock);
        free(ref);
        free(url);
        return JNI_FALSE;
    }
    t = calloc(1, sizeof(task_t));
    t->ref = ref;
    if (url != NULL && strncmp(url, "http://", 7) == 0) {
        t->url = url;
    } else {
        free(url);
        t->url = strdup(ref);
    }
    for (c = ref; *c != '\0'; c++) {
        hash = hash * 33 + (unsigned char) *c;
    }
    if (dir == NULL) {
        dir = ".";
    }
    make_dirs(dir);
    len = strlen(dir) + 32;
    t->path = malloc(len);
    snprintf(t->path, len, "%s/%lx", dir, hash);
    t->total = -1;
    t->status = STATUS_CREATED;
    t->next = g_tasks;
    g_tasks = t;
    start_run(t);
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

static jobject to_info(JNIEnv *env, task_t *t)
{
    jclass cls = (*env)->FindClass(env, "com/dravilix/download/core/jni/DownloadTaskInfo");
    jobject info = (*env)->AllocObject(env, cls);

    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, t->path));
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "refUrl", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, t->ref));
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "totalSize", "J"), t->total < 0 ? 0 : t->total);
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "downloadSize", "J"), t->done);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "speed", "I"), t->speed);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "status", "I"), t->status);
    return info;
}

static void remove_task(task_t *t, int delete_file)
{
    task_t **p;

    for (p = &g_tasks; *p != NULL; p = &(*p)->next) {
        if (*p == t) {
            *p = t->next;
            break;
        }
    }
    /* a thread of this task may still be running: it sees the flag and stops; the record stays */
    t->deleted = 1;
    if (delete_file) {
        unlink(t->path);
    }
}

/* ---- JNI entry points ---- */

JNIEXPORT void JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeDoInit(JNIEnv *env, jclass clazz, jstring path)
{
    pthread_mutex_lock(&g_lock);
    if (g_wrapper == NULL) {
        g_wrapper = (*env)->NewGlobalRef(env, clazz);
    }
    free(g_dir);
    g_dir = dup_jstring(env, path);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeUnInit(JNIEnv *env, jclass clazz)
{
    task_t *t;

    (void) env;
    (void) clazz;
    pthread_mutex_lock(&g_lock);
    for (t = g_tasks; t != NULL; t = t->next) {
        t->generation++;
        t->deleted = 1;
    }
    g_tasks = NULL;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jboolean JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeCreateTask(JNIEnv *env, jclass clazz, jstring ref,
                                                                      jstring url)
{
    (void) clazz;
    return create(env, ref, url, g_dir);
}

JNIEXPORT jboolean JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeCreateMergeTask(JNIEnv *env, jclass clazz, jstring ref,
                                                                           jstring url, jstring local)
{
    char *dir = dup_jstring(env, local);
    jboolean result;

    (void) clazz;
    result = create(env, ref, url, dir != NULL ? dir : g_dir);
    free(dir);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativePauseTask(JNIEnv *env, jclass clazz, jstring jref)
{
    char *ref = dup_jstring(env, jref);
    task_t *t;
    jboolean result = JNI_FALSE;

    (void) clazz;
    pthread_mutex_lock(&g_lock);
    t = ref != NULL ? find_task(ref) : NULL;
    if (t != NULL && (t->status == STATUS_DOWNLOADING || t->status == STATUS_CREATED || t->status == STATUS_PAUSED)) {
        t->generation++;
        t->status = STATUS_PAUSED;
        t->speed = 0;
        result = JNI_TRUE;
    }
    pthread_mutex_unlock(&g_lock);
    free(ref);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeResumeTask(JNIEnv *env, jclass clazz, jstring jref)
{
    char *ref = dup_jstring(env, jref);
    task_t *t;
    jboolean result = JNI_FALSE;

    (void) clazz;
    pthread_mutex_lock(&g_lock);
    t = ref != NULL ? find_task(ref) : NULL;
    if (t != NULL) {
        if (t->status == STATUS_PAUSED || t->status == STATUS_ERROR) {
            start_run(t);
        }
        result = JNI_TRUE;
    }
    pthread_mutex_unlock(&g_lock);
    free(ref);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeDeleteTask(JNIEnv *env, jclass clazz, jstring jref,
                                                                      jboolean delete_file)
{
    char *ref = dup_jstring(env, jref);
    task_t *t;

    (void) clazz;
    pthread_mutex_lock(&g_lock);
    t = ref != NULL ? find_task(ref) : NULL;
    if (t != NULL) {
        remove_task(t, delete_file);
    }
    pthread_mutex_unlock(&g_lock);
    free(ref);
    return t != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeQueryTaskInfors(JNIEnv *env, jclass clazz, jobject list)
{
    jclass list_class = (*env)->GetObjectClass(env, list);
    jmethodID add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
    task_t *t;

    (void) clazz;
    pthread_mutex_lock(&g_lock);
    for (t = g_tasks; t != NULL; t = t->next) {
        (*env)->CallBooleanMethod(env, list, add, to_info(env, t));
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jobject JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeQueryTaskInforByRef(JNIEnv *env, jclass clazz,
                                                                               jstring jref)
{
    char *ref = dup_jstring(env, jref);
    task_t *t;
    jobject info = NULL;

    (void) clazz;
    pthread_mutex_lock(&g_lock);
    t = ref != NULL ? find_task(ref) : NULL;
    if (t != NULL) {
        info = to_info(env, t);
    }
    pthread_mutex_unlock(&g_lock);
    free(ref);
    return info;
}

JNIEXPORT void JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeSetMaxRate(JNIEnv *env, jclass clazz, jint rate)
{
    (void) env;
    (void) clazz;
    g_max_rate_kbps = rate;
}

JNIEXPORT void JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativePauseAll(JNIEnv *env, jclass clazz)
{
    task_t *t;

    (void) env;
    (void) clazz;
    pthread_mutex_lock(&g_lock);
    for (t = g_tasks; t != NULL; t = t->next) {
        if (t->status == STATUS_DOWNLOADING || t->status == STATUS_CREATED) {
            t->generation++;
            t->status = STATUS_PAUSED;
            t->speed = 0;
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeResumeAll(JNIEnv *env, jclass clazz)
{
    task_t *t;

    (void) env;
    (void) clazz;
    pthread_mutex_lock(&g_lock);
    for (t = g_tasks; t != NULL; t = t->next) {
        if (t->status == STATUS_PAUSED) {
            start_run(t);
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeDeleteAll(JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
    pthread_mutex_lock(&g_lock);
    while (g_tasks != NULL) {
        remove_task(g_tasks, 1);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jstring JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeGetDownloadVer(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return (*env)->NewStringUTF(env, "1.0.0");
}

JNIEXPORT jint JNICALL
Java_com_dravilix_download_core_jni_DownloadJniWrapper_nativeGetHttpVer(JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
    return 0x01000000;
}
