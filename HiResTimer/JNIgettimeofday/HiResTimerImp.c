/*
 * HiResTimerImp.c
 *
 * Native part of the HiResTimer classes: linuxMicroTime (long [] timeval)
 * fills timeval[0] with the seconds and timeval[1] with the microseconds
 * given by gettimeofday.
 * The Maven build compiles it into libHiResTimerImp.so in this folder,
 * where HiResTimer loads it from (user.dir)/HiResTimer/JNIgettimeofday/.
 */
#include <jni.h>
#include <sys/time.h>

static void linuxMicroTime (JNIEnv *env, jlongArray timeval)
{
    struct timeval tv;
    jlong value [2];

    gettimeofday (&tv, NULL);
    value [0] = (jlong) tv.tv_sec;
    value [1] = (jlong) tv.tv_usec;
    (*env)->SetLongArrayRegion (env, timeval, 0, 2, value);
}

JNIEXPORT void JNICALL Java_HiResTimer_linuxMicroTime (JNIEnv *env, jobject obj, jlongArray timeval)
{
    linuxMicroTime (env, timeval);
}

JNIEXPORT void JNICALL Java_alvalio_HiResTimer_linuxMicroTime (JNIEnv *env, jobject obj, jlongArray timeval)
{
    linuxMicroTime (env, timeval);
}

JNIEXPORT void JNICALL Java_alvalio_HiResTimer2_linuxMicroTime (JNIEnv *env, jobject obj, jlongArray timeval)
{
    linuxMicroTime (env, timeval);
}

JNIEXPORT void JNICALL Java_alvalio_HiResTimer3_linuxMicroTime (JNIEnv *env, jobject obj, jlongArray timeval)
{
    linuxMicroTime (env, timeval);
}
