/* Stand-in for the ALSA recorder JNI library libarecord: records WAV files, silence in real time without a sound card. */
#include <jni.h>
#include <alsa/asoundlib.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) Java_com_zalnoren_mbs_impl_services_media_players_alsa_AlsaRecorderImpl_##name

/* Return codes: 0 is success. */
#define E_HANDLE -1 /* no such handle, or a size limit <= 0 */
#define E_FILE -2   /* file cannot be written */
#define E_FORMAT -3 /* rate, bits or channels not recordable */
#define E_DEVICE -4 /* the opened ALSA device refused the format or a read */

#define N_SLOTS 8

typedef struct {
	int used;
	char *dev;
	int stopped;
	int limit; /* data bytes, 0 while unset */
	long long bytes; /* data bytes recorded */
	int byte_rate;
	int level; /* max peak of the last chunk in percent of full scale, -1 when metering is off */
} slot;

/* One lock guards every slot; the condition wakes the real-time pacing on stop or a new limit. */
#include "slots.h"

static void put(unsigned char *p, unsigned v, int n) {
	while (n-- > 0) {
		*p++ = v & 0xff;
		v >>= 8;
	}
}

static int write_header(FILE *f, int rate, int bits, int channels, long long data) {
	unsigned char h[44];
	int block = channels * bits / 8;

	memcpy(h, "RIFF", 4);
	put(h + 4, 36 + data + (data & 1), 4);
	memcpy(h + 8, "WAVEfmt ", 8);
	put(h + 16, 16, 4);
	put(h + 20, 1, 2); /* PCM */
	put(h + 22, channels, 2);
	put(h + 24, rate, 4);
	put(h + 28, rate * block, 4);
	put(h + 32, block, 2);
	put(h + 34, bits, 2);
	memcpy(h + 36, "data", 4);
	put(h + 40, data, 4);
	return fseek(f, 0, SEEK_SET) == 0 && fwrite(h, 1, 44, f) == 44 ? 0 : E_FILE;
}

static snd_pcm_t *open_pcm(const char *dev, int rate, int bits, int channels, int *err) {
	snd_pcm_t *pcm;

	*err = 0;
	/* Non-blocking open so a busy device cannot hang the call; reads block afterwards. */
	if (snd_pcm_open(&pcm, dev, SND_PCM_STREAM_CAPTURE, SND_PCM_NONBLOCK) < 0)
		return NULL;
	if (snd_pcm_nonblock(pcm, 0) < 0 || snd_pcm_set_params(pcm,
			bits == 8 ? SND_PCM_FORMAT_U8 : SND_PCM_FORMAT_S16_LE,
			SND_PCM_ACCESS_RW_INTERLEAVED, channels, rate, 1, 100000) < 0 ||
			snd_pcm_start(pcm) < 0) {
		snd_pcm_close(pcm);
		*err = E_DEVICE;
		return NULL;
	}
	return pcm;
}

static int read_pcm(snd_pcm_t *pcm, char *buf, int frames, int block) {
	snd_pcm_sframes_t n;

	while (frames > 0) {
		n = snd_pcm_readi(pcm, buf, frames);
		if (n < 0 && (n = snd_pcm_recover(pcm, n, 1)) == 0)
			continue;
		if (n < 0)
			return E_DEVICE;
		buf += n * block;
		frames -= n;
	}
	return 0;
}

/* Max peak of a chunk in percent of full scale: 8-bit samples are unsigned, 16-bit signed little-endian. */
static int peak(const unsigned char *buf, int n, int bits) {
	int i, v, max = 0;

	for (i = 0; i < n; i += bits / 8) {
		v = bits == 8 ? buf[i] - 128 : (short) (buf[i] | buf[i + 1] << 8);
		if (v < 0)
			v = -v;
		if (v > max)
			max = v;
	}
	return max * 100 / (bits == 8 ? 128 : 32768);
}

/*
 * Blocks until nStop (0), the size limit (0) or an error (< 0). sizeLimit counts the data bytes
 * without the 44-byte header; <= 0 means no limit. The file is always a plain WAV: 8-bit unsigned
 * or 16-bit signed little-endian, whatever endian and signed ask for, since WAV has no other PCM
 * forms and the Java side's defaults (unsigned, little) describe exactly the 8-bit default.
 */
