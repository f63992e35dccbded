/*
 * Stand-in for the app's native library "tools" (libtools.so), which hands out the secret
 * strings of com.dravilix.topvideo.utils.CryptUtil by numeric code.
 * Here the value for code N is the environment variable TOOLS_<N> of the run, or null when it is
 * not set; no value is built into the library.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_dravilix_topvideo_utils_CryptUtil_getNativeString(JNIEnv *env, jclass clazz, jobject context, jint code)
{
    char name[32];
    const char *value;

    (void) clazz;
    (void) context;
    snprintf(name, sizeof(name), "TOOLS_%d", (int) code);
    value = getenv(name);
    if (value == NULL) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, value);
}
