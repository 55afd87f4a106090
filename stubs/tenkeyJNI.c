/*
 * Stand-in for the native library tenkeyJNI, which on the panel reads the hardware keys.
 * The key device can't be had here: this reads key events, one "keycode state" pair of
 * integers a line, from the file that the environment variable TENKEY_KEY_EVENTS names,
 * waits at the file's end for more lines as the device waits for key presses, and reports
 * each through JNIReceiver.notifyKeyInfo(keycode, state). With the variable unset, no
 * thread starts.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

static JavaVM *jvm;
static jobject receiver;
static jmethodID notify_key_info;
static int thread_started;

JNIEXPORT jboolean JNICALL
Java_jp_co_velralio_advop_tenkey_jni_JNIWrapper_initializeJNI(JNIEnv *env, jclass clazz, jobject obj)
{
	(*env)->GetJavaVM(env, &jvm);
	receiver = (*env)->NewGlobalRef(env, obj);
	/* Looked up here: a native thread sees only the system class loader. */
	jclass receiver_class = (*env)->GetObjectClass(env, obj);
	notify_key_info = (*env)->GetMethodID(env, receiver_class, "notifyKeyInfo", "(II)V");
	return JNI_TRUE;
}

static void *read_key_events(void *path)
{
	FILE *file = fopen(path, "r");
	if (file == NULL) {
		perror(path);
		return NULL;
	}
	JNIEnv *env;
	if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL) != JNI_OK)
		return NULL;
	int keycode, state;
	for (;;) {
		int read = fscanf(file, "%d %d", &keycode, &state);
		if (read == 2) {
			(*env)->CallVoidMethod(env, receiver, notify_key_info, keycode, state);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
			}
		} else if (read == EOF) {
			/* At the end: wait for the next key press to be written. */
			clearerr(file);
			usleep(100 * 1000);
		} else {
			/* Not a pair of integers: skip the rest of the line. */
			fscanf(file, "%*[^\n]");
		}
	}
	return NULL;
}

JNIEXPORT void JNICALL
Java_jp_co_velralio_advop_tenkey_jni_JNIWrapper_startGetKeyThread(JNIEnv *env, jclass clazz)
{
	const char *path = getenv("TENKEY_KEY_EVENTS");
	if (path == NULL || thread_started)
		return;
	pthread_t thread;
	if (pthread_create(&thread, NULL, read_key_events, (void *)path) == 0) {
		thread_started = 1;
		pthread_detach(thread);
	}
}
