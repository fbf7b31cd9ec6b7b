/*
 * Plain stand-in for the native game engine `game-launcher` (libgame-launcher.so): it has no game
 * in it. It exports one JNI function for each external fun of
 * com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.CallNative, and each function only
 * records its call as one line
 *     <Object>.<fun>(arg1, arg2, ...)
 * (strings as text, numbers as numbers, other objects by their toString(), arrays as [a, b]) on
 * standard output and, when the environment variable GAME_LAUNCHER_LOG names a file, appended to
 * that file (opened and closed for each line, so it can be read at any time).
 * Other.shoudSendRevData answers false.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    FILE *out;
    char *text;
    size_t size;
    int args;
} Record;

static pthread_mutex_t write_lock = PTHREAD_MUTEX_INITIALIZER;

static void record_begin(Record *r, const char *name)
{
    r->text = NULL;
    r->size = 0;
    r->args = 0;
    r->out = open_memstream(&r->text, &r->size);
    fprintf(r->out, "%s(", name);
}

static void record_separator(Record *r)
{
    if (r->args++ > 0)
        fputs(", ", r->out);
}

static void append_string(JNIEnv *env, FILE *out, jstring value)
{
    if (value == NULL) {
        fputs("null", out);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL) {
        (*env)->ExceptionClear(env);
        fputs("?", out);
        return;
    }
    fputs(chars, out);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void append_object(JNIEnv *env, FILE *out, jobject value)
{
    if (value == NULL) {
        fputs("null", out);
        return;
    }
    jclass object_class = (*env)->FindClass(env, "java/lang/Object");
    jmethodID to_string = (*env)->GetMethodID(env, object_class, "toString", "()Ljava/lang/String;");
    jstring text = (jstring)(*env)->CallObjectMethod(env, value, to_string);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        fputs("?", out);
    } else {
        append_string(env, out, text);
    }
    if (text != NULL)
        (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, object_class);
}

static void record_int(Record *r, jint value)
{
    record_separator(r);
    fprintf(r->out, "%d", (int)value);
}

static void record_long(Record *r, jlong value)
{
    record_separator(r);
    fprintf(r->out, "%lld", (long long)value);
}

static void record_string(JNIEnv *env, Record *r, jstring value)
{
    record_separator(r);
    append_string(env, r->out, value);
}

static void record_object(JNIEnv *env, Record *r, jobject value)
{
    record_separator(r);
    append_object(env, r->out, value);
}

static void record_string_array(JNIEnv *env, Record *r, jobjectArray values)
{
    record_separator(r);
    if (values == NULL) {
        fputs("null", r->out);
        return;
    }
    jsize count = (*env)->GetArrayLength(env, values);
    fputs("[", r->out);
    for (jsize i = 0; i < count; i++) {
        if (i > 0)
            fputs(", ", r->out);
        jstring item = (jstring)(*env)->GetObjectArrayElement(env, values, i);
        append_string(env, r->out, item);
        if (item != NULL)
            (*env)->DeleteLocalRef(env, item);
    }
    fputs("]", r->out);
}

static void record_end(Record *r)
{
    fputs(")", r->out);
    fclose(r->out);

    pthread_mutex_lock(&write_lock);
    printf("%s\n", r->text);
    fflush(stdout);
    const char *log_path = getenv("GAME_LAUNCHER_LOG");
    if (log_path != NULL && log_path[0] != '\0') {
        FILE *log = fopen(log_path, "a");
        if (log != NULL) {
            fprintf(log, "%s\n", r->text);
            fclose(log);
        }
    }
    pthread_mutex_unlock(&write_lock);
    free(r->text);
}

static void record_no_args(const char *name)
{
    Record r;
    record_begin(&r, name);
    record_end(&r);
}

/* ---- AppLifecycle ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AppLifecycle_onCreate(
    JNIEnv *env, jobject self, jstring packageName, jstring versionCode, jstring versionName,
    jstring internalDataDir, jstring obbDir, jstring externalDataDir, jobject assetManager,
    jint width, jint height)
{
    Record r;
    record_begin(&r, "AppLifecycle.onCreate");
    record_string(env, &r, packageName);
    record_string(env, &r, versionCode);
    record_string(env, &r, versionName);
    record_string(env, &r, internalDataDir);
    record_string(env, &r, obbDir);
    record_string(env, &r, externalDataDir);
    record_object(env, &r, assetManager);
    record_int(&r, width);
    record_int(&r, height);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AppLifecycle_onDestroy(
    JNIEnv *env, jobject self)
{
    record_no_args("AppLifecycle.onDestroy");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AppLifecycle_onStart(
    JNIEnv *env, jobject self)
{
    record_no_args("AppLifecycle.onStart");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AppLifecycle_onResume(
    JNIEnv *env, jobject self)
{
    record_no_args("AppLifecycle.onResume");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AppLifecycle_onPause(
    JNIEnv *env, jobject self)
{
    record_no_args("AppLifecycle.onPause");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AppLifecycle_onStop(
    JNIEnv *env, jobject self)
{
    record_no_args("AppLifecycle.onStop");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AppLifecycle_onConfigurationChanged(
    JNIEnv *env, jobject self, jobject config)
{
    Record r;
    record_begin(&r, "AppLifecycle.onConfigurationChanged");
    record_object(env, &r, config);
    record_end(&r);
}

/* ---- ActivityLifecycle ---- */

