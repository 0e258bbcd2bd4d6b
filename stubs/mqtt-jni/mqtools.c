/*
 * Stand-in for the MQTT native library that info.emm.messenger.VYService declares (libmqtools):
 * a small JNI library over Debian's libmosquitto (package libmosquitto-dev), built by the Maven
 * build with gcc. One session per process, as VYService expects: the binder's disconnect and
 * destroy reach it through another VYService instance. Callbacks go to the VYService on which
 * mqnew was called: onConnect, onDisConnect, onMessageArrival, onPublish, onLog.
 */
#include <jni.h>
#include <mosquitto.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

static JavaVM *jvm;
static jobject target;
static struct mosquitto *mosq;
static int threaded;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

static char *cstr(JNIEnv *env, jcharArray a) {
    jsize n = (*env)->GetArrayLength(env, a);
    jchar *c = (*env)->GetCharArrayElements(env, a, NULL);
    jstring s = (*env)->NewString(env, c, n);
    (*env)->ReleaseCharArrayElements(env, a, c, JNI_ABORT);
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    (*env)->DeleteLocalRef(env, s);
    return r;
}

/* The libmosquitto thread is attached to the JVM for each callback and detached after it. */
static JNIEnv *attach(int *attached) {
    JNIEnv *env = NULL;
    *attached = 0;
    if ((*jvm)->GetEnv(jvm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL) != JNI_OK) return NULL;
        *attached = 1;
    }
    return env;
}

