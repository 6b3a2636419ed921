/* Stand-in for the app's native library, whose signing key cannot be had here: ptvStr() returns the
 * value of the environment variable PTV_SIGNING_KEY, or "" when it is unset. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_obdavel_perktv_tab_utils_WebService_ptvStr(JNIEnv *env, jclass cls)
{
    const char *key = getenv("PTV_SIGNING_KEY");
    return (*env)->NewStringUTF(env, key ? key : "");
}
