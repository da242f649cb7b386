/* Stand-in for the ALSA mixer JNI library libamixer: mixer channels kept in memory. */
#include <jni.h>
#include <string.h>

#define FN(name) Java_com_zalnoren_mbs_services_media_util_mixer_AlsaMixerControl_##name

typedef struct {
	const char *name;
	int capture;
	int volume;
	int sw; /* ALSA switch: 1 = on (not muted), 0 = muted */
	int source;
} channel;

static channel channels[] = {
	{"Master", 0, 80, 1, -1},
	{"PCM", 0, 75, 1, -1},
	{"Line", 0, 50, 1, -1},
	{"Mic", 0, 50, 1, -1},
	{"Speaker", 0, 100, 1, -1},
	{"Ringtone", 0, 70, 1, -1},
	{"Communication", 0, 70, 1, -1},
	{"System", 0, 60, 1, -1},
	{"Capture", 1, 60, 1, 0},
};

#define N_CHANNELS (int) (sizeof(channels) / sizeof(channels[0]))

static const char *capture_sources[] = {"Mic", "Line"};

#define N_SOURCES (int) (sizeof(capture_sources) / sizeof(capture_sources[0]))

static channel *find(JNIEnv *env, jstring name) {
	channel *found = NULL;
	const char *s;
	int i;

	if (name == NULL)
		return NULL;
	s = (*env)->GetStringUTFChars(env, name, NULL);
	if (s == NULL)
		return NULL;
	for (i = 0; i < N_CHANNELS && found == NULL; i++)
		if (strcmp(channels[i].name, s) == 0)
			found = &channels[i];
	(*env)->ReleaseStringUTFChars(env, name, s);
	return found;
}

static jobjectArray strings(JNIEnv *env, const char **names, int n) {
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jobjectArray array;
	int i;

	if (cls == NULL)
		return NULL;
	array = (*env)->NewObjectArray(env, n, cls, NULL);
	for (i = 0; array != NULL && i < n; i++) {
		jstring s = (*env)->NewStringUTF(env, names[i]);
		(*env)->SetObjectArrayElement(env, array, i, s);
		(*env)->DeleteLocalRef(env, s);
	}
	return array;
}

static jobjectArray channel_names(JNIEnv *env, int capture) {
	const char *names[N_CHANNELS];
	int i, n = 0;

	for (i = 0; i < N_CHANNELS; i++)
		if (channels[i].capture == capture)
			names[n++] = channels[i].name;
	return strings(env, names, n);
}

JNIEXPORT jobjectArray JNICALL FN(nGetChannels)(JNIEnv *env, jclass cls) {
	return channel_names(env, 0);
}

JNIEXPORT jint JNICALL FN(nGetVolume)(JNIEnv *env, jclass cls, jstring name) {
	channel *c = find(env, name);
	return c == NULL ? -1 : c->volume;
}

JNIEXPORT jint JNICALL FN(nSetVolume)(JNIEnv *env, jclass cls, jstring name, jint percentage) {
	channel *c = find(env, name);

	if (c == NULL)
		return -1;
	c->volume = percentage < 0 ? 0 : percentage > 100 ? 100 : percentage;
	return c->volume;
}

JNIEXPORT jint JNICALL FN(nIsMuted)(JNIEnv *env, jclass cls, jstring name) {
	channel *c = find(env, name);
	return c == NULL ? -1 : c->sw;
}

JNIEXPORT jint JNICALL FN(nSetMute)(JNIEnv *env, jclass cls, jstring name, jboolean sw) {
	channel *c = find(env, name);

	if (c == NULL)
		return -1;
	c->sw = sw ? 1 : 0;
	return 0;
}

JNIEXPORT jobjectArray JNICALL FN(nGetCaptureChannels)(JNIEnv *env, jclass cls) {
	return channel_names(env, 1);
}

JNIEXPORT jobjectArray JNICALL FN(nGetCaptureSources)(JNIEnv *env, jclass cls, jstring name) {
	channel *c = find(env, name);
	return c == NULL || !c->capture ? NULL : strings(env, capture_sources, N_SOURCES);
}

JNIEXPORT jint JNICALL FN(nGetCaptureSource)(JNIEnv *env, jclass cls, jstring name) {
	channel *c = find(env, name);
	return c == NULL || !c->capture ? -1 : c->source;
}

JNIEXPORT jint JNICALL FN(nSetCaptureSource)(JNIEnv *env, jclass cls, jstring name, jint index) {
	channel *c = find(env, name);

	if (c == NULL || !c->capture)
		return -1;
	if (index >= 0 && index < N_SOURCES)
		c->source = index;
	return c->source;
}
