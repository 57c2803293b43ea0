/* Stand-in for the maker's ECG algorithm library ecgalgo (not to be had); see README.
 * Only the members of com.pridalor.mobile.utils.EcgNative the app calls. Samples come at 250 a
 * second; a beat is an R peak: a local maximum above 60% of its 2-second window's range, at least
 * 200 ms after the beat before. EcgProcessData hands back each block less its own mean, so the trace
 * lies about zero as a baseline-removed ECG does. */
#include <jni.h>
#include <stdio.h>

#define FS 250
#define BLOCK 500
#define CAP (FS * 60)

static short buf[CAP];
static int head, count;
static long seen, last_beat = -1;

/* RR intervals (in samples) of the beats in x[0..n), whose first sample is number base. */
static int window_rr(const int *x, int n, long base, long *last, int *rr)
{
	int lo = x[0], hi = x[0], k = 0, i;
	for (i = 1; i < n; i++) {
		if (x[i] < lo) lo = x[i];
		if (x[i] > hi) hi = x[i];
	}
	if (hi == lo) return 0;
	for (i = 0; i < n; i++) {
		if (x[i] < lo + (hi - lo) * 6 / 10 || (i > 0 && x[i] <= x[i - 1]) || (i + 1 < n && x[i] < x[i + 1])) continue;
		if (*last >= 0 && base + i - *last < FS / 5) continue;
		if (*last >= 0) rr[k++] = (int) (base + i - *last);
		*last = base + i;
	}
	return k;
}

JNIEXPORT jint JNICALL Java_com_pridalor_mobile_utils_EcgNative_EcgIni(JNIEnv *env, jclass c, jint seconds)
{
	head = count = 0;
	seen = 0;
	last_beat = -1;
	return 0;
}

JNIEXPORT jbyte JNICALL Java_com_pridalor_mobile_utils_EcgNative_decode_1raw(JNIEnv *env, jclass c, jbyte raw)
{
	return raw;
}

JNIEXPORT jint JNICALL Java_com_pridalor_mobile_utils_EcgNative_EcgInserData(JNIEnv *env, jclass c, jshort sample)
{
	if (count == CAP) return 0;
	buf[(head + count++) % CAP] = sample;
	return 1;
}

/* The next 500 buffered samples, less their mean, into out, the heart rate found in them into rate[0]. */
JNIEXPORT jint JNICALL Java_com_pridalor_mobile_utils_EcgNative_EcgProcessData(JNIEnv *env, jclass c, jshortArray out, jshortArray rate)
{
	jshort block[BLOCK], hr;
	int x[BLOCK], rr[BLOCK], i, k, sum = 0, mean = 0;
	if (count < BLOCK) return 0;
	for (i = 0; i < BLOCK; i++) {
		mean += x[i] = buf[head];
		head = (head + 1) % CAP;
	}
	mean /= BLOCK;
	for (i = 0; i < BLOCK; i++) block[i] = (jshort) (x[i] - mean);
	count -= BLOCK;
	k = window_rr(x, BLOCK, seen, &last_beat, rr);
	seen += BLOCK;
	for (i = 0; i < k; i++) sum += rr[i];
	hr = k ? (jshort) ((60 * FS * k + sum / 2) / sum) : 0;
	(*env)->SetShortArrayRegion(env, out, 0, BLOCK, block);
	(*env)->SetShortArrayRegion(env, rate, 0, 1, &hr);
	return 1;
}

static int clamp100(int v)
{
	return v < 0 ? 0 : v > 100 ? 100 : v;
}

/* Analyses a recording (one unsigned byte a sample). values: mental stress, physical stress,
 * stress index, physical quality, heart age band 1-5, mean heart rate; flags: arrhythmia,
 * tachycardia, bradycardia, asystole, missed beat, premature. Returns the ratio of the RR
 * intervals' mean deviation to their mean successive difference (a time-domain stand-in for
 * LF/HF, 1 for a steady rhythm). No beats: all 0. */
JNIEXPORT jfloat JNICALL Java_com_pridalor_mobile_utils_EcgNative_HRV_1des(JNIEnv *env, jclass c, jstring file, jintArray values, jintArray flags)
{
	static int rr[CAP + BLOCK];
	int x[BLOCK], n, k = 0, i, mean = 0, dev = 0, succ = 0, hr;
	jint v[6] = {0}, f[6] = {0};
	long last = -1, base = 0;
	unsigned char b[BLOCK];
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	FILE *in = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, file, path);
	while (in && (n = fread(b, 1, BLOCK, in)) > 0 && k < CAP) {
		for (i = 0; i < n; i++) x[i] = b[i];
		k += window_rr(x, n, base, &last, rr + k);
		base += n;
	}
	if (in) fclose(in);
	if (k == 0) {
		(*env)->SetIntArrayRegion(env, values, 0, 6, v);
		(*env)->SetIntArrayRegion(env, flags, 0, 6, f);
		return 0;
	}
	for (i = 0; i < k; i++) rr[i] = rr[i] * 1000 / FS; /* ms */
	for (i = 0; i < k; i++) mean += rr[i];
	mean /= k;
	for (i = 0; i < k; i++) {
		dev += rr[i] > mean ? rr[i] - mean : mean - rr[i];
		if (i) succ += rr[i] > rr[i - 1] ? rr[i] - rr[i - 1] : rr[i - 1] - rr[i];
		if (rr[i] > 2500) f[3] = 1;
		else if (rr[i] * 2 > mean * 3) f[4] = 1;
		if (rr[i] * 4 < mean * 3) f[5] = 1;
	}
	dev /= k;
	succ = k > 1 ? succ / (k - 1) : 0;
	hr = (60000 + mean / 2) / mean;
	f[0] = dev * 100 > mean * 15;
	f[1] = hr > 100;
	f[2] = hr < 60;
	v[0] = clamp100(100 - succ);
	v[1] = clamp100((hr - 50) * 2);
	v[2] = (v[0] + v[1]) / 2;
	v[3] = clamp100(dev * 2);
	v[4] = dev > 50 ? 1 : dev > 35 ? 2 : dev > 25 ? 3 : dev > 15 ? 4 : 5;
	v[5] = hr;
	(*env)->SetIntArrayRegion(env, values, 0, 6, v);
	(*env)->SetIntArrayRegion(env, flags, 0, 6, f);
	return (dev + 1) / (float) (succ + 1);
}
