/*
 * ibmtslink.c
 *
 * Stand-in for the native timing library libibmtslink, which is not in the
 * repository and can't be had. It holds only the seven natives that
 * com.ibm.ibmts.ibmtslink declares:
 *   calcTimeStampLink (int [] sec, int [] usec) the time stamp calculated from
 *       the base info and the monotonic counter; returns IBMTS_SUCCESS (0)
 *   getBaseInfoLink (long [] ls) ls[0] counter frequency (ticks per second),
 *       ls[1] counter, ls[2] seconds and ls[3] microseconds (gettimeofday)
 *       of the base
 *   setBaseInfoLink () captures the base again
 *   getProcessID (), getThreadID () the process and thread ids
 *   getVersionLink () the version number of this library
 *   getEpochMicrosecondsLink (long [] microseconds) microseconds since
 *       1/1/1970 (gettimeofday)
 * The counter is clock_gettime (CLOCK_MONOTONIC) in nanoseconds.
 * The Maven build compiles it into libibmtslink.so in this folder, where
 * ./run points java.library.path.
 */
#include <jni.h>
#include <sys/time.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>

#define IBMTS_SUCCESS 0
#define VERSION 1
#define FREQUENCY 1000000000LL

static jlong baseCounter, baseSeconds, baseMicroseconds;

static jlong counter (void)
{
    struct timespec ts;

    clock_gettime (CLOCK_MONOTONIC, &ts);
    return (jlong) ts.tv_sec * FREQUENCY + ts.tv_nsec;
}

static void setBaseInfo (void)
{
    struct timeval tv;

    gettimeofday (&tv, NULL);
    baseCounter = counter ();
    baseSeconds = tv.tv_sec;
    baseMicroseconds = tv.tv_usec;
}

JNIEXPORT jint JNICALL JNI_OnLoad (JavaVM *vm, void *reserved)
{
    setBaseInfo ();
    return JNI_VERSION_1_2;
}

JNIEXPORT jint JNICALL Java_com_ibm_ibmts_ibmtslink_calcTimeStampLink (JNIEnv *env, jclass cls, jintArray sec, jintArray usec)
{
    jlong microseconds = baseSeconds * 1000000 + baseMicroseconds + (counter () - baseCounter) / 1000;
    jint value;

    value = (jint) (microseconds / 1000000);
    (*env)->SetIntArrayRegion (env, sec, 0, 1, &value);
    value = (jint) (microseconds % 1000000);
    (*env)->SetIntArrayRegion (env, usec, 0, 1, &value);
    return IBMTS_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_ibm_ibmts_ibmtslink_getBaseInfoLink (JNIEnv *env, jclass cls, jlongArray ls)
{
    jlong value [4];

    value [0] = FREQUENCY;
    value [1] = baseCounter;
    value [2] = baseSeconds;
    value [3] = baseMicroseconds;
    (*env)->SetLongArrayRegion (env, ls, 0, 4, value);
    return IBMTS_SUCCESS;
}

JNIEXPORT void JNICALL Java_com_ibm_ibmts_ibmtslink_setBaseInfoLink (JNIEnv *env, jclass cls)
{
    setBaseInfo ();
}

JNIEXPORT jint JNICALL Java_com_ibm_ibmts_ibmtslink_getProcessID (JNIEnv *env, jclass cls)
{
    return (jint) getpid ();
}

JNIEXPORT jint JNICALL Java_com_ibm_ibmts_ibmtslink_getThreadID (JNIEnv *env, jclass cls)
{
    return (jint) syscall (SYS_gettid);
}

JNIEXPORT jlong JNICALL Java_com_ibm_ibmts_ibmtslink_getVersionLink (JNIEnv *env, jclass cls)
{
    return VERSION;
}

JNIEXPORT jint JNICALL Java_com_ibm_ibmts_ibmtslink_getEpochMicrosecondsLink (JNIEnv *env, jclass cls, jlongArray microseconds)
{
    struct timeval tv;
    jlong value;

    gettimeofday (&tv, NULL);
    value = (jlong) tv.tv_sec * 1000000 + tv.tv_usec;
    (*env)->SetLongArrayRegion (env, microseconds, 0, 1, &value);
    return IBMTS_SUCCESS;
}
