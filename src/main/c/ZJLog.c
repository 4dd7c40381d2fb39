/*
 * libZJLog: the native log switch of the media player (com.rallalia.zjlog.ZJLogJni).
 * OpenLog turns native log output on or off; native code writes through ZJLogPrint, which
 * prints only while the switch is on.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static volatile int g_log_open = 0;

int ZJLogIsOpen(void) {
    return g_log_open;
}

void ZJLogPrint(const char *fmt, ...) {
    if (!g_log_open) {
        return;
    }
    va_list args;
    va_start(args, fmt);
    fputs("ZJLog native: ", stderr);
    vfprintf(stderr, fmt, args);
    fputc('\n', stderr);
    va_end(args);
}

JNIEXPORT void JNICALL Java_com_rallalia_zjlog_ZJLogJni_OpenLog(JNIEnv *env, jclass cls, jboolean enable) {
    if (enable) {
        g_log_open = 1;
        ZJLogPrint("log on");
    } else {
        ZJLogPrint("log off");
        g_log_open = 0;
    }
}
