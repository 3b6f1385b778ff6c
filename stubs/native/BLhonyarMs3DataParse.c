/* Stand-in for the native library BLhonyarMs3DataParse (see README, stubs/): a JNI forwarder. Every native method
   of com.norvidor.ms3jni.BLHonyarDataParse calls the static Java method of the same name in stubs.lan.HonyarCodec,
   which builds the command bytes and parses the replies. */
#include <jni.h>

static jobject call(JNIEnv *env, const char *name, const char *sig, const jvalue *args) {
    jclass impl = (*env)->FindClass(env, "stubs/lan/HonyarCodec");
    if (impl == NULL) return NULL; /* exception pending */
    jmethodID m = (*env)->GetStaticMethodID(env, impl, name, sig);
    jobject r = m == NULL ? NULL : (*env)->CallStaticObjectMethodA(env, impl, m, args);
    (*env)->DeleteLocalRef(env, impl);
    return r;
}

#define FN(ret, jni) JNIEXPORT ret JNICALL Java_com_norvidor_ms3jni_BLHonyarDataParse_##jni
#define P "Lcom/norvidor/ms3jni/"
#define SDK "Lcn/com/broadlink/blnetworkdataparse/"

/* no argument -> byte[] */
#define B0(jni, java) FN(jbyteArray, jni)(JNIEnv *e, jobject s) { return (jbyteArray) call(e, java, "()[B", NULL); }
/* int arguments -> byte[] */
#define B1(jni, java) FN(jbyteArray, jni)(JNIEnv *e, jobject s, jint a) { \
    jvalue v[1]; v[0].i = a; return (jbyteArray) call(e, java, "(I)[B", v); }
#define B2(jni, java) FN(jbyteArray, jni)(JNIEnv *e, jobject s, jint a, jint b) { \
    jvalue v[2]; v[0].i = a; v[1].i = b; return (jbyteArray) call(e, java, "(II)[B", v); }
#define B4(jni, java) FN(jbyteArray, jni)(JNIEnv *e, jobject s, jint a, jint b, jint c, jint d) { \
    jvalue v[4]; v[0].i = a; v[1].i = b; v[2].i = c; v[3].i = d; return (jbyteArray) call(e, java, "(IIII)[B", v); }
/* one object argument -> object (sig gives the types) */
#define O1(ret, jni, java, sig) FN(ret, jni)(JNIEnv *e, jobject s, jobject a) { \
    jvalue v[1]; v[0].l = a; return (ret) call(e, java, sig, v); }

B2(honyarMs3SwitchControl, "honyarMs3SwitchControl")
O1(jobject, parseControlHonyarMs3SwitchResult, "parseControlHonyarMs3SwitchResult", "([B)" P "HonyarMs3SwitchState;")
O1(jobject, honyarMs3_1refresh_1result_1parse, "honyarMs3_refresh_result_parse", "([B)" P "HonyarMs3ResultInfo;")
O1(jobject, parseHonyarMs4info, "parseHonyarMs4info", "([B)" P "HonyarMs4SwitchState;")
B2(honyarMs4SwitchControlState, "honyarMs4SwitchControlState")
O1(jbyteArray, honyarMs4SwitchControl, "honyarMs4SwitchControl", "(" P "HonyarMs4SwitchState;)[B")
O1(jobject, parseHonyarNewSwitchinfo, "parseHonyarNewSwitchinfo", "([B)" P "HonyarMs4SwitchState;")
B4(setNewSwitchDelayTime, "setNewSwitchDelayTime")
B0(getHonyarNewSwitchDelayStatusBytes, "getHonyarNewSwitchDelayStatusBytes")
B0(getHonyarNewSwitchStatusBytes, "getHonyarNewSwitchStatusBytes")
O1(jobject, getHonyarNewSwitchDelayStatus, "getHonyarNewSwitchDelayStatus", "([B)" P "HonyarMs4SwitchDelayState;")
O1(jbyteArray, honyarSlControl, "honyarSlControl", "(" P "HonyarSlconfig;)[B")
O1(jobject, parseHonyarSlResultInfo, "parseHonyarSlResultInfo", "([B)" P "HonyarSlResultInfo;")
O1(jobject, parseHonyarSlControlResult, "parseHonyarSlControlResult", "([B)" P "HonyarSlconfig;")
O1(jbyteArray, ms3_1set_1name_1lock_1bytes, "ms3_set_name_lock_bytes", "(" SDK "BLDeviceInfo;)[B")
B4(setMs4DelayTime, "setMs4DelayTime")
B1(getAlarmToggleBytes, "getAlarmToggleBytes")
O1(jobject, paraseNewLightA, "paraseNewLightA", "([B)" P "data/NewLightA;")
B4(turnOnOffLight, "turnOnOffLight")
B0(getNewLightA, "getNewLightA")
O1(jobject, getHonyarMsSwitchDelayStatus, "getHonyarMsSwitchDelayStatus", "([B)" P "HonyarMs4SwitchDelayState;")
B0(getHonyarMsSwitchDelayStatusBytes, "getHonyarMsSwitchDelayStatusBytes")
O1(jbyteArray, ms3_1set_1timer_1bytes, "ms3_set_timer_bytes", "(" SDK "BLSP2TimerConfig;)[B")
B0(gethonyarMs4SwitchStatusBytes, "gethonyarMs4SwitchStatusBytes")
B2(setHonyarSwitchControlState, "setHonyarSwitchControlState")
B0(getMeterSp2Voltage, "getMeterSp2Voltage")
B0(getMeterSp2Current, "getMeterSp2Current")
B0(getMeterSp2RealTimePower, "getMeterSp2RealTimePower")
B0(getMeterSp2Info, "getMeterSp2Info")
