/*
 * Stand-in for libreadTwoCard-lib.so, the maker's native ID-card reading engine, which can't be
 * had. It implements JNIReadTwoCard's native methods with a plain protocol of its own:
 *   GET SN    00 36 00 00 08          -> 8-byte serial number, 90 00
 *   GET DN    80 CA 00 00 00          -> the card's DN as ASCII, 90 00
 *   READ      80 B0 file chunk 30     -> up to 48 bytes of file 1 (text record), 2 (photo) or
 *                                        3 (fingerprint) from chunk*48, 90 00
 * Over NFC each APDU goes through callBackExtendIdDeviceProcess (buf[0] = length, then the
 * bytes; the answer comes back the same way). Over the OTG reader it goes in one 64-byte packet
 * [length, APDU...] through callBackProcess(false, b), and the answer comes back as one packet
 * [length, answer...] through callBackProcess(true, b). The app-key and device-authorisation
 * calls stand in for a licence server and always refuse.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CHUNK 48

static int error_code;
static char error_info[256] = "";
static char *server_info;
static jboolean server_https;

static void set_error(int code, const char *info) {
    error_code = code;
    snprintf(error_info, sizeof error_info, "%s", info);
}

/* Sends one APDU to the card and puts its answer, status word included, in out. */
static int transmit(JNIEnv *env, jobject thiz, jobject device, const unsigned char *apdu, int n,
                    unsigned char *out) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jbyte buf[256] = {0};
    jbyteArray b;
    jboolean ok;
    int len, start;
    buf[0] = (jbyte)n;
    memcpy(buf + 1, apdu, n);
    if (device != NULL) {
        b = (*env)->NewByteArray(env, 256);
        (*env)->SetByteArrayRegion(env, b, 0, n + 1, buf);
        ok = (*env)->CallBooleanMethod(env, thiz, (*env)->GetMethodID(env, cls,
                "callBackExtendIdDeviceProcess", "(Ljava/lang/Object;[B)Z"), device, b);
        start = 0;
    } else {
        jmethodID process = (*env)->GetMethodID(env, cls, "callBackProcess", "(Z[B)Z");
        b = (*env)->NewByteArray(env, 65);
        (*env)->SetByteArrayRegion(env, b, 0, 64, buf);
        ok = (*env)->CallBooleanMethod(env, thiz, process, JNI_FALSE, b)
                && (*env)->CallBooleanMethod(env, thiz, process, JNI_TRUE, b);
        start = 1; /* a received packet starts at b[1] */
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        ok = JNI_FALSE;
    }
    if (!ok) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, b, start, 64, buf);
    len = buf[0] & 0xff;
    if (len > 63 && device == NULL) {
        return -1;
    }
    if (device != NULL) {
        (*env)->GetByteArrayRegion(env, b, 1, len, (jbyte *)out);
    } else {
        memcpy(out, buf + 1, len);
    }
    return len;
}

/* One command whose answer must end in 90 00; returns the data length or -1. */
static int command(JNIEnv *env, jobject thiz, jobject device, const unsigned char *apdu, int n,
                   unsigned char *data) {
    unsigned char answer[256];
    int len = transmit(env, thiz, device, apdu, n, answer);
    if (len < 2 || answer[len - 2] != 0x90 || answer[len - 1] != 0x00) {
        return -1;
    }
    memcpy(data, answer, len - 2);
    return len - 2;
}

static int read_file(JNIEnv *env, jobject thiz, jobject device, int file, unsigned char *out, int cap) {
    int total = 0;
    for (int chunk = 0; total < cap; chunk++) {
        unsigned char apdu[5] = {0x80, 0xB0, (unsigned char)file, (unsigned char)chunk, CHUNK};
        unsigned char data[256];
        int len = command(env, thiz, device, apdu, 5, data);
        if (len < 0) {
            return -1;
        }
        if (len > cap - total) {
            len = cap - total;
        }
        memcpy(out + total, data, len);
        total += len;
        if (len < CHUNK) {
            break;
        }
    }
    return total;
}

