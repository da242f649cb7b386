/* Part of the ALSA JNI stand-ins: the handle table, its lock and the clock, shared by libaplay and libarecord. */
/* Included after the file's slot type, N_SLOTS and E_HANDLE. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond;
static slot slots[N_SLOTS];

static void quiet(const char *file, int line, const char *fn, int err, const char *fmt, ...) {
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	pthread_condattr_t attr;

	pthread_condattr_init(&attr);
	pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
	pthread_cond_init(&cond, &attr);
	pthread_condattr_destroy(&attr);
	/* Without a sound card every open fails; that is expected, so ALSA's messages are silenced. */
	snd_lib_error_set_handler(quiet);
	return JNI_VERSION_1_2;
}

static long long now(void) {
	struct timespec t;

	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000000000LL + t.tv_nsec;
}

/* Handles are slot index + 1, so 0 (the Java side's failure value) is never a handle. */
static slot *get(jint handle) {
	return handle >= 1 && handle <= N_SLOTS && slots[handle - 1].used ? &slots[handle - 1] : NULL;
}

JNIEXPORT jint JNICALL FN(nInit)(JNIEnv *env, jobject obj, jstring pcmDev) {
	const char *s = pcmDev == NULL ? NULL : (*env)->GetStringUTFChars(env, pcmDev, NULL);
	jint handle = 0;
	int i;

	pthread_mutex_lock(&lock);
	for (i = 0; i < N_SLOTS && handle == 0; i++)
		if (!slots[i].used) {
			memset(&slots[i], 0, sizeof(slot));
			slots[i].used = 1;
			slots[i].dev = strdup(s != NULL && *s ? s : "default");
			handle = i + 1;
		}
	pthread_mutex_unlock(&lock);
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, pcmDev, s);
	return handle;
}

JNIEXPORT jint JNICALL FN(nDeinit)(JNIEnv *env, jobject obj, jint handle) {
	slot *p;

	pthread_mutex_lock(&lock);
	if ((p = get(handle)) != NULL) {
		free(p->dev);
		p->dev = NULL;
		p->used = 0;
	}
	pthread_mutex_unlock(&lock);
	return p == NULL ? E_HANDLE : 0;
}

