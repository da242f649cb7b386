/* Stand-in for the ALSA player JNI library libaplay: plays PCM WAV files, or paces them in real time without a sound card. */
#include <jni.h>
#include <alsa/asoundlib.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) Java_com_zalnoren_mbs_impl_services_media_players_alsa_AlsaPlayerImpl_##name

/* Return codes of nPlay and the control calls: 0 is success. */
#define E_HANDLE -1 /* no such handle */
#define E_FILE -2   /* file cannot be opened */
#define E_FORMAT -3 /* not a PCM RIFF/WAVE file */
#define E_DEVICE -4 /* the opened ALSA device refused the format or a write */

#define N_SLOTS 8

typedef struct {
	int used;
	char *dev;
	int paused, stopped;
	long long bytes; /* data bytes played, pauses excluded */
	int byte_rate;
} slot;

typedef struct {
	int channels, rate, bits, block;
	long long data; /* size of the data chunk, the file's data offset is its position */
} wav;

/* One lock guards every slot; the condition wakes playback on pause, continue and stop. */
#include "slots.h"

static void wait_until(long long ns) {
	struct timespec t;

	t.tv_sec = ns / 1000000000LL;
	t.tv_nsec = ns % 1000000000LL;
	pthread_cond_timedwait(&cond, &lock, &t);
}

static unsigned le(const unsigned char *p, int n) {
	unsigned v = 0;

	while (n-- > 0)
		v = v << 8 | p[n];
	return v;
}

/* Reads the RIFF/WAVE header up to the data chunk, leaving f at the first sample. */
static int read_wav(FILE *f, wav *w) {
	unsigned char h[16];
	long size, pos;
	unsigned len;
	int fmt = 0;

	if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) != 0 || memcmp(h + 8, "WAVE", 4) != 0)
		return E_FORMAT;
	for (;;) {
		if (fread(h, 1, 8, f) != 8)
			return E_FORMAT;
		len = le(h + 4, 4);
		if (memcmp(h, "fmt ", 4) == 0 && len >= 16) {
			if (fread(h, 1, 16, f) != 16)
				return E_FORMAT;
			/* 1 is PCM, 0xFFFE the extensible header that also carries PCM */
			if (le(h, 2) != 1 && le(h, 2) != 0xFFFE)
				return E_FORMAT;
			w->channels = le(h + 2, 2);
			w->rate = le(h + 4, 4);
			w->bits = le(h + 14, 2);
			w->block = w->channels * ((w->bits + 7) / 8);
			if (w->channels <= 0 || w->rate <= 0 || w->bits <= 0)
				return E_FORMAT;
			fmt = 1;
			len -= 16;
		} else if (memcmp(h, "data", 4) == 0) {
			if (!fmt)
				return E_FORMAT;
			/* Streams often leave the size at 0 or ~0: trust only what the file holds. */
			pos = ftell(f);
			fseek(f, 0, SEEK_END);
			size = ftell(f) - pos;
			fseek(f, pos, SEEK_SET);
			w->data = len > 0 && len < size ? len : size;
			w->data -= w->data % w->block;
			return 0;
		}
		if (fseek(f, len + (len & 1), SEEK_CUR) != 0)
			return E_FORMAT;
	}
}

static FILE *open_wav(JNIEnv *env, jstring path, wav *w, int *err) {
	const char *s;
	FILE *f;

	*err = E_FILE;
	if (path == NULL || (s = (*env)->GetStringUTFChars(env, path, NULL)) == NULL)
		return NULL;
	f = fopen(s, "rb");
	(*env)->ReleaseStringUTFChars(env, path, s);
	if (f != NULL && (*err = read_wav(f, w)) != 0) {
		fclose(f);
		f = NULL;
	}
	return f;
}

static snd_pcm_t *open_pcm(const char *dev, wav *w, int *err) {
	snd_pcm_format_t format;
	snd_pcm_t *pcm;

	*err = 0;
	/* Non-blocking open so a busy device cannot hang the call; writes block afterwards. */
	if (snd_pcm_open(&pcm, dev, SND_PCM_STREAM_PLAYBACK, SND_PCM_NONBLOCK) < 0)
		return NULL;
	format = w->bits == 8 ? SND_PCM_FORMAT_U8 : w->bits == 16 ? SND_PCM_FORMAT_S16_LE
		: w->bits == 24 ? SND_PCM_FORMAT_S24_3LE : w->bits == 32 ? SND_PCM_FORMAT_S32_LE
		: SND_PCM_FORMAT_UNKNOWN;
	if (snd_pcm_nonblock(pcm, 0) < 0 || snd_pcm_set_params(pcm, format,
			SND_PCM_ACCESS_RW_INTERLEAVED, w->channels, w->rate, 1, 100000) < 0) {
		snd_pcm_close(pcm);
		*err = E_DEVICE;
		return NULL;
	}
	return pcm;
}

