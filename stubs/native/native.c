/*
 * Stand-in for the JNI library "native" of com.quanerio.grammar.util.NativeUtils (the operating
 * system's document associations, temporary files and file copy). Built by the
 * Maven build into target/native/libnative.so; the server finds it with
 * -Djava.library.path=<that folder>.
 * GetApplicationPath looks the document's extension up in the small table below; the programs it
 * names are relative to the working directory (work/apps/...).
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

static const char *apps[][2] = {
    { "txt", "apps/editor" },
    { "rtf", "apps/editor" },
    { "doc", "apps/editor" },
};

JNIEXPORT jstring JNICALL
Java_com_quanerio_grammar_util_NativeUtils_GetApplicationPath(JNIEnv *env, jobject self, jstring doc)
{
    const char *path = (*env)->GetStringUTFChars(env, doc, NULL);
    const char *dot = strrchr(path, '.');
    const char *app = NULL;
    size_t i;
    char buf[4096];
    for (i = 0; dot != NULL && app == NULL && i < sizeof(apps) / sizeof(apps[0]); i++)
        if (strcasecmp(dot + 1, apps[i][0]) == 0)
            app = apps[i][1];
    (*env)->ReleaseStringUTFChars(env, doc, path);
    if (app == NULL || getcwd(buf, sizeof(buf) - strlen(app) - 2) == NULL)
        return NULL;
    strcat(buf, "/");
    strcat(buf, app);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL
Java_com_quanerio_grammar_util_NativeUtils_GetTemporaryFileName(JNIEnv *env, jobject self)
{
    const char *dir = getenv("TMPDIR");
    char buf[4096];
    int fd;
    snprintf(buf, sizeof(buf), "%s/ngtXXXXXX", dir != NULL ? dir : "/tmp");
    fd = mkstemp(buf);
    if (fd < 0)
        return NULL;
    close(fd);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jboolean JNICALL
Java_com_quanerio_grammar_util_NativeUtils_CopyFile(JNIEnv *env, jobject self, jstring src,
                                                     jstring dst, jboolean failIfExists)
{
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
    int in = open(s, O_RDONLY);
    int out = open(d, O_WRONLY | O_CREAT | O_TRUNC | (failIfExists ? O_EXCL : 0), 0644);
    jboolean ok = in >= 0 && out >= 0;
    char buf[65536];
    ssize_t n;
    while (ok && (n = read(in, buf, sizeof(buf))) > 0)
        ok = write(out, buf, n) == n;
    if (in >= 0) close(in);
    if (out >= 0 && close(out) != 0) ok = JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, src, s);
    (*env)->ReleaseStringUTFChars(env, dst, d);
    return ok;
}