/* The serial number as hex text, or "" when the card does not answer. */
static void read_sn(JNIEnv *env, jobject thiz, jobject device, char *hex) {
    static const unsigned char get_sn[5] = {0x00, 0x36, 0x00, 0x00, 0x08};
    unsigned char sn[256];
    int len = command(env, thiz, device, get_sn, 5, sn);
    hex[0] = 0;
    if (len <= 0) {
        set_error(-1, "no card answered");
        return;
    }
    for (int i = 0; i < len; i++) {
        sprintf(hex + 2 * i, "%02X", sn[i]);
    }
    set_error(0, "");
}

static void set_field(JNIEnv *env, jobject arrays, const char *name, const void *data, int len) {
    jclass cls = (*env)->GetObjectClass(env, arrays);
    jbyteArray field = (jbyteArray)(*env)->GetObjectField(env, arrays,
            (*env)->GetFieldID(env, cls, name, "[B"));
    int size = (*env)->GetArrayLength(env, field);
    jbyte *zeros = calloc(size, 1);
    (*env)->SetByteArrayRegion(env, field, 0, size, zeros);
    (*env)->SetByteArrayRegion(env, field, 0, len < size ? len : size, (const jbyte *)data);
    free(zeros);
}

static void progress(JNIEnv *env, jobject thiz, int value) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "callBackrReadProgress", "(I)V"), value);
}

JNIEXPORT jboolean JNICALL Java_com_obdeLor_JNIReadTwoCard_getTwoCardInfo(JNIEnv *env, jobject thiz,
        jobject device, jobject context, jstring pwd, jobject arrays, jboolean front, jstring path) {
    static const struct { const char *name; int width; } text_fields[] = {
        {"arrTwoIdName", 30}, {"arrTwoIdSex", 2}, {"arrTwoIdNation", 4}, {"arrTwoIdBirthday", 16},
        {"arrTwoIdAddress", 70}, {"arrTwoIdNo", 36}, {"arrTwoIdSignedDepartment", 30},
        {"arrTwoIdValidityPeriodBegin", 16}, {"arrTwoIdValidityPeriodEnd", 16}, {"arrTwoOtherNO", 18},
        {"arrTwoSignNum", 4}, {"arrTwoRemark1", 6}, {"arrTwoType", 2}, {"arrTwoRemark2", 6}};
    static const unsigned char get_dn[5] = {0x80, 0xCA, 0x00, 0x00, 0x00};
    char sn[520], info[640];
    unsigned char dn[256], text[256], photo[1024], finger[1024];
    int dn_len, photo_len, finger_len, offset = 0;

    read_sn(env, thiz, device, sn);
    if (sn[0] == 0) {
        return JNI_FALSE;
    }
    progress(env, thiz, 10);
    dn_len = command(env, thiz, device, get_dn, 5, dn);
    if (dn_len < 0 || read_file(env, thiz, device, 1, text, 256) != 256) {
        set_error(-2, "card answer too short");
        return JNI_FALSE;
    }
    progress(env, thiz, 40);
    photo_len = read_file(env, thiz, device, 2, photo, sizeof photo);
    progress(env, thiz, 70);
    finger_len = read_file(env, thiz, device, 3, finger, sizeof finger);
    if (photo_len < 0 || finger_len < 0) {
        set_error(-2, "card answer too short");
        return JNI_FALSE;
    }
    progress(env, thiz, 100);

    set_field(env, arrays, "arrSNID", sn, strlen(sn));
    set_field(env, arrays, "arrDNID", dn, dn_len);
    for (size_t i = 0; i < sizeof text_fields / sizeof text_fields[0]; i++) {
        set_field(env, arrays, text_fields[i].name, text + offset, text_fields[i].width);
        offset += text_fields[i].width;
    }
    set_field(env, arrays, "arrTwoIdPhoto", photo, photo_len);
    set_field(env, arrays, "arrTwoIdFingerprint", finger, finger_len);
    (*env)->SetIntField(env, arrays, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, arrays),
            "nTwoIdPhotoLen", "I"), photo_len);

    snprintf(info, sizeof info, "card %s read over %s", sn, device != NULL ? "NFC" : "OTG");
    jbyteArray b = (*env)->NewByteArray(env, strlen(info));
    (*env)->SetByteArrayRegion(env, b, 0, strlen(info), (const jbyte *)info);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
            "callBackUserInfo", "([B)V"), b);
    set_error(0, "");
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_obdeLor_JNIReadTwoCard_getTwqCardSN(JNIEnv *env, jobject thiz, jobject device) {
    char sn[520];
    read_sn(env, thiz, device, sn);
    return (*env)->NewStringUTF(env, sn);
}