static void record_activity(JNIEnv *env, const char *name, jobject activity)
{
    Record r;
    record_begin(&r, name);
    record_object(env, &r, activity);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024ActivityLifecycle_onCreate(
    JNIEnv *env, jobject self, jobject activity)
{
    record_activity(env, "ActivityLifecycle.onCreate", activity);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024ActivityLifecycle_onDestroy(
    JNIEnv *env, jobject self, jobject activity)
{
    record_activity(env, "ActivityLifecycle.onDestroy", activity);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024ActivityLifecycle_onStart(
    JNIEnv *env, jobject self, jobject activity)
{
    record_activity(env, "ActivityLifecycle.onStart", activity);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024ActivityLifecycle_onResume(
    JNIEnv *env, jobject self, jobject activity)
{
    record_activity(env, "ActivityLifecycle.onResume", activity);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024ActivityLifecycle_onPause(
    JNIEnv *env, jobject self, jobject activity)
{
    record_activity(env, "ActivityLifecycle.onPause", activity);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024ActivityLifecycle_onStop(
    JNIEnv *env, jobject self, jobject activity)
{
    record_activity(env, "ActivityLifecycle.onStop", activity);
}

/* ---- SurfaceLifecycle ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024SurfaceLifecycle_onCreated(
    JNIEnv *env, jobject self, jobject surface)
{
    Record r;
    record_begin(&r, "SurfaceLifecycle.onCreated");
    record_object(env, &r, surface);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024SurfaceLifecycle_onDestroyed(
    JNIEnv *env, jobject self, jobject surface)
{
    Record r;
    record_begin(&r, "SurfaceLifecycle.onDestroyed");
    record_object(env, &r, surface);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024SurfaceLifecycle_onChanged(
    JNIEnv *env, jobject self, jobject surface, jint format, jint width, jint height)
{
    Record r;
    record_begin(&r, "SurfaceLifecycle.onChanged");
    record_object(env, &r, surface);
    record_int(&r, format);
    record_int(&r, width);
    record_int(&r, height);
    record_end(&r);
}

/* ---- Input ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Input_onTouchEvent__IIIIII(
    JNIEnv *env, jobject self, jint id, jint action, jint start_x, jint start_y, jint x, jint y)
{
    Record r;
    record_begin(&r, "Input.onTouchEvent");
    record_int(&r, id);
    record_int(&r, action);
    record_int(&r, start_x);
    record_int(&r, start_y);
    record_int(&r, x);
    record_int(&r, y);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Input_onTouchEvent__IIII(
    JNIEnv *env, jobject self, jint id, jint action, jint x, jint y)
{
    Record r;
    record_begin(&r, "Input.onTouchEvent");
    record_int(&r, id);
    record_int(&r, action);
    record_int(&r, x);
    record_int(&r, y);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Input_onMultitouchEvent(
    JNIEnv *env, jobject self,
    jint point0_start_x, jint point0_start_y, jint point0_pos_x, jint point0_pos_y,
    jint point1_start_x, jint point1_start_y, jint point1_pos_x, jint point1_pos_y)
{
    Record r;
    record_begin(&r, "Input.onMultitouchEvent");
    record_int(&r, point0_start_x);
    record_int(&r, point0_start_y);
    record_int(&r, point0_pos_x);
    record_int(&r, point0_pos_y);
    record_int(&r, point1_start_x);
    record_int(&r, point1_start_y);
    record_int(&r, point1_pos_x);
    record_int(&r, point1_pos_y);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Input_onKeyEvent(
    JNIEnv *env, jobject self, jint action, jint uniKeyCode, jint keyCode)
{
    Record r;
    record_begin(&r, "Input.onKeyEvent");
    record_int(&r, action);
    record_int(&r, uniKeyCode);
    record_int(&r, keyCode);
    record_end(&r);
}

/* ---- Message ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Message_send__I(
    JNIEnv *env, jobject self, jint id)
{
    Record r;
    record_begin(&r, "Message.send");
    record_int(&r, id);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Message_send__ILjava_lang_String_2(
    JNIEnv *env, jobject self, jint id, jstring srArg1)
{
    Record r;
    record_begin(&r, "Message.send");
    record_int(&r, id);
    record_string(env, &r, srArg1);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Message_send__ILjava_lang_String_2Ljava_lang_String_2(
    JNIEnv *env, jobject self, jint id, jstring srArg1, jstring srArg2)
{
    Record r;
    record_begin(&r, "Message.send");
    record_int(&r, id);
    record_string(env, &r, srArg1);
    record_string(env, &r, srArg2);
    record_end(&r);
}

/* ---- NetworkConnection ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024NetworkConnection_onAvailable(
    JNIEnv *env, jobject self)
{
    record_no_args("NetworkConnection.onAvailable");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024NetworkConnection_onLost(
    JNIEnv *env, jobject self)
{
    record_no_args("NetworkConnection.onLost");
}

/* ---- GameUnlock ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024GameUnlock_onSuccess(
    JNIEnv *env, jobject self)
{
    record_no_args("GameUnlock.onSuccess");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024GameUnlock_onFailure(
    JNIEnv *env, jobject self)
{
    record_no_args("GameUnlock.onFailure");
}

/* ---- Billing ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Billing_onInitilizationComplete(
    JNIEnv *env, jobject self)
{
    record_no_args("Billing.onInitilizationComplete");
}

/* ---- AssetsDownload ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AssetsDownload_started(
    JNIEnv *env, jobject self)
{
    record_no_args("AssetsDownload.started");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AssetsDownload_completedOne(
    JNIEnv *env, jobject self)
{
    record_no_args("AssetsDownload.completedOne");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024AssetsDownload_completedAll(
    JNIEnv *env, jobject self)
{
    record_no_args("AssetsDownload.completedAll");
}

/* ---- Sound ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Sound_mute(
    JNIEnv *env, jobject self)
{
    record_no_args("Sound.mute");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Sound_unmute(
    JNIEnv *env, jobject self)
{
    record_no_args("Sound.unmute");
}

/* ---- Permission ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Permission_showUI(
    JNIEnv *env, jobject self)
{
    record_no_args("Permission.showUI");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Permission_onGranded(
    JNIEnv *env, jobject self)
{
    record_no_args("Permission.onGranded");
}

/* ---- Other ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Other_onFirebaseConfigFetchResult(
    JNIEnv *env, jobject self, jint nResult, jobjectArray keys, jobjectArray values)
{
    Record r;
    record_begin(&r, "Other.onFirebaseConfigFetchResult");
    record_int(&r, nResult);
    record_string_array(env, &r, keys);
    record_string_array(env, &r, values);
    record_end(&r);
}

JNIEXPORT jboolean JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024Other_shoudSendRevData(
    JNIEnv *env, jobject self)
{
    record_no_args("Other.shoudSendRevData");
    return JNI_FALSE;
}

/* ---- PurchaseItemResult ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024PurchaseItemResult_onSuccess(
    JNIEnv *env, jobject self, jstring sku)
{
    Record r;
    record_begin(&r, "PurchaseItemResult.onSuccess");
    record_string(env, &r, sku);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024PurchaseItemResult_onFailure(
    JNIEnv *env, jobject self)
{
    record_no_args("PurchaseItemResult.onFailure");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024PurchaseItemResult_onRestore(
    JNIEnv *env, jobject self, jstring sku)
{
    Record r;
    record_begin(&r, "PurchaseItemResult.onRestore");
    record_string(env, &r, sku);
    record_end(&r);
}

/* ---- ServerHelper ---- */

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024ServerHelper_onRequestComplete(
    JNIEnv *env, jobject self, jlong callbackAddr, jstring response)
{
    Record r;
    record_begin(&r, "ServerHelper.onRequestComplete");
    record_long(&r, callbackAddr);
    record_string(env, &r, response);
    record_end(&r);
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_nativeProxies_fromJavaToNative_CallNative_00024ServerHelper_onRequestError(
    JNIEnv *env, jobject self, jlong callbackAddr, jstring localizedMessage)
{
    Record r;
    record_begin(&r, "ServerHelper.onRequestError");
    record_long(&r, callbackAddr);
    record_string(env, &r, localizedMessage);
    record_end(&r);
}
