/*
 * Stand-in for libzmqClient.so, the classroom message client's native library, which is not
 * here. It implements the native methods of com.galvovex.zmqClient.zmqClientJNI over libzmq.
 * A client pushes each message as the frames [address][data][type] to the message server at
 * host:port, and takes what the server publishes at host:port+1 under its class ID or its own
 * ID (the first two strings of the array in its connect request), handing each message to the
 * registered MessageReceiverCallBack from a thread of its own.
 */
#include <jni.h>
#include <zmq.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

/* MSG_TYPE values: COMMAND, then PICTURE */
#define MSG_COMMAND 0
#define MSG_PICTURE 1
/* how long a send waits for a connection to the server before it reports no delivery */
#define SEND_TIMEOUT_MS 1000

typedef struct {
	int type;
	char *content;
	int length;
	int index;
	char *id;
} zmsginfo;

typedef struct {
	char *name;
	char *ip;
	int port;
	char *class_id;
	char *own_id;
	void *ctx;
	void *push;
	void *sub;
	void *monitor;
	pthread_mutex_t send_lock;
	pthread_t thread;
	volatile int running;
	volatile int server_up;
	int received;
	jobject callback;
} zclient;

static JavaVM *jvm;
static jclass jni_class;
static jmethodID dispatch;

#define CLIENT(p) ((zclient *) (intptr_t) (p))
#define INFO(p) ((zmsginfo *) (intptr_t) (p))

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	jvm = vm;
	return JNI_VERSION_1_6;
}