static int write_pcm(snd_pcm_t *pcm, const char *buf, int frames, int block) {
	snd_pcm_sframes_t n;

	while (frames > 0) {
		n = snd_pcm_writei(pcm, buf, frames);
		if (n < 0 && (n = snd_pcm_recover(pcm, n, 1)) == 0)
			continue;
		if (n < 0)
			return E_DEVICE;
		buf += n * block;
		frames -= n;
	}
	return 0;
}

/* Waits with the lock held while the slot is paused; the pause is left out of the pacing. */
static void hold(slot *p, snd_pcm_t *pcm, long long *start) {
	long long t = now();
	int pcm_paused = pcm != NULL && snd_pcm_pause(pcm, 1) == 0;

	while (p->paused && !p->stopped)
		pthread_cond_wait(&cond, &lock);
	if (pcm_paused)
		snd_pcm_pause(pcm, 0);
	*start += now() - t;
}

/* Blocks until the file is played (0), nStop was called (0), or an error (< 0). */
JNIEXPORT jint JNICALL FN(nPlay)(JNIEnv *env, jobject obj, jint handle, jstring path) {
	snd_pcm_t *pcm = NULL;
	long long start, left;
	int ret, chunk, n;
	char *buf, *dev;
	slot *p;
	FILE *f;
	wav w;

	pthread_mutex_lock(&lock);
	p = get(handle);
	dev = p == NULL ? NULL : strdup(p->dev);
	pthread_mutex_unlock(&lock);
	if (p == NULL)
		return E_HANDLE;
	f = open_wav(env, path, &w, &ret);
	if (f != NULL)
		pcm = open_pcm(dev, &w, &ret);
	free(dev);
	if (ret != 0) {
		if (f != NULL)
			fclose(f);
		return ret;
	}
	chunk = (w.rate / 50 > 0 ? w.rate / 50 : 1) * w.block; /* 20 ms */
	buf = malloc(chunk);
	left = w.data;

	pthread_mutex_lock(&lock);
	p->bytes = 0;
	p->byte_rate = w.rate * w.block;
	start = now();
	while (!p->stopped && left > 0 && ret == 0) {
		if (p->paused) {
			hold(p, pcm, &start);
			continue;
		}
		pthread_mutex_unlock(&lock);
		n = fread(buf, 1, left < chunk ? left : chunk, f);
		n -= n % w.block;
		if (pcm != NULL && n > 0)
			ret = write_pcm(pcm, buf, n / w.block, w.block);
		pthread_mutex_lock(&lock);
		if (n <= 0)
			break; /* file shorter than its header says: end there */
		/* Without a device the chunk counts once its real duration has passed. */
		while (pcm == NULL && !p->stopped) {
			long long due = start + (p->bytes + n) * 1000000000LL / p->byte_rate;

			if (p->paused)
				hold(p, pcm, &start);
			else if (now() < due)
				wait_until(due);
			else
				break;
		}
		if (p->stopped)
			break;
		p->bytes += n;
		left -= n;
	}
	n = p->stopped;
	pthread_mutex_unlock(&lock);

	if (pcm != NULL) {
		if (n || ret != 0)
			snd_pcm_drop(pcm);
		else
			snd_pcm_drain(pcm);
		snd_pcm_close(pcm);
	}
	free(buf);
	fclose(f);
	return ret;
}

/* paused: new value, or -1 to keep it; stop: 1 ends a running nPlay. */
static jint change(jint handle, int paused, int stop) {
	slot *p;

	pthread_mutex_lock(&lock);
	if ((p = get(handle)) != NULL) {
		if (paused >= 0)
			p->paused = paused;
		if (stop)
			p->stopped = 1;
		pthread_cond_broadcast(&cond);
	}
	pthread_mutex_unlock(&lock);
	return p == NULL ? E_HANDLE : 0;
}

JNIEXPORT jint JNICALL FN(nContinue)(JNIEnv *env, jobject obj, jint handle) {
	return change(handle, 0, 0);
}

JNIEXPORT jint JNICALL FN(nPause)(JNIEnv *env, jobject obj, jint handle) {
	return change(handle, 1, 0);
}

JNIEXPORT jint JNICALL FN(nStop)(JNIEnv *env, jobject obj, jint handle) {
	return change(handle, -1, 1);
}

/* Milliseconds played so far, or E_HANDLE. */
JNIEXPORT jint JNICALL FN(nGetMediaTime)(JNIEnv *env, jobject obj, jint handle) {
	jint ms = E_HANDLE;
	slot *p;

	pthread_mutex_lock(&lock);
	if ((p = get(handle)) != NULL)
		ms = p->byte_rate > 0 ? p->bytes * 1000 / p->byte_rate : 0;
	pthread_mutex_unlock(&lock);
	return ms;
}

/* Milliseconds of audio in the data chunk, or -1 when the file is no readable PCM WAV. */
JNIEXPORT jint JNICALL FN(nGetDuration)(JNIEnv *env, jobject obj, jstring path) {
	int err;
	wav w;
	FILE *f = open_wav(env, path, &w, &err);

	if (f == NULL)
		return -1;
	fclose(f);
	return w.data * 1000 / ((long long) w.rate * w.block);
}