JNIEXPORT jint JNICALL FN(nRecord)(JNIEnv *env, jobject obj, jint handle, jint rate, jint bits,
		jint channels, jboolean endian, jboolean sign, jint level, jint sizeLimit, jstring path) {
	int ret = 0, block = channels * bits / 8, chunk, n, room, meter = level > 0;
	snd_pcm_t *pcm = NULL;
	long long start;
	const char *s;
	char *buf, *dev;
	slot *p;
	FILE *f;

	pthread_mutex_lock(&lock);
	p = get(handle);
	dev = p == NULL ? NULL : strdup(p->dev);
	pthread_mutex_unlock(&lock);
	if (p == NULL)
		return E_HANDLE;
	if (rate <= 0 || (bits != 8 && bits != 16) || channels <= 0 || channels > 32) {
		free(dev);
		return E_FORMAT;
	}
	if (path == NULL || (s = (*env)->GetStringUTFChars(env, path, NULL)) == NULL) {
		free(dev);
		return E_FILE;
	}
	f = fopen(s, "wb");
	(*env)->ReleaseStringUTFChars(env, path, s);
	if (f == NULL || write_header(f, rate, bits, channels, 0) != 0) {
		if (f != NULL)
			fclose(f);
		free(dev);
		return E_FILE;
	}
	pcm = open_pcm(dev, rate, bits, channels, &ret);
	free(dev);
	if (ret != 0) {
		fclose(f);
		return ret;
	}
	chunk = (rate / 50 > 0 ? rate / 50 : 1) * block; /* 20 ms */
	buf = malloc(chunk);

	pthread_mutex_lock(&lock);
	p->bytes = 0;
	p->byte_rate = rate * block;
	p->level = meter ? 0 : -1;
	if (p->limit == 0) /* a limit set through nSetSizeLimit before this call wins */
		p->limit = sizeLimit > 0 ? sizeLimit : 0;
	start = now();
	while (!p->stopped && ret == 0) {
		room = p->limit > 0 ? (p->limit - p->bytes) / block * block : chunk;
		if ((n = room < chunk ? room : chunk) <= 0)
			break;
		pthread_mutex_unlock(&lock);
		if (pcm != NULL)
			ret = read_pcm(pcm, buf, n / block, block);
		else
			memset(buf, bits == 8 ? 0x80 : 0, n);
		pthread_mutex_lock(&lock);
		/* Without a device the silence counts once its real duration has passed. */
		while (pcm == NULL && !p->stopped) {
			long long due = start + (p->bytes + n) * 1000000000LL / p->byte_rate;
			struct timespec t = {due / 1000000000LL, due % 1000000000LL};

			if (now() >= due)
				break;
			pthread_cond_timedwait(&cond, &lock, &t);
		}
		if (p->stopped || ret != 0)
			break;
		/* nSetSizeLimit may have lowered the limit meanwhile */
		if (p->limit > 0 && p->bytes + n > p->limit)
			n = (p->limit - p->bytes) / block * block;
		pthread_mutex_unlock(&lock);
		if (fwrite(buf, 1, n, f) != n)
			ret = E_FILE;
		pthread_mutex_lock(&lock);
		p->bytes += n;
		if (meter && n > 0)
			p->level = peak((unsigned char *) buf, n, bits);
	}
	start = p->bytes;
	pthread_mutex_unlock(&lock);

	if (pcm != NULL) {
		snd_pcm_drop(pcm);
		snd_pcm_close(pcm);
	}
	free(buf);
	if ((start & 1) && fputc(0, f) == EOF) /* RIFF chunks are padded to even size */
		ret = E_FILE;
	if (write_header(f, rate, bits, channels, start) != 0 && ret == 0)
		ret = E_FILE;
	if (fclose(f) != 0 && ret == 0)
		ret = E_FILE;
	return ret;
}

JNIEXPORT jint JNICALL FN(nStop)(JNIEnv *env, jobject obj, jint handle) {
	slot *p;

	pthread_mutex_lock(&lock);
	if ((p = get(handle)) != NULL) {
		p->stopped = 1;
		pthread_cond_broadcast(&cond);
	}
	pthread_mutex_unlock(&lock);
	return p == NULL ? E_HANDLE : 0;
}

/* Milliseconds recorded so far, or E_HANDLE. */
JNIEXPORT jint JNICALL FN(nGetMediaTime)(JNIEnv *env, jobject obj, jint handle) {
	jint ms = E_HANDLE;
	slot *p;

	pthread_mutex_lock(&lock);
	if ((p = get(handle)) != NULL)
		ms = p->byte_rate > 0 ? p->bytes * 1000 / p->byte_rate : 0;
	pthread_mutex_unlock(&lock);
	return ms;
}

/* Returns the new limit, 0 when that much is already recorded (the recording then ends), or E_HANDLE. */
JNIEXPORT jint JNICALL FN(nSetSizeLimit)(JNIEnv *env, jobject obj, jint handle, jint size) {
	jint ret = E_HANDLE;
	slot *p;

	pthread_mutex_lock(&lock);
	if ((p = get(handle)) != NULL && size > 0) {
		p->limit = size > p->bytes ? size : p->bytes;
		ret = size > p->bytes ? size : 0;
		pthread_cond_broadcast(&cond);
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

/* Max peak of the last chunk in percent of full scale (0-100), -1 with level off or no handle. */
JNIEXPORT jint JNICALL FN(nGetLevel)(JNIEnv *env, jobject obj, jint handle) {
	jint level = -1;
	slot *p;

	pthread_mutex_lock(&lock);
	if ((p = get(handle)) != NULL)
		level = p->level;
	pthread_mutex_unlock(&lock);
	return level;
}