static char *dup_jstring(JNIEnv *env, jstring s) {
	const char *chars;
	char *copy;
	if (s == NULL)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

/* The n-th string of a JSON array of strings such as ["class","user"], or NULL. */
static char *json_string_at(const char *s, int n) {
	const char *p = strchr(s, '[');
	int i = 0;
	while (p != NULL && (p = strchr(p, '"')) != NULL) {
		char *out = malloc(strlen(p) + 1);
		int len = 0;
		for (p++; *p && *p != '"'; p++) {
			if (*p == '\\' && p[1])
				p++;
			out[len++] = *p;
		}
		out[len] = 0;
		if (*p == '"')
			p++;
		if (i++ == n)
			return out;
		free(out);
	}
	return NULL;
}

static int topic_is(const char *id, zmq_msg_t *topic) {
	return id != NULL && zmq_msg_size(topic) == strlen(id)
			&& memcmp(zmq_msg_data(topic), id, strlen(id)) == 0;
}

/* Takes one published message [address][data][type] and hands it to the callback. */
static void receive_one(zclient *c, JNIEnv *env) {
	zmq_msg_t part[3], extra;
	int n = 0, more = 1, i;
	while (more) {
		zmq_msg_t *m = n < 3 ? &part[n] : &extra;
		zmq_msg_init(m);
		if (zmq_msg_recv(m, c->sub, 0) < 0) {
			zmq_msg_close(m);
			break;
		}
		more = zmq_msg_more(m);
		if (m == &extra)
			zmq_msg_close(m);
		else
			n++;
	}
	/* subscriptions match prefixes: keep only messages for exactly this class or this client */
	if (n >= 2 && c->callback != NULL && (topic_is(c->class_id, &part[0]) || topic_is(c->own_id, &part[0]))) {
		zmsginfo info;
		info.length = (int) zmq_msg_size(&part[1]);
		info.content = malloc(info.length + 1);
		memcpy(info.content, zmq_msg_data(&part[1]), info.length);
		info.id = strndup(zmq_msg_data(&part[0]), zmq_msg_size(&part[0]));
		info.type = n == 3 && zmq_msg_size(&part[2]) == 1
				&& *(char *) zmq_msg_data(&part[2]) == MSG_PICTURE ? MSG_PICTURE : MSG_COMMAND;
		info.index = c->received++;
		(*env)->CallStaticVoidMethod(env, jni_class, dispatch, c->callback, (jlong) (intptr_t) &info);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
		free(info.content);
		free(info.id);
	}
	for (i = 0; i < n; i++)
		zmq_msg_close(&part[i]);
}

/* Keeps server_up in step with the push socket's connection to the server. */
static void read_monitor(zclient *c) {
	zmq_msg_t event, address;
	uint16_t id;
	zmq_msg_init(&event);
	zmq_msg_init(&address);
	if (zmq_msg_recv(&event, c->monitor, 0) >= 0 && zmq_msg_size(&event) >= 2) {
		memcpy(&id, zmq_msg_data(&event), 2);
		c->server_up = id == ZMQ_EVENT_CONNECTED;
		if (zmq_msg_more(&event))
			zmq_msg_recv(&address, c->monitor, 0);
	}
	zmq_msg_close(&event);
	zmq_msg_close(&address);
}

static void *receive_loop(void *arg) {
	zclient *c = arg;
	JNIEnv *env;
	zmq_pollitem_t items[2];
	memset(items, 0, sizeof items);
	items[0].socket = c->sub;
	items[0].events = ZMQ_POLLIN;
	items[1].socket = c->monitor;
	items[1].events = ZMQ_POLLIN;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
	while (c->running) {
		if (zmq_poll(items, 2, 100) <= 0)
			continue;
		if (items[1].revents & ZMQ_POLLIN)
			read_monitor(c);
		if (items[0].revents & ZMQ_POLLIN)
			receive_one(c, env);
	}
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static void set_int(void *socket, int option, int value) {
	zmq_setsockopt(socket, option, &value, sizeof value);
}

/* Opens the sockets to the remembered server and starts the receive thread. */
static int open_sockets(zclient *c) {
	char endpoint[300];
	int rc;
	c->ctx = zmq_ctx_new();
	c->push = zmq_socket(c->ctx, ZMQ_PUSH);
	/* queue only on a live connection, so that a send to a server that is down reports failure */
	set_int(c->push, ZMQ_IMMEDIATE, 1);
	set_int(c->push, ZMQ_SNDTIMEO, SEND_TIMEOUT_MS);
	set_int(c->push, ZMQ_LINGER, 1000);
	snprintf(endpoint, sizeof endpoint, "inproc://zclient-monitor-%p", (void *) c);
	zmq_socket_monitor(c->push, endpoint, ZMQ_EVENT_CONNECTED | ZMQ_EVENT_DISCONNECTED);
	c->monitor = zmq_socket(c->ctx, ZMQ_PAIR);
	set_int(c->monitor, ZMQ_LINGER, 0);
	zmq_connect(c->monitor, endpoint);
	c->sub = zmq_socket(c->ctx, ZMQ_SUB);
	set_int(c->sub, ZMQ_LINGER, 0);
	zmq_setsockopt(c->sub, ZMQ_SUBSCRIBE, c->class_id, strlen(c->class_id));
	if (c->own_id != NULL)
		zmq_setsockopt(c->sub, ZMQ_SUBSCRIBE, c->own_id, strlen(c->own_id));
	snprintf(endpoint, sizeof endpoint, "tcp://%s:%d", c->ip, c->port);
	rc = zmq_connect(c->push, endpoint);
	snprintf(endpoint, sizeof endpoint, "tcp://%s:%d", c->ip, c->port + 1);
	rc |= zmq_connect(c->sub, endpoint);
	c->running = 1;
	pthread_create(&c->thread, NULL, receive_loop, c);
	return rc == 0;
}

static void close_sockets(zclient *c) {
	if (c->ctx == NULL)
		return;
	c->running = 0;
	pthread_join(c->thread, NULL);
	pthread_mutex_lock(&c->send_lock);
	zmq_socket_monitor(c->push, NULL, 0);
	zmq_close(c->monitor);
	zmq_close(c->sub);
	zmq_close(c->push);
	c->push = NULL;
	pthread_mutex_unlock(&c->send_lock);
	zmq_ctx_term(c->ctx);
	c->ctx = NULL;
	c->server_up = 0;
}

/* Sends [guid][data][type]; false when no server took it within SEND_TIMEOUT_MS. */
static jboolean send_frames(JNIEnv *env, zclient *c, jbyteArray data, jint len, const char *guid, char type) {
	jbyte *bytes;
	int ok = 0;
	if (c == NULL || data == NULL || guid == NULL)
		return JNI_FALSE;
	if (len < 0 || len > (*env)->GetArrayLength(env, data))
		len = (*env)->GetArrayLength(env, data);
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	pthread_mutex_lock(&c->send_lock);
	if (c->push != NULL && zmq_send(c->push, guid, strlen(guid), ZMQ_SNDMORE) >= 0) {
		zmq_send(c->push, bytes, len, ZMQ_SNDMORE);
		ok = zmq_send(c->push, &type, 1, 0) >= 0;
	}
	pthread_mutex_unlock(&c->send_lock);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return ok ? JNI_TRUE : JNI_FALSE;
}

static const char *class_of(zclient *c) {
	return c != NULL ? c->class_id : NULL;
}

static jboolean send_to(JNIEnv *env, zclient *c, jbyteArray data, jint len, jstring guid, char type) {
	char *address = dup_jstring(env, guid);
	jboolean ok = send_frames(env, c, data, len, address, type);
	free(address);
	return ok;
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_swig_1module_1init(JNIEnv *env, jclass cls) {
	jni_class = (*env)->NewGlobalRef(env, cls);
	dispatch = (*env)->GetStaticMethodID(env, cls, "SwigDirector_MessageReceiverCallBack_receive_message",
			"(Lcom/galvovex/zmqClient/MessageReceiverCallBack;J)V");
}

JNIEXPORT jint JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_COMMAND_1get(JNIEnv *env, jclass cls) {
	return MSG_COMMAND;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_new_1ZClient(JNIEnv *env, jclass cls, jstring name) {
	zclient *c = calloc(1, sizeof(zclient));
	c->name = dup_jstring(env, name);
	pthread_mutex_init(&c->send_lock, NULL);
	return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_delete_1ZClient(JNIEnv *env, jclass cls, jlong ptr) {
	zclient *c = CLIENT(ptr);
	if (c == NULL)
		return;
	close_sockets(c);
	if (c->callback != NULL)
		(*env)->DeleteGlobalRef(env, c->callback);
	pthread_mutex_destroy(&c->send_lock);
	free(c->name);
	free(c->ip);
	free(c->class_id);
	free(c->own_id);
	free(c);
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1init(JNIEnv *env, jclass cls, jlong ptr, jobject self, jstring ip, jint port) {
	zclient *c = CLIENT(ptr);
	if (c == NULL)
		return;
	free(c->ip);
	c->ip = dup_jstring(env, ip);
	c->port = port;
}

/* Remembers the new server and, when connected, reconnects to it. */
JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1change_1server(JNIEnv *env, jclass cls, jlong ptr, jobject self, jstring ip, jint port) {
	zclient *c = CLIENT(ptr);
	int connected = c != NULL && c->ctx != NULL;
	if (c == NULL)
		return;
	close_sockets(c);
	Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1init(env, cls, ptr, self, ip, port);
	if (connected)
		open_sockets(c);
}

/* request: six characters, the role (0 teacher, 1 student), then ["classID","ownID",...]. */
JNIEXPORT jboolean JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1connect(JNIEnv *env, jclass cls, jlong ptr, jobject self, jstring request) {
	zclient *c = CLIENT(ptr);
	char *text;
	if (c == NULL)
		return JNI_FALSE;
	text = dup_jstring(env, request);
	close_sockets(c);
	free(c->class_id);
	free(c->own_id);
	c->class_id = text != NULL && strlen(text) > 7 ? json_string_at(text + 7, 0) : NULL;
	c->own_id = c->class_id != NULL ? json_string_at(text + 7, 1) : NULL;
	free(text);
	if (c->class_id == NULL || c->ip == NULL)
		return JNI_FALSE;
	return open_sockets(c) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1register_1receiver_1callback(JNIEnv *env, jclass cls, jlong ptr, jobject self, jlong callbackPtr, jobject callback) {
	zclient *c = CLIENT(ptr);
	jobject old;
	if (c == NULL)
		return JNI_FALSE;
	old = c->callback;
	/* the client holds its callback itself until it is deleted */
	c->callback = callback != NULL ? (*env)->NewGlobalRef(env, callback) : NULL;
	if (old != NULL)
		(*env)->DeleteGlobalRef(env, old);
	return c->callback != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1is_1server_1work(JNIEnv *env, jclass cls, jlong ptr, jobject self) {
	zclient *c = CLIENT(ptr);
	return c != NULL && c->ctx != NULL && c->server_up ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1register_1load_1state_1_1SWIG_10(JNIEnv *env, jclass cls, jlong ptr, jobject self, jbyteArray data, jint len, jstring guid) {
	send_to(env, CLIENT(ptr), data, len, guid, MSG_COMMAND);
}

/* Without an address a message goes to the whole class. */
JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1register_1load_1state_1_1SWIG_11(JNIEnv *env, jclass cls, jlong ptr, jobject self, jbyteArray data, jint len) {
	send_frames(env, CLIENT(ptr), data, len, class_of(CLIENT(ptr)), MSG_COMMAND);
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1send_1command_1_1SWIG_10(JNIEnv *env, jclass cls, jlong ptr, jobject self, jbyteArray data, jint len, jstring guid) {
	return send_to(env, CLIENT(ptr), data, len, guid, MSG_COMMAND);
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1send_1command_1_1SWIG_11(JNIEnv *env, jclass cls, jlong ptr, jobject self, jbyteArray data, jint len) {
	return send_frames(env, CLIENT(ptr), data, len, class_of(CLIENT(ptr)), MSG_COMMAND);
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1send_1picture_1_1SWIG_10(JNIEnv *env, jclass cls, jlong ptr, jobject self, jbyteArray data, jint len, jstring guid) {
	send_to(env, CLIENT(ptr), data, len, guid, MSG_PICTURE);
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1send_1picture_1_1SWIG_11(JNIEnv *env, jclass cls, jlong ptr, jobject self, jbyteArray data, jint len) {
	send_frames(env, CLIENT(ptr), data, len, class_of(CLIENT(ptr)), MSG_PICTURE);
}

JNIEXPORT jstring JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1get_1name(JNIEnv *env, jclass cls, jlong ptr, jobject self) {
	zclient *c = CLIENT(ptr);
	return (*env)->NewStringUTF(env, c != NULL && c->name != NULL ? c->name : "");
}

/* Closes the connection; the client can connect again. */
JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZClient_1destroy(JNIEnv *env, jclass cls, jlong ptr, jobject self) {
	if (CLIENT(ptr) != NULL)
		close_sockets(CLIENT(ptr));
}

/*
 * MessageReceiverCallBack: the client keeps a reference to the Java object that it is given and
 * calls it through zmqClientJNI, so the native side of a callback is only a token.
 */
JNIEXPORT jlong JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_new_1MessageReceiverCallBack(JNIEnv *env, jclass cls) {
	return (jlong) (intptr_t) malloc(1);
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_delete_1MessageReceiverCallBack(JNIEnv *env, jclass cls, jlong ptr) {
	free((void *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_MessageReceiverCallBack_1director_1connect(JNIEnv *env, jclass cls, jobject obj, jlong ptr, jboolean memOwn, jboolean weakGlobal) {
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_MessageReceiverCallBack_1change_1ownership(JNIEnv *env, jclass cls, jobject obj, jlong ptr, jboolean take) {
}

/* The base callback ignores messages. */
JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_MessageReceiverCallBack_1receive_1message(JNIEnv *env, jclass cls, jlong ptr, jobject self, jlong info, jobject infoObj) {
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_MessageReceiverCallBack_1receive_1messageSwigExplicitMessageReceiverCallBack(JNIEnv *env, jclass cls, jlong ptr, jobject self, jlong info, jobject infoObj) {
}

JNIEXPORT jlong JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_new_1ZMSGInfo(JNIEnv *env, jclass cls) {
	return (jlong) (intptr_t) calloc(1, sizeof(zmsginfo));
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_delete_1ZMSGInfo(JNIEnv *env, jclass cls, jlong ptr) {
	zmsginfo *info = INFO(ptr);
	if (info == NULL)
		return;
	free(info->content);
	free(info->id);
	free(info);
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZMSGInfo_1set_1type(JNIEnv *env, jclass cls, jlong ptr, jobject self, jint type) {
	INFO(ptr)->type = type;
}

JNIEXPORT jint JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZMSGInfo_1get_1type(JNIEnv *env, jclass cls, jlong ptr, jobject self) {
	return INFO(ptr)->type;
}

/* Keeps the first len bytes of the text (all of it when shorter). */
JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZMSGInfo_1set_1content(JNIEnv *env, jclass cls, jlong ptr, jobject self, jstring buffer, jint len) {
	zmsginfo *info = INFO(ptr);
	char *text = dup_jstring(env, buffer);
	free(info->content);
	info->content = text;
	info->length = text == NULL ? 0 : (int) strlen(text);
	if (len >= 0 && len < info->length)
		info->length = len;
}

JNIEXPORT jbyteArray JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZMSGInfo_1get_1content(JNIEnv *env, jclass cls, jlong ptr, jobject self) {
	zmsginfo *info = INFO(ptr);
	jbyteArray bytes;
	if (info->content == NULL)
		return NULL;
	bytes = (*env)->NewByteArray(env, info->length);
	(*env)->SetByteArrayRegion(env, bytes, 0, info->length, (const jbyte *) info->content);
	return bytes;
}

JNIEXPORT jint JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZMSGInfo_1get_1length(JNIEnv *env, jclass cls, jlong ptr, jobject self) {
	return INFO(ptr)->length;
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZMSGInfo_1set_1index(JNIEnv *env, jclass cls, jlong ptr, jobject self, jint index) {
	INFO(ptr)->index = index;
}

JNIEXPORT jint JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZMSGInfo_1get_1index(JNIEnv *env, jclass cls, jlong ptr, jobject self) {
	return INFO(ptr)->index;
}

JNIEXPORT void JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZMSGInfo_1set_1id(JNIEnv *env, jclass cls, jlong ptr, jobject self, jstring id) {
	free(INFO(ptr)->id);
	INFO(ptr)->id = dup_jstring(env, id);
}

JNIEXPORT jstring JNICALL Java_com_galvovex_zmqClient_zmqClientJNI_ZMSGInfo_1get_1id(JNIEnv *env, jclass cls, jlong ptr, jobject self) {
	return INFO(ptr)->id != NULL ? (*env)->NewStringUTF(env, INFO(ptr)->id) : NULL;
}