JNIEXPORT jstring JNICALL Java_com_obdeLor_JNIReadTwoCard_getACardSN(JNIEnv *env, jobject thiz, jobject device) {
    return Java_com_obdeLor_JNIReadTwoCard_getTwqCardSN(env, thiz, device);
}

JNIEXPORT jint JNICALL Java_com_obdeLor_JNIReadTwoCard_getErrorCode(JNIEnv *env, jobject thiz) {
    return error_code;
}

JNIEXPORT jstring JNICALL Java_com_obdeLor_JNIReadTwoCard_getErrorInfo(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, error_info);
}

JNIEXPORT void JNICALL Java_com_obdeLor_JNIReadTwoCard_setServerInfo(JNIEnv *env, jobject thiz,
        jstring url, jboolean https) {
    const char *text = (*env)->GetStringUTFChars(env, url, NULL);
    free(server_info);
    server_info = strdup(text);
    server_https = https;
    (*env)->ReleaseStringUTFChars(env, url, text);
}

/* Appends one of JNIReadTwoCard's device-identity helpers to out. */
static void identity(JNIEnv *env, jobject thiz, const char *method, char *out, size_t cap) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jstring value = (jstring)(*env)->CallObjectMethod(env, thiz,
            (*env)->GetMethodID(env, cls, method, "()Ljava/lang/String;"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        value = NULL;
    }
    const char *text = value != NULL ? (*env)->GetStringUTFChars(env, value, NULL) : "";
    snprintf(out + strlen(out), cap - strlen(out), " %s=%s", method, text);
    if (value != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
}

/* The licence server stand-in: gathers the device identity, then refuses. */
static void refuse(JNIEnv *env, jobject thiz) {
    char info[256] = "licence server refused the device:";
    identity(env, thiz, "getIMEINo", info, sizeof info);
    identity(env, thiz, "getSerialNo", info, sizeof info);
    identity(env, thiz, "getMacAddress", info, sizeof info);
    set_error(-100, info);
}

JNIEXPORT jstring JNICALL Java_com_obdeLor_JNIReadTwoCard_FindLogonAppKey(JNIEnv *env, jobject thiz,
        jstring devcode, jstring sign) {
    refuse(env, thiz);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_obdeLor_JNIReadTwoCard_GetVerificationCode(JNIEnv *env, jobject thiz, jstring devcode) {
    refuse(env, thiz);
    return -100;
}

JNIEXPORT jstring JNICALL Java_com_obdeLor_JNIReadTwoCard_GetLogonAppKey(JNIEnv *env, jobject thiz,
        jstring devcode, jstring sign, jstring verifycode) {
    refuse(env, thiz);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_obdeLor_JNIReadTwoCard_GetAppKeyUseNum(JNIEnv *env, jobject thiz,
        jstring appkey, jstring devcode) {
    refuse(env, thiz);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_obdeLor_JNIReadTwoCard_getEpassportDeviceAuth(JNIEnv *env, jobject thiz,
        jobject context, jstring devcode, jstring appkey) {
    refuse(env, thiz);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_obdeLor_JNIReadTwoCard_retEpassportDeviceAuth(JNIEnv *env, jobject thiz, jboolean auth) {
    refuse(env, thiz);
}
