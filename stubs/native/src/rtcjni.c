/* Stand-in for the room temperature controller JNI library librtcjni: one small controller per handle, calling back on the calling Java thread. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_zennotec_cp_app_rtc2_impl_lib_RtcWrapper_##name

#define N_PARAMS 68 /* RtcParams.RTC_PARAMS_SIZE */
#define N_DPS 47    /* library ids 0..46 */
#define CYCLE_MS 10000

#define E_HANDLE -1
#define E_DP -2

/* Library data point ids (LIBDataPoints) the controller reads or computes. */
enum {
	ON_OFF = 1, FROST_HEAT = 2, ECO = 3, COMFORT = 4, OPMODE_NORMAL = 5, ACTUAL_TEMP = 7,
	CURRENT_SETPOINT = 9, BSP_HEATING = 11, BSP_COOLING = 12, AV_HEATING = 21, AV_COOLING = 22,
	AV_HEATING_ADD_ON = 23, AV_COOLING_ADD_ON = 24, HEATING1_COOLING0 = 25, HEATING_STATE = 26,
	COOLING_STATE = 27, SETPOINT_HEATING = 41, SETPOINT_COOLING = 42, EXTENDED_OPMODE = 43, DEMAND = 45
};

static const int outputs[] = {
	SETPOINT_HEATING, SETPOINT_COOLING, CURRENT_SETPOINT, HEATING_STATE, COOLING_STATE,
	AV_HEATING, AV_COOLING, EXTENDED_OPMODE, DEMAND
};

#define N_OUTPUTS (int) (sizeof(outputs) / sizeof(outputs[0]))

/* 1 boolean, 5 integer, 9 real, 0 no data point; 21..24 depend on the parameters (type()). */
static const signed char types[N_DPS] = {
	0, 1, 1, 1, 1, 5, 5, 9, 1, 9, 9, 9, 9, 0, 0, 0, 0, 0, 0, 0,
	1, 5, 5, 5, 5, 1, 1, 1, 1, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1,
	1, 9, 9, 5, 5, 5, 9
};

typedef struct {
	int params[N_PARAMS]; /* as packed by Config.generateConfig */
	int dp[N_DPS];
	int have_temp, running;
	jshort timer;
} rtc;

typedef void (*timer_proc)(JNIEnv *env, rtc *r);

static jclass cls;
static jmethodID start_timer, kill_timer, dp_updated;

static rtc *get(jlong handle) {
	return (rtc *) (intptr_t) handle;
}

static int type(rtc *r, int dp) {
	switch (dp) {
	case AV_HEATING:
		return r->params[5] == 1 || r->params[5] == 4 ? 1 : 5;
	case AV_COOLING:
		return r->params[6] == 1 || r->params[6] == 4 ? 1 : 5;
	case AV_HEATING_ADD_ON:
		return r->params[7] & 1 << 5 ? 5 : 1;
	case AV_COOLING_ADD_ON:
		return r->params[7] & 1 << 7 ? 5 : 1;
	}
	return types[dp];
}

/*
 * The controller in its plainest form. Inputs: on/off (1), operating mode (5 = 1 comfort,
 * 2 standby, 3 eco, 4 frost/heat protection, or the 1-bit objects 2-4), actual temperature (7),
 * comfort base setpoints (11, 12), heating/cooling (25) and the current setpoints (41, 42).
 * A write of the mode or a base setpoint sets 41/42 to the mode's setpoints (standby and eco
 * relative to the base or absolute, as the parameters say); a direct write of 41/42 stands.
 * Then 9 = 41 when heating, else 42; 26 = on, heating and actual < 41; 27 = on, cooling and
 * actual > 42; 21/22 = 26/27 as boolean, or the parameters' maximum/minimum value as integer;
 * 43 = the mode; 45 = 1 heating, 0 cooling, 2 neither. Every output that changed is published
 * as sender 0 with condition true, after each write and on each timer cycle.
 */
static void mode_setpoints(rtc *r) {
	int *p = r->params, relative = !(p[1] & 1 << 3);
	int heat = r->dp[BSP_HEATING], cool = r->dp[BSP_COOLING];

	switch (r->dp[OPMODE_NORMAL]) {
	case 2:
		heat = relative ? heat - p[20] : p[20];
		cool = relative ? cool + p[23] : p[23];
		break;
	case 3:
		heat = relative ? heat - p[21] : p[21];
		cool = relative ? cool + p[24] : p[24];
		break;
	case 4:
		heat = p[22];
		cool = p[25];
		break;
	}
	r->dp[SETPOINT_HEATING] = heat;
	r->dp[SETPOINT_COOLING] = cool;
}

static void evaluate(JNIEnv *env, rtc *r, int setpoints, int all) {
	int old[N_DPS], *dp = r->dp, *p = r->params, i;
	int on = dp[ON_OFF] == 1, heating = dp[HEATING1_COOLING0] == 1;

	memcpy(old, dp, sizeof(old));
	if (setpoints)
		mode_setpoints(r);
	dp[CURRENT_SETPOINT] = heating ? dp[SETPOINT_HEATING] : dp[SETPOINT_COOLING];
	dp[HEATING_STATE] = on && heating && r->have_temp && dp[ACTUAL_TEMP] < dp[SETPOINT_HEATING];
	dp[COOLING_STATE] = on && !heating && r->have_temp && dp[ACTUAL_TEMP] > dp[SETPOINT_COOLING];
	dp[AV_HEATING] = type(r, AV_HEATING) == 1 ? dp[HEATING_STATE] : dp[HEATING_STATE] ? p[29] : p[30];
	dp[AV_COOLING] = type(r, AV_COOLING) == 1 ? dp[COOLING_STATE] : dp[COOLING_STATE] ? p[37] : p[38];
	dp[EXTENDED_OPMODE] = dp[OPMODE_NORMAL];
	dp[DEMAND] = dp[HEATING_STATE] ? 1 : dp[COOLING_STATE] ? 0 : 2;
	for (i = 0; r->running && i < N_OUTPUTS && !(*env)->ExceptionCheck(env); i++)
		if (all || dp[outputs[i]] != old[outputs[i]])
			(*env)->CallStaticVoidMethod(env, cls, dp_updated, (jlong) (intptr_t) r, outputs[i], (jbyte) 0, JNI_TRUE, (jlong) 0);
}

