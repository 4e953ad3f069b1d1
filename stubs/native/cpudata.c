/*
 * Replacement for the native library behind com.welveno.android.sysinfo.CpuDataNativeProvider
 * (none ships with the project): answers from /proc/cpuinfo and cpu0's caches in
 * /sys/devices/system/cpu/cpu0/cache. Built by the Maven build with the machine's gcc into
 * target/native/libcpudata.so; the caller loads it (System.load or System.loadLibrary("cpudata")).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The value of the first "key : value" line of /proc/cpuinfo, or 0. */
static int cpuinfo_value(const char *key, char *out, size_t len) {
    FILE *f = fopen("/proc/cpuinfo", "r");
    char line[1024];
    int found = 0;
    if (!f) return 0;
    while (!found && fgets(line, sizeof line, f)) {
        char *colon = strchr(line, ':');
        if (!colon || strncmp(line, key, strlen(key)) != 0) continue;
        char *v = colon + 1;
        while (*v == ' ' || *v == '\t') v++;
        v[strcspn(v, "\n")] = 0;
        snprintf(out, len, "%s", v);
        found = 1;
    }
    fclose(f);
    return found;
}

static int read_line(const char *path, char *out, size_t len) {
    FILE *f = fopen(path, "r");
    if (!f) return 0;
    int ok = fgets(out, (int) len, f) != NULL;
    fclose(f);
    out[strcspn(out, "\n")] = 0;
    return ok;
}

/* Sizes in bytes of cpu0's caches of this level (and type, when given), or null when none. */
static jintArray caches(JNIEnv *env, int level, const char *type) {
    jint sizes[16];
    int count = 0;
    for (int i = 0; i < 16 && count < 16; i++) {
        char path[128], value[64];
        snprintf(path, sizeof path, "/sys/devices/system/cpu/cpu0/cache/index%d/level", i);
        if (!read_line(path, value, sizeof value)) break;
        if (atoi(value) != level) continue;
        snprintf(path, sizeof path, "/sys/devices/system/cpu/cpu0/cache/index%d/type", i);
        if (type && (!read_line(path, value, sizeof value) || strcmp(value, type) != 0)) continue;
        snprintf(path, sizeof path, "/sys/devices/system/cpu/cpu0/cache/index%d/size", i);
        if (!read_line(path, value, sizeof value)) continue;
        long size = atol(value);
        char unit = value[strspn(value, "0123456789")];
        if (unit == 'K') size *= 1024;
        if (unit == 'M') size *= 1024 * 1024;
        sizes[count++] = (jint) size;
    }
    if (count == 0) return NULL;
    jintArray array = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, array, 0, count, sizes);
    return array;
}

#define FN(name) Java_com_welveno_android_sysinfo_CpuDataNativeProvider_##name

JNIEXPORT void JNICALL FN(initLibrary)(JNIEnv *env, jobject self) {
}

JNIEXPORT jstring JNICALL FN(getCpuName)(JNIEnv *env, jobject self) {
    char name[256], implementer[64], part[64];
    if (!cpuinfo_value("model name", name, sizeof name) && !cpuinfo_value("Hardware", name, sizeof name)) {
        if (cpuinfo_value("CPU implementer", implementer, sizeof implementer)
                && cpuinfo_value("CPU part", part, sizeof part)) {
            snprintf(name, sizeof name, "implementer %s part %s", implementer, part);
        } else {
            snprintf(name, sizeof name, "unknown");
        }
    }
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jintArray JNICALL FN(getL1dCaches)(JNIEnv *env, jobject self) { return caches(env, 1, "Data"); }

JNIEXPORT jintArray JNICALL FN(getL1iCaches)(JNIEnv *env, jobject self) { return caches(env, 1, "Instruction"); }

JNIEXPORT jintArray JNICALL FN(getL2Caches)(JNIEnv *env, jobject self) { return caches(env, 2, NULL); }

JNIEXPORT jintArray JNICALL FN(getL3Caches)(JNIEnv *env, jobject self) { return caches(env, 3, NULL); }

JNIEXPORT jintArray JNICALL FN(getL4Caches)(JNIEnv *env, jobject self) { return caches(env, 4, NULL); }

JNIEXPORT jboolean JNICALL FN(hasArmNeon)(JNIEnv *env, jobject self) {
#if defined(__aarch64__) || defined(__arm__)
    char features[1024];
    if (!cpuinfo_value("Features", features, sizeof features)) return JNI_FALSE;
    char padded[1030];
    snprintf(padded, sizeof padded, " %s ", features);
    return strstr(padded, " neon ") || strstr(padded, " asimd ") ? JNI_TRUE : JNI_FALSE;
#else
    return JNI_FALSE;
#endif
}