static void call(JNIEnv *env, const char *name, const char *sig, ...) {
    va_list args;
    jclass cls = (*env)->GetObjectClass(env, target);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (m != NULL) {
        va_start(args, sig);
        (*env)->CallVoidMethodV(env, target, m, args);
        va_end(args);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

#define CALLBACK_BEGIN int attached; JNIEnv *env; \
    if (target == NULL || (env = attach(&attached)) == NULL) return;
#define CALLBACK_END if (attached) (*jvm)->DetachCurrentThread(jvm);

static void on_connect(struct mosquitto *m, void *obj, int rc) {
    CALLBACK_BEGIN
    call(env, "onConnect", "(I)V", rc);
    CALLBACK_END
}

static void on_disconnect(struct mosquitto *m, void *obj, int rc) {
    CALLBACK_BEGIN
    call(env, "onDisConnect", "(I)V", rc);
    CALLBACK_END
}

static void on_publish(struct mosquitto *m, void *obj, int mid) {
    CALLBACK_BEGIN
    call(env, "onPublish", "(I)V", mid);
    CALLBACK_END
}

static void on_message(struct mosquitto *m, void *obj, const struct mosquitto_message *msg) {
    CALLBACK_BEGIN
    jstring topic = (*env)->NewStringUTF(env, msg->topic);
    jbyteArray payload = (*env)->NewByteArray(env, msg->payloadlen);
    (*env)->SetByteArrayRegion(env, payload, 0, msg->payloadlen, (const jbyte *)msg->payload);
    call(env, "onMessageArrival", "(Ljava/lang/String;[BI)V", topic, payload, msg->payloadlen);
    (*env)->DeleteLocalRef(env, topic);
    (*env)->DeleteLocalRef(env, payload);
    CALLBACK_END
}

static void on_log(struct mosquitto *m, void *obj, int level, const char *str) {
    CALLBACK_BEGIN
    jstring s = (*env)->NewStringUTF(env, str);
    call(env, "onLog", "(ILjava/lang/String;)V", level, s);
    (*env)->DeleteLocalRef(env, s);
    CALLBACK_END
}

/* Ends the session: the network thread stops after the disconnect, then the session is freed. */
static void drop(JNIEnv *env) {
    if (mosq != NULL) {
        if (threaded) {
            mosquitto_disconnect(mosq);
            mosquitto_loop_stop(mosq, false);
        }
        mosquitto_destroy(mosq);
    }
    mosq = NULL;
    threaded = 0;
    if (target != NULL) (*env)->DeleteGlobalRef(env, target);
    target = NULL;
}

JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_init(JNIEnv *env, jobject thiz) {
    return mosquitto_lib_init();
}

JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_mqnew(JNIEnv *env, jobject thiz,
        jcharArray id, jboolean clean) {
    char *cid = cstr(env, id);
    drop(env);
    target = (*env)->NewGlobalRef(env, thiz);
    mosq = mosquitto_new(cid, clean, NULL);
    free(cid);
    if (mosq == NULL) return MOSQ_ERR_NOMEM;
    mosquitto_connect_callback_set(mosq, on_connect);
    mosquitto_disconnect_callback_set(mosq, on_disconnect);
    mosquitto_publish_callback_set(mosq, on_publish);
    mosquitto_message_callback_set(mosq, on_message);
    mosquitto_log_callback_set(mosq, on_log);
    mosquitto_reconnect_delay_set(mosq, 1, 30, true);
    return MOSQ_ERR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_setnp(JNIEnv *env, jobject thiz,
        jcharArray name, jcharArray pass) {
    if (mosq == NULL) return MOSQ_ERR_INVAL;
    char *n = cstr(env, name), *p = cstr(env, pass);
    int rc = mosquitto_username_pw_set(mosq, n, p);
    free(n);
    free(p);
    return rc;
}

/* Connects and starts the network thread, which keeps the session alive and reconnects. */
JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_connect(JNIEnv *env, jobject thiz,
        jcharArray host, jint port, jint keepalive) {
    if (mosq == NULL) return MOSQ_ERR_INVAL;
    char *h = cstr(env, host);
    int rc = mosquitto_connect(mosq, h, port, keepalive);
    free(h);
    if (!threaded && mosquitto_loop_start(mosq) == MOSQ_ERR_SUCCESS) threaded = 1;
    return rc;
}

JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_reconnect(JNIEnv *env, jobject thiz) {
    return mosq == NULL ? MOSQ_ERR_INVAL : mosquitto_reconnect(mosq);
}

/* With the network thread running, it does the loop's work; otherwise one pass runs here. */
JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_mqloop(JNIEnv *env, jobject thiz,
        jint timeout, jint interrupt) {
    if (mosq == NULL) return MOSQ_ERR_INVAL;
    return threaded ? MOSQ_ERR_SUCCESS : mosquitto_loop(mosq, timeout, 1);
}

JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_disconnect(JNIEnv *env, jobject thiz) {
    if (mosq == NULL) return MOSQ_ERR_INVAL;
    int rc = mosquitto_disconnect(mosq);
    if (threaded) mosquitto_loop_stop(mosq, false);
    threaded = 0;
    return rc;
}

JNIEXPORT void JNICALL Java_info_emm_messenger_VYService_mqdestroy(JNIEnv *env, jobject thiz) {
    drop(env);
}

JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_subscribe(JNIEnv *env, jobject thiz,
        jcharArray topic, jint qos) {
    if (mosq == NULL) return MOSQ_ERR_INVAL;
    char *t = cstr(env, topic);
    int rc = mosquitto_subscribe(mosq, NULL, t, qos);
    free(t);
    return rc;
}

/* Returns the message id (above 0) that onPublish reports later, or minus libmosquitto's error. */
JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_publish(JNIEnv *env, jobject thiz,
        jcharArray topic, jint len, jbyteArray bytes, jint qos, jboolean retained) {
    if (mosq == NULL) return -MOSQ_ERR_INVAL;
    char *t = cstr(env, topic);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    int mid = 0;
    int rc = mosquitto_publish(mosq, &mid, t, len, b, qos, retained);
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    free(t);
    return rc == MOSQ_ERR_SUCCESS ? mid : -rc;
}

JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_unsubscribe(JNIEnv *env, jobject thiz,
        jcharArray topic) {
    if (mosq == NULL) return MOSQ_ERR_INVAL;
    char *t = cstr(env, topic);
    int rc = mosquitto_unsubscribe(mosq, NULL, t);
    free(t);
    return rc;
}

JNIEXPORT jint JNICALL Java_info_emm_messenger_VYService_cleanup(JNIEnv *env, jobject thiz) {
    return mosquitto_lib_cleanup();
}