/* The controller's cycle: re-evaluates and starts itself again through RtcTimer. */
static void cycle(JNIEnv *env, rtc *r) {
	evaluate(env, r, 0, 0);
	if (!(*env)->ExceptionCheck(env))
		r->timer = (*env)->CallStaticShortMethod(env, cls, start_timer, r->timer, CYCLE_MS, (jlong) (intptr_t) cycle, (jlong) (intptr_t) r);
}

JNIEXPORT jint JNICALL FN(nInitialize)(JNIEnv *env, jclass c) {
	cls = (*env)->NewGlobalRef(env, c);
	start_timer = (*env)->GetStaticMethodID(env, c, "cbStartTimer", "(SIJJ)S");
	kill_timer = (*env)->GetStaticMethodID(env, c, "cbKillTimer", "(S)V");
	dp_updated = (*env)->GetStaticMethodID(env, c, "cbDPUpdated", "(JIBZJ)V");
	return cls != NULL && start_timer != NULL && kill_timer != NULL && dp_updated != NULL ? 0 : -1;
}

JNIEXPORT jlong JNICALL FN(nRtcInit)(JNIEnv *env, jobject obj, jintArray params) {
	rtc *r;

	if (params == NULL || (*env)->GetArrayLength(env, params) != N_PARAMS || (r = calloc(1, sizeof(rtc))) == NULL)
		return 0;
	(*env)->GetIntArrayRegion(env, params, 0, N_PARAMS, r->params);
	r->dp[ON_OFF] = 1;
	r->dp[OPMODE_NORMAL] = 1;
	r->dp[COMFORT] = 1;
	r->dp[HEATING1_COOLING0] = (r->params[0] & 3) != 2; /* control mode 2 is cooling only */
	r->dp[BSP_HEATING] = r->params[18];
	r->dp[BSP_COOLING] = r->params[19];
	evaluate(env, r, 1, 0);
	return (jlong) (intptr_t) r;
}

JNIEXPORT jint JNICALL FN(nRtcRun)(JNIEnv *env, jobject obj, jlong handle) {
	rtc *r = get(handle);

	if (r == NULL)
		return E_HANDLE;
	r->running = 1;
	evaluate(env, r, 0, 1);
	if (!(*env)->ExceptionCheck(env))
		r->timer = (*env)->CallStaticShortMethod(env, cls, start_timer, (jshort) 0, CYCLE_MS, (jlong) (intptr_t) cycle, (jlong) (intptr_t) r);
	return 0;
}

JNIEXPORT jint JNICALL FN(nRtcDeinit)(JNIEnv *env, jobject obj, jlong handle, jlong paramsPtr) {
	rtc *r = get(handle);

	if (r == NULL)
		return E_HANDLE;
	if (r->timer != 0)
		(*env)->CallStaticVoidMethod(env, cls, kill_timer, r->timer);
	free(r);
	return 0;
}

JNIEXPORT jint JNICALL FN(nRtcWriteDP)(JNIEnv *env, jobject obj, jlong handle, jint dp, jint value, jbyte sender) {
	rtc *r = get(handle);

	if (r == NULL)
		return E_HANDLE;
	if (dp < 0 || dp >= N_DPS)
		return E_DP;
	r->dp[dp] = value;
	if (dp == ACTUAL_TEMP)
		r->have_temp = 1;
	if (dp == FROST_HEAT || dp == ECO || dp == COMFORT)
		r->dp[OPMODE_NORMAL] = r->dp[FROST_HEAT] ? 4 : r->dp[COMFORT] ? 1 : r->dp[ECO] ? 3 : 2;
	evaluate(env, r, dp == OPMODE_NORMAL || dp == FROST_HEAT || dp == ECO || dp == COMFORT || dp == BSP_HEATING || dp == BSP_COOLING, 0);
	return 0;
}

JNIEXPORT jint JNICALL FN(nRtcReadDP)(JNIEnv *env, jobject obj, jlong handle, jint dp) {
	rtc *r = get(handle);
	return r == NULL || dp < 0 || dp >= N_DPS ? 0 : r->dp[dp];
}

JNIEXPORT jint JNICALL FN(nRtcGetDPType)(JNIEnv *env, jobject obj, jlong handle, jint dp) {
	rtc *r = get(handle);
	return r == NULL || dp < 0 || dp >= N_DPS ? 0 : type(r, dp);
}

/* No data point of this controller has inverted logic. */
JNIEXPORT jint JNICALL FN(nRtcGetDPLogic)(JNIEnv *env, jobject obj, jlong handle, jint dp) {
	return 0;
}

JNIEXPORT jint JNICALL FN(nCallTimerProc)(JNIEnv *env, jobject obj, jshort timerId, jlong ptrCallback, jlong ptrData) {
	((timer_proc) (intptr_t) ptrCallback)(env, get(ptrData));
	return 0;
}
